// Stand-in for Bukkit's PluginManager: @EventHandler methods called by priority, and permission defaults.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler settings) {
    }

    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler settings = method.getAnnotation(EventHandler.class);
            if (settings != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, method, settings));
            }
        }
    }

    /**
     * Calls every handler taking this event, LOWEST to MONITOR; an ignoreCancelled handler is
     * skipped once a cancellable event is cancelled. A handler's exception is passed on.
     */
    public void callEvent(Event event) {
        List<Handler> ordered = new ArrayList<>(handlers);
        ordered.sort(Comparator.comparing(handler -> handler.settings().priority()));
        for (Handler handler : ordered) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.settings().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Called by the server for each plugin.yml permission: "true", "false", "op" or "not op". */
    public void addPermission(String name, String def) {
        permissionDefaults.put(name, def);
    }

    public String getPermissionDefault(String name) {
        return permissionDefaults.get(name);
    }
}
