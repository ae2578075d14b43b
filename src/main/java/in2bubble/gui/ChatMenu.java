package in2bubble.gui;

import in2bubble.VeinMinerPlugin;
import in2bubble.config.PluginConfig;
import in2bubble.logic.ChainBreakerLogic;

import java.util.List;
import java.util.Locale;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The /all-in-one-options settings screen, built from chat components.
 *
 * Everything in it is plain text with ClickEvents (run a command when clicked)
 * and HoverEvents (a tooltip when the mouse rests on a token). Every click just
 * runs "/all-in-one-options <action>", which comes straight back to handle().
 * Each page is drawn from scratch after pushing the previous one out of view
 * with blank lines.
 *
 * Rows are laid out in fixed-width cells: the label sits in a cell of constant
 * rendered width, so the switches and steppers after it line up across rows.
 * The value between a stepper's - and + is centred in its own fixed cell.
 *
 * Admins can change everything; anyone else sees the same screen read-only.
 */
public final class ChatMenu {

    /** The slash command every button points at. */
    private static final String COMMAND = "/all-in-one-options";

    /** Rows drawn on the Custom page at once; anything further scrolls by page. */
    private static final int PAGE_SIZE = 6;

    /** Panel width in tracking pixels, used for the horizontal rule. */
    private static final int PANEL_WIDTH = 300;

    /** Left indent of every row, as tracking pixels of space. */
    private static final int INDENT = 12;

    /** The label cell that sits in front of every switch and number stepper. */
    private static final int LABEL_COLUMN = 160;

    /** Width of the custom-block name cell. */
    private static final int NAME_COLUMN = 150;

    /** Width reserved for the block count between the -/+ buttons. */
    private static final int COUNT_COLUMN = 30;

    /**
     * Width of the centered value between a stepper's - and + buttons. Filling
     * each row out to the SAME width on both sides is what lines the buttons up
     * vertically no matter where the digits fall.
     */
    private static final int VALUE_COLUMN = 32;

    private final VeinMinerPlugin plugin;

    public ChatMenu(VeinMinerPlugin plugin) {
        this.plugin = plugin;
    }

    /** Open the settings main page for a player. */
    public void open(Player player) {
        render(player, "main", 0);
    }

    /**
     * Handle a click. Each button sends its own words after the command.
     *
     * @param args the words after the command: ["menu", page, pageIndex] to
     *             navigate, or ["toggle" | "adv" | "radius" | "reserve" |
     *             "costmode" | "cost" | "add" | "count" | "remove", ...] to change
     *             a setting. Empty reopens the main page.
     */
    public void handle(Player player, String[] args) {
        // A bare command with no words reopens the main page, with a chime instead of the click
        // tick.
        if (args.length == 0) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.6f, 1.2f);
            render(player, "main", 0);
            return;
        }
        String action = args[0].toLowerCase(Locale.ROOT);

        // Navigation is open to everyone; changing settings needs admin.
        if (action.equals("menu")) {
            navigationSound(player);
            // A missing page name defaults to main, and a missing or non-numeric index to 0.
            // render() and renderCustom() handle unknown names and out-of-range indexes.
            String page = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "main";
            render(player, page, intArg(args, 2, 0));
            return;
        }
        // Every action past this point changes config, so non-admins stop here, nothing is saved,
        // and they are shown the main page.
        if (!player.hasPermission("veinminer.admin")) {
            player.sendMessage(ChatColor.RED + "Only admins can change VeinMiner settings.");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.8f, 0.5f);
            render(player, "main", 0);
            return;
        }

        String page = "main";
        int pageIndex = 0;
        // positive picks the click pitch: 1.3 when a switch ends up on and for every non-switch
        // action, 0.7 when a switch ends up off.
        boolean positive = true;
        switch (action) {
            // An unknown tool or setting name changes nothing and counts as positive.
            case "toggle": positive = toggleTool(args.length > 1 ? args[1] : ""); break;
            case "adv": page = "settings"; positive = toggleSetting(args.length > 1 ? args[1] : ""); break;
            case "radius":
                page = "settings";
                // A missing or non-numeric value keeps the current radius. The range 0 to 2 maps
                // to a 1x1 to 5x5 square.
                PluginConfig.shovelRadius = PluginConfig.clamp(intArg(args, 1, PluginConfig.shovelRadius), PluginConfig.MIN_SHOVEL_RADIUS, PluginConfig.MAX_SHOVEL_RADIUS);
                break;
            case "reserve":
                page = "settings";
                PluginConfig.toolDurabilityReserve = PluginConfig.clamp(intArg(args, 1, PluginConfig.toolDurabilityReserve), PluginConfig.MIN_TOOL_DURABILITY_RESERVE, PluginConfig.MAX_TOOL_DURABILITY_RESERVE);
                break;
            case "costmode":
                // Switch between world-difficulty-scaled durability cost (Dynamic)
                // and the fixed per-block cost (Custom).
                page = "custom";
                // The menu button sends no argument, so a click flips the mode; an explicit custom
                // or dynamic sets it directly.
                String mode = args.length > 1 ? args[1].toLowerCase(Locale.ROOT) : "";
                if (mode.equals("custom")) {
                    PluginConfig.customScalingMode = PluginConfig.CustomScalingMode.CUSTOM;
                } else if (mode.equals("dynamic")) {
                    PluginConfig.customScalingMode = PluginConfig.CustomScalingMode.DYNAMIC;
                } else {
                    PluginConfig.customScalingMode = PluginConfig.customScalingMode
                            == PluginConfig.CustomScalingMode.DYNAMIC
                            ? PluginConfig.CustomScalingMode.CUSTOM
                            : PluginConfig.CustomScalingMode.DYNAMIC;
                }
                break;
            case "cost":
                page = "custom";
                PluginConfig.customDurabilityMultiplier = PluginConfig.clamp(intArg(args, 1, PluginConfig.customDurabilityMultiplier), PluginConfig.MIN_CUSTOM_DURABILITY, PluginConfig.MAX_CUSTOM_DURABILITY);
                break;
            case "add": page = "custom"; pageIndex = addHeldBlock(player); break;
            case "count": case "remove": page = "custom"; pageIndex = editEntry(action, args); break;
            // Unknown actions still fall through to save and then redraw the main page.
            default: break;
        }
        // Saved after every admin action, including ones that changed nothing.
        PluginConfig.save(plugin);
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.8f, positive ? 1.3f : 0.7f);
        render(player, page, pageIndex);
    }

    /** Quiet tick for paging around; louder ones are for actual changes. */
    private static void navigationSound(Player player) {
        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 0.6f, 1.0f);
    }

    private boolean toggleTool(String tool) {
        // Each toggle returns the new state, which handle() uses to pick the pitch.
        switch (tool) {
            case "ore": PluginConfig.isOreEnabled = !PluginConfig.isOreEnabled; return PluginConfig.isOreEnabled;
            case "tree": PluginConfig.isTreeEnabled = !PluginConfig.isTreeEnabled; return PluginConfig.isTreeEnabled;
            case "shovel": PluginConfig.isShovelEnabled = !PluginConfig.isShovelEnabled; return PluginConfig.isShovelEnabled;
            default: return true;
        }
    }

    private boolean toggleSetting(String what) {
        switch (what) {
            case "sakura": PluginConfig.sakuraFallAnimationEnabled = !PluginConfig.sakuraFallAnimationEnabled; return PluginConfig.sakuraFallAnimationEnabled;
            case "sounds": PluginConfig.modBreakSoundsEnabled = !PluginConfig.modBreakSoundsEnabled; return PluginConfig.modBreakSoundsEnabled;
            case "drops": PluginConfig.focusedDropsEnabled = !PluginConfig.focusedDropsEnabled; return PluginConfig.focusedDropsEnabled;
            case "protection": PluginConfig.toolProtectionEnabled = !PluginConfig.toolProtectionEnabled; return PluginConfig.toolProtectionEnabled;
            case "warning": PluginConfig.lowDurabilityWarningSound = !PluginConfig.lowDurabilityWarningSound; return PluginConfig.lowDurabilityWarningSound;
            case "mixedore": PluginConfig.mixedOreMiningEnabled = !PluginConfig.mixedOreMiningEnabled; return PluginConfig.mixedOreMiningEnabled;
            case "leaves": PluginConfig.breakLeavesWithTrees = !PluginConfig.breakLeavesWithTrees; return PluginConfig.breakLeavesWithTrees;
            default: return true;
        }
    }

    /** Add the block in the admin's main hand to the custom list, using defaults. */
    private int addHeldBlock(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        // An empty hand or a non-block item gives an error and leaves the list unchanged.
        if (held == null || held.getType() == Material.AIR || !held.getType().isBlock()) {
            player.sendMessage(ChatColor.RED + "[VeinMiner] Hold the block you want to add in your main hand first.");
            return 0;
        }
        Material type = held.getType();
        // Only one rule per block type: a type that findMatchingEntry already matches is refused,
        // and page 0 is shown.
        if (ChainBreakerLogic.findMatchingEntry(type) != null) {
            player.sendMessage(ChatColor.YELLOW + "[VeinMiner] That block already has a rule.");
            return 0;
        }
        // The 200 cap is the same figure shown in the Custom page header.
        if (PluginConfig.customEntries.size() >= PluginConfig.MAX_CUSTOM_ENTRIES) {
            player.sendMessage(ChatColor.RED + "[VeinMiner] The custom block list is full ("
                    + PluginConfig.MAX_CUSTOM_ENTRIES + " blocks).");
            return 0;
        }
        String tool = ChainBreakerLogic.toolTypeFor(type);
        // New entries start at 16 blocks with the tool picked for the block.
        PluginConfig.customEntries.add(new PluginConfig.CustomEntry(
                "minecraft:" + type.name().toLowerCase(Locale.ROOT), 16, tool, true));
        // The returned page is the one holding the new last entry: with 7 entries, (7 - 1) / 6 =
        // 1, which is the second page.
        player.sendMessage(ChatColor.GREEN + "[VeinMiner] Added " + prettyName(type.name())
                + " (" + toolName(tool) + ", 16 blocks).");
        // Show the page the new entry landed on.
        return (PluginConfig.customEntries.size() - 1) / PAGE_SIZE;
    }

    /** Change the count of, or remove, one custom entry; returns the page to show. */
    private int editEntry(String action, String[] args) {
        // A missing index becomes -1. Any index outside the current list changes nothing and
        // returns page 0.
        int index = intArg(args, 1, -1);
        List<PluginConfig.CustomEntry> entries = PluginConfig.customEntries;
        if (index < 0 || index >= entries.size()) {
            return 0;
        }
        PluginConfig.CustomEntry entry = entries.get(index);
        int page = index / PAGE_SIZE;
        switch (action) {
            case "count":
                // A missing or non-numeric count keeps the current value; anything else is forced
                // into 2 to 64.
                entry.count = PluginConfig.clamp(intArg(args, 2, entry.count), PluginConfig.MIN_CUSTOM_BLOCK_LIMIT, PluginConfig.MAX_CUSTOM_BLOCK_LIMIT);
                break;
            default:
                entries.remove(index);
                // Stays on the same page unless the removal emptied it. Example: with 7 entries,
                // removing index 6 turns page 1 into min(1, (6 - 1) / 6) = 0. Once the list is
                // empty, (0 - 1) / 6 is 0 under Java's truncating division, so the result is still
                // 0.
                page = Math.min(page, Math.max(0, (entries.size() - 1) / PAGE_SIZE));
                break;
        }
        return page;
    }

    private static int intArg(String[] args, int at, int fallback) {
        if (args.length <= at) {
            return fallback;
        }
        try {
            return Integer.parseInt(args[at]);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    // ---- Pages ----

    private void render(Player player, String page, int pageIndex) {
        // Push the previous page out of view with blank lines.
        for (int i = 0; i < 30; i++) {
            player.sendMessage("");
        }
        boolean admin = player.hasPermission("veinminer.admin");
        // settings and advanced draw the same page; any other name draws main.
        switch (page) {
            case "settings":
            case "advanced":
                renderSettings(player, admin);
                break;
            case "custom":
                renderCustom(player, admin, pageIndex);
                break;
            default:
                renderMain(player, admin);
                break;
        }
    }

    private void renderMain(Player player, boolean admin) {
        header(player, "ALL-IN-ONE OPTIONS", "v" + plugin.getDescription().getVersion());
        if (admin) {
            player.sendMessage(indent() + ChatColor.GRAY + "Sneak while mining to break whole veins and trees.");
        } else {
            player.sendMessage(indent() + ChatColor.RED + "View only - ask an admin to change settings.");
        }
        player.sendMessage("");
        switchRow(player, admin, ChatColor.AQUA + "Pickaxe" + ChatColor.GRAY + "  Ore veins",
                PluginConfig.isOreEnabled, "toggle ore",
                "Breaks a whole ore vein at once.");
        switchRow(player, admin, ChatColor.GREEN + "Axe" + ChatColor.GRAY + "  Tree felling",
                PluginConfig.isTreeEnabled, "toggle tree",
                "Fells the whole tree and its leaves.");
        switchRow(player, admin, ChatColor.GOLD + "Shovel" + ChatColor.GRAY + "  Soil area",
                PluginConfig.isShovelEnabled, "toggle shovel",
                "Digs a square of dirt, sand and gravel.");
        player.sendMessage("");
        // The empty string makes the two ChatColor values join as text; ChatColor + ChatColor on
        // its own would not compile.
        buttonRow(player, button(ChatColor.AQUA + "" + ChatColor.BOLD + "[ Settings ]",
                "Sounds, drops, tool safety and more.", "menu settings"));
        buttonRow(player, button(ChatColor.YELLOW + "" + ChatColor.BOLD + "[ Custom Blocks ]",
                "Make any block chain-break.", "menu custom 0"));
        rule(player);
    }

    private void renderSettings(Player player, boolean admin) {
        header(player, "SETTINGS", "");
        section(player, "Effects");
        switchRow(player, admin, ChatColor.WHITE + "Sakura particles",
                PluginConfig.sakuraFallAnimationEnabled, "adv sakura",
                "Falling leaf particles when felling trees.");
        switchRow(player, admin, ChatColor.WHITE + "Custom break sounds",
                PluginConfig.modBreakSoundsEnabled, "adv sounds",
                "Off = plain vanilla break sounds.");
        section(player, "Gameplay");
        switchRow(player, admin, ChatColor.WHITE + "Focused drops",
                PluginConfig.focusedDropsEnabled, "adv drops",
                "Drops land safely in front of you.");
        switchRow(player, admin, ChatColor.WHITE + "Mixed ore mining",
                PluginConfig.mixedOreMiningEnabled, "adv mixedore",
                "Different ores touching a vein join the chain.");
        switchRow(player, admin, ChatColor.WHITE + "Break leaves with trees",
                PluginConfig.breakLeavesWithTrees, "adv leaves",
                "Leaves are removed together with the logs.");
        // Radius r digs a square 2r + 1 blocks wide: 0 gives 1x1 and 2 gives 5x5.
        int edge = PluginConfig.shovelRadius * 2 + 1;
        stepper(player, admin, ChatColor.WHITE + "Shovel area", edge + "x" + edge,
                "radius", PluginConfig.shovelRadius, PluginConfig.MIN_SHOVEL_RADIUS, PluginConfig.MAX_SHOVEL_RADIUS,
                "Size of the square the shovel digs (1x1 to 5x5).");
        section(player, "Tool safety");
        switchRow(player, admin, ChatColor.WHITE + "Tool protection",
                PluginConfig.toolProtectionEnabled, "adv protection",
                "A chain never breaks your tool.");
        switchRow(player, admin, ChatColor.WHITE + "Low durability warning",
                PluginConfig.lowDurabilityWarningSound, "adv warning",
                "Warning sound when a chain is blocked.");
        stepper(player, admin, ChatColor.WHITE + "Durability reserve",
                String.valueOf(PluginConfig.toolDurabilityReserve), "reserve",
                PluginConfig.toolDurabilityReserve, PluginConfig.MIN_TOOL_DURABILITY_RESERVE, PluginConfig.MAX_TOOL_DURABILITY_RESERVE,
                "Durability always left on the tool when a chain stops.");
        player.sendMessage("");
        backRow(player);
    }

    private void renderCustom(Player player, boolean admin, int pageIndex) {
        List<PluginConfig.CustomEntry> entries = PluginConfig.customEntries;
        // Ceiling division with a floor of 1: 0 entries and 6 entries both give 1 page, 7 gives 2,
        // and 13 gives 3.
        int pages = Math.max(1, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // An out-of-range index from a click is pulled back into range: index 5 with 13 entries
        // shows the last page, index 2.
        int page = Math.max(0, Math.min(pageIndex, pages - 1));

        header(player, "CUSTOM BLOCKS", entries.size() + "/" + PluginConfig.MAX_CUSTOM_ENTRIES);
        section(player, "Durability cost");
        // Dynamic scales with world difficulty; Custom lets the admin choose a
        // 1-10 cost per block.
        String costHelp = "How much durability each custom block costs.\n"
                + "Dynamic: follows the world difficulty (Easy 2, Normal 4, Hard 6).\n"
                + "Custom: you choose 1 to 10 per block.";
        boolean customMode = PluginConfig.customScalingMode
                == PluginConfig.CustomScalingMode.CUSTOM;
        TextComponent costRow = labelCell(ChatColor.WHITE + "Mode", LABEL_COLUMN, costHelp);
        String modeToken = ChatColor.AQUA + "" + ChatColor.BOLD + "[ "
                + (customMode ? "Custom" : "Dynamic") + " ]";
        // Non-admins get the same token with its hover but no click.
        costRow.addExtra(admin
                ? button(modeToken, costHelp + "\nClick to switch to "
                        + (customMode ? "Dynamic." : "Custom."), "costmode")
                : plain(modeToken, costHelp));
        player.spigot().sendMessage(costRow);
        // The exact cost only means anything in Custom mode.
        if (customMode) {
            stepper(player, admin, ChatColor.WHITE + "Cost per block",
                    PluginConfig.customDurabilityMultiplier + "x", "cost",
                    PluginConfig.customDurabilityMultiplier, PluginConfig.MIN_CUSTOM_DURABILITY, PluginConfig.MAX_CUSTOM_DURABILITY, costHelp);
        }
        section(player, "Blocks");
        if (entries.isEmpty()) {
            player.sendMessage(indent() + ChatColor.GRAY + "None yet. Hold a block and press Add.");
        }
        // The last page may be short: with 13 entries, page index 2 shows only entry 12.
        for (int index = page * PAGE_SIZE; index < Math.min(entries.size(), (page + 1) * PAGE_SIZE); index++) {
            entryRow(player, admin, index, entries.get(index));
        }
        player.sendMessage("");
        if (admin) {
            buttonRow(player, button(ChatColor.GREEN + "" + ChatColor.BOLD + "[ + Add held block ]",
                    "Hold a block in your main hand, then click.\nThe right tool is chosen automatically.", "add"));
        } else {
            player.sendMessage(indent() + ChatColor.RED + "View only - ask an admin to change settings.");
        }
        // The paging row appears only when there is more than one page. At either end the arrow is
        // drawn grey with no click.
        if (pages > 1) {
            TextComponent paging = new TextComponent(indent());
            paging.addExtra(page > 0
                    ? button(ChatColor.YELLOW + "" + ChatColor.BOLD + "<", "Previous page.", "menu custom " + (page - 1))
                    : new TextComponent(ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "<"));
            paging.addExtra(new TextComponent(ChatColor.GRAY + "  Page " + (page + 1) + "/" + pages + "  "));
            paging.addExtra(page < pages - 1
                    ? button(ChatColor.YELLOW + "" + ChatColor.BOLD + ">", "Next page.", "menu custom " + (page + 1))
                    : new TextComponent(ChatColor.DARK_GRAY + "" + ChatColor.BOLD + ">"));
            player.spigot().sendMessage(paging);
        }
        player.sendMessage("");
        backRow(player);
    }

    private void entryRow(Player player, boolean admin, int index, PluginConfig.CustomEntry entry) {
        // An entry without a block id is shown as "?".
        String blockName = entry.blockId == null ? "?" : entry.blockId.replace("minecraft:", "");
        // Clipped 8 pixels short of the column, so cell() normally pads with at least two spaces
        // before the count.
        String pretty = Font.fit(prettyName(blockName), NAME_COLUMN - 8);
        TextComponent row = new TextComponent(indent());
        row.addExtra(cell(ChatColor.WHITE + pretty, NAME_COLUMN,
                blockName + " - " + toolName(entry.toolType) + " (chosen automatically)"));
        // The count buttons step by 4; the value is clamped to 2-64 when applied.
        row.addExtra(cell(ChatColor.YELLOW + String.valueOf(entry.count), COUNT_COLUMN, "Blocks broken per chain."));
        if (admin) {
            // The buttons send count - 4 and count + 4 and leave the clamping to editEntry. From
            // 4, - sends 0 and 2 is stored; from 62, + sends 66 and 64 is stored. The buttons turn
            // grey exactly at 2 and 64.
            row.addExtra(smallButton("-", entry.count > PluginConfig.MIN_CUSTOM_BLOCK_LIMIT, "Break 4 fewer blocks.", "count " + index + " " + (entry.count - 4)));
            row.addExtra(new TextComponent("  "));
            row.addExtra(smallButton("+", entry.count < PluginConfig.MAX_CUSTOM_BLOCK_LIMIT, "Break 4 more blocks.", "count " + index + " " + (entry.count + 4)));
            row.addExtra(new TextComponent("    "));
            row.addExtra(button(ChatColor.RED + "" + ChatColor.BOLD + "[x]", "Remove this block.", "remove " + index));
        }
        player.spigot().sendMessage(row);
    }

    private void header(Player player, String title, String version) {
        String text = indent() + ChatColor.GOLD + "" + ChatColor.BOLD + "\u2726 " + title;
        // The settings page passes an empty version, which leaves out the grey suffix.
        if (!version.isEmpty()) {
            text += ChatColor.GRAY + "   " + version;
        }
        player.sendMessage(text);
        rule(player);
    }

    /** A line of strikethrough spaces across the panel width. */
    private void rule(Player player) {
        // 300 pixels comes out as 75 struck-through spaces.
        player.sendMessage(ChatColor.DARK_GRAY + "" + ChatColor.STRIKETHROUGH + Font.spaces(PANEL_WIDTH));
    }

    private void section(Player player, String title) {
        player.sendMessage("");
        player.sendMessage(indent() + ChatColor.DARK_AQUA + "" + ChatColor.BOLD + title);
    }

    private void backRow(Player player) {
        TextComponent row = new TextComponent(indent());
        row.addExtra(button(ChatColor.YELLOW + "" + ChatColor.BOLD + "[ Back ]", "Return to the main page.", "menu main"));
        player.spigot().sendMessage(row);
        player.sendMessage("");
        rule(player);
    }

    /** A label, then one clickable ON/OFF token aligned under the other switches. */
    private void switchRow(Player player, boolean admin, String label, boolean on, String action, String help) {
        TextComponent row = labelCell(label, LABEL_COLUMN, help);
        String token = on ? ChatColor.GREEN + "" + ChatColor.BOLD + "[ ON ]"
                : ChatColor.RED + "" + ChatColor.BOLD + "[OFF]";
        row.addExtra(admin
                ? button(token, help + "\nClick to turn " + (on ? "off." : "on."), action)
                : plain(token, help));
        player.spigot().sendMessage(row);
    }

    /** A label, then [-] value [+] with the value centered between them. */
    private void stepper(Player player, boolean admin, String label, String value, String action,
                         int current, int min, int max, String help) {
        TextComponent row = labelCell(label, LABEL_COLUMN, help);
        if (admin) {
            // The stepper moves by one and sends the new value; handle() clamps it again when it
            // arrives.
            row.addExtra(smallButton("-", current > min, help, action + " " + (current - 1)));
        }
        // Pad before and after the value so it always fills VALUE_COLUMN, which
        // keeps [+] in the same spot no matter how wide the value is.
        String token = ChatColor.YELLOW + "" + ChatColor.BOLD + value;
        // Halving truncates before spaces() rounds. Example: bold "3x3" is 7+7+7 = 21, so (32 -
        // 21) / 2 = 5 becomes one space, 4 pixels.
        String before = Font.spaces((VALUE_COLUMN - Font.width(token)) / 2);
        // Measured from the padding actually produced, so any rounding error in before is absorbed
        // here. Continuing the example: 32 - 4 - 21 = 7 becomes two spaces (8), for a total of 33.
        // A value wider than 32 still gets one space on each side.
        String after = Font.spaces(VALUE_COLUMN - Font.width(before) - Font.width(token));
        row.addExtra(new TextComponent(before + token + after));
        if (admin) {
            row.addExtra(smallButton("+", current < max, help, action + " " + (current + 1)));
        }
        player.spigot().sendMessage(row);
    }

    private void buttonRow(Player player, TextComponent button) {
        TextComponent row = new TextComponent(indent());
        row.addExtra(button);
        player.spigot().sendMessage(row);
    }

    /** A left-aligned label cell with a hover, of fixed rendered width. */
    private TextComponent labelCell(String label, int width, String hover) {
        TextComponent row = new TextComponent(indent());
        row.addExtra(cell(label, width, hover));
        return row;
    }

    /** Pad {@code text} out to {@code width} tracking pixels, with a hover. */
    private TextComponent cell(String text, int width, String hover) {
        // Colour codes in the text add no width, so only visible glyphs count toward the column.
        TextComponent component = new TextComponent(text + Font.spaces(width - Font.width(text)));
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Content[]{new Text(ChatColor.GRAY + hover)}));
        return component;
    }

    /** One-character stepper button ([-]/[+]). */
    @SuppressWarnings("deprecation")
    private BaseComponent smallButton(String label, boolean active, String hover, String action) {
        // At a limit the button is drawn grey with no click and no hover, so nothing is sent from
        // it.
        if (!active) {
            return new TextComponent(ChatColor.DARK_GRAY + "" + ChatColor.BOLD + "[" + label + "]");
        }
        ChatColor color = label.equals("+") ? ChatColor.GREEN : ChatColor.RED;
        return button(color + "" + ChatColor.BOLD + "[" + label + "]", hover, action);
    }

    @SuppressWarnings("deprecation")
    private TextComponent button(String label, String hover, String action) {
        TextComponent component = new TextComponent(label);
        // RUN_COMMAND sends this text as the clicking player's command, so every button comes back
        // through handle() for that player.
        component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, COMMAND + " " + action));
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Content[]{new Text(ChatColor.GRAY + hover)}));
        return component;
    }

    @SuppressWarnings("deprecation")
    private TextComponent plain(String label, String hover) {
        TextComponent component = new TextComponent(label);
        component.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Content[]{new Text(ChatColor.GRAY + hover)}));
        return component;
    }

    private static String indent() {
        return Font.spaces(INDENT);
    }

    /** stone_bricks -> Stone Bricks. */
    static String prettyName(String id) {
        // The prefix is removed after lowercasing, so an upper-case prefix is stripped too.
        String[] parts = id.toLowerCase(Locale.ROOT).replace("minecraft:", "").split("_");
        StringBuilder name = new StringBuilder();
        for (String part : parts) {
            // Skipping empty parts handles leading, trailing or doubled underscores, where
            // charAt(0) would otherwise throw.
            if (part.isEmpty()) {
                continue;
            }
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return name.toString();
    }

    static String toolName(String toolType) {
        // A null tool type is mapped to "" first, because a switch on a null String throws
        // NullPointerException. It shows as Any tool.
        switch (toolType == null ? "" : toolType) {
            case "PICKAXE": return "Pickaxe";
            case "AXE": return "Axe";
            case "SHOVEL": return "Shovel";
            case "HOE": return "Hoe";
            default: return "Any tool";
        }
    }

    /**
     * Minecraft text is drawn in a PROPORTIONAL font, so a row of spaces is not a
     * literal number of characters wide - it only looks that wide. To line up
     * labels and switches we need the rendered (tracking) width of a line, so it
     * can be padded out to the same VISUAL width no matter what characters it
     * holds.
     */
    static final class Font {

        private Font() {
        }

        /** Rendered width of {@code text} in tracking pixels, honouring codes. */
        static int width(String text) {
            int total = 0;
            boolean bold = false;
            for (int index = 0; index < text.length(); index++) {
                char current = text.charAt(index);
                // A COLOR_CHAR followed by one more char is a two-char formatting code and adds no
                // width. An 'l' code turns bold on; a digit, 'a' to 'f' or 'r' turns it off; any
                // other code leaves bold as it was. A COLOR_CHAR at the very end has no code after
                // it, so it is measured as a glyph.
                if (current == ChatColor.COLOR_CHAR && index + 1 < text.length()) {
                    char code = Character.toLowerCase(text.charAt(++index));
                    if (code == 'l') {
                        bold = true;
                    } else if ((code >= '0' && code <= '9') || (code >= 'a' && code <= 'f') || code == 'r') {
                        bold = false;
                    }
                    continue;
                }
                // Bold glyphs draw one pixel wider. Example: bold "[ ON ]" is 4+4+6+6+4+4 = 28,
                // plus 6 for bold, so 34.
                total += charWidth(current) + (bold ? 1 : 0);
            }
            return total;
        }

        /** Tracking width of one glyph; anything not listed counts as 6. */
        static int charWidth(char c) {
            switch (c) {
                case 'i': case ',': case '.': case ';': case ':': case '|': case '!': case '\'': return 2;
                case 'l': case '`': return 3;
                case 'I': case 't': case ' ': case '(': case ')': case '*': case '[': case ']': case '{': case '}': case '"': return 4;
                case 'f': case 'k': case '<': case '>': return 5;
                case '@': case '~': return 7;
                default: return 6;
            }
        }

        /** Blank space of (roughly) {@code pixels} width; a space is 4. */
        static String spaces(int pixels) {
            // Rounds to the nearest whole space, so the result can be up to 2 pixels off: 30 gives
            // round(7.5) = 8 spaces, which is 32 pixels. A zero or negative request still gives
            // one space, so a cell whose text is already wider than its column is still followed
            // by a gap.
            int count = Math.max(1, Math.round(pixels / 4.0f));
            StringBuilder pad = new StringBuilder(count);
            for (int i = 0; i < count; i++) {
                pad.append(' ');
            }
            return pad.toString();
        }

        /** Clip {@code text} to {@code limit} pixels, with an ellipsis. */
        static String fit(String text, int limit) {
            if (width(text) <= limit) {
                return text;
            }
            String shortened = text;
            // Drops one char at a time until the text plus the 6-pixel "..." fits. It stops at one
            // char, so a very small limit can still return something wider than the limit.
            while (shortened.length() > 1 && width(shortened + "...") > limit) {
                shortened = shortened.substring(0, shortened.length() - 1);
            }
            // Trimming stops a cut that lands on a word boundary from leaving a space in front of
            // the ellipsis.
            return shortened.trim() + "...";
        }
    }
}
