// Stand-in for Bukkit's Event: the base of every event, holding the cancel flag the Cancellable ones use.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
