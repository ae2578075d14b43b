// Stand-in for Minecraft's Player: level, name, crouching, main-hand stack, facing, and the system messages it got.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player {
    private final Level level;
    private final String name;
    private boolean shiftKeyDown;
    private ItemStack mainHand = ItemStack.EMPTY;
    protected boolean removed;
    /** Host: the horizontal facing getDirection gives. */
    public Direction facing = Direction.NORTH;
    /** Host: every system message's text, in order. */
    public final List<String> messages = new ArrayList<>();

    public Player(Level level, String name) {
        this.level = level;
        this.name = name;
    }

    public Level level() {
        return level;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public void setItemInHand(ItemStack stack) {
        this.mainHand = stack;
    }

    public Direction getDirection() {
        return facing;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
    }

    public boolean isRemoved() {
        return removed;
    }
}
