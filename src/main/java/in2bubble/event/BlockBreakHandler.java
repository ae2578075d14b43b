/*
 * Starts chain breaking on the server when a crouching player breaks a block with an axe, pickaxe
 * or shovel, or with a tool that fits a custom config entry. register finds the break event class
 * and its getPlayer method by reflection, caches the method, and subscribes onBlockBreak.
 * onBlockBreak refuses worn tools using modDurabilityCost, then hands the work to
 * ChainBreakerLogic in a fixed order: custom entry, tree, ore, shovel area.
 */
package in2bubble.event;

import in2bubble.VeinMinerMod;
import in2bubble.config.ModConfig;
import in2bubble.logic.ChainBreakerLogic;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockBreakHandler {

    /**
     * Set by register and used in onBlockBreak to read the player, so onBlockBreak relies on
     * register having run first.
     */
    private static Method getPlayerMethod;

    public static void register() {
        try {
            // 兼容新旧事件类名
            Class<?> breakEventClass;
            // Tries the newer event class first and falls back to the nested BreakEvent only when
            // it is absent; if neither loads, the outer catch logs the error and nothing is
            // subscribed.
            try {
                breakEventClass = Class.forName("net.neoforged.neoforge.event.level.block.BreakBlockEvent");
            } catch (ClassNotFoundException e) {
                breakEventClass = Class.forName("net.neoforged.neoforge.event.level.BlockEvent$BreakEvent");
            }

            // 预先解析反射方法
            getPlayerMethod = breakEventClass.getMethod("getPlayer");

            // 通过反射注册到 NeoForge 事件总线
            Method addListenerMethod = IEventBus.class.getMethod("addListener", Class.class, Consumer.class);

            // addListener is called reflectively because the event type is only known as a Class
            // at runtime; the lambda forwards each event of that type to onBlockBreak.
            addListenerMethod.invoke(NeoForge.EVENT_BUS, breakEventClass, (Consumer<Event>) event -> {
                onBlockBreak(event);
            });
        } catch (Exception e) {
            VeinMinerMod.LOGGER.error("Failed to register dynamic block break event!", e);
        }
    }

    public static void onBlockBreak(Event rawEvent) {
        if (!(rawEvent instanceof BlockEvent event)) return;
        try {
            Level world = (Level) event.getLevel();
            BlockPos pos = event.getPos();
            BlockState state = event.getState();

            // The player comes from the cached reflective method because the concrete event class
            // differs between the two names register tries.
            Player player = (Player) getPlayerMethod.invoke(rawEvent);

            if (world.isClientSide()) return;
            // While this flag is set, breaks pass through untouched, so they don't start another
            // chain.
            if (ChainBreakerLogic.inChainBreaking) return;
            if (!player.isCrouching()) return;

            ItemStack mainHandStack = player.getMainHandItem();

            // --- 耐久检查 ---
            if (mainHandStack.isDamageableItem()) {
                int needed = modDurabilityCost(mainHandStack, state);
                if (needed > 0) {
                    int remaining = mainHandStack.getMaxDamage() - mainHandStack.getDamageValue();
                    // Keeps a margin of two above the cost. Example: max damage 250 and damage 242
                    // leaves 8; a matched custom entry costs 6, and 8 <= 8, so the break is
                    // canceled and the player warned; at damage 241 (9 left) it proceeds.
                    if (remaining <= needed + 2) {
                        player.sendSystemMessage(Component.literal("Tool durability too low — chain break blocked!"));
                        if (rawEvent instanceof ICancellableEvent cancellable) {
                            cancellable.setCanceled(true);
                        }
                        return;
                    }
                }
            }

            // --- 0. 自定义连锁 ---
            ModConfig.CustomEntry matchedEntry = ChainBreakerLogic.findMatchingEntry(state);
            // A block matching a custom entry never falls through to the tree, ore or shovel
            // cases, even when the held tool doesn't fit the entry.
            if (matchedEntry != null) {
                if (customToolMatchesEntry(mainHandStack, matchedEntry)) {
                    boolean success = ChainBreakerLogic.breakCustomBlocks(world, pos, player, mainHandStack, matchedEntry);
                    // Here and in the branches below, the original event is canceled only when the
                    // chain logic reports success.
                    if (success && rawEvent instanceof ICancellableEvent cancellable) {
                        cancellable.setCanceled(true);
                    }
                }
                return;
            }

            // --- 1. 树木砍伐 ---
            if (isAxe(mainHandStack) && ChainBreakerLogic.isLog(state)) {
                boolean success = ChainBreakerLogic.breakTree(world, pos, player, mainHandStack);
                if (success && rawEvent instanceof ICancellableEvent cancellable) {
                    cancellable.setCanceled(true);
                }
                return;
            }

            // --- 2. 矿脉开采 ---
            if (isPickaxe(mainHandStack) && ChainBreakerLogic.isOre(state)) {
                boolean success = ChainBreakerLogic.breakOreVein(world, pos, player, mainHandStack);
                if (success && rawEvent instanceof ICancellableEvent cancellable) {
                    cancellable.setCanceled(true);
                }
                return;
            }

            // --- 3. 铲子区域 ---
            if (isShovel(mainHandStack) && ChainBreakerLogic.isShovelMineable(state)) {
                boolean success = ChainBreakerLogic.breakShovelArea(world, pos, player, mainHandStack);
                if (success && rawEvent instanceof ICancellableEvent cancellable) {
                    cancellable.setCanceled(true);
                }
                return;
            }

        } catch (Exception e) {
            // Exceptions, including those from the reflective invoke, are logged and not rethrown.
            VeinMinerMod.LOGGER.error("Error handling block break event", e);
        }
    }

    private static boolean isAxe(ItemStack stack) {
        return stack.is(ItemTags.AXES);
    }

    private static boolean isPickaxe(ItemStack stack) {
        return stack.is(ItemTags.PICKAXES);
    }

    private static boolean isShovel(ItemStack stack) {
        return stack.is(ItemTags.SHOVELS);
    }

    /**
     * toolType comparisons are case-sensitive; any other value, including null, yields false.
     */
    private static boolean customToolMatchesEntry(ItemStack stack, ModConfig.CustomEntry entry) {
        if ("PICKAXE".equals(entry.toolType)) return isPickaxe(stack);
        if ("SHOVEL".equals(entry.toolType)) return isShovel(stack);
        if ("AXE".equals(entry.toolType)) return isAxe(stack);
        return false;
    }

    /**
     * Gives the durability a chain needs: 6 for a custom entry the tool fits, 2 for an enabled
     * tree, ore or shovel case, otherwise 0, which skips the check in onBlockBreak.
     */
    private static int modDurabilityCost(ItemStack tool, BlockState state) {
        ModConfig.CustomEntry matchedEntry = ChainBreakerLogic.findMatchingEntry(state);
        if (matchedEntry != null) {
            if (customToolMatchesEntry(tool, matchedEntry)) {
                return 6;
            }
            // A custom entry the tool doesn't fit costs nothing; onBlockBreak then returns without
            // chaining.
            return 0;
        }
        if (ModConfig.isTreeEnabled && tool.is(ItemTags.AXES) && ChainBreakerLogic.isLog(state)) {
            return 2;
        }
        if (ModConfig.isOreEnabled && tool.is(ItemTags.PICKAXES) && ChainBreakerLogic.isOre(state)) {
            return 2;
        }
        if (ModConfig.isShovelEnabled && tool.is(ItemTags.SHOVELS) && ChainBreakerLogic.isShovelMineable(state)) {
            return 2;
        }
        return 0;
    }
}
