// Stand-in for Fabric's loader: the config directory, and a launch that reads fabric.mod.json, applies its mixin configs and runs its entrypoints.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.impl.MixinApplier;
import net.minecraft.server.Bootstrap;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path configDir;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** A fresh temporary directory per JVM unless the host set one first. */
    public synchronized Path getConfigDir() {
        if (configDir == null) {
            try {
                configDir = Files.createTempDirectory("fabric-config");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return configDir;
    }

    /** Host: only before anything read the config directory. */
    public synchronized void setConfigDir(Path dir) {
        configDir = dir;
    }

    /** Host: a fresh game (Bootstrap), the mixin configs applied, the main entrypoints run, then on a client the client ones. */
    public void launch(EnvType env) {
        Bootstrap.bootStrap();
        JsonObject mod = MixinApplier.json("fabric.mod.json");
        try {
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                MixinApplier.apply(config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString(), env);
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (JsonElement main : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) create(main)).onInitialize();
            }
            if (env == EnvType.CLIENT && entrypoints.has("client")) {
                for (JsonElement client : entrypoints.getAsJsonArray("client")) {
                    ((ClientModInitializer) create(client)).onInitializeClient();
                }
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Could not launch the mod", e);
        }
    }

    private static Object create(JsonElement entrypoint) throws ReflectiveOperationException {
        String name = entrypoint.isJsonObject() ? entrypoint.getAsJsonObject().get("value").getAsString() : entrypoint.getAsString();
        return Class.forName(name).getConstructor().newInstance();
    }
}
