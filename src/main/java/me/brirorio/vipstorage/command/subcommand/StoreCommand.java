/*
 * Handles the store subcommand. A player with the vipstorage.use permission who holds a timed VIP
 * has the remaining time saved as a storage row, and then the VIP is taken away.
 */
package me.brirorio.vipstorage.command.subcommand;

import me.brirorio.VipSystem.VipAPI;
import me.brirorio.VipSystem.util.Info;
import me.brirorio.vipstorage.Main;
import me.brirorio.vipstorage.MessageManager;
import me.brirorio.vipstorage.command.SubCommand;
import me.brirorio.vipstorage.util.Database;
import me.brirorio.vipstorage.util.StorageData;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StoreCommand extends SubCommand {
    public StoreCommand() {
        super("store");
    }


    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageManager.getString("consoleForbid"));
            return true;
        }
        Player player = (Player) sender;
        if (!player.hasPermission("vipstorage.use")) {
            sender.sendMessage(MessageManager.getString("permissionDeny"));
            return true;
        }
        String name = player.getName();
        String vipGroup = VipAPI.getInstance().getVipGroup(name);
        if (vipGroup == null) {
            sender.sendMessage(MessageManager.getString("noStoredVip"));
            return true;
        }
        Info info = Main.getVipAPI().getInfo(name);
        String vip = info.getGroup();
        long left = info.getLeft();
        // A left value of -1 is refused with the noPermanentVip message, so only a VIP with a set
        // duration can be stored.
        if (left == -1) {
            sender.sendMessage(MessageManager.getString("noPermanentVip"));
            return true;
        }
        long now = System.currentTimeMillis();
        // Remaining time is left*1000 plus info.getTime() minus now, all in milliseconds, then
        // divided by 1000. For example, left 3600 with getTime() 600000 ms before now gives
        // (3600000 - 600000) / 1000 = 3000 seconds.
        long seconds = ((left * 1000) + info.getTime() - now) / 1000;
        // The row takes now as its activate time, so StorageData counts the saved seconds down
        // from this moment.
        StorageData storageData = new StorageData(name, vip, seconds, now);
        // The remaining time is recorded first; only then is the VIP removed, without running the
        // group's commands.
        if (!Database.getInstance().addData(storageData)) {
            sender.sendMessage(MessageManager.getString("storeFailed"));
            return true;
        }
        Main.getVipAPI().removeVipWithoutCommands(name);
        sender.sendMessage(MessageManager.getString("success"));
        return true;
    }
}
