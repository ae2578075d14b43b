import in2bubble.gui.ModSettingsScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.MixinApplier;
import net.minecraft.class_332;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.level.Level;

/**
 * Starts the Fabric mod as the loader would: fabric.mod.json is read, veinminer.mixins.json
 * applied, the main entrypoint run for the server and the client entrypoint for the client. A
 * player joins a singleplayer world (the config sync runs), and the client opens the settings
 * screen, as the pause-menu button of GameMenuMixin does. Prints the screen's drawn text.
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

        PauseScreen pause = new PauseScreen();
        client.setScreen(pause);
        client.setScreen(new ModSettingsScreen(pause));
        settle(server, client);
        print("The settings screen shows:", client);

        // The launcher card opens the custom block panel.
        class_332 ctx = draw(client);
        ctx.drawn.stream().filter(d -> "Custom Block Manager".equals(d.text())).findFirst()
                .ifPresent(d -> client.field_1755.method_25402(d.x1() + 2, d.y1() + 2, 0));
        settle(server, client);
        print("After a click on Custom Block Manager:", client);
    }

    private static void settle(MinecraftServer server, Minecraft client) {
        for (int i = 0; i < 3; i++) {
            server.tick();
            client.runTasks();
        }
    }

    private static class_332 draw(Minecraft client) {
        class_332 ctx = new class_332();
        client.field_1755.method_25394(ctx, 0, 0, 0F);
        return ctx;
    }

    private static void print(String heading, Minecraft client) {
        System.out.println(heading);
        draw(client).texts().stream().filter(t -> !t.isBlank()).forEach(t -> System.out.println("  " + t));
    }
}
