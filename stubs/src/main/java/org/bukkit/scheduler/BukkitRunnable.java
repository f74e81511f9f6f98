// Stand-in for Bukkit's BukkitRunnable: a task run on a thread of its own or on the server's main thread.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    public void runTaskAsynchronously(Plugin plugin) {
        new Thread(this).start();
    }

    public void runTask(Plugin plugin) {
        StandInServer.MAIN_THREAD.add(this);
    }
}
