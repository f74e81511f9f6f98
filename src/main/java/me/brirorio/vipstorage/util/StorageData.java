/*
 * Holds one stored VIP: the player, the vip string, a duration in seconds and the activate time in
 * milliseconds from which that duration runs.
 */
package me.brirorio.vipstorage.util;

public class StorageData {
    private int id;
    private String player;
    private String vip;
    private long seconds;
    //存入时间，单位毫秒
    private long activate;

    public StorageData(int id, String player, String vip, long seconds, long activate) {
        this.id = id;
        this.player = player;
        this.vip = vip;
        this.seconds = seconds;
        this.activate = activate;
    }

    /**
     * Without an id argument, id stays 0 until setId is called.
     */
    public StorageData(String player, String vip, long seconds, long activate) {
        this.player = player;
        this.vip = vip;
        this.seconds = seconds;
        this.activate = activate;
    }

    public long getActivate() {
        return activate;
    }

    public void setActivate(long activate) {
        this.activate = activate;
    }

    /**
     * vip is split at its first '#': for "a#b", getLastGroup returns "b" and getGroup returns "a".
     * With no '#', getLastGroup returns the whole string, while getGroup's substring(0, -1)
     * throws.
     */
    public String getLastGroup() {
        int hashmark = vip.indexOf('#');
        return vip.substring(hashmark + 1);
    }

    public String getGroup() {
        int hashmark = vip.indexOf('#');
        return vip.substring(0, hashmark);
    }

    public long getLastSeconds() {
        long now = System.currentTimeMillis();
        long last = seconds * 1000;
        // For activate 1000000, seconds 100 and now 1050000, this gives (1000000 + 100000 -
        // 1050000) / 1000 = 50; the result goes negative after expiry.
        return (activate + last - now) / 1000;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlayer() {
        return player;
    }

    public void setPlayer(String player) {
        this.player = player;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public boolean isValid() {
        //过期剩余时间，单位毫秒
        long last = this.seconds * 1000;
        // The check is inclusive, so the entry is still valid at exactly activate plus
        // seconds*1000 milliseconds.
        return activate + last >= System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "StorageData{" +
                "id=" + id +
                ", player='" + player + '\'' +
                ", vip='" + vip + '\'' +
                ", seconds=" + seconds +
                ", activate=" + activate +
                '}';
    }
}
