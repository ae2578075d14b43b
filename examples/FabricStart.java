import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.MixinApplier;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;

/**
 * Starts the Fabric mod as the loader would: fabric.mod.json is read, veinminer.mixins.json
 * applied, the main entrypoint run for the server and the client entrypoint for the client. A
 * player joins a singleplayer world (the config sync runs), the client opens the pause menu as
 * Escape does, and a click on the "VeinMiner Settings" button GameMenuMixin adds to it opens the
 * settings screen; its Done returns to the pause menu. Prints the buttons and the drawn text.
 */
public final class FabricStart {

    public static void main(String[] args) {
        FabricLoader.getInstance().launch(EnvType.CLIENT);
        System.out.println("Mixins applied: " + MixinApplier.applied());
        MinecraftServer server = new MinecraftServer(false);
        ServerPlayer player = new ServerPlayer(server, new Level(false), "Steve");
        Minecraft client = Minecraft.getInstance();
        client.singleplayer = true;
        ServerGamePacketListenerImpl connection = server.join(player, true);
        settle(server, client);
        System.out.println("Steve joined; his client received: " + connection.received);

        client.pauseGame();
        PauseScreen pause = (PauseScreen) client.field_1755;
        buttons("The pause menu (Escape) has:", pause);
        print("It draws:", client);
        click("VeinMiner Settings", client);
        settle(server, client);
        System.out.println("After a click on VeinMiner Settings: " + client.field_1755.getClass().getSimpleName());
        print("The settings screen shows:", client);

        // The launcher card opens the custom block panel.
        click("Custom Block Manager", client);
        settle(server, client);
        print("After a click on Custom Block Manager:", client);

        click("Done", client);
        settle(server, client);
        System.out.println("Done returns to the same pause menu: " + (client.field_1755 == pause));
        buttons("Opened again, the pause menu has:", pause);
        print("It draws:", client);
    }

    /** Presses the first drawn text, as a left click on its middle. */
    private static void click(String text, Minecraft client) {
        draw(client).drawn.stream().filter(d -> text.equals(d.text())).findFirst().ifPresent(d -> {
            double x = (d.x1() + d.x2()) / 2.0;
            double y = (d.y1() + d.y2()) / 2.0;
            client.field_1755.method_25402(x, y, 0);
            client.field_1755.method_25406(x, y, 0);
        });
    }

    private static void buttons(String heading, PauseScreen screen) {
        System.out.println(heading);
        for (class_339 widget : screen.method_25396()) {
            if (widget instanceof Button b) {
                System.out.println("  a " + b.getWidth() + "x" + b.getHeight() + " button at (" + b.getX() + ", " + b.getY() + ") of a "
                        + screen.field_22789 + "x" + screen.field_22790 + " screen");
            }
        }
    }

    private static void settle(MinecraftServer server, Minecraft client) {
        for (int i = 0; i < 3; i++) {
            server.tick();
            client.runTasks();
        }
    }

    private static class_332 draw(Minecraft client) {
        class_332 ctx = new GuiGraphicsExtractor();
        client.field_1755.method_25394(ctx, 0, 0, 0F);
        return ctx;
    }

    private static void print(String heading, Minecraft client) {
        System.out.println(heading);
        draw(client).texts().stream().filter(t -> !t.isBlank()).forEach(t -> System.out.println("  " + t));
    }
}
