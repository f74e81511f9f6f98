/*
 * Base for subcommands: each has a name and a CommandType that isOpCommand checks, and subclasses
 * do their work in onCommand.
 */
package me.brirorio.vipstorage.command;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * 子指令的抽象类
 *
 */
public abstract class SubCommand {
    private String name;
    private CommandType type;
    public SubCommand(String name){
        this.name=name;
        // With no type given, a subcommand counts as a player command.
        this.type=CommandType.PLAYER;
    }
    public SubCommand(String name, CommandType type){
        this.name=name;
        this.type=type;
    }
    public abstract boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
    String getName(){
        return this.name;
    }
    public boolean isOpCommand(){
        return this.type== CommandType.OP;
    }
}
