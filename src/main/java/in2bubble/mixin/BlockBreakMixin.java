/*
 * Runs when a crouching player starts to destroy a block on the server side, and hands the break
 * to ChainBreakerLogic when the block is custom, a log, an ore or shovel-mineable and the held
 * tool fits. Configured custom entries are checked first. Once one matches the block, it settles
 * the outcome, so a custom block never reaches the built-in tree, ore or shovel branches. When a
 * chain routine reports success, the vanilla playerWillDestroy body is skipped and the original
 * state is returned.
 */
package in2bubble.mixin;

import in2bubble.config.ModConfig;
import in2bubble.logic.ChainBreakerLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Block.class)
public class BlockBreakMixin {

    @Inject(method = "playerWillDestroy", at = @At("HEAD"), cancellable = true)
    private void onBlockBreak(Level world, BlockPos pos, BlockState state,
                              Player player, CallbackInfoReturnable<BlockState> cir) {
        // Client-side calls, and any call made while ChainBreakerLogic.inChainBreaking is set,
        // fall through to vanilla with no chain logic.
        if (world.isClientSide()) return;
        if (ChainBreakerLogic.inChainBreaking) return;
        if (!player.isCrouching()) return;

        ItemStack mainHandStack = player.getMainHandItem();

        // Custom blocks first
        ModConfig.CustomEntry matchedEntry = ChainBreakerLogic.findMatchingEntry(state);
        if (matchedEntry != null) {
            if (customToolMatchesEntry(mainHandStack, matchedEntry)) {
                boolean success = ChainBreakerLogic.breakCustomBlocks(world, pos, player, mainHandStack, matchedEntry);
                if (success) { cir.setReturnValue(state); cir.cancel(); }
            }
            // Returns even when the tool does not fit, so a wrong tool on a custom block gives a
            // plain single-block break.
            return;
        }

        if (isAxe(mainHandStack) && ChainBreakerLogic.isLog(state)) {
            boolean success = ChainBreakerLogic.breakTree(world, pos, player, mainHandStack);
            if (success) { cir.setReturnValue(state); cir.cancel(); }

        } else if (isPickaxe(mainHandStack) && ChainBreakerLogic.isOre(state)) {
            boolean success = ChainBreakerLogic.breakOreVein(world, pos, player, mainHandStack);
            if (success) { cir.setReturnValue(state); cir.cancel(); }

        } else if (isShovel(mainHandStack) && ChainBreakerLogic.isShovelMineable(state)) {
            boolean success = ChainBreakerLogic.breakShovelArea(world, pos, player, mainHandStack);
            if (success) { cir.setReturnValue(state); cir.cancel(); }
        }
    }

    private boolean isAxe(ItemStack stack) {
        return stack.is(ItemTags.AXES);
    }

    private boolean isPickaxe(ItemStack stack) {
        return stack.is(ItemTags.PICKAXES);
    }

    private boolean isShovel(ItemStack stack) {
        return stack.is(ItemTags.SHOVELS);
    }

    /**
     * Any toolType other than these three names, including null, yields false.
     */
    private boolean customToolMatchesEntry(ItemStack stack, ModConfig.CustomEntry entry) {
        if ("PICKAXE".equals(entry.toolType)) return isPickaxe(stack);
        if ("SHOVEL".equals(entry.toolType)) return isShovel(stack);
        if ("AXE".equals(entry.toolType)) return isAxe(stack);
        return false;
    }
}
