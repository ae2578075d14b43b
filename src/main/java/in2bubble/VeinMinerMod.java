package in2bubble;

import in2bubble.compat.VersionCompat;
import in2bubble.config.ModConfig;
import in2bubble.logic.ChainBreakScheduler;
import in2bubble.network.RequestServerConfigPayload;
import in2bubble.network.ServerConfigPayload;
import in2bubble.network.SyncCustomBlocksPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point for the VeinMiner & TreeFeller mod (server-side + common).
 * <p>
 * Initializes the mod configuration, registers custom packet payload types,
 * sets up server config sync on player join, and handles incoming settings
 * synchronization from clients (OP players only).
 *
 * @see ModConfig
 * @see ChainBreakScheduler
 */
public class VeinMinerMod implements ModInitializer {
	/**
	 * Also the name of the server and client loggers.
	 */
	public static final String MOD_ID = "veinminer";
	public static final String MOD_VERSION = "1.1.6";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);


	/**
	 * Called when the mod is initialized. Loads configuration, registers the chain-break
	 * scheduler, payload types, join handler, and config-sync network receivers.
	 */
	@Override
	public void onInitialize() {
		// The config is loaded before any receiver is registered, so join syncs never send
		// unloaded defaults.
		init();

		// Register custom payload types for server-to-client and client-to-server sync
		PayloadTypeRegistry.serverboundPlay().register(SyncCustomBlocksPayload.TYPE, SyncCustomBlocksPayload.STREAM_CODEC);
		// Both directions must be registered on every side before the matching receivers or sends
		// are used.
		PayloadTypeRegistry.serverboundPlay().register(RequestServerConfigPayload.TYPE, RequestServerConfigPayload.STREAM_CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ServerConfigPayload.TYPE, ServerConfigPayload.STREAM_CODEC);

		// Deferred to the server thread so the player list and config are read consistently.
		ServerPlayConnectionEvents.JOIN.register((listener, sender, server) ->
				server.execute(() -> sendServerConfig(server, listener.player))
		);

		// Receive settings sent by clients
		ServerPlayNetworking.registerGlobalReceiver(SyncCustomBlocksPayload.TYPE, (payload, context) -> {
			// Runs on the server thread because it mutates shared config and saves to disk.
			context.server().execute(() -> {
				// Only OP players may change server settings on dedicated servers
				if (!canPlayerConfigure(context.server(), context.player())) {
					// The rejected client is resent the authoritative config so its local state
					// snaps back.
					sendServerConfig(context.server(), context.player());
					LOGGER.warn("Rejected config sync from non-OP player: {}", context.player().getName().getString());
					return;
				}
				// The second argument is true only on integrated servers.
				ModConfig.deserializeAllSettings(payload.data(), !context.server().isDedicatedServer());
				ModConfig.clampCustomEntryCounts(context.player().level());
				ModConfig.save();
				// Every player is resent the config, including the sender, so all clients agree
				// after a change.
				broadcastServerConfig(context.server());
				LOGGER.info("Config synced from player: {}", context.player().getName().getString());
			});
		});

		ServerPlayNetworking.registerGlobalReceiver(RequestServerConfigPayload.TYPE, (payload, context) -> {
			context.server().execute(() -> sendServerConfig(context.server(), context.player()));
		});

		LOGGER.info("All-in-One VeinMiner & TreeFeller v{} by stonecutter_dev - Focused Harvesting Mode Active", MOD_VERSION);
	}

	/**
	 * The loader-neutral start, shared with NeoForge: loads the config and registers the
	 * chain-break scheduler.
	 */
	public static void init() {
		ModConfig.load();
		ChainBreakScheduler.register();
	}

	/**
	 * Checks whether the given player is allowed to modify server-side configuration.
	 * For singleplayer/integrated servers every player qualifies.
	 *
	 * @param server the Minecraft server instance
	 * @param player the player to check
	 * @return {@code true} if the player may configure settings
	 */
	public static boolean canPlayerConfigure(MinecraftServer server, ServerPlayer player) {
		// A null server or an integrated server allows everyone.
		if (server == null || !server.isDedicatedServer()) {
			return true;
		}
		return VersionCompat.canPlayerConfigure(server, player);
	}

	/**
	 * Sends the current server configuration to every player on the server.
	 *
	 * @param server the Minecraft server instance
	 */
	private static void broadcastServerConfig(MinecraftServer server) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			sendServerConfig(server, player);
		}
	}

	/**
	 * Sends the serialized mod configuration to a single player via the
	 * {@link ServerConfigPayload}.
	 *
	 * @param server the Minecraft server instance
	 * @param player the recipient player
	 */
	private static void sendServerConfig(MinecraftServer server, ServerPlayer player) {
		if (!ServerPlayNetworking.canSend(player, ServerConfigPayload.TYPE)) {
			return;
		}

		// Clients treat the config as server-controlled only on dedicated servers.
		boolean serverControlled = server != null && server.isDedicatedServer();
		boolean operator = canPlayerConfigure(server, player);
		ServerPlayNetworking.send(player, new ServerConfigPayload(serverControlled, operator, ModConfig.serializeAllSettings()));
	}
}
