// Stand-in for Bukkit's static access point, backed by the stand-in server.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.StandInServer;

public final class Bukkit {
    public static PluginManager getPluginManager() {
        return StandInServer.PLUGINS;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return StandInServer.CONSOLE;
    }
}
