// Stand-in for Bukkit's CommandSender: whoever runs a command (a player or the console).
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
