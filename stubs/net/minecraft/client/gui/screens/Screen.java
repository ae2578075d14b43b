// Stand-in for Minecraft's Screen under its Mojang name; the same screen as class_437, whose init and render run init() and extractRenderState
// (the host draws it with a GuiGraphicsExtractor).
package net.minecraft.client.gui.screens;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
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

    @Override
    protected void method_25426() {
        init();
    }

    protected void init() {
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        extractRenderState((GuiGraphicsExtractor) ctx, mouseX, mouseY, delta);
    }

    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    protected <T extends class_339> T addRenderableWidget(T widget) {
        return method_37063(widget);
    }
}
