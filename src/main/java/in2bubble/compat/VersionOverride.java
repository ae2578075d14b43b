/*
 * Contract consulted by VersionCompat before its generic logic; implementers must provide
 * isUnbreakableTool, while canPlayerConfigure defaults to deferring.
 */
package in2bubble.compat;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * 版本特化扩展点。返回 {@code null} 表示「交给 VersionCompat 的通用分支处理」。
 */
public interface VersionOverride {
    Boolean isUnbreakableTool(class_1799 stack);

    default Boolean canPlayerConfigure(MinecraftServer server, class_3222 player) {
        return null;
    }
}
