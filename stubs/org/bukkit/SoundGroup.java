// Stand-in for Bukkit's SoundGroup: the vanilla break sound of a block.
package org.bukkit;

public final class SoundGroup {
    private final Sound breakSound;

    public SoundGroup(Sound breakSound) {
        this.breakSound = breakSound;
    }

    public Sound getBreakSound() {
        return breakSound;
    }

    public float getVolume() {
        return 1.0f;
    }

    public float getPitch() {
        return 1.0f;
    }
}
