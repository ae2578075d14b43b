/*
 * Tests ModConfig's static settings with no server: how load parses the properties file, a
 * save-and-load round trip, the text format of serializeAllSettings and deserializeAllSettings,
 * how difficulty is resolved and turned into chain limits and wear multipliers, and
 * VersionCompat's unbreakable check. The helper load writes raw text to the config file before
 * calling ModConfig.load, so each call replaces every setting.
 */
package in2bubble.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in2bubble.compat.VersionCompat;
import in2bubble.config.ModConfig;
import in2bubble.config.ModConfig.CustomEntry;
import in2bubble.config.ModConfig.DifficultyMode;

import java.nio.file.Files;

import net.minecraft.class_1802;
import net.minecraft.class_9334;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** ModConfig's file, wire format and difficulty rules; VersionCompat's unbreakable check. */
class ModConfigTest {
    /**
     * Reset runs only after each test, which returns ModConfig to its defaults and removes the
     * file.
     */
    @AfterEach
    void clean() throws Exception {
        ModHost.reset();
    }

    private static void load(String properties) throws Exception {
        Files.writeString(ModHost.configFile(), properties);
        ModConfig.load();
    }

    @Test
    void loadClampsCountsSkipsBlankIdsAndMigratesTheLegacyEntry() throws Exception {
        // " hard " still parses as HARD; count 100 becomes 64 and count 0 becomes 2; the blank id
        // is skipped, leaving two entries; custom.count=3 creates no entries.
        load("oreEnabled=false\nmod_difficulty= hard \ncustom.count=3\n"
                + "custom.0.blockId=minecraft:stone\ncustom.0.count=100\n"
                + "custom.1.blockId=\n"
                + "custom.2.blockId=minecraft:dirt\ncustom.2.count=0\ncustom.2.enabled=false\n");
        assertFalse(ModConfig.isOreEnabled);
        assertTrue(ModConfig.isTreeEnabled);
        assertEquals(DifficultyMode.HARD, ModConfig.modDifficulty);
        assertEquals(2, ModConfig.customEntries.size());
        assertEquals(64, ModConfig.customEntries.get(0).count);
        assertEquals(2, ModConfig.customEntries.get(1).count);
        assertFalse(ModConfig.customEntries.get(1).enabled);

        // An unknown difficulty falls back to NORMAL. The old single-entry keys become one entry:
        // the count "x" becomes 5, and the entry comes out disabled.
        load("mod_difficulty=bogus\ncustomBlockId=minecraft:sand\ncustomBlockCount=x\ncustomToolType=SHOVEL\n");
        assertEquals(DifficultyMode.NORMAL, ModConfig.modDifficulty);
        CustomEntry legacy = ModConfig.customEntries.get(0);
        assertEquals("minecraft:sand", legacy.blockId);
        assertEquals(5, legacy.count);
        assertEquals("SHOVEL", legacy.toolType);
        assertFalse(legacy.enabled);
    }

    @Test
    void saveWritesWhatLoadReadsBack() throws Exception {
        ModConfig.isShovelEnabled = false;
        ModConfig.modDifficulty = DifficultyMode.ADAPTIVE;
        ModConfig.customEntries.add(new CustomEntry("minecraft:gravel", 7, "SHOVEL", false));
        ModConfig.save();
        ModConfig.isShovelEnabled = true;
        ModConfig.customEntries.clear();
        ModConfig.load();
        assertFalse(ModConfig.isShovelEnabled);
        assertEquals(DifficultyMode.ADAPTIVE, ModConfig.modDifficulty);
        assertEquals("minecraft:gravel", ModConfig.customEntries.get(0).blockId);
        assertFalse(ModConfig.customEntries.get(0).enabled);
    }

    @Test
    void deserializeAppliesTogglesAndEntriesButCanRefuseTheDifficulty() {
        // The blank-id entry is left out of the serialized text, and count 99 is written
        // unclamped.
        ModConfig.customEntries.add(new CustomEntry("", 3, "AXE", true));
        ModConfig.customEntries.add(new CustomEntry("minecraft:stone", 99, "PICKAXE", true));
        ModConfig.allowWorldDifficultySync = false;
        ModConfig.modDifficulty = DifficultyMode.HARD;
        String data = ModConfig.serializeAllSettings();
        // Three feature toggles, the sync flag and the difficulty, then a newline and the entries,
        // each "id,count,tool,enabled;".
        assertEquals("true|true|true|false|HARD\nminecraft:stone,99,PICKAXE,true;", data);

        // With false as the second argument, the header's sync flag and EASY are not applied. The
        // dirt entry (count "x") and "a,b" are dropped, so only sand with count 9 remains.
        ModConfig.deserializeAllSettings("false|true|false|true|EASY\nminecraft:dirt,x,SHOVEL,true;a,b;minecraft:sand,9,SHOVEL,false;", false);
        assertFalse(ModConfig.isTreeEnabled || ModConfig.isShovelEnabled);
        assertFalse(ModConfig.allowWorldDifficultySync);
        assertEquals(DifficultyMode.HARD, ModConfig.modDifficulty);
        assertEquals(1, ModConfig.customEntries.size());
        assertEquals(9, ModConfig.customEntries.get(0).count);

        // The one-argument form applies the difficulty, so HARD and count 99 come back.
        ModConfig.deserializeAllSettings(data);
        assertEquals(DifficultyMode.HARD, ModConfig.modDifficulty);
        assertEquals(99, ModConfig.customEntries.get(0).count);
        // A header with only four fields still applies EASY, and an empty entries part clears the
        // list.
        ModConfig.deserializeAllSettings("true|true|true|EASY\n");
        assertEquals(DifficultyMode.EASY, ModConfig.modDifficulty);
        assertTrue(ModConfig.customEntries.isEmpty());
    }

    @Test
    void difficultyComesFromTheWorldOnlyWithSyncAndSetsTheLimits() {
        Level world = new Level(false);
        world.setDifficulty(Difficulty.PEACEFUL);
        ModConfig.modDifficulty = DifficultyMode.HARD;
        // With sync on, a PEACEFUL world resolves to EASY regardless of the stored HARD; a null
        // world gives NORMAL.
        assertEquals(DifficultyMode.EASY, ModConfig.resolveDifficulty(world));
        assertEquals(DifficultyMode.NORMAL, ModConfig.resolveDifficulty(null));
        // EASY allows chains of up to 64 with a multiplier of 2.
        assertEquals(64, ModConfig.getCustomBlockMaxChainBreakLimit(world));
        assertEquals(2, ModConfig.getCustomBlockDurabilityMultiplier(world));

        ModConfig.allowWorldDifficultySync = false;
        assertEquals(DifficultyMode.HARD, ModConfig.resolveDifficulty(world));
        // With sync off, the stored HARD holds and the multiplier becomes 6, even with no world.
        assertEquals(6, ModConfig.getCustomBlockDurabilityMultiplier(null));
        ModConfig.customEntries.add(new CustomEntry("minecraft:stone", 40, "PICKAXE", true));
        ModConfig.customEntries.add(new CustomEntry("minecraft:dirt", 1, "SHOVEL", true));
        // Returns true when it changed any count: 40 drops to 16 and 1 rises to 2. A second call
        // finds nothing to change.
        assertTrue(ModConfig.clampCustomEntryCounts(world));
        assertEquals(16, ModConfig.customEntries.get(0).count);
        assertEquals(2, ModConfig.customEntries.get(1).count);
        assertFalse(ModConfig.clampCustomEntryCounts(world));

        ModConfig.modDifficulty = DifficultyMode.ADAPTIVE;
        // ADAPTIVE on this PEACEFUL world resolves to NORMAL.
        assertEquals(DifficultyMode.NORMAL, ModConfig.resolveDifficulty(world));
    }

    @Test
    void unbreakableByComponentOrLegacyTag() {
        ItemStack plain = new ItemStack(class_1802.field_8403);
        assertFalse(VersionCompat.isUnbreakableTool(plain));
        ItemStack component = new ItemStack(class_1802.field_8403);
        component.set(class_9334.field_49630, true);
        assertTrue(VersionCompat.isUnbreakableTool(component));

        CompoundTag tag = new CompoundTag();
        ItemStack legacy = new ItemStack(class_1802.field_8403);
        legacy.set(class_9334.field_49628, new CustomData(tag));
        // Custom data without the Unbreakable flag does not count; once the same tag gets the
        // flag, the check passes.
        assertFalse(VersionCompat.isUnbreakableTool(legacy));
        tag.putBoolean("Unbreakable", true);
        assertTrue(VersionCompat.isUnbreakableTool(legacy));
    }
}
