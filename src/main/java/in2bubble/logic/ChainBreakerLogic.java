package in2bubble.logic;

import in2bubble.compat.VersionCompat;
import in2bubble.config.ModConfig;
import in2bubble.config.PluginConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

/**
 * Finds the blocks one sneak-break takes (tree, ore vein, shovel area, custom block) and hands
 * them to {@link ChainBreakScheduler}. The Bukkit overloads serve the plugin; the Minecraft
 * overloads serve the Fabric mixins and the NeoForge break handler.
 */
public final class ChainBreakerLogic {

	/**
	 * Raised while a chain breaks its own blocks, so the break hooks they pass through start no
	 * second chain.
	 */
	public static boolean inChainBreaking = false;

	private ChainBreakerLogic() {
	}

	// ---- Bukkit (plugin) side ----

	/**
	 * The 26 blocks around a block: its faces, edges and corners. Logs, ores and custom blocks
	 * connect through any of them, so diagonal branches and veins are followed.
	 */
	private static final int[][] AROUND = aroundOffsets();

	private static int[][] aroundOffsets() {
		List<int[]> offsets = new ArrayList<>();
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				for (int dz = -1; dz <= 1; dz++) {
					if (dx != 0 || dy != 0 || dz != 0) {
						offsets.add(new int[]{dx, dy, dz});
					}
				}
			}
		}
		return offsets.toArray(new int[0][]);
	}

	/**
	 * Tool kinds go by the material name, so every tier (wooden to netherite) counts. "_AXE" does
	 * not match a pickaxe, whose name ends in "KAXE".
	 */
	public static boolean isAxe(Material type) {
		return type != null && type.name().endsWith("_AXE");
	}

	public static boolean isPickaxe(Material type) {
		return type != null && type.name().endsWith("_PICKAXE");
	}

	public static boolean isShovel(Material type) {
		return type != null && type.name().endsWith("_SHOVEL");
	}

	private static boolean isHoe(Material type) {
		return type != null && type.name().endsWith("_HOE");
	}

	public static boolean isLog(Material type) {
		return type != null && Tag.LOGS.isTagged(type);
	}

	public static boolean isLeaf(Block block) {
		return Tag.LEAVES.isTagged(block.getType());
	}

	/**
	 * Leaves grown by a tree. Leaves a player placed are persistent and are never felled with a
	 * tree.
	 */
	public static boolean isTreeFoliage(Block block) {
		return isLeaf(block) && block.getBlockData() instanceof Leaves leaves && !leaves.isPersistent();
	}

	/**
	 * Any material named "..._ORE", deepslate and nether ores included. Ancient debris is not an
	 * ore here.
	 */
	public static boolean isOre(Material type) {
		return type != null && type.name().endsWith("_ORE");
	}

	public static boolean isPickaxeMineable(Material type) {
		return type != null && Tag.MINEABLE_PICKAXE.isTagged(type);
	}

	public static boolean isShovelMineable(Material type) {
		return type != null && Tag.MINEABLE_SHOVEL.isTagged(type);
	}

	/**
	 * The first of PICKAXE, SHOVEL, AXE and HOE whose mineable tag holds the block, the same order
	 * the mod's settings screen uses; ANY when no tool tag holds it.
	 */
	public static String toolTypeFor(Material type) {
		if (type == null) {
			return "ANY";
		}
		if (Tag.MINEABLE_PICKAXE.isTagged(type)) {
			return "PICKAXE";
		}
		if (Tag.MINEABLE_SHOVEL.isTagged(type)) {
			return "SHOVEL";
		}
		if (Tag.MINEABLE_AXE.isTagged(type)) {
			return "AXE";
		}
		if (Tag.MINEABLE_HOE.isTagged(type)) {
			return "HOE";
		}
		return "ANY";
	}

	/**
	 * "minecraft:stone", "stone" and " STONE " all name STONE. An id that names no material
	 * (another namespace, a typo) gives ANY.
	 */
	public static String toolTypeFor(String blockId) {
		return toolTypeFor(materialFor(blockId));
	}

	/**
	 * The material a config block id names, or null. The "minecraft:" prefix is optional; any
	 * other namespace names nothing.
	 */
	private static Material materialFor(String blockId) {
		if (blockId == null) {
			return null;
		}
		String name = blockId.trim().toLowerCase(Locale.ROOT);
		if (name.startsWith("minecraft:")) {
			name = name.substring("minecraft:".length());
		}
		try {
			return Material.valueOf(name.toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException notAMaterial) {
			return null;
		}
	}

	/**
	 * The first enabled custom entry for this material. Disabled entries are skipped, so a later
	 * enabled entry for the same block still matches.
	 */
	public static PluginConfig.CustomEntry findMatchingEntry(Material type) {
		if (type == null) {
			return null;
		}
		for (PluginConfig.CustomEntry entry : PluginConfig.customEntries) {
			if (entry.enabled && materialFor(entry.blockId) == type) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * PICKAXE, AXE, SHOVEL and HOE entries need a tool of that kind in hand; ANY (or any other
	 * value) takes whatever is held.
	 */
	public static boolean customToolMatchesEntry(ItemStack tool, PluginConfig.CustomEntry entry) {
		Material type = tool == null ? null : tool.getType();
		return switch (String.valueOf(entry.toolType)) {
			case "PICKAXE" -> isPickaxe(type);
			case "AXE" -> isAxe(type);
			case "SHOVEL" -> isShovel(type);
			case "HOE" -> isHoe(type);
			default -> true;
		};
	}

	/**
	 * True when tool protection is off, in creative, or for an item without durability or an
	 * unbreakable one. Otherwise the durability left after cost must stay above the reserve, so
	 * with a reserve of 0 at least 1 is always left: a tool with 6 left passes a cost of 1 at
	 * reserve 4 but not at reserve 5.
	 */
	public static boolean canToolSurvive(Player player, ItemStack tool, int cost) {
		if (!PluginConfig.toolProtectionEnabled || player.getGameMode() == GameMode.CREATIVE) {
			return true;
		}
		if (tool == null) {
			return true;
		}
		int max = tool.getType().getMaxDurability();
		if (max <= 0 || isUnbreakableTool(tool)) {
			return true;
		}
		int damage = tool.getItemMeta() instanceof Damageable damageable ? damageable.getDamage() : 0;
		return max - damage - cost > PluginConfig.toolDurabilityReserve;
	}

	public static boolean isUnbreakableTool(ItemStack tool) {
		ItemMeta meta = tool == null ? null : tool.getItemMeta();
		return meta != null && meta.isUnbreakable();
	}

	/**
	 * Adds the damage to the held tool. Once its damage reaches the maximum durability it breaks:
	 * it leaves the main hand and the break sound plays. Items without durability take none.
	 */
	public static void damageTool(Player player, ItemStack tool, int amount) {
		if (tool == null || amount <= 0) {
			return;
		}
		int max = tool.getType().getMaxDurability();
		if (max <= 0 || !(tool.getItemMeta() instanceof Damageable damageable)) {
			return;
		}
		int damage = damageable.getDamage() + amount;
		if (damage >= max) {
			player.getInventory().setItemInMainHand(null);
			player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
			return;
		}
		damageable.setDamage(damage);
		tool.setItemMeta(damageable);
	}

	/**
	 * False for a log a player placed. Otherwise the logs connected to it, skipping player-placed
	 * ones, then, with breakLeavesWithTrees, the grown leaves touching those logs, at most
	 * maxBlocks in all. Each log costs the tool 1; leaves cost nothing.
	 */
	public static boolean breakTree(Block origin, Player player, ItemStack tool) {
		if (PlayerPlacedLogTracker.isPlayerPlaced(origin)) {
			return false;
		}
		int limit = PluginConfig.maxBlocks;
		List<Block> logs = connected(origin,
				block -> isLog(block.getType()) && !PlayerPlacedLogTracker.isPlayerPlaced(block), limit);
		List<ChainBreakScheduler.Step> steps = steps(logs, 1);
		if (PluginConfig.breakLeavesWithTrees) {
			Set<Block> leaves = new LinkedHashSet<>();
			for (Block log : logs) {
				for (int[] offset : AROUND) {
					Block next = log.getRelative(offset[0], offset[1], offset[2]);
					if (steps.size() + leaves.size() < limit && isTreeFoliage(next)) {
						leaves.add(next);
					}
				}
			}
			for (Block leaf : leaves) {
				steps.add(new ChainBreakScheduler.Step(leaf, false, 0));
			}
		}
		return submitChain(player, tool, steps, ChainBreakScheduler.AnimationStyle.TREE);
	}

	/**
	 * The connected blocks of the origin's material, plus any ore when mixed ore mining is on, at
	 * most maxBlocks, each costing the tool 1.
	 */
	public static boolean breakOreVein(Block origin, Player player, ItemStack tool) {
		Material type = origin.getType();
		List<Block> vein = connected(origin, block -> block.getType() == type
				|| (PluginConfig.mixedOreMiningEnabled && isOre(block.getType())), PluginConfig.maxBlocks);
		return submitChain(player, tool, steps(vein, 1), ChainBreakScheduler.AnimationStyle.ORE);
	}

	/**
	 * The (2 * shovelRadius + 1) square centred on the block, shovel-mineable blocks only, at most
	 * maxBlocks, each costing 1. A player looking more than 45 degrees up or down digs a
	 * horizontal square; otherwise the square stands upright across the player's facing.
	 */
	public static boolean breakShovelArea(Block origin, Player player, ItemStack tool) {
		int radius = PluginConfig.shovelRadius;
		Location eye = player.getLocation();
		boolean flat = Math.abs(eye.getPitch()) > 45.0f;
		Vector facing = eye.getDirection();
		boolean facingAlongX = Math.abs(facing.getX()) > Math.abs(facing.getZ());
		List<Block> area = new ArrayList<>();
		area.add(origin);
		for (int a = -radius; a <= radius; a++) {
			for (int b = -radius; b <= radius; b++) {
				if ((a == 0 && b == 0) || area.size() >= PluginConfig.maxBlocks) {
					continue;
				}
				Block next = flat ? origin.getRelative(a, 0, b)
						: facingAlongX ? origin.getRelative(0, b, a) : origin.getRelative(a, b, 0);
				if (isShovelMineable(next.getType())) {
					area.add(next);
				}
			}
		}
		return submitChain(player, tool, steps(area, 1), ChainBreakScheduler.AnimationStyle.SHOVEL);
	}

	/**
	 * The connected blocks of the origin's material, at most entry.count, each costing the
	 * per-world custom multiplier. The entry's tool picks the animation: AXE as a tree, PICKAXE
	 * as an ore, SHOVEL as soil, anything else from the block itself.
	 */
	public static boolean breakCustomBlocks(Block origin, Player player, ItemStack tool, PluginConfig.CustomEntry entry) {
		Material type = origin.getType();
		int cost = PluginConfig.getCustomBlockDurabilityMultiplier(origin.getWorld());
		List<Block> group = connected(origin, block -> block.getType() == type, entry.count);
		ChainBreakScheduler.AnimationStyle style = switch (String.valueOf(entry.toolType)) {
			case "AXE" -> ChainBreakScheduler.AnimationStyle.CUSTOM_TREE;
			case "PICKAXE" -> ChainBreakScheduler.AnimationStyle.CUSTOM_ORE;
			case "SHOVEL" -> ChainBreakScheduler.AnimationStyle.CUSTOM_SHOVEL;
			default -> ChainBreakScheduler.AnimationStyle.CUSTOM;
		};
		return submitChain(player, tool, steps(group, cost), style);
	}

	/**
	 * Breadth-first from the origin through the 26 neighbours that join, nearest first, until
	 * limit blocks are found. The origin is always first and is not tested.
	 */
	private static List<Block> connected(Block origin, Predicate<Block> joins, int limit) {
		List<Block> found = new ArrayList<>();
		Set<Block> seen = new HashSet<>();
		found.add(origin);
		seen.add(origin);
		for (int i = 0; i < found.size() && found.size() < limit; i++) {
			Block current = found.get(i);
			for (int[] offset : AROUND) {
				Block next = current.getRelative(offset[0], offset[1], offset[2]);
				if (found.size() < limit && seen.add(next) && joins.test(next)) {
					found.add(next);
				}
			}
		}
		return found;
	}

	private static List<ChainBreakScheduler.Step> steps(List<Block> blocks, int cost) {
		List<ChainBreakScheduler.Step> steps = new ArrayList<>();
		for (Block block : blocks) {
			steps.add(new ChainBreakScheduler.Step(block, true, cost));
		}
		return steps;
	}

	/**
	 * False when nothing beyond the origin would break, so the block breaks normally. Otherwise
	 * the scheduler's answer; on true the caller cancels the event and the scheduler breaks the
	 * origin as its first step.
	 */
	private static boolean submitChain(Player player, ItemStack tool, List<ChainBreakScheduler.Step> steps,
			ChainBreakScheduler.AnimationStyle style) {
		return steps.size() > 1 && ChainBreakScheduler.submit(player, tool, steps, style);
	}

	// ---- end Bukkit side ----

	// ---- Minecraft (mod) side ----

	public static boolean isLog(BlockState state) {
		return state.is(BlockTags.LOGS);
	}

	/**
	 * Any block whose registry path ends in "_ore", so deepslate and modded ores count too.
	 */
	public static boolean isOre(BlockState state) {
		return blockId(state).getPath().endsWith("_ore");
	}

	public static boolean isShovelMineable(BlockState state) {
		return state.is(BlockTags.MINEABLE_WITH_SHOVEL);
	}

	/**
	 * The first enabled custom entry whose block id is this block's registry id, else null. A
	 * disabled entry matches nothing, so its block falls back to the built-in modes.
	 */
	public static ModConfig.CustomEntry findMatchingEntry(BlockState state) {
		String id = blockId(state).toString();
		for (ModConfig.CustomEntry entry : ModConfig.customEntries) {
			if (entry.enabled && id.equals(entry.blockId)) {
				return entry;
			}
		}
		return null;
	}

	public static boolean isUnbreakableTool(net.minecraft.world.item.ItemStack stack) {
		return VersionCompat.isUnbreakableTool(stack);
	}

	/**
	 * The logs connected to the origin through any of their 26 neighbours, at most MAX_BLOCKS.
	 * False when tree felling is off, the player is not a server player, the tree is a single log
	 * or the player already has a chain running.
	 */
	public static boolean breakTree(Level level, BlockPos pos,
			net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack tool) {
		if (!ModConfig.isTreeEnabled) {
			return false;
		}
		return queueChain(player, tool, connected(level, pos, ChainBreakerLogic::isLog, ModConfig.MAX_BLOCKS), 0);
	}

	/**
	 * The blocks of the origin's own block connected to it, at most MAX_BLOCKS, so mixed ores are
	 * separate veins.
	 */
	public static boolean breakOreVein(Level level, BlockPos pos,
			net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack tool) {
		if (!ModConfig.isOreEnabled) {
			return false;
		}
		net.minecraft.world.level.block.Block block = level.getBlockState(pos).getBlock();
		return queueChain(player, tool, connected(level, pos, state -> state.getBlock() == block, ModConfig.MAX_BLOCKS), 0);
	}

	/**
	 * Shovel 1x3: the origin and the next two blocks along the player's horizontal facing; the row
	 * stops at the first block a shovel does not mine.
	 */
	public static boolean breakShovelArea(Level level, BlockPos pos,
			net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack tool) {
		if (!ModConfig.isShovelEnabled) {
			return false;
		}
		List<BlockPos> row = new ArrayList<>();
		row.add(pos);
		for (int step = 1; step <= 2; step++) {
			BlockPos next = pos.relative(player.getDirection(), step);
			if (!isShovelMineable(level.getBlockState(next))) {
				break;
			}
			row.add(next);
		}
		return queueChain(player, tool, row, 0);
	}

	/**
	 * The blocks of the entry's block connected to the origin, at most the entry's count and the
	 * difficulty's chain limit. Each costs the tool the difficulty's durability multiplier in all:
	 * the break takes 1, the scheduler the rest.
	 */
	public static boolean breakCustomBlocks(Level level, BlockPos pos,
			net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack tool,
			ModConfig.CustomEntry entry) {
		if (!entry.enabled) {
			return false;
		}
		int limit = Math.min(entry.count, ModConfig.getCustomBlockMaxChainBreakLimit(level));
		net.minecraft.world.level.block.Block block = level.getBlockState(pos).getBlock();
		return queueChain(player, tool, connected(level, pos, state -> state.getBlock() == block, limit),
				ModConfig.getCustomBlockDurabilityMultiplier(level) - 1);
	}

	private static Identifier blockId(BlockState state) {
		return BuiltInRegistries.BLOCK.getKey(state.getBlock());
	}

	/**
	 * Breadth first from the origin (always first, whatever it is) through the 26 neighbours, so
	 * the nearest blocks are taken when the limit cuts the search short.
	 */
	private static List<BlockPos> connected(Level level, BlockPos origin, Predicate<BlockState> matches, int limit) {
		List<BlockPos> found = new ArrayList<>();
		Set<BlockPos> seen = new HashSet<>();
		found.add(origin);
		seen.add(origin);
		for (int i = 0; i < found.size(); i++) {
			BlockPos at = found.get(i);
			for (int[] offset : AROUND) {
				BlockPos next = at.offset(offset[0], offset[1], offset[2]);
				if (found.size() < limit && seen.add(next) && matches.test(level.getBlockState(next))) {
					found.add(next);
				}
			}
		}
		return found;
	}

	/**
	 * Only a server player's chain is queued, and only when something beyond the origin breaks.
	 */
	private static boolean queueChain(net.minecraft.world.entity.player.Player player, net.minecraft.world.item.ItemStack tool,
			List<BlockPos> positions, int extraCost) {
		if (!(player instanceof ServerPlayer serverPlayer) || positions.size() < 2) {
			return false;
		}
		return ChainBreakScheduler.submit(serverPlayer, tool, positions, extraCost);
	}

	// ---- end Minecraft side ----
}
