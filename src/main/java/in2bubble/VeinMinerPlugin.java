/*
 * Bukkit plugin entry point that wires up the settings, the options command and a block-break
 * listener that starts chain breaks, and greets players on join. onEnable writes the default
 * config, loads PluginConfig, reads welcomed.yml and attaches VeinMinerCommand. It then strips the
 * prefixed command alias, starts ChainBreakScheduler and registers this class as a listener;
 * onDisable stops the scheduler. A sneaking player's break goes to one ChainBreakerLogic method,
 * chosen by whether the block matches a custom entry or forms a tree, ore or shovel pair with the
 * tool, but only after a durability check.
 */
package in2bubble;

import in2bubble.command.VeinMinerCommand;
import in2bubble.config.PluginConfig;
import in2bubble.gui.ChatMenu;
import in2bubble.logic.ChainBreakScheduler;
import in2bubble.logic.ChainBreakerLogic;
import in2bubble.logic.PlayerPlacedLogTracker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class VeinMinerPlugin extends JavaPlugin implements Listener {

    private static Logger logger;
    private VeinMinerCommand cmdExecutor;
    /**
     * Records the plugin version each player was last welcomed for, keyed by UUID string; onEnable
     * replaces it with the contents of welcomed.yml and saveWelcomedVersions writes it back.
     */
    private YamlConfiguration welcomedVersions = new YamlConfiguration();

    @Override
    public void onEnable() {
        logger = getLogger();
        // Merging the bundled defaults and saving writes any keys missing from an older config.yml
        // to disk before PluginConfig.load rereads the file.
        getConfig().options().copyDefaults(true);
        saveDefaultConfig();
        saveConfig();
        PluginConfig.load(this);
        // A missing welcomed.yml yields an empty configuration, so every permitted player counts
        // as never welcomed.
        welcomedVersions = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "welcomed.yml"));

        ChatMenu menu = new ChatMenu(this);
        cmdExecutor = new VeinMinerCommand(this, menu);
        PluginCommand mainCommand = getCommand("all-in-one-options");
        mainCommand.setExecutor(cmdExecutor);
        mainCommand.setTabCompleter((s, c, l, a) -> Collections.emptyList());

        removeNamespacedCommand();

        ChainBreakScheduler.start(this);
        getServer().getPluginManager().registerEvents(this, this);

        PlayerPlacedLogTracker.init(this);

        logger.info("All-in-One VeinMiner & TreeFeller Plugin Enabled! (in2bubble)");
    }

    @SuppressWarnings("unchecked")
    private void removeNamespacedCommand() {
        try {
            Object commandMap = getServer().getClass().getMethod("getCommandMap").invoke(getServer());
            Field knownField = SimpleCommandMap.class.getDeclaredField("knownCommands");
            knownField.setAccessible(true);
            Map<String, Command> known = (Map<String, Command>) knownField.get(commandMap);
            known.remove(getName().toLowerCase(Locale.ROOT) + ":all-in-one-options");
        } catch (Throwable ex) {
            logger.fine("Could not remove the namespaced command: " + ex);
        }
    }

    @Override
    public void onDisable() {
        ChainBreakScheduler.stop();
        logger.info("All-in-One VeinMiner & TreeFeller Plugin Disabled!");
    }

    /**
     * HIGHEST priority with ignoreCancelled means this runs after lower-priority listeners and
     * only for breaks that none of them cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // Each guard returns without touching the event, so the single block still breaks
        // normally.
        if (!player.isSneaking()) return;
        if (ChainBreakerLogic.inChainBreaking) return;
        if (!player.hasPermission("veinminer.use")) return;
        if (!ChainBreakScheduler.supportsChainBreaking(player)) return;

        ItemStack tool = player.getInventory().getItemInMainHand();
        if (tool == null || tool.getType() == Material.AIR) return;

        Block block = event.getBlock();
        Material toolType = tool.getType();
        Material center = block.getType();

        // Custom configured blocks take precedence over the built-in tree/ore/shovel handling.
        PluginConfig.CustomEntry customEntry = ChainBreakerLogic.findMatchingEntry(center);
        if (customEntry != null) {
            if (!ChainBreakerLogic.customToolMatchesEntry(tool, customEntry)) return;
            // In DYNAMIC mode on a NORMAL-difficulty world this is 4, so the tool must absorb a
            // cost of 4, not the 1 used by the built-in branches.
            int durMultiplier = PluginConfig.getCustomBlockDurabilityMultiplier(block.getWorld());
            // A low-durability refusal cancels the whole event, so even the clicked block stays
            // unbroken.
            if (blockForLowDurability(event, player, tool, durMultiplier)) return;
            // When the chain method reports true, the original break is cancelled; on false, the
            // normal break goes ahead.
            if (ChainBreakerLogic.breakCustomBlocks(block, player, tool, customEntry)) event.setCancelled(true);
            return;
        }

        // The branches are exclusive and checked in order; a tool and block pair that matches none
        // of them breaks normally.
        if (ChainBreakerLogic.isAxe(toolType) && ChainBreakerLogic.isLog(center)) {
            if (!PluginConfig.isTreeEnabled) return;
            if (blockForLowDurability(event, player, tool, 1)) return;
            if (ChainBreakerLogic.breakTree(block, player, tool)) event.setCancelled(true);
        } else if (ChainBreakerLogic.isPickaxe(toolType) && ChainBreakerLogic.isOre(center)) {
            if (!PluginConfig.isOreEnabled) return;
            if (blockForLowDurability(event, player, tool, 1)) return;
            if (ChainBreakerLogic.breakOreVein(block, player, tool)) event.setCancelled(true);
        } else if (ChainBreakerLogic.isShovel(toolType) && ChainBreakerLogic.isShovelMineable(center)) {
            if (!PluginConfig.isShovelEnabled) return;
            if (blockForLowDurability(event, player, tool, 1)) return;
            if (ChainBreakerLogic.breakShovelArea(block, player, tool)) event.setCancelled(true);
        }
    }

    /**
     * Returns true and cancels the event, with a red message and an optional item-break sound,
     * when canToolSurvive rejects the given cost; otherwise returns false with no side effects.
     */
    private boolean blockForLowDurability(BlockBreakEvent event, Player player, ItemStack tool, int durabilityCost) {
        if (ChainBreakerLogic.canToolSurvive(player, tool, durabilityCost)) return false;
        player.sendMessage(ChatColor.RED + "Tool durability too low - chain break blocked!");
        if (PluginConfig.lowDurabilityWarningSound) {
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.8f, 0.75f);
        }
        event.setCancelled(true);
        return true;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission("veinminer.use")) return;

        String version = getDescription().getVersion();
        // A null value means this player has not been recorded yet, and a different value means
        // the version changed; an equal value means there is nothing to send.
        String lastVersion = welcomedVersions.getString(player.getUniqueId().toString());
        if (version.equals(lastVersion)) return;

        final boolean isUpdate = lastVersion != null;
        // The version is recorded and saved before the delayed message, so a player who leaves
        // during the delay is not greeted again for this version.
        welcomedVersions.set(player.getUniqueId().toString(), version);
        saveWelcomedVersions();

        // A delay of 40 ticks is about two seconds at 20 ticks per second; the online check drops
        // the message if the player has left by then.
        getServer().getScheduler().runTaskLater(this, () -> {
            if (!player.isOnline()) return;
            sendWelcome(player, version, isUpdate);
        }, 40L);
    }

    /**
     * The command text is a clickable component with a hover hint, sent through the Spigot chat
     * API because plain sendMessage cannot carry click events.
     */
    private void sendWelcome(Player player, String version, boolean isUpdate) {
        player.sendMessage("");
        player.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "✦ All-in-One VeinMiner & TreeFeller"
                + (isUpdate ? ChatColor.GRAY + " updated to v" + version : ""));
        player.sendMessage("");
        TextComponent intro = new TextComponent(ChatColor.GRAY + "To control the plugin, type ");
        TextComponent command = new TextComponent(ChatColor.AQUA + "" + ChatColor.BOLD + "/all-in-one-options");
        command.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/all-in-one-options"));
        command.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                new Text(ChatColor.AQUA + "Click to open the settings")));
        intro.addExtra(command);
        player.spigot().sendMessage(intro);
        player.sendMessage("");
    }

    /**
     * An IOException only logs a warning; the in-memory record keeps the new version, so the
     * player is not greeted again until a restart.
     */
    private void saveWelcomedVersions() {
        try {
            welcomedVersions.save(new File(getDataFolder(), "welcomed.yml"));
        } catch (IOException e) {
            logger.warning("Could not save welcomed.yml: " + e.getMessage());
        }
    }
}
