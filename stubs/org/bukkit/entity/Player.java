// Stand-in for Bukkit's Player: sneaking, op, permissions, game mode, inventory, recorded chat and sounds, stats.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<String, Integer> statistics = new HashMap<>();
    private final Spigot spigot = new Spigot();
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean sneaking;
    private boolean op;
    private boolean online;
    private float exhaustion;
    /** Chat lines as the player sees them (legacy text, "§x" codes kept), in order. */
    public final List<String> messages = new ArrayList<>();
    /** The components sent through spigot(), for finding their click events. */
    public final List<BaseComponent> components = new ArrayList<>();
    /** Sounds played to this player alone. */
    public final List<Sound> sounds = new ArrayList<>();

    public Player(String name, UUID id, Location location) {
        super(id, location);
        this.name = name;
    }

    public String getName() { return name; }
    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public float getExhaustion() { return exhaustion; }
    public void setExhaustion(float exhaustion) { this.exhaustion = exhaustion; }
    public Spigot spigot() { return spigot; }

    /** Decided by the permission's plugin.yml default: true, false, op or not op. */
    public boolean hasPermission(String permission) {
        String def = Bukkit.getPluginManager().getPermissionDefault(permission);
        return switch (def == null ? "op" : def.toLowerCase()) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    public void incrementStatistic(Statistic statistic, Material material) {
        statistics.merge(statistic + ":" + material, 1, Integer::sum);
    }

    public int getStatistic(Statistic statistic, Material material) {
        return statistics.getOrDefault(statistic + ":" + material, 0);
    }

    /** Types a chat line; one starting with "/" runs as a command. */
    public void chat(String line) {
        if (line.startsWith("/")) Bukkit.getServer().dispatchCommand(this, line.substring(1));
    }

    /**
     * Mines a block as the game does: the break event first; unless cancelled, the block drops
     * (none in creative or when the event says so) and a survival tool takes 1 damage.
     */
    public boolean mine(Block block) {
        BlockBreakEvent event = new BlockBreakEvent(block, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return false;
        ItemStack tool = inventory.getItemInMainHand();
        if (gameMode == GameMode.CREATIVE || !event.isDropItems()) block.setType(Material.AIR);
        else block.breakNaturally(tool);
        Damageable meta = (Damageable) tool.getItemMeta();
        if (gameMode != GameMode.CREATIVE && tool.getType().getMaxDurability() > 0 && !meta.isUnbreakable()) {
            meta.setDamage(meta.getDamage() + 1);
            tool.setItemMeta(meta);
            if (meta.getDamage() >= tool.getType().getMaxDurability()) inventory.setItemInMainHand(null);
        }
        return true;
    }

    /** Places a block as the game does; a cancelled place event takes it back. */
    public boolean place(Block block, Material type) {
        block.setType(type);
        BlockPlaceEvent event = new BlockPlaceEvent(block, this);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) block.setType(Material.AIR);
        return !event.isCancelled();
    }

    /** Chat components, recorded as the legacy text the player reads. */
    public final class Spigot {
        public void sendMessage(BaseComponent... message) {
            for (BaseComponent component : message) {
                components.add(component);
                messages.add(component.toLegacyText());
            }
        }
    }
}
