// Stand-in for Minecraft's Screen under its Mojang name; the same screen as class_437.
package net.minecraft.client.gui.screens;

import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Screen extends class_437 {

    /** The Mojang-named copies of minecraft, width and height, set on init. */
    protected Minecraft minecraft;
    protected int width;
    protected int height;

    protected Screen(Component title) {
        super(title);
    }

    @Override
    public void method_25423(class_310 minecraft, int width, int height) {
        this.minecraft = (Minecraft) minecraft;
        this.width = width;
        this.height = height;
        super.method_25423(minecraft, width, height);
    }

    protected <T extends class_339> T addRenderableWidget(T widget) {
        return method_37063(widget);
    }
}
