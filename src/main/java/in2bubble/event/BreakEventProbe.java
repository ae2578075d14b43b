/*
 * Adds a listener for the block-break event by reflection, so the code works whether NeoForge has
 * BreakBlockEvent or only the nested BlockEvent$BreakEvent. register resolves the class, caches
 * its getPlayer in a static field, and hands that class to addListener.
 */
package in2bubble.event;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BreakEventProbe {
    private static Method getPlayerMethod;

    public static void register() {
        try {
            Class<?> breakEventClass;
            try {
                breakEventClass = Class.forName("net.neoforged.neoforge.event.level.block.BreakBlockEvent");
            } catch (ClassNotFoundException e) {
                breakEventClass = Class.forName("net.neoforged.neoforge.event.level.BlockEvent$BreakEvent");
            }
            getPlayerMethod = breakEventClass.getMethod("getPlayer");

            // The event class is only known at run time, so addListener is looked up by reflection
            // too; any failure is printed and leaves no listener.
            Method addListenerMethod = IEventBus.class.getMethod("addListener", Class.class, Consumer.class);
            addListenerMethod.invoke(NeoForge.EVENT_BUS, breakEventClass, (Consumer<Event>) event -> {
                if (!(event instanceof BlockEvent be)) return;
                try {
                    Player player = (Player) getPlayerMethod.invoke(event);
                } catch (Exception e) {}
            });
        } catch (Exception e) { e.printStackTrace(); }
    }
}
