// Stand-in for Bukkit's Cancellable: marks the events whose cancel flag counts.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
