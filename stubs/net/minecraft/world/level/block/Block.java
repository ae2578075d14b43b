// Stand-in for Minecraft's Block (Mojang name): its tags, its state, its item, and playerWillDestroy (a mixin target).
package net.minecraft.world.level.block;

import java.util.Set;

import net.fabricmc.loader.impl.MixinApplier;
import net.minecraft.class_1802;
import net.minecraft.class_2248;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class Block extends class_2248 {
    public final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);
    private final boolean hasItem;
    private Item item;

    @SafeVarargs
    public Block(boolean hasItem, TagKey<Block>... tags) {
        this.hasItem = hasItem;
        this.tags = Set.of(tags);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The block's item (named like the block), or AIR for a block without one. */
    public Item asItem() {
        if (!hasItem) {
            return class_1802.field_8162;
        }
        if (item == null) {
            // Built on first use with no item tags, where the game's block items can be in tags
            // such as logs.
            item = new Item(BuiltInRegistries.BLOCK.getKey(this).getPath(), 0);
        }
        return item;
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        CallbackInfoReturnable<BlockState> cir = new CallbackInfoReturnable<>("playerWillDestroy", true);
        MixinApplier.callback(this, Block.class, "playerWillDestroy", "HEAD", cir, level, pos, state, player);
        // Beyond the HEAD mixin callbacks nothing happens here; the game also spawns break
        // particles and emits a block-destroy game event.
        return cir.isCancelled() ? cir.getReturnValue() : state;
    }
}
