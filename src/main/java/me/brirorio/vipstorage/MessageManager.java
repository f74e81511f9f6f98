/*
 * Static message lookup by key over the config that Main's ConfigManager holds; init must run
 * before any getString call.
 */
package me.brirorio.vipstorage;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * The plug-in's messages, by key, from config.yml.
 */
public class MessageManager {
    private static FileConfiguration messages;

    public static void init() {
        messages = Main.getConfigManager().getConfig();
    }

    public static String getString(String key) {
        return messages.getString(key);
    }
}
