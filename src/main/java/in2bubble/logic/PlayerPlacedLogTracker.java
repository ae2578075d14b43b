/*
 * Records which log blocks were placed by players, storing a per-chunk set of 64-bit position keys
 * in the chunk's persistent data container as a byte array. The static init must run first; until
 * then every lookup returns false and mark and unmark do nothing. Monitor-priority listeners add a
 * key when a log is placed and remove it when a log is broken, burned or destroyed by an
 * explosion. Lookups check the current key format and then an older whole-coordinate format.
 * Removals clear both formats, and only the current format is ever written.
 */
package in2bubble.logic;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerPlacedLogTracker implements Listener {

    /**
     * Null until init runs; every public static method checks it before touching chunk data.
     */
    private static NamespacedKey PDC_KEY;

    private static NamespacedKey LEGACY_PDC_KEY;

    public static void init(JavaPlugin plugin) {
        PDC_KEY = new NamespacedKey(plugin, "player_placed_logs_v2");

        LEGACY_PDC_KEY = new NamespacedKey(plugin, "player_placed_logs");
        plugin.getServer().getPluginManager().registerEvents(new PlayerPlacedLogTracker(), plugin);
    }

    /**
     * Monitor priority with ignoreCancelled runs after other listeners have decided the event and
     * skips cancelled ones, so only placements that really happen are recorded.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Block placed = event.getBlockPlaced();
        if (ChainBreakerLogic.isLog(placed.getType())) {
            mark(placed);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (ChainBreakerLogic.isLog(block.getType())) {
            unmark(block);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // The list holds the blocks the explosion will destroy; non-log blocks in it are skipped
        // by unmarkLogs.
        unmarkLogs(event.blockList());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        unmarkLogs(event.blockList());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBurn(BlockBurnEvent event) {
        Block block = event.getBlock();
        if (ChainBreakerLogic.isLog(block.getType())) {
            unmark(block);
        }
    }

    private static void unmarkLogs(List<Block> blocks) {
        for (Block block : blocks) {
            if (ChainBreakerLogic.isLog(block.getType())) {
                unmark(block);
            }
        }
    }

    public static boolean isPlayerPlaced(Block block) {
        if (PDC_KEY == null) return false;
        PersistentDataContainer chunkData = block.getChunk().getPersistentDataContainer();

        if (getHashes(chunkData, PDC_KEY).contains(localKey(block))) return true;

        return getHashes(chunkData, LEGACY_PDC_KEY).contains(legacyHash(block));
    }

    public static void mark(Block block) {
        if (PDC_KEY == null) return;
        PersistentDataContainer chunkData = block.getChunk().getPersistentDataContainer();
        Set<Long> hashes = getHashes(chunkData, PDC_KEY);
        // Set.add returns false for a key already present, which avoids rewriting the same bytes.
        if (hashes.add(localKey(block))) {
            saveHashes(chunkData, PDC_KEY, hashes);
        }
    }

    public static void unmark(Block block) {
        if (PDC_KEY == null) return;
        PersistentDataContainer chunkData = block.getChunk().getPersistentDataContainer();
        removeFrom(chunkData, PDC_KEY, localKey(block));
        // Clearing the older format too means a log recorded under it stops counting as
        // player-placed once it is removed.
        removeFrom(chunkData, LEGACY_PDC_KEY, legacyHash(block));
    }

    private static void removeFrom(PersistentDataContainer chunkData, NamespacedKey key, long hash) {
        Set<Long> hashes = getHashes(chunkData, key);
        if (hashes.remove(hash)) {
            // An emptied set deletes the entry instead of storing a zero-length array.
            if (hashes.isEmpty()) {
                chunkData.remove(key);
            } else {
                saveHashes(chunkData, key, hashes);
            }
        }
    }

    // Chunk-relative x and z (4 bits each) in the low byte, offset y above them.
    private static long localKey(Block block) {
        long lx = block.getX() & 0xFL;
        long lz = block.getZ() & 0xFL;
        // The 4096 offset makes negative heights non-negative before the shift. For x=17, y=-10,
        // z=-1: lx=1, lz=15, idx=4086, giving 1 | 240 | 1046016 = 1046257.
        long idx = block.getY() + 4096L;
        return lx | (lz << 4) | (idx << 8);
    }

    /**
     * Packs x into the high bits, only the low 8 bits of y in the middle, and z in the low bits.
     * It is used only to find and clear entries stored in this older form.
     */
    private static long legacyHash(Block block) {
        return (((long) block.getX() & 0x7FFFFFFFL) << 38)
                | (((long) block.getY() & 0xFFL) << 30)
                | ((long) block.getZ() & 0x7FFFFFFFL);
    }

    private static Set<Long> getHashes(PersistentDataContainer chunkData, NamespacedKey key) {
        Set<Long> set = new HashSet<>();
        if (!chunkData.has(key, PersistentDataType.BYTE_ARRAY)) return set;

        byte[] data = chunkData.get(key, PersistentDataType.BYTE_ARRAY);
        if (data != null) {
            // Any trailing bytes short of a full 8-byte entry are ignored.
            for (int i = 0; i + 8 <= data.length; i += 8) {
                set.add(getLong(data, i));
            }
        }
        return set;
    }

    private static void saveHashes(PersistentDataContainer chunkData, NamespacedKey key, Set<Long> hashes) {
        // Entries are written in HashSet iteration order, so their byte order is arbitrary;
        // readers treat the data only as a set.
        byte[] data = new byte[hashes.size() * 8];
        int i = 0;
        for (long h : hashes) {
            putLong(data, i, h);
            i += 8;
        }
        chunkData.set(key, PersistentDataType.BYTE_ARRAY, data);
    }

    private static long getLong(byte[] bytes, int pos) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Reads big-endian: the first byte ends up as the most significant.
            value = (value << 8) | (bytes[pos + i] & 0xFF);
        }
        return value;
    }

    private static void putLong(byte[] bytes, int pos, long value) {
        for (int i = 7; i >= 0; i--) {
            // Fills from the last position backwards, producing the big-endian layout that getLong
            // expects.
            bytes[pos + i] = (byte) (value & 0xFF);
            value >>= 8;
        }
    }
}
