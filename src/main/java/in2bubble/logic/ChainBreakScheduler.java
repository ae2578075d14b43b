/*
 * Breaks a queued chain of blocks over several server ticks, a few blocks per tick, with one path
 * for Bukkit servers and one for Fabric or NeoForge mods. On the Bukkit side, submit stores a
 * BreakJob per player, and the repeating task created by start calls tickJobs every tick. On the
 * mod side, submit stores a ModJob per ServerPlayer, and the END_SERVER_TICK hook installed by
 * register advances it. Either job is dropped from its map once its tick returns true, which
 * happens when every entry is handled or the job aborts. Bukkit jobs also pick a VisualProfile
 * that sets their sounds, particles and batch size, and can gather drops at one point near the
 * player. Both paths set ChainBreakerLogic.inChainBreaking only around each individual break call.
 */
package in2bubble.logic;

import in2bubble.VeinMinerPlugin;
import in2bubble.config.PluginConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.SoundGroup;
import org.bukkit.Statistic;
import org.bukkit.Tag;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public final class ChainBreakScheduler {
	/**
	 * Holds at most one Bukkit job per player id. submit refuses a second job, tickJobs removes
	 * jobs as they finish, and stop discards the rest unfinished.
	 */
	private static final Map<UUID, BreakJob> ACTIVE_JOBS = new HashMap<>();
	/**
	 * Entries are compared with Material names as strings, so a name that this server's Material
	 * enum lacks simply never matches. safeDropPositionAt uses this set to reject ground, feet and
	 * head blocks.
	 */
	private static final Set<String> HAZARDOUS_DROP_BLOCKS = new HashSet<>(Arrays.asList(
			"LAVA", "FIRE", "SOUL_FIRE", "CAMPFIRE", "SOUL_CAMPFIRE", "MAGMA_BLOCK",
			"CACTUS", "SWEET_BERRY_BUSH", "WITHER_ROSE", "POWDER_SNOW"
	));

	/**
	 * TREE, ORE and SHOVEL get fixed profiles. The CUSTOM_ variants first tune a profile to the
	 * sample block and then apply that style's accent. CUSTOM infers the style from the sample
	 * block. Only plain TREE turns on tree felling, which strips silk touch when leaves are
	 * broken.
	 */
	public enum AnimationStyle {
		TREE, ORE, SHOVEL,
		CUSTOM_TREE, CUSTOM_ORE, CUSTOM_SHOVEL,
		CUSTOM
	}

	/**
	 * expectedType is read when the Step is built, so BreakJob.tick skips a block whose type has
	 * changed by its turn.
	 */
	public static final class Step {
		private final Block block;
		private final boolean damageTool;
		private final int durabilityCost;
		private final Material expectedType;

		public Step(Block block, boolean damageTool, int durabilityCost) {
			this.block = block;
			this.damageTool = damageTool;
			this.durabilityCost = durabilityCost;
			this.expectedType = block.getType();
		}

		public Block block() { return block; }
		public boolean damageTool() { return damageTool; }
		public int durabilityCost() { return durabilityCost; }
		public Material expectedType() { return expectedType; }
	}

	public static void start(VeinMinerPlugin plugin) {
		// Cancelling the previous task stops a repeated start from running two tickers that would
		// each advance every job.
		if (tickTask != null) {
			tickTask.cancel();
		}
		// The task runs on the main thread every tick, starting one tick after start. Until start
		// has run, submitted Bukkit jobs never advance.
		tickTask = new BukkitRunnable() {
			@Override
			public void run() {
				tickJobs();
			}
		}.runTaskTimer(plugin, 1L, 1L);
	}

	/**
	 * Pending jobs are dropped without finishing their remaining blocks.
	 */
	public static void stop() {
		if (tickTask != null) {
			tickTask.cancel();
			tickTask = null;
		}
		ACTIVE_JOBS.clear();
	}

	/**
	 * Returns false for an empty list, for a player in adventure or spectator mode, or while the
	 * player already has a job. The profile is computed now, from the blocks as they stand at
	 * submission.
	 */
	public static boolean submit(Player player, ItemStack tool, List<Step> steps, AnimationStyle style) {
		if (steps.isEmpty() || !supportsChainBreaking(player)) {
			return false;
		}
		UUID playerId = player.getUniqueId();
		if (ACTIVE_JOBS.containsKey(playerId)) {
			return false;
		}
		ACTIVE_JOBS.put(playerId, new BreakJob(player, tool, steps, profile(steps, style), style == AnimationStyle.TREE));
		return true;
	}

	public static boolean supportsChainBreaking(Player player) {
		GameMode gameMode = player.getGameMode();
		return gameMode == GameMode.SURVIVAL || gameMode == GameMode.CREATIVE;
	}

	/**
	 * Removing through the iterator lets finished jobs leave the map during the loop without a
	 * ConcurrentModificationException.
	 */
	private static void tickJobs() {
		Iterator<Map.Entry<UUID, BreakJob>> iterator = ACTIVE_JOBS.entrySet().iterator();
		while (iterator.hasNext()) {
			BreakJob job = iterator.next().getValue();
			if (job.tick()) {
				iterator.remove();
			}
		}
	}

	/**
	 * When CUSTOM infers CUSTOM, customProfile receives a style that none of its overlay branches
	 * match, so only its per-material tuning applies.
	 */
	private static VisualProfile profile(List<Step> steps, AnimationStyle style) {
		Block sample = sampleBlock(steps);
		return switch (style) {
			case TREE -> treeProfile(steps.size());
			case ORE -> oreProfile(steps.size());
			case SHOVEL -> shovelProfile(sample, steps.size());
			case CUSTOM_TREE -> customProfile(sample, steps.size(), AnimationStyle.TREE);
			case CUSTOM_ORE -> customProfile(sample, steps.size(), AnimationStyle.ORE);
			case CUSTOM_SHOVEL -> customProfile(sample, steps.size(), AnimationStyle.SHOVEL);
			case CUSTOM -> customProfile(sample, steps.size(), inferStyleFromBlock(sample));
		};
	}

	/**
	 * For example, 30 blocks give a batch of 3 per tick, a break sound on every fourth release
	 * event and an accent on every third event that plays a sound.
	 */
	private static VisualProfile treeProfile(int totalSize) {
		int batch = batchSize(totalSize);
		int soundEvery = soundEvery(totalSize);
		return new VisualProfile(
				"BLOCK_WOOD_BREAK", 0.14f, 1.20f,
				"BLOCK_CHERRY_WOOD_HIT", 0.07f, 1.42f,
				batch, soundEvery, 3, true
		);
	}

	/**
	 * Louder and denser than the other profiles. For example, 20 blocks give a batch of 2 and a
	 * sound on every second release.
	 */
	private static VisualProfile oreProfile(int totalSize) {
		int batch = batchSize(totalSize);
		int soundEvery = oreSoundEvery(totalSize);
		return new VisualProfile(
				"BLOCK_STONE_BREAK", 0.48f, 0.92f,
				"BLOCK_AMETHYST_BLOCK_CHIME", 0.26f, 1.18f,
				batch, soundEvery, 2, false
		);
	}

	private static VisualProfile shovelProfile(Block sample, int totalSize) {
		int batch = batchSize(totalSize);
		int soundEvery = soundEvery(totalSize);
		// Names are matched by substring, and SAND is tested first. Any type matching neither SAND
		// nor DIRT/GRASS falls through to the gravel sounds.
		String type = sample.getType().name();
		if (type.contains("SAND")) {
			return new VisualProfile(
					"BLOCK_SAND_BREAK", 0.10f, 1.14f,
					"ITEM_BRUSH_BRUSH_SAND", 0.055f, 1.04f,
					batch, soundEvery, 4, false
			);
		}
		if (type.contains("DIRT") || type.contains("GRASS")) {
			return new VisualProfile(
					"BLOCK_GRASS_BREAK", 0.10f, 1.15f,
					"BLOCK_GRASS_STEP", 0.055f, 1.38f,
					batch, soundEvery, 4, false
			);
		}
		return new VisualProfile(
				"BLOCK_GRAVEL_BREAK", 0.10f, 1.12f,
				"ITEM_BRUSH_BRUSH_GRAVEL", 0.055f, 0.96f,
				batch, soundEvery, 4, false
		);
	}

	/**
	 * Works in two stages. The sample block's material picks the base sounds, volume and pitch,
	 * and the requested style then overrides the accent. For example, a dirt sample with ORE
	 * requested keeps the grass break sound, raises its volume to 0.38, and adds the amethyst
	 * chime on every second sounding event.
	 */
	private static VisualProfile customProfile(Block sample, int totalSize, AnimationStyle requestedStyle) {
		int batch = batchSize(totalSize);
		int soundEvery = soundEvery(totalSize);
		int accentEvery = 4;
		String mainSound = "BLOCK_STONE_BREAK";
		float mainVolume = 0.11f;
		float mainPitch = 1.25f;
		String accentSound = "BLOCK_STONE_STEP";
		float accentVolume = 0.055f;
		float accentPitch = 1.24f;
		boolean treeStyle = false;
		String type = sample.getType().name();
		// Logs and tree foliage are tested before the name substrings, so a tree block with GRASS
		// in its name still gets wood sounds.
		if (ChainBreakerLogic.isLog(sample.getType()) || ChainBreakerLogic.isTreeFoliage(sample)) {
			mainSound = "BLOCK_WOOD_BREAK";
			mainVolume = 0.13f;
			mainPitch = 1.22f;
			accentSound = "BLOCK_CHERRY_WOOD_HIT";
			accentPitch = 1.38f;
			treeStyle = true;
		} else if (type.contains("SAND")) {
			mainSound = "BLOCK_SAND_BREAK";
			mainPitch = 1.14f;
			accentSound = "ITEM_BRUSH_BRUSH_SAND";
			accentPitch = 1.0f;
		} else if (type.contains("DIRT") || type.contains("GRASS")) {
			mainSound = "BLOCK_GRASS_BREAK";
			mainPitch = 1.16f;
			accentSound = "BLOCK_GRASS_STEP";
			accentPitch = 1.36f;
		} else if (ChainBreakerLogic.isOre(sample.getType()) || ChainBreakerLogic.isPickaxeMineable(sample.getType())) {
			soundEvery = oreSoundEvery(totalSize);
			accentEvery = 2;
			mainSound = "BLOCK_STONE_BREAK";
			mainVolume = 0.42f;
			mainPitch = 0.96f;
			accentSound = "BLOCK_AMETHYST_BLOCK_CHIME";
			accentVolume = 0.22f;
			accentPitch = 1.16f;
		}

		if (requestedStyle == AnimationStyle.TREE) {
			accentSound = "BLOCK_CHERRY_WOOD_HIT";
			accentPitch = 1.48f;
		} else if (requestedStyle == AnimationStyle.SHOVEL) {
			accentSound = type.contains("SAND") ? "ITEM_BRUSH_BRUSH_SAND" : "ITEM_BRUSH_BRUSH_GRAVEL";
			accentPitch = 1.06f;
		} else if (requestedStyle == AnimationStyle.ORE) {
			soundEvery = oreSoundEvery(totalSize);
			accentEvery = 2;
			// Math.max keeps the 0.42 ore base volume rather than lowering it to 0.38.
			mainVolume = Math.max(mainVolume, 0.38f);
			accentSound = "BLOCK_AMETHYST_BLOCK_CHIME";
			accentVolume = 0.22f;
			accentPitch = 1.16f;
		}

		return new VisualProfile(
				mainSound, mainVolume, mainPitch,
				accentSound, accentVolume, accentPitch,
				batch, soundEvery, accentEvery, treeStyle
		);
	}

	/**
	 * Sets how many blocks break per tick: 1 for up to 8 blocks, 2 for 9 to 24, and 3 beyond that.
	 * At 3 per tick, 64 breakable blocks take 22 ticks. ModJob uses the same thresholds.
	 */
	private static int batchSize(int totalSize) {
		if (totalSize <= 8) {
			return 1;
		}
		if (totalSize <= 24) {
			return 2;
		}
		return 3;
	}

	/**
	 * Release sounds play on every second event for up to 12 blocks and on every fourth event
	 * beyond that.
	 */
	private static int soundEvery(int totalSize) {
		return totalSize <= 12 ? 2 : 4;
	}

	/**
	 * Ore chains sound more often: every event for up to 16 blocks, every second event for up to
	 * 40, and every third beyond that.
	 */
	private static int oreSoundEvery(int totalSize) {
		if (totalSize <= 16) {
			return 1;
		}
		if (totalSize <= 40) {
			return 2;
		}
		return 3;
	}

	/**
	 * Returns the first non-air block. If every block is air, it returns the first step's block.
	 * submit has already rejected an empty list, so get(0) exists.
	 */
	private static Block sampleBlock(List<Step> steps) {
		for (Step step : steps) {
			if (!step.block().getType().isAir()) {
				return step.block();
			}
		}
		return steps.get(0).block();
	}

	/**
	 * The order matters. Logs and foliage win over shovel blocks, and shovel blocks win over
	 * pickaxe blocks, so a block in more than one group takes the earlier style.
	 */
	private static AnimationStyle inferStyleFromBlock(Block sample) {
		Material type = sample.getType();
		if (ChainBreakerLogic.isLog(type) || ChainBreakerLogic.isTreeFoliage(sample)) {
			return AnimationStyle.TREE;
		}
		if (ChainBreakerLogic.isShovelMineable(type)) {
			return AnimationStyle.SHOVEL;
		}
		if (ChainBreakerLogic.isOre(type) || ChainBreakerLogic.isPickaxeMineable(type)) {
			return AnimationStyle.ORE;
		}
		return AnimationStyle.CUSTOM;
	}

	private static void playSound(World world, Location location, String soundName, float volume, float pitch) {
		// Sound.valueOf throws IllegalArgumentException for a name this server lacks. The handler
		// first tries a related sound and finally stone break.
		try {
			world.playSound(location, Sound.valueOf(soundName), SoundCategory.BLOCKS, volume, pitch);
		} catch (IllegalArgumentException fallbackToStone) {
			String fallback = "BLOCK_STONE_BREAK";
			if (soundName.startsWith("ITEM_BRUSH")) {
				fallback = soundName.contains("SAND") ? "BLOCK_SAND_BREAK" : "BLOCK_GRAVEL_BREAK";
			} else if (soundName.contains("AMETHYST")) {
				fallback = "BLOCK_NOTE_BLOCK_CHIME";
			} else if (soundName.contains("CHERRY_WOOD")) {
				fallback = "BLOCK_WOOD_HIT";
			}
			try {
				world.playSound(location, Sound.valueOf(fallback), SoundCategory.BLOCKS, volume, pitch);
			} catch (IllegalArgumentException ignored) {
				world.playSound(location, Sound.BLOCK_STONE_BREAK, SoundCategory.BLOCKS, volume, pitch);
			}
		}
	}

	/**
	 * Resolved once when the class loads. It is null when Block has no three-argument
	 * breakNaturally.
	 */
	private static final Method BREAK_WITH_EXPERIENCE = resolveBreakWithExperience();

	private static Method resolveBreakWithExperience() {
		try {
			return Block.class.getMethod("breakNaturally", ItemStack.class, boolean.class, boolean.class);
		} catch (Throwable absentOnThisBukkit) {
			return null;
		}
	}

	/**
	 * Tries the three-argument overload with false and true. If that overload is missing or its
	 * call throws, it uses the one-argument breakNaturally.
	 */
	private static void breakNaturally(Block block, ItemStack tool) {
		if (BREAK_WITH_EXPERIENCE != null) {
			try {
				BREAK_WITH_EXPERIENCE.invoke(block, tool, false, true);
				return;
			} catch (Throwable ignored) {
			}
		}
		block.breakNaturally(tool);
	}

	/**
	 * Looked up reflectively. breakBlock uses it only when the three-argument breakNaturally is
	 * absent.
	 */
	private static final Method PLAYER_BREAK_BLOCK = resolvePlayerBreakBlock();

	private static Method resolvePlayerBreakBlock() {
		try {
			return Player.class.getMethod("breakBlock", Block.class);
		} catch (Throwable absentOnThisBukkit) {
			return null;
		}
	}

	/**
	 * Tries the BLOCK particle name first, then BLOCK_DUST, and finally CRIT, which carries no
	 * block data.
	 */
	private static void spawnBlockParticle(World world, Location location, int count, BlockData data) {
		try {
			world.spawnParticle(Particle.valueOf("BLOCK"), location, count, 0.34, 0.26, 0.34, 0.05, data);
		} catch (IllegalArgumentException oldNamingOnOldServer) {
			try {
				world.spawnParticle(Particle.valueOf("BLOCK_DUST"), location, count, 0.34, 0.26, 0.34, 0.05, data);
			} catch (IllegalArgumentException veryOld) {
				world.spawnParticle(Particle.CRIT, location, count, 0.34, 0.26, 0.34, 0.05);
			}
		}
	}

	/**
	 * Nothing is spawned when this server has no CHERRY_LEAVES particle.
	 */
	private static void spawnLeavesParticle(World world, Location location, int count) {
		try {
			world.spawnParticle(Particle.valueOf("CHERRY_LEAVES"), location, count, 0.28, 0.2, 0.28, 0.01);
		} catch (IllegalArgumentException ignored) {
		}
	}

	/**
	 * Records the tool type and hotbar slot at submission. shouldAbort ends the job as soon as
	 * either one changes.
	 */
	private static final class BreakJob {
		private final Player player;
		private final World world;
		private final ItemStack tool;
		private final Material toolType;
		private final int heldSlot;
		private final List<Step> steps;
		private final VisualProfile profile;
		private final boolean treeFeller;
		/**
		 * Computed on the first gathered drop and then reused, so later drops land at the same
		 * spot even after the player moves.
		 */
		private Location focusedDropTarget;
		/**
		 * index is the next step to examine, tick counts the ticks this job has run, and
		 * soundsPlayed counts release sound events.
		 */
		private int index;
		private int tick;
		private int soundsPlayed;

		private BreakJob(Player player, ItemStack tool, List<Step> steps, VisualProfile profile, boolean treeFeller) {
			this.player = player;
			// Jobs assume every step lies in the first step's world. shouldAbort ends the job if
			// the player is in any other world.
			this.world = steps.get(0).block().getWorld();
			this.tool = tool;
			this.toolType = tool.getType();
			this.heldSlot = player.getInventory().getHeldItemSlot();
			this.steps = new ArrayList<>(steps);
			this.profile = profile;
			this.treeFeller = treeFeller;
		}

		/**
		 * Durability checks and damage apply to whatever stack is currently in the main hand, not
		 * to the stack captured at submission.
		 */
		private ItemStack liveTool() {
			return player.getInventory().getItemInMainHand();
		}

		private boolean isCreative() {
			return player.getGameMode() == GameMode.CREATIVE;
		}

		private boolean shouldAbort() {
			if (!player.isOnline() || !supportsChainBreaking(player)) {
				return true;
			}
			if (!player.getWorld().equals(world)) {
				return true;
			}
			ItemStack current = player.getInventory().getItemInMainHand();
			// Compares by type only, so swapping to another item of the same type in the same slot
			// does not abort the job.
			return current == null || current.getType() != toolType
					|| player.getInventory().getHeldItemSlot() != heldSlot;
		}

		/**
		 * Returns true to be removed. Air blocks and blocks whose type changed are skipped without
		 * using a batch slot, so one tick may pass over many skipped steps. shouldAbort is checked
		 * again after each break because the break event may change the player's hand or game
		 * mode.
		 */
		private boolean tick() {
			if (shouldAbort()) {
				return true;
			}
			// The group sound and particle cue play only on the job's first tick.
			if (tick++ == 0) {
				playGroupSound();
				emitGroupCue();
			}
			int done = 0;
			while (index < steps.size() && done < profile.batchSize()) {
				Step step = steps.get(index++);
				Block block = step.block();
				if (!block.getType().isAir() && block.getType() == step.expectedType()) {
					// The job ends before a break that the current tool would not survive, rather
					// than skipping that block.
					if (step.damageTool() && !ChainBreakerLogic.canToolSurvive(player, liveTool(), step.durabilityCost())) {
						return true;
					}
					breakBlock(step);
					done++;
					if (shouldAbort()) {
						return true;
					}
				}
			}
			return index >= steps.size();
		}

		private void playGroupSound() {
			if (!PluginConfig.modBreakSoundsEnabled) {
				return;
			}
			// Plays at the origin block, slightly quieter and lower than a release sound. For a
			// tree profile this is volume 0.126 at pitch 1.152.
			Block origin = steps.get(0).block();
			playSound(origin.getWorld(), origin.getLocation().add(0.5, 0.5, 0.5), profile.sound(),
					profile.volume() * 0.9f, profile.pitch() * 0.96f);
		}

		/**
		 * With mod sounds off, every block plays its own vanilla break sound, taken from the block
		 * data read before the block was removed.
		 */
		private void playReleaseSound(Location location, BlockData data) {
			if (!PluginConfig.modBreakSoundsEnabled) {
				SoundGroup vanilla = data.getSoundGroup();
				// Averages the block's volume with 1, so 0.5 becomes 0.75, and lowers its pitch by
				// a fifth.
				location.getWorld().playSound(location, vanilla.getBreakSound(), SoundCategory.BLOCKS,
						(vanilla.getVolume() + 1.0f) / 2.0f, vanilla.getPitch() * 0.8f);
				return;
			}
			// The counter advances only while mod sounds are on, and it counts every release,
			// including the silent ones.
			int eventIndex = soundsPlayed++;
			if (eventIndex % profile.soundEvery() != 0) {
				return;
			}
			// eventIndex % 3 cycles through 0, 1 and 2, giving pitch offsets of -0.035, 0 and
			// +0.035. With soundEvery 2, events 0, 2 and 4 get -0.035, +0.035 and 0.
			float variance = ((eventIndex % 3) - 1) * 0.035f;
			playSound(location.getWorld(), location, profile.sound(), profile.volume(), profile.pitch() + variance);
			// An accent needs an index that is divisible by both soundEvery and accentEvery. With
			// 4 and 3, sounds play at 0, 4, 8 and 12, but accents only at 0 and 12.
			if (eventIndex % profile.accentEvery() == 0) {
				playSound(location.getWorld(), location, profile.accentSound(), profile.accentVolume(), profile.accentPitch());
			}
		}

		private void emitGroupCue() {
			// The stride is rounded down, so the cap of 36 is loose. For example, 100 steps give a
			// stride of 2 and 50 particle origins. With 36 steps or fewer, every step is used.
			int maxParticleOrigins = Math.min(steps.size(), 36);
			int stride = Math.max(1, steps.size() / maxParticleOrigins);
			for (int i = 0; i < steps.size(); i += stride) {
				Block block = steps.get(i).block();
				if (!block.getType().isAir()) {
					spawnBlockParticle(block.getWorld(), block.getLocation().add(0.5, 0.55, 0.5), profile.treeStyle() ? 2 : 1, block.getBlockData());
				}
			}
		}

		private void breakBlock(Step step) {
			Block block = step.block();
			Material type = block.getType();
			// Type and data are read before removal, because particles, sounds, statistics and the
			// log tracker all need them afterwards.
			BlockData data = block.getBlockData();
			boolean creative = isCreative();
			// The ore path through Player#breakBlock applies only in survival, only when the
			// three-argument breakNaturally is missing, and only when Player#breakBlock exists.
			if (!creative && BREAK_WITH_EXPERIENCE == null && PLAYER_BREAK_BLOCK != null && ChainBreakerLogic.isOre(type)) {
				serverBreakOre(step, block, data);
				return;
			}
			ItemStack tool = liveTool();
			// leaves felled with a tree break without silk touch
			if (treeFeller && Tag.LEAVES.isTagged(type)) {
				tool = withoutSilkTouch(liveTool());
			}
			// other plugins may cancel the break through the event
			BlockBreakEvent event = new BlockBreakEvent(block, player);
			// The flag is set only for the duration of the event call, and finally clears it even
			// if a listener throws.
			ChainBreakerLogic.inChainBreaking = true;
			try {
				Bukkit.getPluginManager().callEvent(event);
			} finally {
				ChainBreakerLogic.inChainBreaking = false;
			}
			if (event.isCancelled()) {
				return;
			}
			Location particleLocation = block.getLocation().add(0.5, 0.55, 0.5);
			// Non-leaf blocks under a tree profile get 4 particles. Leaves and every other profile
			// get 2.
			emitParticles(block.getWorld(), particleLocation, data, profile.treeStyle() && !ChainBreakerLogic.isLeaf(block) ? 4 : 2);
			playReleaseSound(particleLocation, data);
			// Creative mode, or an event with drops turned off, removes the block with no drops.
			boolean drops = !creative && event.isDropItems();
			if (!drops) {
				// creative mode or drops disabled by the event: remove the block without drops
				block.setType(Material.AIR);
			} else if (PluginConfig.focusedDropsEnabled) {
				breakAndGather(block, tool);
			} else {
				breakNaturally(block, tool);
			}
			if (ChainBreakerLogic.isLog(type)) {
				// This runs after removal but still addresses the same position, which is what the
				// tracker is keyed on.
				PlayerPlacedLogTracker.unmark(block);
			}
			if (!creative) {
				recordStatistics(type);
				// Each survival break adds 0.005 exhaustion, in addition to any hunger the break
				// itself applies.
				player.setExhaustion(player.getExhaustion() + 0.005f);
				if (step.damageTool() && !ChainBreakerLogic.isUnbreakableTool(liveTool())) {
					ChainBreakerLogic.damageTool(player, liveTool(), step.durabilityCost());
					warnIfLowDurability();
				}
			}
		}

		/**
		 * Each increment has its own try, so a failure to record the block statistic does not skip
		 * the tool statistic.
		 */
		private void recordStatistics(Material type) {
			try {
				player.incrementStatistic(Statistic.MINE_BLOCK, type);
			} catch (IllegalArgumentException ignored) {
				// some block materials have no MINE_BLOCK statistic entry
			}
			try {
				player.incrementStatistic(Statistic.USE_ITEM, toolType);
			} catch (IllegalArgumentException ignored) {
			}
		}

		private void warnIfLowDurability() {
			if (!PluginConfig.lowDurabilityWarningSound || !(liveTool().getItemMeta() instanceof Damageable damageable)) {
				return;
			}
			int max = liveTool().getType().getMaxDurability();
			int remaining = max - damageable.getDamage();
			// max > 0 excludes items without durability. For example, with a reserve of 5, the
			// warning plays once 15 or fewer uses remain.
			if (max > 0 && remaining <= PluginConfig.toolDurabilityReserve + 10) {
				player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 0.3f, 2.0f);
			}
		}

		private void emitParticles(World world, Location location, BlockData data, int count) {
			spawnBlockParticle(world, location, count, data);
			if (!PluginConfig.sakuraFallAnimationEnabled) {
				return;
			}
			// Petal particles need the sakura setting, a tree profile and a leaf block.
			if (profile.treeStyle() && (Tag.LEAVES.isTagged(data.getMaterial()) || data instanceof Leaves)) {
				spawnLeavesParticle(world, location, 1);
			}
		}

		/**
		 * Breaks an ore through Player#breakBlock and, if focused drops are
		 * enabled, moves the newly dropped items to the focused drop position.
		 */
		private void serverBreakOre(Step step, Block block, BlockData data) {
			// Entity ids near the block are recorded before the break, so only items that appear
			// afterwards are moved.
			Location particleLocation = block.getLocation().add(0.5, 0.55, 0.5);
			Set<UUID> before = new HashSet<>();
			for (Entity entity : world.getNearbyEntities(particleLocation, 1.5, 1.5, 1.5)) {
				before.add(entity.getUniqueId());
			}
			boolean broke;
			ChainBreakerLogic.inChainBreaking = true;
			try {
				// Only a Boolean.TRUE result counts as broken. A thrown exception or a false
				// result skips drops, effects and durability charges.
				broke = Boolean.TRUE.equals(PLAYER_BREAK_BLOCK.invoke(player, block));
			} catch (Throwable notAllowed) {
				broke = false;
			} finally {
				ChainBreakerLogic.inChainBreaking = false;
			}
			if (!broke) {
				return;
			}
			if (PluginConfig.focusedDropsEnabled) {
				Location target = null;
				for (Entity entity : world.getNearbyEntities(particleLocation, 1.5, 1.5, 1.5)) {
					if (entity instanceof Item && !before.contains(entity.getUniqueId())) {
						if (target == null) {
							target = focusedDropPosition();
						}
						entity.teleport(target);
						entity.setVelocity(new Vector(0.0, 0.08, 0.0));
					}
				}
			}
			emitParticles(block.getWorld(), particleLocation, data, 2);
			playReleaseSound(particleLocation, data);
			// breakBlock already took 1 durability; charge the remaining cost
			if (step.damageTool() && step.durabilityCost() > 1 && !ChainBreakerLogic.isUnbreakableTool(liveTool())) {
				ChainBreakerLogic.damageTool(player, liveTool(), step.durabilityCost() - 1);
			}
			// This runs even for steps that do not damage the tool, because Player#breakBlock may
			// already have worn it.
			warnIfLowDurability();
		}

		/**
		 * Diffs the item entities within 1.5 blocks before and after the break and moves only the
		 * new ones. The target is computed only once a new item is found, and each moved item gets
		 * a small upward push.
		 */
		private void breakAndGather(Block block, ItemStack tool) {
			Location gatherCenter = block.getLocation().add(0.5, 0.5, 0.5);
			Set<UUID> before = new HashSet<>();
			for (Entity entity : world.getNearbyEntities(gatherCenter, 1.5, 1.5, 1.5)) {
				before.add(entity.getUniqueId());
			}
			breakNaturally(block, tool);
			Location target = null;
			for (Entity entity : world.getNearbyEntities(gatherCenter, 1.5, 1.5, 1.5)) {
				if (entity instanceof Item && !before.contains(entity.getUniqueId())) {
					if (target == null) {
						target = focusedDropPosition();
					}
					entity.teleport(target);
					entity.setVelocity(new Vector(0.0, 0.08, 0.0));
				}
			}
		}

		/**
		 * Each candidate is a pair of a forward distance and a sideways offset, measured along the
		 * player's horizontal look direction, and the first safe candidate wins. Facing +X gives
		 * forward (1, 0) and side (0, 1), so the first candidate lies 1.5 blocks ahead. Looking
		 * straight down falls back to facing +Z.
		 */
		private Location focusedDropPosition() {
			if (focusedDropTarget != null) {
				return focusedDropTarget;
			}
			// getLocation is the player's feet position, so every candidate is measured from the
			// feet.
			Location eye = player.getLocation();
			Vector lookDirection = eye.getDirection();
			// horizontal forward axis, ignoring pitch
			double horizontalLength = Math.sqrt(lookDirection.getX() * lookDirection.getX()
					+ lookDirection.getZ() * lookDirection.getZ());
			double forwardX = horizontalLength > 1.0e-5 ? lookDirection.getX() / horizontalLength : 0.0;
			double forwardZ = horizontalLength > 1.0e-5 ? lookDirection.getZ() / horizontalLength : 1.0;
			double sideX = -forwardZ;
			double sideZ = forwardX;
			double[][] candidates = {
					{1.5, 0.0}, {1.0, 0.0}, {0.5, 0.0}, {0.5, 0.85}, {0.5, -0.85},
					{0.0, 0.8}, {0.0, -0.8}, {0.0, 0.0}
			};
			for (double[] candidate : candidates) {
				double x = eye.getX() + forwardX * candidate[0] + sideX * candidate[1];
				double z = eye.getZ() + forwardZ * candidate[0] + sideZ * candidate[1];
				Location safePosition = safeDropPositionAt(x, z);
				if (safePosition != null) {
					focusedDropTarget = safePosition;
					return focusedDropTarget;
				}
			}
			// all candidates blocked: drop at the player's feet, one block up
			focusedDropTarget = new Location(world, eye.getX(), eye.getY() + 1.0, eye.getZ());
			return focusedDropTarget;
		}

		/**
		 * Accepts a point only if the block below it is solid, not hazardous, and its top lies
		 * within 0.75 of the feet height. The two blocks above the landing point must also be
		 * passable and not hazardous. For example, with feet at 64.0 on a full block at y 63, the
		 * drop lands at y 64.05 if blocks 64 and 65 are clear.
		 */
		private Location safeDropPositionAt(double x, double z) {
			// probe the ground block just below the player's feet level
			double feetY = player.getLocation().getY();
			Block ground = world.getBlockAt((int) Math.floor(x), (int) Math.floor(feetY - 0.05), (int) Math.floor(z));
			if (isHazardousDropBlock(ground) || ground.isPassable()) {
				return null;
			}
			double dropY = ground.getBoundingBox().getMaxY();
			if (Math.abs(dropY - feetY) > 0.75) {
				return null;
			}
			dropY += 0.05;
			Block feet = world.getBlockAt((int) Math.floor(x), (int) Math.floor(dropY), (int) Math.floor(z));
			Block head = feet.getRelative(0, 1, 0);
			if (isHazardousDropBlock(feet) || isHazardousDropBlock(head)) {
				return null;
			}
			if (!feet.isPassable() || !head.isPassable()) {
				return null;
			}
			return new Location(world, x, dropY, z);
		}

		private boolean isHazardousDropBlock(Block block) {
			return HAZARDOUS_DROP_BLOCKS.contains(block.getType().name());
		}

		/**
		 * Works on a clone so the held tool keeps its enchantment. If no silk_touch enchantment
		 * resolves by key, the copy is returned unchanged.
		 */
		private ItemStack withoutSilkTouch(ItemStack original) {
			ItemStack copy = original.clone();
			Enchantment silkTouch = Enchantment.getByKey(NamespacedKey.minecraft("silk_touch"));
			if (silkTouch != null) {
				copy.removeEnchantment(silkTouch);
			}
			return copy;
		}
	}

	/**
	 * Immutable sound and batching settings, fixed at submission.
	 */
	private static final class VisualProfile {
		private final String sound;
		private final float volume;
		private final float pitch;
		private final String accentSound;
		private final float accentVolume;
		private final float accentPitch;
		private final int batchSize;
		private final int soundEvery;
		/**
		 * accentEvery divides the same release-event index as soundEvery, not a separate count of
		 * played sounds.
		 */
		private final int accentEvery;
		private final boolean treeStyle;

		public VisualProfile(String sound, float volume, float pitch, String accentSound, float accentVolume, float accentPitch,
						int batchSize, int soundEvery, int accentEvery, boolean treeStyle) {
			this.sound = sound;
			this.volume = volume;
			this.pitch = pitch;
			this.accentSound = accentSound;
			this.accentVolume = accentVolume;
			this.accentPitch = accentPitch;
			this.batchSize = batchSize;
			this.soundEvery = soundEvery;
			this.accentEvery = accentEvery;
			this.treeStyle = treeStyle;
		}

		public String sound() { return sound; }
		public float volume() { return volume; }
		public float pitch() { return pitch; }
		public String accentSound() { return accentSound; }
		public float accentVolume() { return accentVolume; }
		public float accentPitch() { return accentPitch; }
		public int batchSize() { return batchSize; }
		public int soundEvery() { return soundEvery; }
		public int accentEvery() { return accentEvery; }
		public boolean treeStyle() { return treeStyle; }
	}

	// ---- Minecraft (mod) side: Fabric and NeoForge ----

	/**
	 * One job per player, ticked on the server thread from END_SERVER_TICK.
	 */
	private static final Map<ServerPlayer, ModJob> MOD_JOBS = new HashMap<>();

	/**
	 * Hooks the mod-side jobs to the end of every server tick; jobs left from an earlier start are
	 * dropped.
	 */
	public static void register() {
		MOD_JOBS.clear();
		// removeIf drops each job whose tick returns true, including jobs that abort.
		ServerTickEvents.END_SERVER_TICK.register(server -> MOD_JOBS.values().removeIf(ModJob::tick));
	}

	/**
	 * Queues the positions, origin first. Each block the job breaks costs the tool 1 from the break
	 * itself plus extraCost. Returns false while the player still has a job.
	 */
	public static boolean submit(ServerPlayer player, net.minecraft.world.item.ItemStack tool,
			List<BlockPos> positions, int extraCost) {
		// An empty positions list is accepted, and that job ends on its first tick.
		if (MOD_JOBS.containsKey(player)) {
			return false;
		}
		MOD_JOBS.put(player, new ModJob(player, tool, positions, extraCost));
		return true;
	}

	private static final class ModJob {
		private final ServerPlayer player;
		private final net.minecraft.world.item.ItemStack tool;
		private final List<BlockPos> positions;
		/**
		 * Parallel to positions: states.get(i) is the state captured for positions.get(i).
		 */
		private final List<BlockState> states = new ArrayList<>();
		private final int extraCost;
		private final int batchSize;
		private int index;

		/**
		 * The states are captured now; a position whose state has changed by its turn is skipped.
		 */
		private ModJob(ServerPlayer player, net.minecraft.world.item.ItemStack tool,
				List<BlockPos> positions, int extraCost) {
			this.player = player;
			this.tool = tool;
			this.positions = new ArrayList<>(positions);
			this.extraCost = extraCost;
			// Uses the same thresholds as the Bukkit side, so 9 to 24 positions break 2 per tick.
			this.batchSize = batchSize(positions.size());
			for (BlockPos pos : positions) {
				states.add(player.level().getBlockState(pos));
			}
		}

		/**
		 * Breaks up to batchSize blocks through the player's own destroyBlock, so drops and the
		 * 1-point tool wear are vanilla's. Returns true when the job is over: all done, the player
		 * gone or holding another stack (or the tool broke), or the next block would leave the tool
		 * within the 2-point margin.
		 */
		private boolean tick() {
			int done = 0;
			while (index < positions.size() && done < batchSize) {
				// != compares stack identity, so even an equal stack that replaces the original in
				// the main hand ends the job.
				if (player.isRemoved() || player.getMainHandItem() != tool || tool.isEmpty()) {
					return true;
				}
				BlockPos pos = positions.get(index);
				BlockState current = player.level().getBlockState(pos);
				// Identity comparison works because each combination of a block and its properties
				// shares a single BlockState instance.
				if (current != states.get(index)) {
					// Under Fabric vanilla has already broken the origin, which still owes the extra cost.
					if (index == 0 && current.isAir()) {
						wearExtra();
					}
					index++;
					continue;
				}
				// Leaves a 2-point margin after the break's 1 point and extraCost. For example,
				// with a maximum of 250 and extraCost 2, the job stops once 5 or fewer points
				// remain.
				if (tool.isDamageableItem() && tool.getMaxDamage() - tool.getDamageValue() <= 1 + extraCost + 2) {
					return true;
				}
				// index advances before destroyBlock, so a failed break is not retried, and only
				// successful breaks count toward the batch.
				index++;
				ChainBreakerLogic.inChainBreaking = true;
				try {
					if (player.gameMode.destroyBlock(pos)) {
						wearExtra();
						done++;
					}
				} finally {
					ChainBreakerLogic.inChainBreaking = false;
				}
			}
			return index >= positions.size();
		}

		private void wearExtra() {
			// Unbreakable tools and a zero extraCost skip the extra wear.
			if (extraCost > 0 && !ChainBreakerLogic.isUnbreakableTool(tool)) {
				tool.hurtAndBreak(extraCost, player);
			}
		}
	}

	/**
	 * Null until start runs. stop sets it back to null.
	 */
	private static BukkitTask tickTask = null;

	/**
	 * Holds only static state, so it is never instantiated.
	 */
	private ChainBreakScheduler() {
	}
}
