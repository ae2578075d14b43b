/*
 * Defers the unbreakable check to VersionCompat by returning null, and always answers the
 * configure check with a non-null boolean, so the generic deny-by-default never applies.
 */
package in2bubble.compat;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * 权限等级 2 及以上，或在服务器 OP 列表中的玩家可以进行配置。
 */
public final class VersionCompatOverride implements VersionOverride {
    @Override
    public Boolean isUnbreakableTool(class_1799 stack) {
        return null;
    }

    @Override
    public Boolean canPlayerConfigure(MinecraftServer server, class_3222 player) {
        return player.method_64475(2) || server.method_3760().method_14569(player.method_7334());
    }
}
