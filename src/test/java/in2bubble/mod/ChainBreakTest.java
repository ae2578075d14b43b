/*
 * Checks chain breaking on a dedicated server: a crouching player breaks a block through
 * gameMode.destroyBlock, and the test ticks the server and checks which nearby blocks became air,
 * how much the held tool wore and what dropped. put and isAir from ModHost build and probe the
 * level. In the tree case, the first block goes at once and the rest follow one per server tick,
 * so assertions sit between ticks. The last test uses VeinMinerNeoForge on a fresh event bus in
 * place of the Fabric launch.
 */
package in2bubble.mod;

import static in2bubble.mod.ModHost.isAir;
import static in2bubble.mod.ModHost.put;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import in2bubble.config.ModConfig;
import in2bubble.neoforge.VeinMinerNeoForge;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1802;
import net.minecraft.class_9334;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Sneak-break chains and the durability guard through the Fabric mixins, and through VeinMinerNeoForge and the break event. */
class ChainBreakTest {
    private final MinecraftServer server = new MinecraftServer(true);
    private final Level level = new Level(false);
    private ServerPlayer player;

    /**
     * Reset comes first so that no hooks or settings from an earlier test survive the launch.
     */
    @BeforeEach
    void fabric() throws Exception {
        ModHost.reset();
        FabricLoader.getInstance().launch(EnvType.SERVER);
        joinCrouching();
    }

    @AfterEach
    void clean() throws Exception {
        ModHost.reset();
    }

    private void joinCrouching() {
        player = new ServerPlayer(server, level, "Alex");
        server.join(player, false);
        // Every break happens while crouching, which the chain paths tested here expect.
        player.setShiftKeyDown(true);
    }

    /**
     * Returns the very stack placed in the hand, so its damage can be read after the break.
     */
    private ItemStack hold(Item item) {
        ItemStack stack = new ItemStack(item);
        player.setItemInHand(stack);
        return stack;
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
        }
    }

    /**
     * A column of five logs from y 0 to 4 with leaves at y 5; the bottom log is returned as the
     * break origin.
     */
    private BlockPos tree() {
        for (int y = 1; y < 5; y++) {
            put(level, Blocks.OAK_LOG, 0, y, 0);
        }
        put(level, Blocks.OAK_LEAVES, 0, 5, 0);
        return put(level, Blocks.OAK_LOG, 0, 0, 0);
    }

    @Test
    void crouchingAxeFellsTheTreeOneLogPerTick() {
        ItemStack axe = hold(class_1802.field_8475);
        // Only the origin log is gone on return; the rest of the chain waits for ticks.
        assertTrue(player.gameMode.destroyBlock(tree()));
        assertTrue(isAir(level, 0, 0, 0));
        assertFalse(isAir(level, 0, 1, 0));
        server.tick();
        assertTrue(isAir(level, 0, 1, 0));
        assertFalse(isAir(level, 0, 2, 0));
        ticks(3);
        for (int y = 0; y < 5; y++) {
            assertTrue(isAir(level, 0, y, 0));
        }
        assertFalse(isAir(level, 0, 5, 0));
        // One point of wear and one drop per log: five of each.
        assertEquals(5, axe.getDamageValue());
        assertEquals(5, level.drops.size());
    }

    @Test
    void treeToggleOffBreaksOnlyTheLog() {
        ModConfig.isTreeEnabled = false;
        ItemStack axe = hold(class_1802.field_8475);
        player.gameMode.destroyBlock(tree());
        ticks(5);
        assertTrue(isAir(level, 0, 0, 0));
        assertFalse(isAir(level, 0, 1, 0));
        // With the tree toggle off, the break is a plain one: one log and one point of wear.
        assertEquals(1, axe.getDamageValue());
    }

    @Test
    void pickaxeMinesOnlyTheSameOre() {
        BlockPos origin = put(level, Blocks.COAL_ORE, 0, 0, 0);
        // Ores at (1,1) and (2,2) join the origin only diagonally, yet they break, while the iron
        // above and the stone beside remain.
        put(level, Blocks.COAL_ORE, 1, 1, 0);
        put(level, Blocks.COAL_ORE, 2, 2, 0);
        put(level, Blocks.IRON_ORE, 0, 1, 0);
        put(level, Blocks.STONE, -1, 0, 0);
        ItemStack pickaxe = hold(class_1802.field_8403);
        player.gameMode.destroyBlock(origin);
        ticks(3);
        assertTrue(isAir(level, 1, 1, 0) && isAir(level, 2, 2, 0));
        assertFalse(isAir(level, 0, 1, 0) || isAir(level, -1, 0, 0));
        assertEquals(3, pickaxe.getDamageValue());
    }

    @Test
    void shovelDigsThreeForwardAlongTheFacing() {
        for (int x = 0; x < 4; x++) {
            // Sand at x 1 sits in a row of dirt; it still breaks, so this path does not require a
            // matching block.
            put(level, x == 1 ? Blocks.SAND : Blocks.DIRT, x, 0, 0);
        }
        put(level, Blocks.DIRT, 0, 0, 1);
        player.facing = Direction.EAST;
        hold(class_1802.field_8699);
        player.gameMode.destroyBlock(new BlockPos(0, 0, 0));
        ticks(3);
        assertTrue(isAir(level, 1, 0, 0) && isAir(level, 2, 0, 0));
        // x 3 is beyond the three blocks counted from the origin, and z 1 is off the facing line.
        assertFalse(isAir(level, 3, 0, 0) || isAir(level, 0, 0, 1));
    }

    @Test
    void customEntryChainsUpToItsCountAtTheDifficultyCost() {
        // Count 3 stops the chain at three stones including the origin, so x 3 stays.
        ModConfig.customEntries.add(new ModConfig.CustomEntry("minecraft:stone", 3, "PICKAXE", true));
        for (int x = 0; x < 5; x++) {
            put(level, Blocks.STONE, x, 0, 0);
        }
        ItemStack pickaxe = hold(class_1802.field_8403);
        player.gameMode.destroyBlock(new BlockPos(0, 0, 0));
        ticks(4);
        assertTrue(isAir(level, 1, 0, 0) && isAir(level, 2, 0, 0));
        assertFalse(isAir(level, 3, 0, 0));
        // Three blocks at four wear each gives 12.
        assertEquals(3 * 4, pickaxe.getDamageValue());
    }

    private BlockPos vein() {
        for (int y = 1; y < 6; y++) {
            put(level, Blocks.COAL_ORE, 0, y, 0);
        }
        return put(level, Blocks.COAL_ORE, 0, 0, 0);
    }

    @Test
    void wornPickaxeIsRefusedUnlessUnbreakable() {
        BlockPos origin = vein();
        // At this damage the guard refuses: destroyBlock returns false, nothing breaks and one
        // message is sent.
        hold(class_1802.field_8403).setDamageValue(246);
        assertFalse(player.gameMode.destroyBlock(origin));
        assertFalse(isAir(level, 0, 0, 0));
        assertEquals(List.of("Tool durability too low - chain break blocked!"), player.messages);

        ItemStack component = hold(class_1802.field_8403);
        component.setDamageValue(248);
        // A stack that VersionCompat.isUnbreakableTool accepts passes the guard, mines the whole
        // vein and keeps its damage at 248.
        component.set(class_9334.field_49630, true);
        assertTrue(player.gameMode.destroyBlock(origin));
        ticks(5);
        assertTrue(isAir(level, 0, 5, 0));
        assertEquals(248, component.getDamageValue());
        assertEquals(1, player.messages.size());

        // The old custom-data flag passes the guard, but the tool still wears: the chain stops short.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("Unbreakable", true);
        ItemStack flagged = hold(class_1802.field_8403);
        flagged.setDamageValue(248);
        flagged.set(class_9334.field_49628, new CustomData(tag));
        assertTrue(player.gameMode.destroyBlock(vein()));
        ticks(5);
        // The same stack is still in hand with at least one point of durability left, so the chain
        // ended before it could break.
        assertSame(flagged, player.getMainHandItem());
        assertTrue(flagged.getMaxDamage() - flagged.getDamageValue() >= 1);
        assertFalse(isAir(level, 0, 5, 0));
    }

    @Test
    void neoForgeCancelsTheBreakEventAndTheJobFellsTheTree() throws Exception {
        // Clears what the Fabric launch in the BeforeEach set up, so only the NeoForge path
        // handles the break.
        ModHost.reset();
        IEventBus modBus = BusBuilder.builder().build();
        new VeinMinerNeoForge(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        // A fresh player joins after the NeoForge handlers are registered.
        joinCrouching();
        ItemStack axe = hold(class_1802.field_8475);
        // The break event is cancelled, so destroyBlock returns false and the origin stays. The
        // job then clears all five logs over the ticks.
        assertFalse(player.gameMode.destroyBlock(tree()));
        assertFalse(isAir(level, 0, 0, 0));
        ticks(5);
        for (int y = 0; y < 5; y++) {
            assertTrue(isAir(level, 0, y, 0));
        }
        assertEquals(5, axe.getDamageValue());
    }
}
