/*
 * Checks how settings travel between server and client: each test launches the mod as a client,
 * builds an integrated or dedicated MinecraftServer, joins players and calls run to let both sides
 * act. The client side is read from VeinMinerClient's static flags and from ModConfig; the
 * server's replies are read from each player's connection.received, whose last entry last() casts
 * to ServerConfigPayload. Change requests go through ClientPlayNetworking.send or NeoForge's
 * NetworkHandler, and the tests check operator gating, clamping, saving and broadcast. ModConfig
 * is static and read by both sides, so reset runs before and after each test.
 */
package in2bubble.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in2bubble.VeinMinerClient;
import in2bubble.config.ModConfig;
import in2bubble.neoforge.NetworkHandler;
import in2bubble.neoforge.VeinMinerNeoForge;
import in2bubble.network.RequestServerConfigPayload;
import in2bubble.network.ServerConfigPayload;
import in2bubble.network.SyncCustomBlocksPayload;

import java.nio.file.Files;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Config sync between the mod's server and client on the stand-ins, and through NeoForge's NetworkHandler. */
class ConfigSyncTest {
    private final Level level = new Level(false);

    @BeforeEach
    void launch() throws Exception {
        ModHost.reset();
        FabricLoader.getInstance().launch(EnvType.CLIENT);
    }

    @AfterEach
    void clean() throws Exception {
        ModHost.reset();
    }

    /**
     * local marks the player whose flags the client takes on; in these tests, the client's sends
     * arrive as that player.
     */
    private ServerPlayer join(MinecraftServer server, String name, boolean local) {
        ServerPlayer player = new ServerPlayer(server, level, name);
        server.join(player, local);
        return player;
    }

    /** The server's ticks and the client's queue, as both threads would run them. */
    private static void run(MinecraftServer server) {
        server.tick();
        Minecraft.getInstance().runTasks();
    }

    private static ServerConfigPayload last(ServerPlayer player) {
        List<CustomPacketPayload> received = player.connection.received;
        // The cast fails the test if the last payload is not a config payload.
        return (ServerConfigPayload) received.get(received.size() - 1);
    }

    @Test
    void integratedJoinGivesLocalControlAndTheServerSettings() throws Exception {
        // The launch has already written a config file with the default tree toggle.
        assertTrue(Files.readString(ModHost.configFile()).contains("treeEnabled=true"));
        VeinMinerClient.serverControlled = true;
        // Both flags start opposite to the expected outcome, so the assertions show that the join
        // set them.
        VeinMinerClient.clientIsServerOperator = false;
        MinecraftServer server = new MinecraftServer(false);
        ServerPlayer player = join(server, "Alex", true);
        run(server);
        assertFalse(VeinMinerClient.serverControlled);
        assertTrue(VeinMinerClient.clientIsServerOperator);
        assertEquals(ModConfig.serializeAllSettings(), last(player).data());
    }

    @Test
    void dedicatedJoinTellsOperatorsFromOthers() {
        ModConfig.allowWorldDifficultySync = false;
        MinecraftServer server = new MinecraftServer(true);
        ServerPlayer op = join(server, "Op", false);
        // One player becomes an operator through the player list and another through
        // permissionLevel 2; both receive operator=true.
        server.getPlayerList().op(op.getGameProfile());
        ServerPlayer admin = join(server, "Admin", false);
        admin.permissionLevel = 2;
        // Guest is the local player, so the client ends up server-controlled and not an operator.
        join(server, "Guest", true);
        run(server);
        assertTrue(last(op).operator() && last(admin).operator());
        assertTrue(VeinMinerClient.serverControlled);
        assertFalse(VeinMinerClient.clientIsServerOperator);
        assertTrue(ModConfig.allowWorldDifficultySync);
    }

    @Test
    void nonOperatorChangeIsRefusedAndAnsweredWithTheServerCopy() throws Exception {
        MinecraftServer server = new MinecraftServer(true);
        ServerPlayer guest = join(server, "Guest", true);
        run(server);
        String saved = Files.readString(ModHost.configFile());
        // A non-operator asks for a change, including HARD difficulty.
        ClientPlayNetworking.send(new SyncCustomBlocksPayload("false|false|false|true|HARD\n"));
        run(server);
        assertTrue(ModConfig.isTreeEnabled);
        // Two payloads: the join's copy and the reply to the refused change.
        assertEquals(2, guest.connection.received.size());
        assertEquals(ModConfig.serializeAllSettings(), last(guest).data());
        assertEquals(saved, Files.readString(ModHost.configFile()));
    }

    @Test
    void operatorChangeIsSavedAndReachesEveryPlayer() throws Exception {
        MinecraftServer server = new MinecraftServer(true);
        ServerPlayer other = join(server, "Other", false);
        // Op is the local player, so the client's sends arrive as Op, at permission level 4.
        ServerPlayer op = join(server, "Op", true);
        op.permissionLevel = 4;
        run(server);
        // The requested count of 50 is stored as 32, and the requested HARD leaves modDifficulty
        // at NORMAL.
        ClientPlayNetworking.send(new SyncCustomBlocksPayload("false|true|true|false|HARD\nminecraft:stone,50,PICKAXE,true;"));
        run(server);
        assertFalse(ModConfig.isTreeEnabled);
        assertEquals(ModConfig.DifficultyMode.NORMAL, ModConfig.modDifficulty);
        assertEquals(32, ModConfig.customEntries.get(0).count);
        String saved = Files.readString(ModHost.configFile());
        // Properties format escapes the colon in the block id as "\:".
        assertTrue(saved.contains("treeEnabled=false") && saved.contains("custom.0.blockId=minecraft\\:stone"));
        assertEquals(ModConfig.serializeAllSettings(), last(other).data());
        // The other player gets the join copy and one broadcast of the accepted change.
        assertEquals(2, other.connection.received.size());
        assertTrue(last(op).operator());
    }

    @Test
    void requestBringsTheServerCopyAndFallsBackWithoutAReceiver() {
        MinecraftServer server = new MinecraftServer(true);
        ServerPlayer guest = join(server, "Guest", true);
        run(server);
        // A non-operator's sync is answered with the server copy, and the client stays
        // server-controlled.
        VeinMinerClient.syncSettingsToServer();
        run(server);
        assertEquals(2, guest.connection.received.size());
        assertTrue(VeinMinerClient.serverControlled);

        ServerPlayNetworking.unregisterGlobalReceiver(RequestServerConfigPayload.TYPE);
        // With no receiver on the server, the request returns local control at once, without a
        // tick.
        VeinMinerClient.requestServerConfig();
        assertFalse(VeinMinerClient.serverControlled);
        assertTrue(VeinMinerClient.clientIsServerOperator);
    }

    @Test
    void neoForgeSendConfigToServerReachesItsHandlerForOperatorsOnly() throws Exception {
        ModHost.reset();
        IEventBus modBus = BusBuilder.builder().build();
        new VeinMinerNeoForge(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        MinecraftServer server = new MinecraftServer(true);
        ServerPlayer alex = join(server, "Alex", true);
        // The payload is built at the send call, so restoring the field before the tick shows
        // whether the server applied the sent value. Alex, with default permission, is refused.
        ModConfig.isOreEnabled = false;
        NetworkHandler.sendConfigToServer();
        ModConfig.isOreEnabled = true;
        server.tick();
        assertTrue(ModConfig.isOreEnabled);

        // At permission 2 the same send is accepted; its count of 500 is stored as 32 and the file
        // is saved.
        alex.permissionLevel = 2;
        ModConfig.isOreEnabled = false;
        ModConfig.customEntries.add(new ModConfig.CustomEntry("minecraft:stone", 500, "PICKAXE", true));
        NetworkHandler.sendConfigToServer();
        ModConfig.isOreEnabled = true;
        server.tick();
        assertFalse(ModConfig.isOreEnabled);
        assertEquals(32, ModConfig.customEntries.get(0).count);
        assertTrue(Files.readString(ModHost.configFile()).contains("oreEnabled=false"));
    }
}
