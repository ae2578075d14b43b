/*
 * These tests start the real plugin through PluginHost, build block shapes with fill and have a
 * sneaking miner break one block. They then tick the server so queued chain work runs, and check
 * what is left with count, drops, tool damage and player messages. Each test opens its own host in
 * try-with-resources, so the server is shut down even when an assertion fails. PluginConfig fields
 * are static and some tests set them directly partway through to switch behaviour without
 * restarting.
 */
package in2bubble.plugin;

import static in2bubble.plugin.PluginHost.damage;
import static in2bubble.plugin.PluginHost.read;
import static in2bubble.plugin.PluginHost.worn;
import static org.bukkit.Material.*;
import static org.junit.jupiter.api.Assertions.*;

import in2bubble.config.PluginConfig;
import in2bubble.logic.PlayerPlacedLogTracker;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sneak-breaking on the started plugin: trees, veins, soil, custom blocks, tool protection, effects and placed logs. */
class ChainBreakingTest {
    /**
     * JUnit gives each test a fresh folder, so a config.yml or chunk data written by one test
     * never reaches another.
     */
    @TempDir
    Path dir;

    @Test
    void axeFellsTreeWithGrownLeavesDroppingNoLeavesEvenWithSilkTouch() throws Exception {
        try (PluginHost host = new PluginHost(dir, null)) {
            // Leaves fill an 18-block box and the log column is filled afterwards, so the log at
            // (0,68,3) replaces one leaf and 17 leaves remain around five logs.
            host.fill(OAK_LEAVES, -1, 68, 2, 1, 69, 4);
            host.fill(OAK_LOG, 0, 64, 3, 0, 68, 3);
            ((Leaves) host.world.getBlockAt(1, 69, 4).getBlockData()).setPersistent(true);
            Player player = host.miner(IRON_AXE);
            ItemStack axe = player.getInventory().getItemInMainHand();
            axe.addUnsafeEnchantment(Enchantment.SILK_TOUCH, 1);

            // A false return means the plugin cancelled the normal break and its chain handles
            // every block, including the first.
            assertFalse(player.mine(host.world.getBlockAt(0, 64, 3)), "the chain takes over the break");
            host.server.tick(20);

            assertEquals(0, host.count(OAK_LOG, 0, 64, 3, 0, 68, 3));
            assertEquals(1, host.count(OAK_LEAVES, -1, 68, 2, 1, 69, 4), "only the placed leaf stays");
            List<Item> drops = host.drops();
            // Five drops for five logs: the removed leaves drop nothing even though the axe has
            // Silk Touch.
            assertEquals(5, drops.size());
            drops.forEach(item -> assertEquals(OAK_LOG, item.getItemStack().getType()));
            // One damage point per block felled, the first one included.
            assertEquals(5, damage(axe));
            assertTrue(axe.containsEnchantment(Enchantment.SILK_TOUCH));
        }
    }

    @Test
    void pickaxeMinesVeinAndTouchingOreOnlyWithMixedMining() throws Exception {
        try (PluginHost host = new PluginHost(dir, null)) {
            Player player = host.miner(IRON_PICKAXE);
            // Both passes reuse the same player and tool and refill the area first, so the tool
            // damage adds up across them.
            for (boolean mixed : new boolean[]{false, true}) {
                PluginConfig.mixedOreMiningEnabled = mixed;
                host.fill(STONE, -1, 60, 2, 4, 64, 5);
                host.fill(IRON_ORE, 0, 62, 3, 2, 62, 3);
                // This ore touches the row only diagonally, at (1,62,3), yet it is expected to be
                // mined as part of the vein.
                host.world.getBlockAt(1, 63, 4).setType(IRON_ORE);
                // The coal sits next to the end of the iron row and is taken only when mixed ore
                // mining is on.
                host.world.getBlockAt(3, 62, 3).setType(COAL_ORE);
                player.mine(host.world.getBlockAt(0, 62, 3));
                host.server.tick(20);
                assertEquals(0, host.count(IRON_ORE, -1, 60, 2, 4, 64, 5));
                assertEquals(mixed ? 0 : 1, host.count(COAL_ORE, -1, 60, 2, 4, 64, 5));
                // The box holds 6*5*4 = 120 blocks; five of them are ore, so 115 stay stone in
                // both passes.
                assertEquals(6 * 5 * 4 - 5, host.count(STONE, -1, 60, 2, 4, 64, 5));
            }
            // 4 iron ores in the first pass plus 4 iron and 1 coal in the second gives 9.
            assertEquals(9, damage(player.getInventory().getItemInMainHand()));
        }
    }

    @Test
    void shovelDigsSquareUprightFacingThePlayerOrFlatLookingDown() throws Exception {
        try (PluginHost host = new PluginHost(dir, null)) {
            host.fill(DIRT, -2, 63, 3, 2, 67, 3);
            host.fill(SAND, -2, 63, -2, 2, 63, 2);
            Player player = host.miner(IRON_SHOVEL);
            player.mine(host.world.getBlockAt(0, 65, 3));
            host.server.tick(10);
            // The player stands at z 0.5 looking along +Z, so the 3x3 square is upright in the x-y
            // plane around the hit block: x -1..1 and y 64..66.
            assertEquals(0, host.count(DIRT, -1, 64, 3, 1, 66, 3));
            // 25 dirt blocks minus 9 leaves 16.
            assertEquals(16, host.count(DIRT, -2, 63, 3, 2, 67, 3));

            // A pitch of 90 looks straight down, so the square lies flat in the sand layer
            // instead.
            player.teleport(new Location(host.world, 0.5, 64, 0.5, 0f, 90f));
            player.mine(host.world.getBlockAt(0, 63, 0));
            host.server.tick(10);
            assertEquals(0, host.count(SAND, -1, 63, -1, 1, 63, 1));
            assertEquals(16, host.count(SAND, -2, 63, -2, 2, 63, 2));
            // Radius r gives a (2r+1)-wide square, so 0 gives 1x1 and the game's own break goes
            // ahead, shown by the true return.
            PluginConfig.shovelRadius = 0;
            assertTrue(player.mine(host.world.getBlockAt(2, 63, 2)), "a 1x1 square breaks as usual");
        }
    }

    @Test
    void customEntryChainsItsCountWithTheRightToolAtTheDifficultyCost() throws Exception {
        // The entry says toolType ANY, but the test expects the tool to come from the block, which
        // for stone is a pickaxe.
        String config = "custom-entries:\n- {blockId: 'minecraft:stone', count: 6, toolType: ANY}\n";
        try (PluginHost host = new PluginHost(dir, config)) {
            host.fill(STONE, -1, 60, 2, 1, 62, 4);
            Player player = host.miner(IRON_SHOVEL);
            player.mine(host.world.getBlockAt(-1, 60, 2));
            host.server.tick(10);
            // With a shovel only the hit block goes: 27 - 1 = 26.
            assertEquals(26, host.count(STONE, -1, 60, 2, 1, 62, 4), "the entry asks for a pickaxe");

            ItemStack pickaxe = new ItemStack(IRON_PICKAXE);
            player.getInventory().setItemInMainHand(pickaxe);
            player.mine(host.world.getBlockAt(0, 61, 3));
            host.server.tick(10);
            // The pickaxe chains the entry's count of 6: 26 - 6 = 20.
            assertEquals(20, host.count(STONE, -1, 60, 2, 1, 62, 4));
            // Six blocks at 4 damage each gives 24.
            assertEquals(6 * 4, damage(pickaxe), "NORMAL difficulty costs 4 a block");

            PluginConfig.customEntries.get(0).enabled = false;
            // A disabled entry leaves the break to the game, so only one more block goes (19).
            assertTrue(player.mine(host.world.getBlockAt(1, 62, 4)), "a disabled entry chains nothing");
            host.server.tick(10);
            assertEquals(19, host.count(STONE, -1, 60, 2, 1, 62, 4));
        }
    }

    @Test
    void wornToolIsRefusedAndAChainStopsBeforeTheToolBreaks() throws Exception {
        // An iron pickaxe has 250 durability, so damage 244 leaves 6 points.
        try (PluginHost host = new PluginHost(dir, "tool-durability-reserve: 5\nlow-durability-warning-sound: true\n")) {
            host.fill(IRON_ORE, 0, 62, 3, 3, 62, 3);
            Player player = host.miner(IRON_PICKAXE);
            player.getInventory().setItemInMainHand(worn(IRON_PICKAXE, 244));
            // Six points with a reserve of 5 is refused outright: the break is cancelled, nothing
            // is mined and the player is warned with a message and a sound.
            assertFalse(player.mine(host.world.getBlockAt(0, 62, 3)));
            host.server.tick(10);
            assertTrue(read(player).contains("Tool durability too low - chain break blocked!"));
            assertTrue(player.sounds.contains(Sound.ENTITY_ITEM_BREAK));
            assertEquals(4, host.count(IRON_ORE, 0, 62, 3, 3, 62, 3));

            PluginConfig.toolDurabilityReserve = 0;
            // With no reserve and 3 points left, the chain mines 2 ores and stops at damage 249,
            // so the tool keeps its last point.
            player.getInventory().setItemInMainHand(worn(IRON_PICKAXE, 247));
            player.mine(host.world.getBlockAt(0, 62, 3));
            host.server.tick(10);
            assertEquals(2, host.count(IRON_ORE, 0, 62, 3, 3, 62, 3));
            assertEquals(249, damage(player.getInventory().getItemInMainHand()));
        }
    }

    @Test
    void chainRunsOverTicksWithEffectsFocusedDropsAndStopsOnToolSwitch() throws Exception {
        try (PluginHost host = new PluginHost(dir, "focused-drops-enabled: true\n")) {
            host.fill(STONE, -3, 63, -3, 3, 63, 3);
            host.fill(OAK_LOG, 0, 64, 3, 0, 93, 3);
            Player player = host.miner(IRON_AXE);
            player.mine(host.world.getBlockAt(0, 64, 3));
            // After two ticks the held slot changes, which is expected to end the chain.
            host.server.tick(2);
            player.getInventory().setHeldItemSlot(1);
            host.server.tick(20);

            // The column holds 30 logs; 6 are felled before the switch, so 24 remain.
            assertEquals(24, host.count(OAK_LOG, 0, 64, 3, 0, 93, 3), "3 logs a tick, then the switch stops it");
            assertEquals(6, host.drops().size());
            for (Item item : host.drops()) {
                Location at = item.getLocation();
                // With focused drops every item lands at the same z, between the player at 0.5 and
                // the logs at 3.
                assertEquals(host.drops().get(0).getLocation().getZ(), at.getZ());
                assertTrue(at.getZ() > 0.5 && at.getZ() < 3, "dropped in front of the player");
            }
            assertEquals(6, player.getStatistic(Statistic.MINE_BLOCK, OAK_LOG));
            // Six blocks at the usual 0.005 exhaustion each gives 0.03.
            assertEquals(0.03f, player.getExhaustion(), 1e-4);
            assertTrue(host.world.sounds.contains("BLOCK_WOOD_BREAK"));
            assertTrue(host.world.particles.contains("BLOCK"));
        }
    }

    @Test
    void placedLogsAreNeverFelledUntilBrokenBurntOrBlownUp() throws Exception {
        try (PluginHost host = new PluginHost(dir, null)) {
            host.fill(OAK_LOG, 0, 64, 3, 0, 66, 3);
            Player player = host.miner(IRON_AXE);
            // Placing a log on top of the natural column marks it, so the chain must stop below
            // it.
            player.place(host.world.getBlockAt(0, 67, 3), OAK_LOG);
            player.place(host.world.getBlockAt(5, 64, 5), OAK_LOG);
            player.place(host.world.getBlockAt(5, 65, 5), OAK_LOG);

            // A placed log is broken by the game on its own, leaving the placed log above it in
            // place.
            assertTrue(player.mine(host.world.getBlockAt(5, 64, 5)), "breaks on its own");
            player.mine(host.world.getBlockAt(0, 64, 3));
            host.server.tick(10);
            // The felling removes only the three natural logs; the marked log above them stays.
            assertEquals(List.of(AIR, OAK_LOG, OAK_LOG), List.of(host.at(5, 64, 5), host.at(5, 65, 5), host.at(0, 67, 3)));
            assertEquals(0, host.count(OAK_LOG, 0, 64, 3, 0, 66, 3));

            Block blown = host.world.getBlockAt(5, 65, 5);
            Block burnt = host.world.getBlockAt(0, 67, 3);
            // The log at (0,67,3) is placed again so it is marked before the burn event.
            player.place(burnt, OAK_LOG);
            Block exploded = host.world.getBlockAt(9, 64, 9);
            player.place(exploded, OAK_LOG);
            // Each event names its block in the list of destroyed or burnt blocks, and each is
            // expected to clear that block's mark.
            Bukkit.getPluginManager().callEvent(new EntityExplodeEvent(null, blown.getLocation(), List.of(blown), 1f));
            Bukkit.getPluginManager().callEvent(new BlockBurnEvent(burnt, null));
            Bukkit.getPluginManager().callEvent(new BlockExplodeEvent(exploded, List.of(exploded), 1f));
            assertFalse(PlayerPlacedLogTracker.isPlayerPlaced(blown));
            assertFalse(PlayerPlacedLogTracker.isPlayerPlaced(burnt));
            assertFalse(PlayerPlacedLogTracker.isPlayerPlaced(exploded));
        }
    }

    /** The stored keys must stay readable: chunk-local x/z with y offset by 4096, and the legacy packing. */
    @Test
    void placedLogKeysHandleNegativeYAndLegacyMarks() throws Exception {
        // For (17,-64,-1) the local x is 1, the local z is 15 and y+4096 is 4032; the expected
        // 1032433 equals 4032*256 + 15*16 + 1.
        try (PluginHost host = new PluginHost(dir, null)) {
            Player player = host.miner(IRON_AXE);
            Block deep = host.world.getBlockAt(17, -64, -1);
            player.place(deep, OAK_LOG);
            PersistentDataContainer chunk = deep.getChunk().getPersistentDataContainer();
            byte[] stored = chunk.get(new NamespacedKey(host.plugin, "player_placed_logs_v2"), PersistentDataType.BYTE_ARRAY);
            assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 15, (byte) 0xC0, (byte) 0xF1}, stored, "1032433 big-endian");
            assertTrue(PlayerPlacedLogTracker.isPlayerPlaced(deep));
            // The block just above is not marked, so a mark covers one y only.
            assertFalse(PlayerPlacedLogTracker.isPlayerPlaced(host.world.getBlockAt(17, -63, -1)));
            // A y of 4032 is the offset value stored for the deep block, so this checks the offset
            // is taken back off when reading.
            assertFalse(PlayerPlacedLogTracker.isPlayerPlaced(host.world.getBlockAt(17, 4032, -1)));

            Block old = host.world.getBlockAt(20, 70, 20);
            old.setType(OAK_LOG);
            // The legacy long puts x from bit 38, y from bit 30 and z in the low bits, here using
            // the block's world coordinates of 20, 70 and 20.
            long legacy = (20L << 38) | (70L << 30) | 20L;
            NamespacedKey legacyKey = new NamespacedKey(host.plugin, "player_placed_logs");
            byte[] bytes = java.nio.ByteBuffer.allocate(8).putLong(legacy).array();
            old.getChunk().getPersistentDataContainer().set(legacyKey, PersistentDataType.BYTE_ARRAY, bytes);
            assertTrue(PlayerPlacedLogTracker.isPlayerPlaced(old));
            // Without sneaking the break is a plain one, which must still clear the mark.
            player.setSneaking(false);
            player.mine(old);
            assertFalse(PlayerPlacedLogTracker.isPlayerPlaced(old));
            // Once its only entry is gone, the legacy key is removed from the chunk altogether.
            assertFalse(old.getChunk().getPersistentDataContainer().has(legacyKey, PersistentDataType.BYTE_ARRAY));
        }
    }
}
