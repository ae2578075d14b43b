// Stand-in for Minecraft's AbstractWidget (class_339): bounds, active and visible flags.
package net.minecraft;

public abstract class class_339 {

    /** active, visible (intermediary names). */
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected int x;
    protected int y;
    protected final int width;
    protected final int height;

    protected class_339(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** isMouseOver: half-open bounds, only while visible. */
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /** mouseClicked: true when this widget takes the click. */
    public abstract boolean method_25402(double mouseX, double mouseY, int button);
}
