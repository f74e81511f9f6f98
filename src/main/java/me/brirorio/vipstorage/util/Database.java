/*
 * Keeps a storage table of stored VIP time on the connection that VipSystem provides, with one
 * prepared statement each for insert, delete by id, select by player and select by id. The
 * constructor sets the singleton and runs init, which creates the table and prepares the
 * statements. Every public call first runs checkConnection, which takes a new connection from
 * VipAPI and reruns init if the old one is closed. Reads drop expired rows: getData by player also
 * deletes them from the table, while getData by id only returns null for them.
 */
package me.brirorio.vipstorage.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import me.brirorio.VipSystem.VipAPI;
import me.brirorio.vipstorage.Main;

public class Database {
    private static Database instance;
    private Connection connection;
    /**
     * These statements are bound to the current connection, and init rebuilds them whenever
     * checkConnection replaces it.
     */
    private PreparedStatement insert, remove, getByPlayer, getByID;

    public static Database getInstance() {
        return Database.instance;
    }

    public Database(Connection connection) {
        instance = this;
        this.connection = connection;
        this.init();
    }

    public void init() {
        try {
            Statement statement = connection.createStatement();
            // A connection URL containing database.db gets SQLite-style DDL, and any other URL
            // gets MySQL-style DDL with an auto-increment id. Both tables hold player, vip,
            // activate and left in that column order.
            if (!connection.getMetaData().getURL().contains("database.db")) {
                statement.executeUpdate(
                        "CREATE TABLE IF NOT EXISTS `" + Main.getVipAPI().getPrefix() + "storage` (" +
                                "`id`  int UNSIGNED NOT NULL AUTO_INCREMENT ," +
                                "`player`  varchar(255) NOT NULL ," +
                                "`vip`  varchar(255) NOT NULL ," +
                                "`activate`  varchar(255) NOT NULL ," +
                                "`left`  varchar(255) NOT NULL ," +
                                "PRIMARY KEY (`id`)," +
                                "INDEX `player` (`id`, `player`) USING BTREE " +
                                ");");
            } else {
                statement.executeUpdate(
                        "CREATE TABLE IF NOT EXISTS \"main\".\"" + Main.getVipAPI().getPrefix() + "storage\" (\n" +
                                "\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                                "\"player\"  TEXT NOT NULL,\n" +
                                "\"vip\"  TEXT NOT NULL,\n" +
                                "\"activate\"  TEXT NOT NULL,\n" +
                                "\"left\"  TEXT NOT NULL\n" +
                                ")\n" +
                                ";"
                );
            }
            statement.close();
            // The NULL first value lets the database assign id. The four parameters follow the
            // column order player, vip, activate, left, and addData must bind them in that same
            // order.
            this.insert = connection.prepareStatement("INSERT INTO `" + Main.getVipAPI().getPrefix() + "storage` VALUES(NULL,?,?,?,?);");
            this.remove = connection.prepareStatement("DELETE FROM `" + Main.getVipAPI().getPrefix() + "storage` WHERE `id` = ?;");
            this.getByPlayer = connection.prepareStatement("SELECT * FROM `" + Main.getVipAPI().getPrefix() + "storage` WHERE `player` = ?;");
            this.getByID = connection.prepareStatement("SELECT * FROM `" + Main.getVipAPI().getPrefix() + "storage` WHERE `id` = ? LIMIT 1;");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private void checkConnection() {
        try {
            if (connection.isClosed()) {
                connection = VipAPI.getInstance().getConnection();
                this.init();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void validVerify(Set<StorageData> data) {
        // Filtering runs over a copy so entries can be removed from data inside forEach; each
        // expired entry is also deleted from the table by id.
        new HashSet<>(data).stream().filter(
                entry -> !entry.isValid()
        ).forEach(entry -> {
            this.removeData(entry.getId());
            data.remove(entry);
        });
    }

    public Set<StorageData> getData(String name) {
        this.checkConnection();
        Set<StorageData> data = new HashSet<>();
        try {
            getByPlayer.setString(1, name);
            ResultSet rs = getByPlayer.executeQuery();
            while (rs.next()) {
                // The left column is passed as seconds and activate as activate, the reverse of
                // their column order, to match the five-argument StorageData constructor.
                data.add(new StorageData(rs.getInt("id"), rs.getString("player"), rs.getString("vip"), rs.getLong("left"), rs.getLong("activate")));
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        this.validVerify(data);
        return data;
    }

    public StorageData getData(int id) {
        this.checkConnection();
        try {
            this.getByID.setInt(1, id);
            ResultSet rs = this.getByID.executeQuery();
            StorageData data = null;
            if (rs.next())
                data = new StorageData(rs.getInt("id"), rs.getString("player"), rs.getString("vip"), rs.getLong("left"), rs.getLong("activate"));
            rs.close();
            //rs.next()返回false，搜索结束
            if (data == null)
                return null;
            // An expired row comes back as null, but unlike the lookup by player it is not
            // deleted.
            if (!data.isValid())
                return null;
            else
                return data;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * False when the insert fails.
     */
    public boolean addData(StorageData data) {
        this.checkConnection();
        try {
            insert.setString(1, data.getPlayer());
            insert.setString(2, data.getVip());
            insert.setLong(3, data.getActivate());
            insert.setLong(4, data.getSeconds());
            insert.executeUpdate();
            // True is returned once executeUpdate succeeds; the id the database assigns is not
            // read back into data.
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void removeData(int id) {
        this.checkConnection();
        try {
            remove.setInt(1, id);
            remove.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
