// Stand-in for the VipSystem plug-in and its VipAPI: VIPs kept in the table <prefix>vips on its
// connection, SQLite at plugins/VipSystem/database.db unless -Dvipsystem.url gives a JDBC URL.
package me.brirorio.VipSystem;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import me.brirorio.VipSystem.util.Info;

import org.bukkit.plugin.java.JavaPlugin;

public class VipAPI extends JavaPlugin {
    private static VipAPI instance;
    private Connection connection;

    public static VipAPI getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        instance = this;
        getDataFolder().mkdirs();
        try (Statement statement = getConnection().createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS " + getPrefix() + "vips (player VARCHAR(255) PRIMARY KEY,"
                    + " vip VARCHAR(255) NOT NULL, start BIGINT NOT NULL, seconds BIGINT NOT NULL)");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the connection again once it is closed. */
    public Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                String url = "jdbc:sqlite:" + new File(getDataFolder(), "database.db");
                connection = DriverManager.getConnection(System.getProperty("vipsystem.url", url));
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getPrefix() {
        return "vip_";
    }

    /** Null without a VIP. */
    public String getVipGroup(String name) {
        Info info = getInfo(name);
        return info == null ? null : info.getGroup().split("#")[0];
    }

    public Info getInfo(String name) {
        try (PreparedStatement statement = getConnection().prepareStatement(
                "SELECT vip, start, seconds FROM " + getPrefix() + "vips WHERE player = ?")) {
            statement.setString(1, name);
            ResultSet rs = statement.executeQuery();
            return rs.next() ? new Info(rs.getString(1), rs.getLong(2), rs.getLong(3)) : null;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** This stand-in runs no group commands at all. */
    public void removeVipWithoutCommands(String name) {
        try (PreparedStatement statement = getConnection().prepareStatement(
                "DELETE FROM " + getPrefix() + "vips WHERE player = ?")) {
            statement.setString(1, name);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
