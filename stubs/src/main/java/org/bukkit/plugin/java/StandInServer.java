// Stand-in for a Bukkit server: enables VipSystem and then VipStorage from their plugin.yml on the
// class path, runs the tasks handed to its main thread, and runs each console line as the console,
// or as a player with "as NAME[,PERMISSION...] COMMAND".
package org.bukkit.plugin.java;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;

public final class StandInServer {
    public static final PluginManager PLUGINS = new PluginManager();
    public static final ConsoleCommandSender CONSOLE = new Console();
    public static final BlockingQueue<Runnable> MAIN_THREAD = new LinkedBlockingQueue<>();

    public static void main(String[] args) throws Exception {
        start("VipSystem", "VipStorage");
        new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while (in.hasNextLine()) {
                String line = in.nextLine();
                MAIN_THREAD.add(() -> dispatch(line));
            }
            MAIN_THREAD.add(() -> System.exit(0));
        }).start();
        while (true) {
            try {
                MAIN_THREAD.take().run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /** Enables the named plug-ins in this order. */
    public static void start(String... names) throws Exception {
        Map<String, PluginDescriptionFile> found = new HashMap<>();
        for (URL url : Collections.list(StandInServer.class.getClassLoader().getResources("plugin.yml"))) {
            try (InputStream in = url.openStream()) {
                PluginDescriptionFile description = new PluginDescriptionFile(in);
                found.put(description.getName(), description);
            }
        }
        for (String name : names) {
            JavaPlugin plugin = (JavaPlugin) Class.forName(found.get(name).getMain()).getConstructor().newInstance();
            plugin.description = found.get(name);
            PLUGINS.enablePlugin(plugin);
        }
    }

    public static void dispatch(String line) {
        List<String> words = Arrays.asList(line.trim().split("\\s+"));
        CommandSender sender = CONSOLE;
        if (words.get(0).equals("as") && words.size() > 2) {
            List<String> who = Arrays.asList(words.get(1).split(","));
            sender = new OnlinePlayer(who.get(0), who.subList(1, who.size()));
            words = words.subList(2, words.size());
        }
        for (Plugin plugin : PLUGINS.getPlugins()) {
            PluginCommand command = plugin instanceof JavaPlugin && ((JavaPlugin) plugin).isEnabled()
                    ? ((JavaPlugin) plugin).getCommand(words.get(0)) : null;
            if (command != null) {
                command.execute(sender, words.get(0), words.subList(1, words.size()).toArray(new String[0]));
                return;
            }
        }
        sender.sendMessage("Unknown command: " + words.get(0));
    }

    private static class Sender implements CommandSender {
        private final String name;
        private final List<String> permissions;

        Sender(String name, List<String> permissions) {
            this.name = name;
            this.permissions = permissions;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println(isOp() ? message : "[" + name + "] " + message);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean hasPermission(String permission) {
            // On Bukkit a player can be made op; here no player can, so a player has only the
            // permissions listed after its name.
            return isOp() || permissions.contains(permission);
        }

        /** The console is op, players are not. */
        @Override
        public boolean isOp() {
            return !(this instanceof Player);
        }
    }

    private static class OnlinePlayer extends Sender implements Player {
        OnlinePlayer(String name, List<String> permissions) {
            super(name, permissions);
        }
    }

    private static class Console extends Sender implements ConsoleCommandSender {
        Console() {
            super("CONSOLE", List.of());
        }
    }
}
