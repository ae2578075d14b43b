/*
 * Holds the plugin's settings in static mutable fields that the listener, the command and the
 * chain-break code read directly. load rereads config.yml, clamps numbers to the MIN/MAX constants
 * and rebuilds the custom entry list. save writes the current fields back and persists the file.
 * The reset methods restore built-in defaults, but only resetToDefaults also saves. In-memory
 * changes are lost on the next load unless save runs first, because load reassigns every field
 * from disk.
 */
package in2bubble.config;

import in2bubble.VeinMinerPlugin;
import in2bubble.logic.ChainBreakerLogic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;

public final class PluginConfig {

    private PluginConfig() {}

    /**
     * Inclusive bounds used with clamp: durability multiplier 1 to 10, entry block count 2 to 64,
     * at most 200 custom entries, tool reserve 0 to 20 and shovel radius 0 to 2.
     */
    public static final int MIN_CUSTOM_DURABILITY = 1;
    public static final int MAX_CUSTOM_DURABILITY = 10;
    public static final int MIN_CUSTOM_BLOCK_LIMIT = 2;
    public static final int MAX_CUSTOM_BLOCK_LIMIT = 64;
    public static final int MAX_CUSTOM_ENTRIES = 200;
    public static final int MIN_TOOL_DURABILITY_RESERVE = 0;
    public static final int MAX_TOOL_DURABILITY_RESERVE = 20;
    public static final int MIN_SHOVEL_RADIUS = 0;
    public static final int MAX_SHOVEL_RADIUS = 2;

    /**
     * DYNAMIC derives the custom-block durability multiplier from world difficulty, while CUSTOM
     * uses customDurabilityMultiplier.
     */
    public enum CustomScalingMode {
        DYNAMIC,
        CUSTOM
    }

    /**
     * Names accepted by normalizeToolType; Arrays.asList makes this list fixed-size.
     */
    public static final List<String> TOOL_TYPES = Arrays.asList("PICKAXE", "AXE", "SHOVEL", "HOE", "ANY");

    public static class CustomEntry {
        public String blockId;
        public int count;
        public String toolType;
        public boolean enabled;

        /**
         * These defaults skip clamping; a count of 5 already lies within 2 to 64.
         */
        public CustomEntry() {
            this.blockId   = "";
            this.count     = 5;
            this.toolType  = "PICKAXE";
            this.enabled   = true;
        }

        public CustomEntry(String blockId, int count, String toolType, boolean enabled) {
            this.blockId   = blockId;
            // Out-of-range counts are pinned, e.g. 100 becomes 64 and 1 becomes 2.
            this.count     = PluginConfig.clamp(count, MIN_CUSTOM_BLOCK_LIMIT, MAX_CUSTOM_BLOCK_LIMIT);
            this.toolType  = normalizeToolType(toolType);
            this.enabled   = enabled;
        }
    }

    public static boolean isTreeEnabled = true;
    public static boolean isOreEnabled = true;
    public static boolean isShovelEnabled = true;
    public static boolean toolProtectionEnabled = true;
    public static boolean focusedDropsEnabled = false;
    public static boolean modBreakSoundsEnabled = true;
    public static boolean sakuraFallAnimationEnabled = true;
    public static boolean mixedOreMiningEnabled = false;
    public static boolean breakLeavesWithTrees = true;
    public static boolean lowDurabilityWarningSound = false;
    public static int toolDurabilityReserve = 0;
    public static int shovelRadius = 1;
    public static CustomScalingMode customScalingMode = CustomScalingMode.DYNAMIC;
    public static int customDurabilityMultiplier = 1;
    public static int maxBlocks = 64;
    /**
     * The reference is final but the contents are not: load and resetToDefaults clear and refill
     * this same list.
     */
    public static final List<CustomEntry> customEntries = new ArrayList<>();

    public static synchronized void load(VeinMinerPlugin plugin) {
        // Rereading first picks up edits made to config.yml on disk; every field below is then
        // reassigned from the file or its default.
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        isTreeEnabled = config.getBoolean("tree-enabled", true);
        isOreEnabled  = config.getBoolean("ore-enabled", true);
        isShovelEnabled = config.getBoolean("shovel-enabled", true);
        toolProtectionEnabled = config.getBoolean("tool-protection-enabled", true);
        focusedDropsEnabled = config.getBoolean("focused-drops-enabled", false);
        modBreakSoundsEnabled = config.getBoolean("mod-break-sounds-enabled", true);
        sakuraFallAnimationEnabled = config.getBoolean("sakura-fall-animation-enabled", true);
        mixedOreMiningEnabled = config.getBoolean("mixed-ore-mining-enabled", false);
        breakLeavesWithTrees = config.getBoolean("break-leaves-with-trees", true);
        lowDurabilityWarningSound = config.getBoolean("low-durability-warning-sound", false);
        toolDurabilityReserve = clamp(config.getInt("tool-durability-reserve", 0), MIN_TOOL_DURABILITY_RESERVE, MAX_TOOL_DURABILITY_RESERVE);
        shovelRadius = clamp(config.getInt("shovel-radius", 1), MIN_SHOVEL_RADIUS, MAX_SHOVEL_RADIUS);
        try {
            // The value is trimmed and upper-cased, so " custom " selects CUSTOM; an unknown name
            // makes valueOf throw, and the mode falls back to DYNAMIC.
            customScalingMode = CustomScalingMode.valueOf(config.getString("custom-scaling-mode", "DYNAMIC").trim().toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            customScalingMode = CustomScalingMode.DYNAMIC;
        }
        customDurabilityMultiplier = clamp(config.getInt("custom-durability-multiplier", 1), MIN_CUSTOM_DURABILITY, MAX_CUSTOM_DURABILITY);
        // Only a lower bound of 1 is enforced for maxBlocks.
        maxBlocks     = Math.max(1, config.getInt("max-blocks", 64));

        customEntries.clear();
        if (config.isList("custom-entries")) {
            List<?> list = config.getList("custom-entries");
            for (Object obj : list) {
                // Parsing stops once 200 entries are kept; items that are not maps, or have a
                // blank blockId, are skipped and not counted.
                if (customEntries.size() >= MAX_CUSTOM_ENTRIES) break;
                if (obj instanceof Map<?, ?> m) {
                    Object blockIdValue = m.get("blockId");
                    String id = blockIdValue == null ? "" : String.valueOf(blockIdValue).trim();
                    if (id.isEmpty()) continue;
                    int count = 5;
                    // A non-numeric count keeps the default of 5; the constructor then clamps
                    // whichever value is used.
                    if (m.get("count") instanceof Number number) {
                        count = number.intValue();
                    }
                    String tool = m.containsKey("toolType") ? String.valueOf(m.get("toolType")) : "PICKAXE";
                    // enabled is true when the key is absent; when present, only text equal to
                    // "true", in any case, enables the entry.
                    boolean enabled = !m.containsKey("enabled") || Boolean.parseBoolean(String.valueOf(m.get("enabled")));

                    CustomEntry entry = new CustomEntry(id, count, tool, enabled);
                    // The tool type read from the file is replaced by the one ChainBreakerLogic
                    // derives from the block ID.
                    entry.toolType = ChainBreakerLogic.toolTypeFor(id);
                    customEntries.add(entry);
                }
            }
        }
    }

    /**
     * Writes every field into the loaded config, then saveConfig persists it; nothing is reread,
     * so the in-memory values replace whatever config.yml held.
     */
    public static synchronized void save(VeinMinerPlugin plugin) {
        FileConfiguration config = plugin.getConfig();

        config.set("tree-enabled", isTreeEnabled);
        config.set("ore-enabled",  isOreEnabled);
        config.set("shovel-enabled", isShovelEnabled);
        config.set("tool-protection-enabled", toolProtectionEnabled);
        config.set("focused-drops-enabled", focusedDropsEnabled);
        config.set("mod-break-sounds-enabled", modBreakSoundsEnabled);
        config.set("sakura-fall-animation-enabled", sakuraFallAnimationEnabled);
        config.set("mixed-ore-mining-enabled", mixedOreMiningEnabled);
        config.set("break-leaves-with-trees", breakLeavesWithTrees);
        config.set("low-durability-warning-sound", lowDurabilityWarningSound);
        config.set("tool-durability-reserve", toolDurabilityReserve);
        config.set("shovel-radius", shovelRadius);
        config.set("custom-scaling-mode", customScalingMode.name());
        config.set("custom-durability-multiplier", customDurabilityMultiplier);
        // Setting null removes the custom-max-blocks key from the file.
        config.set("custom-max-blocks", null);
        config.set("max-blocks", maxBlocks);

        // Each entry becomes a map with the same four keys that load reads back.
        List<Map<String, Object>> listToSave = new ArrayList<>();
        for (CustomEntry e : customEntries) {
            Map<String, Object> m = new HashMap<>();
            m.put("blockId", e.blockId);
            m.put("count", e.count);
            m.put("toolType", e.toolType);
            m.put("enabled", e.enabled);
            listToSave.add(m);
        }
        config.set("custom-entries", listToSave);

        plugin.saveConfig();
    }

    /**
     * Restores only the advanced toggles, the reserve and the radius, in memory; feature toggles,
     * scaling, maxBlocks and custom entries are untouched, and nothing is saved.
     */
    public static void resetAdvancedSettings() {
        toolProtectionEnabled = true;
        focusedDropsEnabled = false;
        modBreakSoundsEnabled = true;
        sakuraFallAnimationEnabled = true;
        mixedOreMiningEnabled = false;
        breakLeavesWithTrees = true;
        lowDurabilityWarningSound = false;
        toolDurabilityReserve = 0;
        shovelRadius = 1;
    }

    /**
     * Full reset that also clears the custom entries and then saves, overwriting config.yml.
     */
    public static void resetToDefaults(VeinMinerPlugin plugin) {
        isTreeEnabled = true;
        isOreEnabled = true;
        isShovelEnabled = true;
        resetAdvancedSettings();
        customScalingMode = CustomScalingMode.DYNAMIC;
        customDurabilityMultiplier = 1;
        maxBlocks = 64;
        customEntries.clear();
        save(plugin);
    }

    /**
     * Inclusive clamp, e.g. clamp(15, 1, 10) gives 10 and clamp(-3, 0, 20) gives 0; if min exceeds
     * max, min is returned.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Null, blank or unlisted names fall back to PICKAXE, while " axe " becomes AXE.
     */
    public static String normalizeToolType(String toolType) {
        String normalized = toolType == null ? "" : toolType.trim().toUpperCase(Locale.ROOT);
        return TOOL_TYPES.contains(normalized) ? normalized : "PICKAXE";
    }

    /**
     * CUSTOM mode returns the configured multiplier clamped to 1..10. DYNAMIC maps difficulty:
     * peaceful and easy give 2, normal gives 4, hard gives 6, and a null world gives 4.
     */
    public static int getCustomBlockDurabilityMultiplier(World world) {
        if (customScalingMode == CustomScalingMode.CUSTOM) {
            return clamp(customDurabilityMultiplier, MIN_CUSTOM_DURABILITY, MAX_CUSTOM_DURABILITY);
        }
        if (world == null) return 4;
        switch (world.getDifficulty()) {
            case PEACEFUL:
            case EASY:
                return 2;
            case NORMAL:
                return 4;
            case HARD:
                return 6;
            default:
                return 4;
        }
    }

    /**
     * Pins each entry's count into 2..64, which covers entries built with the no-arg constructor
     * or edited directly, and returns whether any count changed.
     */
    public static boolean clampCustomEntryCounts() {
        boolean changed = false;
        for (CustomEntry entry : customEntries) {
            int clamped = clamp(entry.count, MIN_CUSTOM_BLOCK_LIMIT, MAX_CUSTOM_BLOCK_LIMIT);
            if (entry.count != clamped) {
                entry.count = clamped;
                changed = true;
            }
        }
        return changed;
    }
}
