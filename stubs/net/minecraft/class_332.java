// Stand-in for Minecraft's GuiGraphics (class_332): records what is drawn, in screen units, instead of rendering.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

public class class_332 {

    /** One drawn thing: kind is "fill", "text" or "item"; the box is in screen units. */
    public record Drawn(String kind, String text, int x1, int y1, int x2, int y2, int color) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final Pose pose = new Pose();

    /** The pose: a stack of uniform scales applied to every draw. */
    public static final class Pose {
        private final List<Float> stack = new ArrayList<>(List.of(1.0F));

        public void pushPose() {
            stack.add(scale());
        }

        public void popPose() {
            stack.remove(stack.size() - 1);
        }

        public void scale(float x, float y, float z) {
            stack.set(stack.size() - 1, scale() * x);
        }

        float scale() {
            return stack.get(stack.size() - 1);
        }
    }

    private void record(String kind, String text, int x1, int y1, int x2, int y2, int color) {
        float s = pose.scale();
        drawn.add(new Drawn(kind, text, Math.round(x1 * s), Math.round(y1 * s), Math.round(x2 * s), Math.round(y2 * s), color));
    }

    /** fill(x1, y1, x2, y2, color). */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        record("fill", null, x1, y1, x2, y2, color);
    }

    /** drawString(font, text, x, y, color): returns the x after the text. */
    public int method_27535(Font font, class_2561 text, int x, int y, int color) {
        String s = text.getString();
        record("text", s, x, y, x + font.method_1727(s), y + 9, color);
        return x + font.method_1727(s);
    }

    /** drawCenteredString(font, text, centreX, y, color). */
    public void method_27534(Font font, class_2561 text, int x, int y, int color) {
        method_27535(font, text, x - font.method_1727(text.getString()) / 2, y, color);
    }

    /** renderItem(stack, x, y): a 16x16 icon. */
    public void method_51445(class_1799 stack, int x, int y) {
        record("item", String.valueOf(stack.item), x, y, x + 16, y + 16, 0);
    }

    /** pose(). */
    public Pose method_51448() {
        return pose;
    }

    /** The drawn text, one entry per string, in drawing order. */
    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind().equals("text")).map(Drawn::text).toList();
    }
}
