// Stand-in for Bukkit's Command: something a sender can type.
package org.bukkit.command;

public abstract class Command {
    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
