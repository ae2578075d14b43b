// Stand-in for Minecraft's client Font: a fixed-width font of 6 pixels per character.
package net.minecraft.client.gui;

public class Font {

    /** width(String): 6 pixels per character, as the screen's own layout notes assume. */
    public int method_1727(String text) {
        return text == null ? 0 : text.length() * 6;
    }
}
