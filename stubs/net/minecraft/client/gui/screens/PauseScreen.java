// Stand-in for Minecraft's PauseScreen: the game menu GameMenuMixin adds its button to, at the TAIL of init and extractRenderState.
// Only a pause screen the game makes (Minecraft.pauseGame, through MixinApplier.create) carries the woven mixin and so the button.
package net.minecraft.client.gui.screens;

import net.fabricmc.loader.impl.MixinApplier;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class PauseScreen extends Screen {

    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        super.init();
        MixinApplier.callback(this, PauseScreen.class, "init", "TAIL", new CallbackInfo("init", false));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        super.extractRenderState(ctx, mouseX, mouseY, delta);
        MixinApplier.callback(this, PauseScreen.class, "extractRenderState", "TAIL", new CallbackInfo("extractRenderState", false), ctx, mouseX, mouseY, delta);
    }
}
