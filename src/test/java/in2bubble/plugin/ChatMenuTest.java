/*
 * These tests drive the options menu through chat commands and through click, which runs the
 * command behind a button. They read what players saw with read, which also clears the lines. They
 * cover the page layout, the split between view-only players and operators, the saving of admin
 * changes to config.yml, and the static PluginConfig helpers called from outside the menu.
 */
package in2bubble.plugin;

import static in2bubble.plugin.PluginHost.click;
import static in2bubble.plugin.PluginHost.read;
import static org.junit.jupiter.api.Assertions.*;

import in2bubble.config.PluginConfig;
import in2bubble.gui.ChatMenu;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /all-in-one-options chat menu and the public config calls. */
class ChatMenuTest {
    /**
     * Seven custom entries take up two menu pages, and the long stairs name checks how names are
     * cut short.
     */
    private static final String SEVEN = "custom-entries: [{blockId: stone}, {blockId: dirt}, {blockId: sand},"
            + " {blockId: gravel}, {blockId: oak_log}, {blockId: oak_planks},"
            + " {blockId: 'minecraft:polished_blackstone_brick_stairs'}]\n";

    @TempDir
    Path dir;

    @Test
    void pagesAndPagingLineUpInFixedCells() throws Exception {
        try (PluginHost host = new PluginHost(dir, SEVEN)) {
            Player player = host.join("Alex", false);
            player.chat("/all-in-one-options");
            String main = read(player);
            assertTrue(main.contains("ALL-IN-ONE OPTIONS   v1.1.6\n"), main);
            assertTrue(main.contains("View only - ask an admin to change settings."));
            assertTrue(main.contains("Pickaxe  Ore veins") && main.contains("[ Custom Blocks ]"));
            // read empties the player's messages, so the next reads see only new lines.
            assertTrue(player.messages.isEmpty());

            player.chat("/all-in-one-options");
            click(player, "[ Settings ]");
            List<String> lines = List.copyOf(player.messages);
            String settings = read(player);
            assertTrue(settings.contains("SETTINGS\n") && settings.contains("Durability reserve"), settings);
            // 75 spaces at 4 px each make the 300 px rule.
            assertTrue(lines.contains(ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + " ".repeat(75)), "300 px rule");

            Player admin = host.join("Admin", true);
            admin.chat("/all-in-one-options menu settings");
            // Only operators get the [-] and [+] buttons; the value between them is padded to sit
            // in a 32 px cell.
            assertTrue(read(admin).contains("Shovel area                         [-] 3x3  [+]"), "value centred in 32 px");
            admin.chat("/all-in-one-options menu custom 0");
            String custom = read(admin);
            // 7/200 shows the used entries against the cap of 200 that loading also enforces.
            assertTrue(custom.contains("CUSTOM BLOCKS   7/200") && custom.contains("Page 1/2"), custom);
            assertFalse(custom.contains("Stairs"));
            // The > button goes to the next page, where the stairs name is cut short with "...".
            click(admin, ">");
            String second = read(admin);
            assertTrue(second.contains("Page 2/2") && second.contains("Polished Blackstone Brick..."), second);
            // Asking for page 9 of 2 is expected to show the last page.
            admin.chat("/all-in-one-options menu custom 9");
            assertTrue(read(admin).contains("Page 2/2"));
        }
    }

    @Test
    void adminActionsAreSavedAndOthersAreRefused() throws Exception {
        try (PluginHost host = new PluginHost(dir, null)) {
            Player player = host.join("Alex", false);
            player.chat("/all-in-one-options toggle ore");
            assertTrue(read(player).contains("Only admins can change VeinMiner settings."));
            // The refused toggle leaves the setting unchanged.
            assertTrue(PluginConfig.isOreEnabled);

            Player admin = host.join("Admin", true);
            admin.getInventory().setItemInMainHand(new ItemStack(Material.STICK));
            admin.chat("/all-in-one-options add");
            // A stick is not a block, so add only prints a hint.
            assertTrue(read(admin).contains("Hold the block you want to add"));
            admin.getInventory().setItemInMainHand(new ItemStack(Material.OAK_LOG));
            // Each action is saved as it runs: radius 5 is stored as 2 and the second add of the
            // oak log is rejected as a duplicate.
            for (String action : List.of("toggle ore", "adv leaves", "radius 5", "reserve 7", "costmode", "cost 3",
                    "add", "add", "count 0 20")) {
                admin.chat("/all-in-one-options " + action);
            }
            String said = read(admin);
            // An added entry starts with a count of 16 and the tool taken from the block.
            assertTrue(said.contains("Added Oak Log (Axe, 16 blocks).") && said.contains("That block already has a rule."));
            Map<String, Object> saved = host.savedConfig();
            assertEquals(List.of(false, false, 2, 7, "CUSTOM", 3), List.of(saved.get("ore-enabled"),
                    saved.get("break-leaves-with-trees"), saved.get("shovel-radius"),
                    saved.get("tool-durability-reserve"), saved.get("custom-scaling-mode"),
                    saved.get("custom-durability-multiplier")));
            // count 0 20 sets the count of entry 0 from 16 to 20; the saved entry keeps all four
            // fields.
            assertEquals(List.of(Map.of("blockId", "minecraft:oak_log", "count", 20, "toolType", "AXE", "enabled", true)),
                    saved.get("custom-entries"));

            admin.chat("/all-in-one-options remove 0");
            assertEquals(List.of(), host.savedConfig().get("custom-entries"));
        }
    }

    @Test
    void resetsClampAndOpenWorkFromOutside() throws Exception {
        try (PluginHost host = new PluginHost(dir, "ore-enabled: false\nshovel-radius: 2\nfocused-drops-enabled: true\n" + SEVEN)) {
            // The advanced reset is expected to put the shovel radius back to 1 and turn focused
            // drops off, while ore-enabled keeps its loaded false.
            PluginConfig.resetAdvancedSettings();
            assertFalse(PluginConfig.isOreEnabled);
            assertEquals(1, PluginConfig.shovelRadius);
            assertFalse(PluginConfig.focusedDropsEnabled);

            PluginConfig.customEntries.get(0).count = 1;
            PluginConfig.customEntries.get(1).count = 70;
            // Counts are clamped to 2..64: 1 becomes 2 and 70 becomes 64, and true reports that
            // something changed.
            assertTrue(PluginConfig.clampCustomEntryCounts());
            assertEquals(List.of(2, 64), List.of(PluginConfig.customEntries.get(0).count, PluginConfig.customEntries.get(1).count));
            // A second pass finds nothing to change and returns false.
            assertFalse(PluginConfig.clampCustomEntryCounts());

            // This is expected to rewrite config.yml with defaults, among them an empty list of
            // custom entries.
            PluginConfig.resetToDefaults(host.plugin);
            Map<String, Object> saved = host.savedConfig();
            assertEquals(List.of(true, 64, List.of()), List.of(saved.get("ore-enabled"), saved.get("max-blocks"), saved.get("custom-entries")));

            Player admin = host.join("Admin", true);
            // Opening the menu directly, without the command, shows the same main page.
            new ChatMenu(host.plugin).open(admin);
            String main = read(admin);
            assertTrue(main.contains("Sneak while mining to break whole veins and trees.") && main.contains("[ Settings ]"));
        }
    }
}
