// Stand-in for Minecraft's client class by its intermediary name (the base of net.minecraft.client.Minecraft).
package net.minecraft;

import net.minecraft.client.gui.Font;
import net.minecraft.world.level.Level;

public class class_310 {
    /** The client level (Mojang name {@code level}); null outside a world. */
    public Level field_1687;
    /** font, window, the open screen (null: none), and whether this client hosts its own server. */
    public final Font field_1772 = new Font();
    private final class_1041 window = new class_1041();
    public class_437 field_1755;
    public boolean singleplayer;

    /** setScreen: the new screen is initialised at the window's GUI-scaled size. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** getWindow. */
    public class_1041 method_22683() {
        return window;
    }

    /** hasSingleplayerServer. */
    public boolean method_1496() {
        return singleplayer;
    }
}
