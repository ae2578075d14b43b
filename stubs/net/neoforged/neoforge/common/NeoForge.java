// Stand-in for NeoForge's NeoForge class: the game event bus, built with the real bus library.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    static {
        // The bus logs through log4j-api; without log4j-core its simple logger is used.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    public static IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }

    /** Host (Bootstrap): a fresh bus, as a new game has. */
    public static void reset() {
        EVENT_BUS = BusBuilder.builder().build();
    }
}
