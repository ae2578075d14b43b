// Stand-in for Bukkit's SimpleCommandMap: commands by label and by "plugin:label", and dispatch.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SimpleCommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    public void register(String fallbackPrefix, Command command) {
        String label = command.getName().toLowerCase(Locale.ROOT);
        knownCommands.putIfAbsent(label, command);
        knownCommands.put(fallbackPrefix + ":" + label, command);
    }

    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs "label arg1 arg2..."; an unknown label tells the sender so and returns false. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        Command command = getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }
}
