/*
 * Starts the plugin by building the config and message managers and then disabling itself unless
 * the VipSystem plugin is present at version 3.0 or higher. It then hands VipSystem's database
 * connection to the Database singleton and registers the vips command. Static getters expose the
 * instance, the config manager and the VipAPI once onEnable has set them. An update check runs off
 * the main thread and reports to the console, and the load-complete message is sent without
 * waiting for it.
 */
package me.brirorio.vipstorage;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.MessageFormat;

import me.brirorio.VipSystem.VipAPI;
import me.brirorio.vipstorage.command.Commands;
import me.brirorio.vipstorage.util.Database;
import me.brirorio.vipstorage.util.Update;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class Main extends JavaPlugin {

    private static ConfigManager configManager;
    private static Main instance;
    private Update update;
    private static VipAPI vipAPI;

    public static Main getInstance() {
        return instance;
    }

    public static VipAPI getVipAPI() {
        return vipAPI;
    }

    public static ConfigManager getConfigManager() {
        return configManager;
    }

    @Override
    public void onEnable() {
        instance = this;
        Plugin vipSystem = Bukkit.getPluginManager().getPlugin("VipSystem");
        // Config and messages are set up before the dependency check, because its failure messages
        // are read through MessageManager.
        configManager = new ConfigManager();
        MessageManager.init();
        if (vipSystem == null) {
            Bukkit.getConsoleSender().sendMessage(MessageManager.getString("VipSystemNotFound"));
            setEnabled(false);
            return;
        }
        // The version string is parsed as a double, so 2.9 is refused while 3.0 and above pass.
        if (Double.parseDouble(vipSystem.getDescription().getVersion()) < 3.0) {
            Bukkit.getConsoleSender().sendMessage(MessageManager.getString("VipSystemNotSupported"));
            setEnabled(false);
            return;
        }
        vipAPI = VipAPI.getInstance();
        // The Database constructor registers itself as the singleton that Database.getInstance()
        // returns, so the object needs no variable here.
        new Database(vipAPI.getConnection());
        new Commands("vips");
        Bukkit.getConsoleSender().sendMessage(MessageManager.getString("fetchUpdate"));
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // Only the first line of the response is read and parsed as JSON into an
                    // Update; any exception is printed and leaves update null.
                    URL url = new URL("http://www.updates.example/update/index.php?name=VipStorage");
                    try (InputStream in = url.openStream();
                         BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                        String json = br.readLine();
                        update = (new Gson()).fromJson(json, Update.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (update != null) {
                    // The versions are compared as strings, ignoring case, so any other difference
                    // counts as a new version.
                    if (Main.instance.getDescription().getVersion().equalsIgnoreCase(update.getVersion())) {
                        Bukkit.getConsoleSender().sendMessage(MessageManager.getString("latestVersion"));
                    } else {
                        Bukkit.getConsoleSender().sendMessage(MessageFormat.format(MessageManager.getString("foundNewVersion"), update.getVersion()));
                    }
                } else {
                    // The failure message is scheduled back onto the main server thread with
                    // runTask.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            Bukkit.getConsoleSender().sendMessage(MessageManager.getString("fetchUpdateFailed"));
                        }
                    }.runTask(Main.instance);
                }
            }
        }.runTaskAsynchronously(instance);
        Bukkit.getConsoleSender().sendMessage(MessageManager.getString("loadComplete"));
    }

    @Override
    public void onDisable() {
    }
}
