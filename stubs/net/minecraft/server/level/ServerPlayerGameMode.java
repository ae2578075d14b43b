// Stand-in for Minecraft's ServerPlayerGameMode: the player's game type and destroyBlock in vanilla's order (a mixin target).
package net.minecraft.server.level;

import net.fabricmc.loader.impl.MixinApplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Unlike vanilla, nothing bars adventure or spectator players or operator-only blocks, and any
 * survival break drops the block's item into level.drops, whatever the tool, instead of spawning
 * an item entity.
 */
public class ServerPlayerGameMode {
    protected ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public void changeGameModeForPlayer(GameType type) {
        gameType = type;
    }

    public boolean isCreative() {
        return gameType == GameType.CREATIVE;
    }

    /**
     * HEAD injections; NeoForge's break event (cancelled: false); playerWillDestroy; the block is
     * removed; in survival the tool takes 1 damage and the block drops its item.
     */
    public boolean destroyBlock(BlockPos pos) {
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("destroyBlock", true);
        MixinApplier.callback(this, ServerPlayerGameMode.class, "destroyBlock", "HEAD", cir, pos);
        if (cir.isCancelled()) {
            return cir.getReturnValue();
        }
        Level level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        BlockState destroyed = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (isCreative()) {
            return true;
        }
        player.getMainHandItem().hurtAndBreak(1, player);
        ItemStack drop = new ItemStack(destroyed.getBlock().asItem());
        if (removed && !drop.isEmpty()) {
            level.drops.add(drop);
        }
        return true;
    }
}
