/*
 * Runs the NeoForge mod in one process and prints what a crouching sneak-break does to a tree. The
 * mod is built on the mod bus before any world or player exists, so its handlers are in place by
 * the first break. tree places a column of logs, destroyBlock starts the chain, each server tick
 * lets the chain break more, and logsLeft counts what remains. A second tree, broken with an axe
 * that has 4 durability left, shows the chain under low durability.
 */
import in2bubble.neoforge.VeinMinerNeoForge;

import net.minecraft.class_1802;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Starts the mod as NeoForge would: the mod bus is built, VeinMinerNeoForge constructed and
 * RegisterPayloadHandlersEvent posted. Then a crouching player with an axe breaks the lowest log
 * of a small tree through the stand-in ServerPlayerGameMode, so the break event reaches
 * BlockBreakHandler, and the server ticks. Prints what broke, the axe's wear and the player's
 * messages.
 */
public final class NeoForgeStart {

    public static void main(String[] args) {
        Bootstrap.bootStrap();
        IEventBus modBus = BusBuilder.builder().build();
        System.out.println("Constructing @Mod(\"" + VeinMinerNeoForge.class.getAnnotation(Mod.class).value() + "\")");
        // The constructor gets the mod bus to attach its listeners, so the payload registration
        // event posted on the next line reaches them.
        new VeinMinerNeoForge(modBus);
        modBus.post(new RegisterPayloadHandlersEvent());

        MinecraftServer server = new MinecraftServer(true);
        Level level = new Level(false);
        ServerPlayer steve = new ServerPlayer(server, level, "Steve");
        server.join(steve, false);
        // Crouching makes this break a sneak-break, the only kind that starts a chain.
        steve.setShiftKeyDown(true);
        ItemStack axe = new ItemStack(class_1802.field_8475);
        steve.setItemInHand(axe);

        BlockPos origin = tree(level, 0);
        System.out.println("Steve, crouching with an iron axe, breaks the lowest log of a 5-log tree:");
        // A log still at the origin after destroyBlock means the break event was cancelled; the
        // scheduler then breaks the origin as its first step on a later tick.
        System.out.println("  destroyBlock -> " + steve.gameMode.destroyBlock(origin)
                + " (break event cancelled: " + !level.getBlockState(origin).isAir() + ")");
        // The chain breaks its logs over several ticks, so the count printed after each tick shows
        // its progress.
        for (int tick = 1; tick <= 5; tick++) {
            server.tick();
            System.out.println("  tick " + tick + ": logs left " + logsLeft(level, 0));
        }
        // The mod's tree mode follows logs only, so the leaves at y 5 should still stand.
        System.out.println("  leaves on top kept: " + (level.getBlockState(new BlockPos(0, 5, 0)).getBlock() == Blocks.OAK_LEAVES));
        System.out.println("  drops: " + level.drops.stream().map(stack -> stack.getItem().toString()).toList());
        System.out.println("  axe damage: " + axe.getDamageValue() + " of " + axe.getMaxDamage());

        // Damage set to max minus 4 leaves 4 uses. The second tree stands at x 4, four blocks from
        // the first, so the 26-neighbour search cannot join the two trees.
        axe.setDamageValue(axe.getMaxDamage() - 4);
        System.out.println("With 4 durability left, Steve breaks the lowest log of another tree:");
        System.out.println("  destroyBlock -> " + steve.gameMode.destroyBlock(tree(level, 4)));
        server.tick();
        System.out.println("  logs left " + logsLeft(level, 4));
        System.out.println("Steve's messages: " + steve.messages);
    }

    /**
     * Fills y 0 to 4 of column (x, 0) with logs and puts leaves at y 5, then returns the lowest
     * log. For x 4 the logs run from (4,0,0) to (4,4,0).
     */
    private static BlockPos tree(Level level, int x) {
        for (int y = 0; y < 5; y++) {
            level.setBlock(new BlockPos(x, y, 0), Blocks.OAK_LOG.defaultBlockState());
        }
        level.setBlock(new BlockPos(x, 5, 0), Blocks.OAK_LEAVES.defaultBlockState());
        return new BlockPos(x, 0, 0);
    }

    /**
     * Counts non-air blocks at y 0 to 4: 5 means the tree is untouched and 0 means it was fully
     * felled. Any block left there counts, whether or not it is a log.
     */
    private static int logsLeft(Level level, int x) {
        int left = 0;
        for (int y = 0; y < 5; y++) {
            left += level.getBlockState(new BlockPos(x, y, 0)).isAir() ? 0 : 1;
        }
        return left;
    }
}
