// Stand-in for Minecraft's EditBox (class_342): a one-line text field with a responder and focus.
package net.minecraft;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;

public class class_342 extends class_339 {

    private String value = "";
    private int maxLength = 32;
    private boolean focused;
    private Consumer<String> responder;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;

    public class_342(Font font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height);
    }

    /** setMaxLength: a longer value is cut to it. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) method_1852(value.substring(0, maxLength));
    }

    /** setTextColor. */
    public void method_1868(int color) {
        this.textColor = color;
    }

    /** setTextColorUneditable. */
    public void method_1860(int color) {
        this.textColorUneditable = color;
    }

    /** setResponder: told of every value set. */
    public void method_1863(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setValue: cut to the maximum length, then the responder hears it. */
    public void method_1852(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    /** getValue. */
    public String method_1882() {
        return value;
    }

    /** setFocused. */
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** isFocused. */
    public boolean method_25370() {
        return focused;
    }

    /** A click inside a visible box takes it (the screen then focuses the box). */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        return method_25405(mouseX, mouseY);
    }

    /** charTyped: appends to the value of a focused, active box. */
    public boolean method_25400(char chr, int modifiers) {
        if (!focused || !field_22763 || value.length() >= maxLength) return false;
        method_1852(value + chr);
        return true;
    }
}
