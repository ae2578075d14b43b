// Stand-in for Minecraft's PlayerList: the joined players and the operator list.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Operators here are only an in-memory id set; the game's op list also stores a permission
     * level and is saved to ops.json.
     */
    private final Set<UUID> ops = new HashSet<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** isOp */
    public boolean method_14569(GameProfile profile) {
        return ops.contains(profile.id());
    }

    public void op(GameProfile profile) {
        ops.add(profile.id());
    }
}
