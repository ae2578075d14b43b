// Stand-in for Minecraft's GuiGraphicsExtractor (newer Mojang name of the GUI draw context); records like class_332.
package net.minecraft.client.gui;

import net.minecraft.class_332;
import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor extends class_332 {

    public void fill(int x1, int y1, int x2, int y2, int color) {
        method_25294(x1, y1, x2, y2, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        method_27534(font, text, x, y, color);
    }
}
