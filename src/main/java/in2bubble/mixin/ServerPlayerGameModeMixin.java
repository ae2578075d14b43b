/*
 * Guards a crouching player's server-side block break against a tool too worn for a chain break.
 * Before vanilla destroyBlock runs, modDurabilityCost estimates the durability a chain break would
 * take. It checks custom entries first, as the block-break hook does, and also honours the config
 * toggles. When the tool would be left too low, the break is refused with a chat message.
 */
package in2bubble.mixin;

import in2bubble.config.ModConfig;
import in2bubble.logic.ChainBreakerLogic;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayerGameMode.class)
public class ServerPlayerGameModeMixin {

    @Shadow protected ServerPlayer player;

    @Inject(method = "destroyBlock", at = @At("HEAD"), cancellable = true)
    private void onDestroyBlock(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (ChainBreakerLogic.inChainBreaking) return;

        if (!this.player.isCrouching()) return;

        ItemStack tool = this.player.getMainHandItem();
        // Unbreakable and non-damageable tools, and blocks whose cost comes out as 0, skip the
        // check entirely.
        if (ChainBreakerLogic.isUnbreakableTool(tool)) return;

        if (!tool.isDamageableItem()) return;

        Level level = this.player.level();
        BlockState state = level.getBlockState(pos);
        int needed = modDurabilityCost(tool, state);
        if (needed == 0) return;

        int remaining = tool.getMaxDamage() - tool.getDamageValue();
        // The check keeps a margin of 2 above the cost. With max damage 250 and a cost of 2,
        // damage 245 leaves 5 and passes, while damage 246 leaves 4 and is blocked, so
        // destroyBlock returns false without breaking anything.
        if (remaining <= needed + 2) {
            this.player.sendSystemMessage(Component.literal("Tool durability too low - chain break blocked!"));
            cir.setReturnValue(false);
            cir.cancel();
        }
    }

    private int modDurabilityCost(ItemStack tool, BlockState state) {
        // Custom blocks cost based on configured multiplier
        ModConfig.CustomEntry matchedEntry = ChainBreakerLogic.findMatchingEntry(state);
        // A matching custom entry decides the cost on its own: a fitting tool costs the per-level
        // multiplier, and any other tool costs 0, so no check applies.
        if (matchedEntry != null) {
            if (customToolMatchesEntry(tool, matchedEntry)) {
                return ModConfig.getCustomBlockDurabilityMultiplier(this.player.level());
            }
            return 0;
        }

        if (ModConfig.isTreeEnabled && tool.is(ItemTags.AXES) && ChainBreakerLogic.isLog(state)) return 2;
        if (ModConfig.isOreEnabled && tool.is(ItemTags.PICKAXES) && ChainBreakerLogic.isOre(state)) return 2;
        if (ModConfig.isShovelEnabled && tool.is(ItemTags.SHOVELS) && ChainBreakerLogic.isShovelMineable(state)) return 2;
        return 0;
    }

    private boolean customToolMatchesEntry(ItemStack stack, ModConfig.CustomEntry entry) {
        if ("PICKAXE".equals(entry.toolType)) return stack.is(ItemTags.PICKAXES);
        if ("SHOVEL".equals(entry.toolType)) return stack.is(ItemTags.SHOVELS);
        if ("AXE".equals(entry.toolType)) return stack.is(ItemTags.AXES);
        return false;
    }
}
