/*
 * Routes the plug-in's command to its sub-commands: the constructor makes this object the executor
 * of the named plugin.yml command. onCommand matches the first argument case-insensitively against
 * each sub-command's name and refuses op-only ones to non-op senders. It then passes the whole
 * argument array on.
 */
package me.brirorio.vipstorage.command;

import java.util.List;

import me.brirorio.vipstorage.Main;
import me.brirorio.vipstorage.MessageManager;
import me.brirorio.vipstorage.command.subcommand.StoreCommand;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * The executor of the plug-in's command: hands each call to the sub-command that its first
 * argument names.
 */
public class Commands implements CommandExecutor {
    private final List<SubCommand> subCommands = List.of(new StoreCommand());

    /**
     * Bukkit's getCommand gives null for a command plugin.yml does not list, so a wrong name
     * throws here.
     */
    public Commands(String command) {
        Main.getInstance().getCommand(command).setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            sender.sendMessage(MessageManager.getString("help"));
            return true;
        }
        for (SubCommand subCommand : subCommands) {
            if (subCommand.getName().equalsIgnoreCase(args[0])) {
                if (subCommand.isOpCommand() && !sender.isOp()) {
                    sender.sendMessage(MessageManager.getString("permissionDeny"));
                    return true;
                }
                // args still holds the sub-command's own name at index 0.
                return subCommand.onCommand(sender, cmd, label, args);
            }
        }
        sender.sendMessage(MessageManager.getString("unknownCommand"));
        return true;
    }
}
