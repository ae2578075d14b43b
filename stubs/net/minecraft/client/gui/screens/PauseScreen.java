// Stand-in for Minecraft's PauseScreen: the game menu GameMenuMixin adds its button to.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {

    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }
}
