// Stand-in for Minecraft's Window (class_1041): a window size and GUI scale the host sets.
package net.minecraft;

public class class_1041 {

    public int width = 1920;
    public int height = 1080;
    public double guiScale = 2.0D;

    /** getGuiScale. */
    public double method_4495() {
        return guiScale;
    }

    /** getGuiScaledWidth. */
    public int method_4486() {
        return (int) Math.ceil(width / guiScale);
    }

    /** getGuiScaledHeight. */
    public int method_4502() {
        return (int) Math.ceil(height / guiScale);
    }
}
