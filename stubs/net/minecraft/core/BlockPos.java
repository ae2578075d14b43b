// Stand-in for Minecraft's BlockPos: a block position.
package net.minecraft.core;

/**
 * Unlike Minecraft's, relative never changes y.
 */
public record BlockPos(int x, int y, int z) {
    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction, int steps) {
        return offset(direction.stepX * steps, 0, direction.stepZ * steps);
    }
}
