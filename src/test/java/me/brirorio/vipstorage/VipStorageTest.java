/*
 * Drives the VipStorage plug-in end to end through StandInServer: each test starts VipSystem and
 * VipStorage from their plugin.yml, runs command lines with run, and reads the VIP and storage
 * tables straight from VipAPI's connection. setUp routes System.out into a buffer, so replies to
 * senders and the plug-in's printed output can be compared with the config's texts through
 * getString. Most tests check both the reply and what the tables hold afterwards.
 */
package me.brirorio.vipstorage;

import static me.brirorio.vipstorage.MessageManager.getString;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.brirorio.VipSystem.VipAPI;
import me.brirorio.vipstorage.util.Database;
import me.brirorio.vipstorage.util.StorageData;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.UpdateServer;

class VipStorageTest {
    /**
     * Collects everything printed, since StandInServer's senders answer through System.out.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void setUp() {
        System.setOut(new PrintStream(out, true));
        // Clears the registry so plug-ins from an earlier test are neither found nor dispatched
        // to; without it, disablesWithoutVipSystem3 would still see an earlier VipSystem.
        Bukkit.getPluginManager().getPlugins().clear();
        // The update check goes to a closed port unless a test serves it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
    }

    /**
     * Returns only what this one command printed, trimmed, so a single reply compares equal to its
     * text.
     */
    private String run(String line) {
        out.reset();
        StandInServer.dispatch(line);
        return out.toString().trim();
    }

    private void giveVip(String player, long seconds) throws Exception {
        // Columns follow VipSystem's vips table: player, group, start in ms (here ten minutes ago)
        // and length in seconds, where -1 makes the VIP permanent.
        PreparedStatement insert = VipAPI.getInstance().getConnection().prepareStatement("INSERT INTO vip_vips VALUES (?, 'gold#default', ?, ?)");
        insert.setString(1, player);
        insert.setLong(2, System.currentTimeMillis() - 600_000);
        insert.setLong(3, seconds);
        insert.executeUpdate();
    }

    /**
     * Reads the storage table directly rather than through Database, so rows that Database's
     * lookups leave out are seen as well.
     */
    private List<Integer> storedIds(String player) throws Exception {
        PreparedStatement select = VipAPI.getInstance().getConnection().prepareStatement("SELECT id FROM vip_storage WHERE player = ?");
        select.setString(1, player);
        ResultSet rs = select.executeQuery();
        List<Integer> ids = new ArrayList<>();
        while (rs.next()) {
            ids.add(rs.getInt(1));
        }
        return ids;
    }

    @Test
    void starts() throws Exception {
        // VipSystem goes first, since VipStorage needs it when enabled.
        StandInServer.start("VipSystem", "VipStorage");
        assertTrue(Main.getInstance().isEnabled());
        assertTrue(out.toString().contains(getString("loadComplete")));
        // The query would fail without the storage table, so an empty result shows the table
        // exists.
        assertTrue(storedIds("nobody").isEmpty());
        // With no arguments, Commands answers with the help text.
        assertEquals(getString("help"), run("vips"));
    }

    @Test
    void disablesWithoutVipSystem3() throws Exception {
        StandInServer.start("VipStorage");
        assertFalse(Main.getInstance().isEnabled());
        assertTrue(out.toString().contains(getString("VipSystemNotFound")));
        // Registers under the name VipSystem a bare Plugin whose plugin.yml says version 2.9; it
        // is no JavaPlugin, so it is never enabled, and VipStorage has to reject that version.
        Bukkit.getPluginManager().enablePlugin(() -> new PluginDescriptionFile(new ByteArrayInputStream("name: VipSystem\nversion: 2.9".getBytes())));
        StandInServer.start("VipStorage");
        assertFalse(Main.getInstance().isEnabled());
        assertTrue(out.toString().contains(getString("VipSystemNotSupported")));
    }

    @Test
    void checksForUpdates() throws Exception {
        for (String version : new String[] {"1.0", "2.0"}) {
            // Port 0 lets the system pick a free port; the plug-in reaches this server as its HTTP
            // proxy.
            HttpServer server = UpdateServer.start(0, version);
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            StandInServer.start("VipSystem", "VipStorage");
            // For 1.0 the check has to report latestVersion; for 2.0 it has to report
            // foundNewVersion with "2.0" formatted in by MessageFormat.
            String expected = getString("loadComplete") + "\n" + (version.equals("1.0")
                    ? getString("latestVersion") : MessageFormat.format(getString("foundNewVersion"), "2.0"));
            // The answer comes in on another thread, so this polls up to 100 times at 100 ms,
            // about ten seconds.
            for (int i = 0; i < 100 && !out.toString().endsWith(expected + "\n"); i++) {
                Thread.sleep(100);
            }
            // Stopped before the assertion, so the port is freed even when the assertion fails.
            server.stop(0);
            assertTrue(out.toString().endsWith(expected + "\n"), out.toString());
        }
        // With nothing answering, the failure is handed to the main thread.
        System.setProperty("http.proxyPort", "1");
        // Drops tasks left by earlier starts, so the task polled below is the one from this start.
        StandInServer.MAIN_THREAD.clear();
        StandInServer.start("VipSystem", "VipStorage");
        // The failure is not printed yet, because its task waits in the queue until this thread
        // runs it.
        assertTrue(out.toString().endsWith(getString("loadComplete") + "\n"));
        // Waits up to ten seconds for the task and runs it here as the main thread would; a
        // timeout gives null and so a NullPointerException.
        StandInServer.MAIN_THREAD.poll(10, TimeUnit.SECONDS).run();
        assertTrue(out.toString().endsWith(getString("fetchUpdateFailed") + "\n"));
        assertTrue(Main.getInstance().isEnabled());
    }

    @Test
    void storesTimedVip() throws Exception {
        StandInServer.start("VipSystem", "VipStorage");
        giveVip("Alice", 3600);
        long before = System.currentTimeMillis();
        // The permission after the comma lets Alice use the command; her reply is tagged with her
        // name because players are not op.
        assertEquals("[Alice] " + getString("success"), run("as Alice,vipstorage.use vips store"));
        // Storing takes the VIP away from VipSystem.
        assertNull(VipAPI.getInstance().getVipGroup("Alice"));
        StorageData data = Database.getInstance().getData(storedIds("Alice").get(0));
        assertEquals("gold#default", data.getVip());
        // The activation time is stamped when storing happens.
        assertTrue(data.getActivate() >= before && data.getActivate() <= System.currentTimeMillis());
        // 3600 s granted minus the 600 s since the start set in giveVip leaves 3000, allowing one
        // second of delay.
        assertEquals(3000, data.getSeconds(), 1);
        // A failed insert keeps the VIP.
        giveVip("Alice", 3600);
        // Without the table the plug-in's insert has to fail.
        VipAPI.getInstance().getConnection().createStatement().executeUpdate("DROP TABLE vip_storage");
        assertEquals("[Alice] " + getString("storeFailed"), run("as Alice,vipstorage.use vips store"));
        // The VIP survives the failed insert.
        assertNotNull(VipAPI.getInstance().getVipGroup("Alice"));
    }

    @Test
    void refusesAndDispatches() throws Exception {
        StandInServer.start("VipSystem", "VipStorage");
        giveVip("Bob", 3600);
        // -1 gives Carol a permanent VIP, which cannot be stored.
        giveVip("Carol", -1);
        // The console is refused, as only a player can store.
        assertEquals(getString("consoleForbid"), run("vips store"));
        // Bob lacks vipstorage.use.
        assertEquals("[Bob] " + getString("permissionDeny"), run("as Bob vips store"));
        // Dave has no VIP row at all.
        assertEquals("[Dave] " + getString("noStoredVip"), run("as Dave,vipstorage.use vips store"));
        assertEquals("[Carol] " + getString("noPermanentVip"), run("as Carol,vipstorage.use vips store"));
        // A name matching no sub-command falls through to unknownCommand.
        assertEquals(getString("unknownCommand"), run("vips nothing"));
        // None of the refusals changes either table.
        assertNotNull(VipAPI.getInstance().getVipGroup("Bob"));
        assertNotNull(VipAPI.getInstance().getVipGroup("Carol"));
        assertTrue(storedIds("Bob").isEmpty() && storedIds("Carol").isEmpty());
    }

    @Test
    void keepsStoredVipsOnSqlite() throws Exception {
        StandInServer.start("VipSystem", "VipStorage");
        Database database = Database.getInstance();
        // One second that began five seconds ago has already run out.
        database.addData(new StorageData("Erin", "gold#default", 1, System.currentTimeMillis() - 5000));
        int expired = storedIds("Erin").get(0);
        // storedIds found this row, yet getData gives null for it because it has expired.
        assertNull(database.getData(expired));
        database.addData(new StorageData("Erin", "gold#default", 3600, System.currentTimeMillis()));
        // Both rows are in the table before the lookup by name.
        assertEquals(2, storedIds("Erin").size());
        int id = database.getData("Erin").iterator().next().getId();
        // After the lookup by name only the valid row is left in the table.
        assertEquals(List.of(id), storedIds("Erin"));
        // A closed connection is taken again from VipSystem.
        VipAPI.getInstance().getConnection().close();
        // 3600 is the length stored, not the time left.
        assertEquals(3600, database.getData(id).getSeconds());
        database.removeData(id);
        assertTrue(storedIds("Erin").isEmpty());
    }

    @Test
    void storesOnMariaDb() throws Exception {
        // Needs a reachable MariaDB server; -Dmariadb.url overrides the local default.
        String url = System.getProperty("mariadb.url", "jdbc:mariadb://127.0.0.1:3306/test?user=root&password=");
        // Both tables are dropped so each run starts empty.
        DriverManager.getConnection(url).createStatement().executeUpdate("DROP TABLE IF EXISTS vip_storage, vip_vips");
        // VipAPI reads this property only when it opens a connection, so clearing it after start
        // keeps the MariaDB connection already open.
        System.setProperty("vipsystem.url", url);
        StandInServer.start("VipSystem", "VipStorage");
        System.clearProperty("vipsystem.url");
        giveVip("Frank", 3600);
        assertEquals("[Frank] " + getString("success"), run("as Frank,vipstorage.use vips store"));
        assertEquals(1, Database.getInstance().getData("Frank").size());
    }

    @Test
    void storageDataCountsDownAndSplits() {
        // 3000 s from a start 1,000,000 ms (1000 s) ago leaves 2000 s.
        StorageData data = new StorageData("Gina", "gold#default", 3000, System.currentTimeMillis() - 1_000_000);
        assertEquals(2000, data.getLastSeconds(), 1);
        assertTrue(data.isValid());
        // One second that began two seconds ago is no longer valid.
        assertFalse(new StorageData("Gina", "gold#default", 1, System.currentTimeMillis() - 2000).isValid());
        // "gold#default" splits at '#' into the group and the last group.
        assertEquals("gold", data.getGroup());
        assertEquals("default", data.getLastGroup());
    }
}
