package in2bubble;

import in2bubble.config.ModConfig;
import in2bubble.network.RequestServerConfigPayload;
import in2bubble.network.ServerConfigPayload;
import in2bubble.network.SyncCustomBlocksPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side initializer for VeinMiner & TreeFeller.
 * <p>
 * Responsibilities:
 * <ul>
 *   <li>Registers the client-side packet receiver for server configuration payloads.</li>
 *   <li>Deserializes settings received from the server into {@link ModConfig}.</li>
 *   <li>Provides a helper to push local settings to the server (if permitted).</li>
 * </ul>
 *
 * @see VeinMinerMod
 * @see ModConfig
 */
@Environment(EnvType.CLIENT)
public class VeinMinerClient implements ClientModInitializer {

    public static final Logger LOGGER = LoggerFactory.getLogger(VeinMinerMod.MOD_ID);

   /** {@code true} if the connected server is dedicated and controls the config. */
    public static boolean serverControlled = false;
    /** {@code true} if the client is an operator on the server (admin). */
    public static boolean clientIsServerOperator = true; // Default to true in singleplayer

    /**
     * Called during client initialization. Sets up packet receivers for
     * server-to-client configuration sync.
     */
    @Override
    public void onInitializeClient() {

        // Receive server settings sync payload from server
        ClientPlayNetworking.registerGlobalReceiver(ServerConfigPayload.TYPE, (payload, context) -> {
            // Packets arrive off the client thread; the fields and ModConfig are only touched on
            // the client thread.
            context.client().execute(() -> {
                serverControlled = payload.serverControlled();
                clientIsServerOperator = payload.operator();

                // Settings are applied before the flags are checked, so the sync flag override
                // below wins over whatever the payload carried.
                ModConfig.deserializeAllSettings(payload.data(), false);
                if (serverControlled && !clientIsServerOperator) {
                    // Clients that cannot edit server settings re-enable world difficulty sync
                    ModConfig.allowWorldDifficultySync = true;
                }
                // Clamping runs after deserializing so counts from the server are bounded for the
                // current level, which may be null outside a world.
                ModConfig.clampCustomEntryCounts(context.client().level);
            });
        });
        LOGGER.info("All-in-One VeinMiner & TreeFeller v{} - Client Initialized (stonecutter_dev)", VeinMinerMod.MOD_VERSION);
    }

    /**
     * Sends the client's current mod settings to the server, if the client is allowed
     * to edit them (always in SP/LAN; only for OPs on dedicated servers).
     */
    public static void syncSettingsToServer() {
        // A client that may not edit just asks for the server's copy again, which overwrites any
        // local edits.
        if (serverControlled && !clientIsServerOperator) {
            requestServerConfig();
            return;
        }

        // Silently does nothing if the server has no receiver for this payload.
        if (ClientPlayNetworking.canSend(SyncCustomBlocksPayload.TYPE)) {
            String data = ModConfig.serializeAllSettings();
            ClientPlayNetworking.send(new SyncCustomBlocksPayload(data));
        }
    }

    /**
     * Asks the server to resend its config. If the server cannot receive the request, the client
     * falls back to local control as in singleplayer.
     */
    public static void requestServerConfig() {
        if (ClientPlayNetworking.canSend(RequestServerConfigPayload.TYPE)) {
            ClientPlayNetworking.send(new RequestServerConfigPayload());
        } else {
            serverControlled = false;
            clientIsServerOperator = true;
        }
    }

    /**
     * True when the server does not control the config, or when this client is an operator.
     */
    public static boolean canConfigureServerSettings() {
        return !serverControlled || clientIsServerOperator;
    }

    /**
     * Convenience alias for {@link #canConfigureServerSettings()}.
     *
     * @return {@code true} if the client may edit settings
     */
    public static boolean canEditSettings() {
        return canConfigureServerSettings();
    }
}
