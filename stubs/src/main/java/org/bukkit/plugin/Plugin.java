// Stand-in for Bukkit's Plugin: a plug-in and its plugin.yml.
package org.bukkit.plugin;

public interface Plugin {
    PluginDescriptionFile getDescription();
}
