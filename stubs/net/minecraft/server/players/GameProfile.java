// Stand-in for authlib's GameProfile (kept under net.minecraft): a player's id and name.
package net.minecraft.server.players;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
