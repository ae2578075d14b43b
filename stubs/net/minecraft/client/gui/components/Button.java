// Stand-in for Minecraft's Button under its Mojang name; the same widget as class_4185.
package net.minecraft.client.gui.components;

import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.network.chat.Component;

public class Button extends class_4185 {

    /** The Mojang-named visibility flag GameMenuMixin reads; Java cannot alias it to field_22764, so it is kept apart. */
    public boolean visible = true;

    protected Button(int x, int y, int width, int height, class_2561 message, OnPress onPress) {
        super(x, y, width, height, message, onPress);
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void setAlpha(float alpha) {
        method_25350(alpha);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return method_25405(mouseX, mouseY);
    }

    public static class Builder extends class_4185.Builder {
        Builder(Component message, OnPress onPress) {
            super(message, onPress);
        }

        public Builder bounds(int x, int y, int width, int height) {
            method_46434(x, y, width, height);
            return this;
        }

        public Button build() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
