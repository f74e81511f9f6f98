package me.brirorio.vipstorage;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Saves config.yml from the jar into the plug-in's folder on first start, then loads it.
 */
public class ConfigManager {
    private final FileConfiguration config;

    public ConfigManager() {
        Main.getInstance().saveDefaultConfig();
        config = Main.getInstance().getConfig();
    }

    public FileConfiguration getConfig() {
        return config;
    }
}
