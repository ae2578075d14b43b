// Stand-in for Minecraft's Screen (class_437): holds widgets, takes clicks, typing and the wheel from the host.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;

public class class_437 {

    protected final class_2561 title;
    /** minecraft, font, width, height (intermediary names). */
    protected class_310 field_22787;
    protected Font field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();
    private final List<class_339> renderables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** init(minecraft, width, height): the widgets are rebuilt by the screen's own init. */
    public void method_25423(class_310 minecraft, int width, int height) {
        field_22787 = minecraft;
        field_22793 = minecraft.field_1772;
        field_22789 = width;
        field_22790 = height;
        children.clear();
        renderables.clear();
        method_25426();
    }

    /** init(). */
    protected void method_25426() {
    }

    /** render: draws the renderable widgets. */
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        for (class_339 widget : renderables) {
            if (widget instanceof class_4185 button) button.render(ctx, field_22793);
        }
    }

    /** mouseScrolled: nothing here scrolls. */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    /** onClose: back to no screen. */
    public void method_25419() {
        field_22787.method_1507(null);
    }

    /** mouseClicked: the first widget that takes the click gets the focus. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 widget : children) {
            if (widget.method_25402(mouseX, mouseY, button)) {
                for (class_339 other : children) {
                    if (other instanceof class_342 box) box.method_25365(other == widget);
                }
                return true;
            }
        }
        return false;
    }

    /** mouseDragged. */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    /** mouseReleased. */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /** charTyped: goes to the focused text box. */
    public boolean method_25400(char chr, int modifiers) {
        for (class_339 widget : children) {
            if (widget instanceof class_342 box && box.method_25370()) return box.method_25400(chr, modifiers);
        }
        return false;
    }

    /** children: the widgets that take input, for a host to show. */
    public List<class_339> method_25396() {
        return List.copyOf(children);
    }

    /** addRenderableWidget. */
    protected <T extends class_339> T method_37063(T widget) {
        renderables.add(widget);
        return method_25429(widget);
    }

    /** addWidget. */
    protected <T extends class_339> T method_25429(T widget) {
        children.add(widget);
        return widget;
    }
}
