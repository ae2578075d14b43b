/*
 * These tests cover startup and persistence: filling config.yml from the bundled defaults,
 * registering the command, stopping chains on disable, the welcome message, console reload, and
 * the clamping done while loading config. Several of them create more than one host on the same
 * folder, so files written by one plugin run are read by the next.
 */
package in2bubble.plugin;

import static in2bubble.plugin.PluginHost.click;
import static in2bubble.plugin.PluginHost.read;
import static org.junit.jupiter.api.Assertions.*;

import in2bubble.config.PluginConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Enabling, welcoming, console reload and config loading. */
class PluginStartTest {
    @TempDir
    Path dir;

    @Test
    void enableFillsConfigRegistersCommandAndDisableStopsChains() throws Exception {
        try (PluginHost host = new PluginHost(dir, "max-blocks: 10\n")) {
            Map<String, Object> defaults = new Yaml().load(getClass().getResourceAsStream("/config.yml"));
            Map<String, Object> saved = host.savedConfig();
            // The saved file has exactly the bundled keys, yet the value 10 from the given config
            // is kept.
            assertEquals(defaults.keySet(), saved.keySet());
            assertEquals(10, saved.get("max-blocks"));
            assertEquals(10, PluginConfig.maxBlocks);

            Player player = host.miner(Material.IRON_AXE);
            PluginCommand command = (PluginCommand) host.server.getCommandMap().getCommand("all-in-one-options");
            assertEquals(List.of(), command.tabComplete(player, "all-in-one-options", new String[]{""}));
            // No namespaced form of the command is expected in the command map.
            assertNull(host.server.getCommandMap().getCommand("veinminer:all-in-one-options"));

            host.fill(Material.OAK_LOG, 0, 64, 3, 0, 66, 3);
            player.mine(host.world.getBlockAt(0, 64, 3));
            // The plugin is shut down before any tick runs, so the queued chain never breaks a log
            // and all 3 remain.
            host.close();
            host.server.tick(10);
            assertEquals(3, host.count(Material.OAK_LOG, 0, 64, 3, 0, 66, 3), "queued chains end with the plugin");
        }
    }

    @Test
    void welcomeComesOncePerVersionAndAgainAfterAnUpdate() throws Exception {
        try (PluginHost host = new PluginHost(dir, null)) {
            Player player = host.join("Alex", false);
            // The welcome arrives after 40 ticks: nothing at 39, and the message at 40.
            host.server.tick(39);
            assertEquals("", read(player));
            host.server.tick(1);
            String welcome = read(player);
            assertTrue(welcome.contains("All-in-One VeinMiner & TreeFeller\nTo control the plugin, type /all-in-one-options"), welcome);
            assertFalse(welcome.contains("updated"));
            click(player, "/all-in-one-options");
            assertTrue(read(player).contains("ALL-IN-ONE OPTIONS"));

            host.server.quit(player);
            host.server.join(player);
            host.server.tick(60);
            // Rejoining in the same run gives no second welcome.
            assertEquals("", read(player));
        }
        try (PluginHost restarted = new PluginHost(dir, null)) {
            Player player = restarted.join("Alex", false);
            restarted.server.tick(60);
            // The restarted plugin reads the version it stored in welcomed.yml and stays silent.
            assertEquals("", read(player), "welcomed.yml remembers the version");
        }
        // Overwriting welcomed.yml with an older version for this UUID makes the next join look
        // like the first one after an update.
        Files.writeString(dir.resolve("welcomed.yml"), UUID.nameUUIDFromBytes("Alex".getBytes()) + ": 1.0.0\n");
        try (PluginHost updated = new PluginHost(dir, null)) {
            Player player = updated.join("Alex", false);
            updated.server.tick(40);
            assertTrue(read(player).contains("All-in-One VeinMiner & TreeFeller updated to v1.1.6"));
            // After the update message the stored version is replaced with the current one.
            assertEquals("1.1.6", updated.welcomed().getString(player.getUniqueId().toString()));
        }
    }

    @Test
    void consoleCommandReloadsConfigFromDisk() throws Exception {
        try (PluginHost host = new PluginHost(dir, null)) {
            // The file changes on disk after enabling; a bare command from the console reloads it.
            Files.writeString(dir.resolve("config.yml"), "ore-enabled: false\nshovel-radius: 2\n");
            host.server.dispatchCommand(host.server.getConsoleSender(), "all-in-one-options");
            assertEquals(List.of("[VeinMiner] Configuration reloaded from config.yml."), host.server.getConsoleSender().messages);
            assertFalse(PluginConfig.isOreEnabled);
            assertEquals(2, PluginConfig.shovelRadius);
        }
    }

    @Test
    void loadClampsValuesCapsEntriesAndTakesToolTypeFromTheBlock() throws Exception {
        // Each value is out of range: a reserve of 99 is cut to 20, a radius of -3 becomes 0, a
        // multiplier of 0 and max blocks of 0 both become 1, and " custom " is trimmed and matched
        // regardless of case.
        Map<String, Object> config = new LinkedHashMap<>(Map.of("tool-durability-reserve", 99, "shovel-radius", -3,
                "custom-durability-multiplier", 0, "max-blocks", 0, "custom-scaling-mode", " custom "));
        List<Object> entries = new ArrayList<>();
        // A blank id and an entry that is not a map are both skipped.
        entries.add(Map.of("blockId", "  "));
        entries.add("not a map");
        // 7.9 is cut down to 7, the oak log's tool becomes AXE despite PICKAXE, and "yes" is read
        // as false.
        entries.add(Map.of("blockId", "minecraft:oak_log", "count", 7.9, "toolType", "PICKAXE", "enabled", "yes"));
        // A count of 1 rises to the minimum of 2; a block from an unknown namespace keeps ANY.
        entries.add(Map.of("blockId", "create:gizmo", "count", 1));
        entries.add(Map.of("blockId", "dirt", "count", 100));
        entries.add(Map.of("blockId", "stone"));
        // Four valid entries plus 200 sand make 204, which is capped at 200; the repeated sand ids
        // are not merged while loading.
        for (int i = 0; i < 200; i++) entries.add(Map.of("blockId", "sand"));
        config.put("custom-entries", entries);
        try (PluginHost host = new PluginHost(dir, new Yaml().dump(config))) {
            assertEquals(20, PluginConfig.toolDurabilityReserve);
            assertEquals(0, PluginConfig.shovelRadius);
            assertEquals(1, PluginConfig.customDurabilityMultiplier);
            assertEquals(1, PluginConfig.maxBlocks);
            assertEquals(PluginConfig.CustomScalingMode.CUSTOM, PluginConfig.customScalingMode);
            List<PluginConfig.CustomEntry> loaded = PluginConfig.customEntries;
            assertEquals(200, loaded.size());
            String first = "";
            for (PluginConfig.CustomEntry e : loaded.subList(0, 4)) {
                first += e.blockId + " " + e.count + " " + e.toolType + " " + e.enabled + "; ";
            }
            assertEquals("minecraft:oak_log 7 AXE false; create:gizmo 2 ANY true; dirt 64 SHOVEL true; stone 5 PICKAXE true; ", first);
        }
    }
}
