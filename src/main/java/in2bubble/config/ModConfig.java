/*
 * Holds the mod's settings as static mutable state: three feature toggles, a difficulty mode, a
 * world-sync flag and a list of custom block entries. load() resets everything to defaults and
 * then reads a UTF-8 properties file in the loader's config directory, and save() writes the same
 * keys back. serializeAllSettings and deserializeAllSettings turn the same state into a two-line
 * string and back. resolveDifficulty picks an effective mode from either the stored mode or the
 * world's difficulty, and the limit helpers and clampCustomEntryCounts derive their numbers from
 * that result.
 */
package in2bubble.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfig {

    private static final Logger LOGGER = LoggerFactory.getLogger("veinminer/config");
    /**
     * Resolved once during class initialization, so the Fabric loader must already be available
     * the first time this class is touched.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("veinminer.properties");

    private static final String TREE_KEY = "treeEnabled";
    private static final String ORE_KEY = "oreEnabled";
    private static final String SHOVEL_KEY = "shovelEnabled";
    private static final String DIFFICULTY_KEY = "mod_difficulty";
    private static final String WORLD_SYNC_KEY = "allowWorldDifficultySync";

    /** Difficulty modes controlling VeinMiner's own limits. */
    public enum DifficultyMode {
        EASY,
        NORMAL,
        HARD,
        ADAPTIVE;

        /**
         * Steps through the modes in declaration order and wraps ADAPTIVE back to EASY, so four
         * calls return to the starting mode.
         */
        public DifficultyMode next() {
            return switch (this) {
                case EASY -> NORMAL;
                case NORMAL -> HARD;
                case HARD -> ADAPTIVE;
                case ADAPTIVE -> EASY;
            };
        }

        public String translationKey() {
            return switch (this) {
                case EASY -> "gui.veinminer.difficulty.easy";
                case NORMAL -> "gui.veinminer.difficulty.normal";
                case HARD -> "gui.veinminer.difficulty.hard";
                case ADAPTIVE -> "gui.veinminer.difficulty.adaptive";
            };
        }
    }

    // --- Core settings ---
    public static boolean isTreeEnabled = true;
    public static boolean isOreEnabled = true;
    public static boolean isShovelEnabled = true;
    public static boolean allowWorldDifficultySync = true;
    public static DifficultyMode modDifficulty = DifficultyMode.NORMAL;

    public static final int MAX_BLOCKS = 64;

    // --- BLOCK VEIN MINER STATE ---
    // Multiple custom entries, each with its own block, limit, and tool.
    public static final List<CustomEntry> customEntries = new ArrayList<>();

    /**
     * Mutable holder with public fields. An entry whose blockId is empty is dropped by load() and
     * skipped by serializeAllSettings.
     */
    public static class CustomEntry {
        public String blockId = "";
        public int count = 5;
        public String toolType = "PICKAXE";
        public boolean enabled = true;

        public CustomEntry() {}

        public CustomEntry(String blockId, int count, String toolType, boolean enabled) {
            this.blockId = blockId;
            this.count = count;
            this.toolType = toolType;
            this.enabled = enabled;
        }
    }

    private ModConfig() {
    }

    // --- PERSISTENCE ---
    public static synchronized void load() {
        // Resetting first means keys missing from the file fall back to defaults rather than to
        // earlier values. If the read fails partway, fields already assigned keep their read
        // values and the rest stay at defaults.
        resetToDefaults();
        if (!Files.exists(CONFIG_PATH)) {
            // With no file present, the defaults are written out so the next load finds a complete
            // file.
            save();
            return;
        }
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            props.load(reader);
            isTreeEnabled = readBoolean(props, TREE_KEY, true);
            isOreEnabled = readBoolean(props, ORE_KEY, true);
            isShovelEnabled = readBoolean(props, SHOVEL_KEY, true);
            allowWorldDifficultySync = readBoolean(props, WORLD_SYNC_KEY, true);
            modDifficulty = readDifficulty(props.getProperty(DIFFICULTY_KEY, DifficultyMode.NORMAL.name()));

            // Load custom entries
            int count = readInt(props, "custom.count", 0, 0, 200);
            customEntries.clear();
            // custom.count is clamped to 0..200, so at most the first 200 indices are read. An
            // index with an empty or missing blockId is skipped without shifting the others. For
            // example, count=3 with index 1 missing yields two entries.
            for (int i = 0; i < count; i++) {
                String id = props.getProperty("custom." + i + ".blockId", "");
                if (!id.isEmpty()) {
                    CustomEntry e = new CustomEntry();
                    e.blockId = id;
                    // Clamped to 2..64 with a fallback of 5, so 100 becomes 64, 1 becomes 2 and
                    // "abc" becomes 5.
                    e.count = readInt(props, "custom." + i + ".count", 5, 2, 64);
                    e.toolType = props.getProperty("custom." + i + ".toolType", "PICKAXE");
                    e.enabled = readBoolean(props, "custom." + i + ".enabled", true);
                    customEntries.add(e);
                }
            }
            // Migrate legacy single-entry config
            if (customEntries.isEmpty()) {
                // Read only when no indexed entry produced anything. Here a missing enabled key
                // defaults to false, while indexed entries default to true.
                String legacyId = props.getProperty("customBlockId", "");
                if (!legacyId.isEmpty()) {
                    CustomEntry e = new CustomEntry();
                    e.blockId = legacyId;
                    e.count = readInt(props, "customBlockCount", 5, 2, 64);
                    e.toolType = props.getProperty("customToolType", "PICKAXE");
                    e.enabled = readBoolean(props, "customBlockEnabled", false);
                    customEntries.add(e);
                }
            }
        } catch (IOException ex) {
            LOGGER.error("Failed to load VeinMiner config from {}", CONFIG_PATH, ex);
        }
    }

    public static synchronized void save() {
        Properties props = new Properties();
        props.setProperty(TREE_KEY, Boolean.toString(isTreeEnabled));
        props.setProperty(ORE_KEY, Boolean.toString(isOreEnabled));
        props.setProperty(SHOVEL_KEY, Boolean.toString(isShovelEnabled));
        props.setProperty(WORLD_SYNC_KEY, Boolean.toString(allowWorldDifficultySync));
        props.setProperty(DIFFICULTY_KEY, modDifficulty.name());
        // Save custom entries
        props.setProperty("custom.count", Integer.toString(customEntries.size()));
        // Indices are written consecutively from 0, matching the loop in load(). A null blockId is
        // written as empty, so load() will drop that entry.
        for (int i = 0; i < customEntries.size(); i++) {
            CustomEntry e = customEntries.get(i);
            props.setProperty("custom." + i + ".blockId", e.blockId != null ? e.blockId : "");
            props.setProperty("custom." + i + ".count", Integer.toString(e.count));
            props.setProperty("custom." + i + ".toolType", e.toolType != null ? e.toolType : "PICKAXE");
            props.setProperty("custom." + i + ".enabled", Boolean.toString(e.enabled));
        }

        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            // TRUNCATE_EXISTING removes custom.N keys left over from a longer earlier list, which
            // would otherwise remain past the new count.
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
                props.store(writer, "VeinMiner settings");
            }
        } catch (IOException ex) {
            LOGGER.error("Failed to save VeinMiner config to {}", CONFIG_PATH, ex);
        }
    }

    // --- SERIALIZATION HELPERS ---
    // Serialize toggles, difficulty and custom block settings into one string
    public static String serializeAllSettings() {
        // The output is the toggles and difficulty joined by '|', then a newline, then one
        // "blockId,count,toolType,enabled;" group per entry. For example,
        // "true|true|false|true|HARD\nabc,8,PICKAXE,true;". Entries with a null or empty blockId
        // are omitted.
        StringBuilder sb = new StringBuilder();
        // Part 1: Master toggles
        sb.append(isTreeEnabled).append("|")
                .append(isOreEnabled).append("|")
                .append(isShovelEnabled).append("|")
                .append(allowWorldDifficultySync).append("|")
                .append(modDifficulty.name())
                .append("\n");
        // Part 2: Custom entries (blockId,count,toolType,enabled;blockId,count,toolType,enabled;...)
        for (CustomEntry e : customEntries) {
            if (e.blockId != null && !e.blockId.isEmpty()) {
                sb.append(e.blockId).append(",").append(e.count).append(",").append(e.toolType)
                        .append(",").append(e.enabled).append(";");
            }
        }
        return sb.toString();
    }

    public static void deserializeAllSettings(String data) {
        deserializeAllSettings(data, true);
    }

    /**
     * A null or empty string returns before anything changes. Otherwise the toggles and the custom
     * list are always replaced.
     */
    public static void deserializeAllSettings(String data, boolean allowDifficultySettings) {
        if (data == null || data.isEmpty()) return;
        // The sync flag and difficulty are captured first so they can be restored when
        // allowDifficultySettings is false, even if the string carried new values.
        boolean previousWorldSync = allowWorldDifficultySync;
        DifficultyMode previousDifficulty = modDifficulty;
        // Split Master Toggles vs Custom Blocks
        String[] parts = data.split("\n", 2);

        // 1. Parse Booleans & Difficulty (Index 0)
        String[] params = parts[0].split("\\|");
        // With fewer than three fields the toggles are left untouched. With four fields the fourth
        // is read as the difficulty and the sync flag is kept. With five fields both are read, as
        // produced by serializeAllSettings.
        if (params.length >= 3) {
            isTreeEnabled = Boolean.parseBoolean(params[0]);
            isOreEnabled = Boolean.parseBoolean(params[1]);
            isShovelEnabled = Boolean.parseBoolean(params[2]);

            // Full format: tree|ore|shovel|allowWorldSync|difficulty
            if (params.length >= 5) {
                allowWorldDifficultySync = Boolean.parseBoolean(params[3]);
                modDifficulty = readDifficulty(params[4]);
            } else if (params.length >= 4) {
                modDifficulty = readDifficulty(params[3]);
            }
        }
        if (!allowDifficultySettings) {
            allowWorldDifficultySync = previousWorldSync;
            modDifficulty = previousDifficulty;
        }

        // 2. Parse Custom Entries (Index 1)
        customEntries.clear();
        // The list has already been cleared, so a string with only the toggle line leaves no
        // custom entries.
        if (parts.length > 1 && !parts[1].isEmpty()) {
            String[] entries = parts[1].split(";");
            for (String entry : entries) {
                if (entry.isEmpty()) continue;
                String[] fields = entry.split(",");
                // Groups without exactly four fields are dropped. A non-numeric count throws and
                // only that group is lost. Counts are not clamped here, unlike in load().
                if (fields.length == 4) {
                    try {
                        customEntries.add(new CustomEntry(fields[0], Integer.parseInt(fields[1]), fields[2], Boolean.parseBoolean(fields[3])));
                    } catch (Exception e) {
                        // ignore one broken entry
                    }
                }
            }
        }
    }

    // --- INTERNAL HELPERS ---
    private static boolean readBoolean(Properties props, String key, boolean fallback) {
        String value = props.getProperty(key);
        return value == null ? fallback : Boolean.parseBoolean(value);
    }

    /**
     * The value is trimmed, then clamped to [min, max]. The fallback is returned unclamped when
     * the key is missing or not an integer.
     */
    private static int readInt(Properties props, String key, int fallback, int min, int max) {
        String value = props.getProperty(key);
        if (value == null)
            return fallback;
        try {
            int parsed = Integer.parseInt(value.trim());
            return Math.max(min, Math.min(max, parsed));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private static void resetToDefaults() {
        isTreeEnabled = true;
        isOreEnabled = true;
        isShovelEnabled = true;
        allowWorldDifficultySync = true;
        modDifficulty = DifficultyMode.NORMAL;
        customEntries.clear();
    }

    private static DifficultyMode readDifficulty(String value) {
        // Blank or unknown names give NORMAL. Matching ignores case and surrounding spaces, so "
        // hard " gives HARD.
        if (value == null || value.isBlank()) {
            return DifficultyMode.NORMAL;
        }
        try {
            return DifficultyMode.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return DifficultyMode.NORMAL;
        }
    }

    /**
     * Never returns ADAPTIVE: with sync off, ADAPTIVE maps to NORMAL, and with sync on, only the
     * world's difficulty is used. A null world gives NORMAL only when sync is on. The ADAPTIVE
     * branches in the switches below are still needed for exhaustiveness.
     */
    public static DifficultyMode resolveDifficulty(Level world) {
        if (!allowWorldDifficultySync) {
            return modDifficulty == DifficultyMode.ADAPTIVE ? DifficultyMode.NORMAL : modDifficulty;
        }
        if (world == null) return DifficultyMode.NORMAL;
        return switch (world.getDifficulty()) {
            // PEACEFUL has no matching mode, so it is treated like EASY.
            case PEACEFUL, EASY -> DifficultyMode.EASY;
            case NORMAL -> DifficultyMode.NORMAL;
            case HARD -> DifficultyMode.HARD;
        };
    }

    /**
     * Scales with the resolved mode: EASY 2, NORMAL 4, HARD 6.
     */
    public static int getCustomBlockDurabilityMultiplier(Level world) {
        return switch (resolveDifficulty(world)) {
            case EASY -> 2;
            case NORMAL -> 4;
            case HARD -> 6;
            case ADAPTIVE -> 4;
        };
    }

    /**
     * Falls as difficulty rises: EASY 64, NORMAL 32, HARD 16.
     */
    public static int getCustomBlockMaxChainBreakLimit(Level world) {
        return switch (resolveDifficulty(world)) {
            case EASY -> 64;
            case NORMAL -> 32;
            case HARD -> 16;
            case ADAPTIVE -> 32;
        };
    }

    /**
     * Forces every entry's count into [2, current limit], so on HARD a count of 40 becomes 16 and
     * a count of 1 becomes 2. The method returns whether any entry changed and does not save.
     */
    public static boolean clampCustomEntryCounts(Level world) {
        int maxChainBreaks = getCustomBlockMaxChainBreakLimit(world);
        boolean changed = false;
        for (CustomEntry e : customEntries) {
            int clamped = Math.max(2, Math.min(maxChainBreaks, e.count));
            if (e.count != clamped) {
                e.count = clamped;
                changed = true;
            }
        }
        return changed;
    }
}
