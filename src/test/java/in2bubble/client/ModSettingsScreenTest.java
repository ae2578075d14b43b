/*
 * Drives the mod's settings screen as a player would, inside one process: each test starts a
 * server, joins a local player, opens the pause menu and clicks the settings button, then finds
 * controls by the text they draw and sends pointer and key events at their centres. After every
 * action, settle lets the server and the client take turns so sync messages are handled before
 * anything is checked. Results are read from ModConfig's static fields, the properties file on
 * disk, and the last ServerConfigPayload the server sent to the player. Because ModConfig and
 * VeinMinerClient hold static state, reset runs both before and after each test.
 */
package in2bubble.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in2bubble.VeinMinerClient;
import in2bubble.config.ModConfig;
import in2bubble.gui.ModSettingsScreen;
import in2bubble.network.ServerConfigPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_332;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The settings screen and its scrollbar drag, opened from the pause menu's button as FabricStart opens it, driven by clicks, typing and the wheel. */
class ModSettingsScreenTest {
    /**
     * The client comes from Minecraft.getInstance and is shared by every test, so its screen,
     * level and flags carry over unless reset clears them.
     */
    private final Minecraft client = Minecraft.getInstance();
    private final Level level = new Level(false);
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve("veinminer.properties");
    private MinecraftServer server;
    private ServerGamePacketListenerImpl connection;
    /**
     * Kept so the Done tests can assert that exactly this instance comes back, not just some pause
     * screen.
     */
    private PauseScreen pause;

    /**
     * Running on both sides of each test means neither an earlier test nor a failed one leaves
     * settings, a file or client flags behind.
     */
    @BeforeEach
    @AfterEach
    void reset() throws IOException {
        Bootstrap.bootStrap();
        client.setScreen(null);
        client.setLevel(null);
        client.singleplayer = false;
        // Scale 2 is the baseline; the scrollbar test raises it to 3 before it calls open.
        client.method_22683().guiScale = 2;
        Files.deleteIfExists(file);
        ModConfig.load();
        // Deleted a second time so each test starts with no file, even if load wrote one.
        Files.deleteIfExists(file);
        VeinMinerClient.serverControlled = false;
        // Client flags as in singleplayer: nothing is server-controlled and the player counts as
        // an operator.
        VeinMinerClient.clientIsServerOperator = true;
    }

    /** The mod launched, a player joined as the local client, and the settings screen opened from the pause menu. */
    private void open(boolean dedicated) {
        // The mod is launched before the server exists so that its hooks are in place when the
        // player joins.
        FabricLoader.getInstance().launch(EnvType.CLIENT);
        server = new MinecraftServer(dedicated);
        // An integrated server, where dedicated is false, goes with a singleplayer client.
        client.singleplayer = !dedicated;
        // The returned connection records every payload the server sends this player; serverCopy
        // reads it.
        connection = server.join(new ServerPlayer(server, level, "Alex"), true);
        // The join's config exchange has to finish before the pause menu opens, or the screen
        // would show the flags from before the sync.
        settle();
        client.pauseGame();
        // The cast fails the test if pauseGame left anything other than a PauseScreen.
        pause = (PauseScreen) client.field_1755;
        click("VeinMiner Settings", false);
        assertTrue(client.field_1755 instanceof ModSettingsScreen);
    }

    /**
     * Each round ticks the server and then drains the client's queued tasks, so a message sent in
     * either direction is handled in the same round. Three rounds leave room for a reply and for
     * that reply to be applied.
     */
    private void settle() {
        for (int i = 0; i < 3; i++) {
            server.tick();
            client.runTasks();
        }
    }

    /**
     * Redraws the current screen into a fresh GuiGraphicsExtractor at mouse position 0,0, so each
     * call reflects the state after the last action.
     */
    private class_332 draw() {
        class_332 ctx = new GuiGraphicsExtractor();
        client.field_1755.method_25394(ctx, 0, 0, 0F);
        return ctx;
    }

    private List<String> texts() {
        return draw().texts();
    }

    /** Where the first (or, with last, the last) drawing of this text sits: its centre in screen units. */
    private double[] at(String text, boolean last) {
        // Matches on whole-text equality. If nothing matches, the get below throws and the test
        // fails at that lookup.
        List<class_332.Drawn> hits = draw().drawn.stream().filter(d -> text.equals(d.text())).toList();
        // With last, the final matching drawing is used: in a card list, that is the button of the
        // last card drawn.
        class_332.Drawn d = hits.get(last ? hits.size() - 1 : 0);
        // For a box from x 10 to 30 and y 40 to 60, the centre is (20.0, 50.0).
        return new double[] {(d.x1() + d.x2()) / 2.0, (d.y1() + d.y2()) / 2.0};
    }

    private void click(String text, boolean last) {
        double[] p = at(text, last);
        // Press and then release at the same point, so the screen sees one complete click.
        client.field_1755.method_25402(p[0], p[1], 0);
        client.field_1755.method_25406(p[0], p[1], 0);
        settle();
    }

    private void type(String placeholder, String text) {
        // Clicking the field's placeholder text focuses it; then each character is fed separately
        // through method_25400.
        click(placeholder, false);
        for (char c : text.toCharArray()) client.field_1755.method_25400(c, 0);
        settle();
    }

    /** The first saved entry; every sync replaces the entry objects, so it is looked up each time. */
    private static ModConfig.CustomEntry entry() {
        // get(0) throws on an empty list, so tests call this only once an entry exists.
        return ModConfig.customEntries.get(0);
    }

    /** What the server last sent back to this client: it broadcasts only after accepting a change. */
    private String serverCopy() {
        // Keeps the last ServerConfigPayload through reduce((a, b) -> b); orElseThrow fails the
        // test if none has arrived.
        return connection.received.stream().filter(p -> p instanceof ServerConfigPayload)
                .map(p -> ((ServerConfigPayload) p).data()).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void featureToggleIsSavedAndSentAndDoneReturnsToThePauseMenu() throws IOException {
        open(false);
        click("Tree Feller", false);
        assertFalse(ModConfig.isTreeEnabled);
        assertTrue(Files.readString(file).contains("treeEnabled=false"));
        // The first field of the wire string is the tree toggle, so "false|true|true|" shows that
        // only that flag changed.
        assertTrue(serverCopy().startsWith("false|true|true|"));
        int before = connection.received.size();
        click("Done", false);
        assertSame(pause, client.field_1755);
        // Done adds exactly one payload to what the player has received.
        assertEquals(before + 1, connection.received.size(), "Done syncs once more");
        // A single child shows that re-initialising the pause menu replaces the mod's button
        // rather than adding a second one.
        assertEquals(1, pause.method_25396().size(), "init again replaces the button");
    }

    @Test
    void blockSearchAddsSupportedBlocksAndCardsEditWithinTheLimit() throws IOException {
        // Set before open so the world-difficulty sync applies HARD limits to this session.
        level.setDifficulty(Difficulty.HARD);
        open(false);
        click("Custom Block Manager", false);
        List<String> panel = texts();
        assertTrue(panel.contains("Follow World Difficulty"), "the label comes from en_us.json");
        assertTrue(panel.stream().noneMatch(t -> t.startsWith("gui.veinminer")), panel.toString());

        type("Type a block name...", "oak");
        List<String> found = texts();
        // The search results list supported blocks before unsupported ones, and an "Unsupported"
        // marker comes after the first unsupported row.
        assertTrue(found.indexOf("oak_log") < found.indexOf("oak_planks"));
        assertTrue(found.indexOf("oak_planks") < found.indexOf("oak_leaves"), "supported first");
        assertTrue(found.indexOf("Unsupported") > found.indexOf("oak_leaves"));
        click("oak_leaves", false);
        assertTrue(ModConfig.customEntries.isEmpty(), "unsupported rows are not addable");
        // A supported row adds an entry with the full id, an AXE tool type and a count of 5.
        click("oak_log", false);
        assertEquals(1, ModConfig.customEntries.size());
        assertEquals("minecraft:oak_log", entry().blockId);
        assertEquals("AXE", entry().toolType);
        assertEquals(5, entry().count);
        assertTrue(texts().contains("oak_log"), "the search closes and the card shows");

        // World sync on a HARD world caps counts at 16; the floor is 2.
        entry().count = 15;
        // From 15, the first "+" gives 16 and the second stays at 16.
        click("+", true);
        click("+", true);
        assertEquals(16, entry().count);
        entry().count = 3;
        // From 3, the first "-" gives 2 and the second stays at 2.
        click("-", true);
        click("-", true);
        assertEquals(2, entry().count);
        // Each entry travels as "id,count,tool,enabled;".
        assertTrue(serverCopy().contains("minecraft:oak_log,2,AXE,true;"));

        click("ON", true);
        assertFalse(entry().enabled);
        assertTrue(Files.readString(file).contains("custom.0.enabled=false"));
        click("Del", true);
        assertTrue(ModConfig.customEntries.isEmpty());
        assertTrue(texts().contains("No custom blocks added yet"));
        // A copy that ends right after the header's newline holds no entries.
        assertTrue(serverCopy().endsWith("\n"), "the server holds no entry either");
    }

    @Test
    void scrollbarDragShowsTheLastCardsAndTheWheelScrolls() {
        // The eight entries are saved before the screen opens, so the screen reads them from the
        // file.
        for (int i = 0; i < 8; i++) ModConfig.customEntries.add(new ModConfig.CustomEntry("minecraft:block_" + i, 5, "PICKAXE", true));
        ModConfig.save();
        // GUI scale 3 draws the panel at 2/3, so mouse positions must be turned into its units.
        client.method_22683().guiScale = 3;
        open(false);
        click("Custom Block Manager", false);
        // The track is the first rectangle with this fill colour that is more than ten times
        // taller than it is wide.
        class_332.Drawn track = draw().drawn.stream()
                .filter(d -> d.color() == 0xFF11141D && d.y2() - d.y1() > 10 * (d.x2() - d.x1())).findFirst().orElseThrow();
        // Pointer events use the track's horizontal centre so they stay on it.
        double x = (track.x1() + track.x2()) / 2.0;
        var screen = client.field_1755;

        // A press near the bottom of the track is handled and jumps the list to its end, showing
        // block_4 through block_7.
        assertTrue(screen.method_25402(x, track.y2() - 1, 0));
        List<String> shown = texts();
        assertTrue(shown.contains("block_4") && shown.contains("block_7") && !shown.contains("block_3"), shown.toString());
        // Dragging back up to the top of the track brings block_0 into view.
        screen.method_25403(x, track.y1(), 0, 0, -90);
        assertTrue(texts().contains("block_0"), "dragging moves the list");
        screen.method_25403(x, track.y2() + 40, 0, 0, 130);
        screen.method_25406(x, track.y2() + 40, 0);
        // After the release, the same upward drag no longer moves the list.
        screen.method_25403(x, track.y1(), 0, 0, -130);
        assertFalse(texts().contains("block_0"), "release ends the drag");

        // Scrolled to the end, the first "Del" drawn belongs to block_4's card.
        click("Del", false);
        assertEquals(7, ModConfig.customEntries.size());
        assertTrue(ModConfig.customEntries.stream().noneMatch(e -> e.blockId.equals("minecraft:block_4")), "card buttons act on entries 4-7");

        double[] card = at("block_5", false);
        // One notch of the wheel over a card scrolls the list up by enough to show block_2 and
        // hide block_7.
        screen.method_25401(card[0], card[1], 0, 1);
        shown = texts();
        assertTrue(shown.contains("block_2") && !shown.contains("block_7"), shown.toString());
    }

    @Test
    void nonOperatorOnADedicatedServerChangesNothing() {
        ModConfig.customEntries.add(new ModConfig.CustomEntry("minecraft:stone", 5, "PICKAXE", true));
        ModConfig.save();
        open(true);
        // On a dedicated server, the join leaves the client as a non-operator, and the screen
        // shows the SERVER marker.
        assertTrue(texts().contains("SERVER"));
        click("Tree Feller", false);
        click("Custom Block Manager", false);
        assertTrue(texts().contains("Server controlled; only OP can change this."));
        click("+", true);
        click("ON", true);
        click("Del", true);
        click("Follow World Difficulty", false);
        // In this state the search field's placeholder reads "Server controlled".
        type("Server controlled", "oak");
        click("oak_log", false);
        click("Done", false);

        assertSame(pause, client.field_1755);
        assertTrue(ModConfig.isTreeEnabled);
        assertTrue(ModConfig.allowWorldDifficultySync);
        assertEquals(1, ModConfig.customEntries.size());
        assertEquals(5, entry().count);
        assertTrue(entry().enabled);
        // The server's copy still holds the defaults and the one stone entry at count 5, so no
        // local action reached it.
        assertTrue(serverCopy().startsWith("true|true|true|true|NORMAL\nminecraft:stone,5,PICKAXE,true;"));
    }
}
