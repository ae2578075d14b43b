package in2bubble.mod;

import in2bubble.VeinMinerClient;
import in2bubble.config.ModConfig;
import in2bubble.logic.ChainBreakerLogic;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Bootstrap;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/** What the mod tests share: a fresh game with the mod's defaults, and world building. */
final class ModHost {
    private ModHost() {
    }

    static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("veinminer.properties");
    }

    /** No hooks from earlier starts, default settings (and no config file), client flags as in singleplayer. */
    static void reset() throws IOException {
        Bootstrap.bootStrap();
        Files.deleteIfExists(configFile());
        ModConfig.load();
        Files.deleteIfExists(configFile());
        VeinMinerClient.serverControlled = false;
        VeinMinerClient.clientIsServerOperator = true;
        ChainBreakerLogic.inChainBreaking = false;
    }

    static BlockPos put(Level level, Block block, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlock(pos, block.defaultBlockState());
        return pos;
    }

    static boolean isAir(Level level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).isAir();
    }
}
