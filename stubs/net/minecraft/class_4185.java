// Stand-in for Minecraft's Button (class_4185): a clickable box that runs its action when pressed.
package net.minecraft;

public class class_4185 extends class_339 {

    /** Button.OnPress. */
    public interface OnPress {
        void onPress(class_4185 button);
    }

    protected final class_2561 message;
    private final OnPress onPress;
    protected float alpha = 1.0F;

    protected class_4185(int x, int y, int width, int height, class_2561 message, OnPress onPress) {
        super(x, y, width, height);
        this.message = message;
        this.onPress = onPress;
    }

    /** builder(message, onPress). */
    public static Builder method_46430(class_2561 message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** setAlpha: 0 hides the vanilla look; the button still takes clicks. */
    public void method_25350(float alpha) {
        this.alpha = alpha;
    }

    /** A left press inside an active, visible button runs its action. */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || button != 0 || !method_25405(mouseX, mouseY)) return false;
        onPress.onPress(this);
        return true;
    }

    /** Draws the label centred, unless the button is hidden or fully transparent. */
    public void render(class_332 ctx, net.minecraft.client.gui.Font font) {
        if (field_22764 && alpha > 0) ctx.method_27534(font, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
    }

    /** Button.Builder (class_7840). */
    public static class Builder {
        protected final class_2561 message;
        protected final OnPress onPress;
        protected int x, y, width = 150, height = 20;

        protected Builder(class_2561 message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** bounds(x, y, width, height). */
        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** build(). */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
