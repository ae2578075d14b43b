// Stand-in for Minecraft's client (Mojang name): the one instance, its task queue, the client level, the pause menu and (through class_310) the open screen.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.fabricmc.loader.impl.MixinApplier;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.world.level.Level;

public class Minecraft extends class_310 {
    private static final Minecraft INSTANCE = new Minecraft();

    private final Queue<Runnable> tasks = new ArrayDeque<>();
    /** The client level, the same as {@code field_1687}; set both through {@link #setLevel}. */
    public Level level;
    /** The client font, the same as {@code field_1772}. */
    public final Font font = field_1772;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void setScreen(class_437 screen) {
        method_1507(screen);
    }

    /** Host: Escape in a world opens the game's pause menu, made as the game makes it, with what was woven into it. */
    public void pauseGame() {
        setScreen(MixinApplier.create(PauseScreen.class));
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs what was queued, as the client thread does each frame. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    /** Host: enters (or with null leaves) a world. */
    public void setLevel(Level level) {
        this.level = level;
        this.field_1687 = level;
    }
}
