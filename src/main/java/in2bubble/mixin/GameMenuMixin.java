/*
 * Adds a full-width settings button to the pause screen that opens ModSettingsScreen, and paints
 * that button by hand. The vanilla button is kept for hit-testing and clicks but is drawn fully
 * transparent. A second injection at the end of the render-state pass draws a bordered panel, an
 * accent strip and a label over the same bounds. Both injections share the settingsButton field,
 * which stays null until init has run.
 */
package in2bubble.mixin;

import in2bubble.gui.ModSettingsScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(PauseScreen.class)
public abstract class GameMenuMixin extends Screen {

    private Button settingsButton;

    protected GameMenuMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        // The button is 204 wide and centred: on a 480-wide screen it spans x 138 to 342, and it
        // sits a quarter of the height plus 144 pixels down.
        this.settingsButton = Button.builder(Component.empty(), b -> {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new ModSettingsScreen(this));
            }
        }).bounds(this.width / 2 - 102, this.height / 4 + 144, 204, 20).build();

        // Hide the vanilla button visuals so we can draw our own modern overlay
        this.settingsButton.setAlpha(0.0f);

        this.addRenderableWidget(this.settingsButton);
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void renderCustomButtonOverlay(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Drawn at the tail of the render pass so the panel lands over the transparent vanilla
        // button. Each fill covers the one before it, leaving a 1-pixel border and an accent strip
        // over columns x+1 to x+3. The label starts (h - 8) / 2 down, which is 6 pixels for the
        // 20-high button.
        if (this.settingsButton != null && this.settingsButton.visible) {
            int x = this.settingsButton.getX();
            int y = this.settingsButton.getY();
            int w = this.settingsButton.getWidth();
            int h = this.settingsButton.getHeight();
            boolean hovered = this.settingsButton.isMouseOver(mouseX, mouseY);

            // Design Tokens
            int borderColor = hovered ? 0xFF8B7CF6 : 0xFF343A52;   // Purple vs Slate
            int bgColor     = hovered ? 0xFF2A3045 : 0xFF1B1F2D;   // Hover lift vs Base panel
            int accentColor = hovered ? 0xFFA394FF : 0xFF8B7CF6;   // Bright vs Dim purple accent

            // Border
            context.fill(x, y, x + w, y + h, borderColor);
            // Background Fill
            context.fill(x + 1, y + 1, x + w - 1, y + h - 1, bgColor);
            // Accent Strip on far left
            context.fill(x + 1, y + 1, x + 4, y + h - 1, accentColor);

            // Custom centered label
            context.centeredText(Minecraft.getInstance().font, Component.literal("VeinMiner Settings"), x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
        }
    }
}
