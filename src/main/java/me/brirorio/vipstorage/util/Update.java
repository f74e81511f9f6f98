package me.brirorio.vipstorage.util;

/**
 * The update server's answer, filled by Gson.
 */
public class Update {
    private String version;

    public String getVersion() {
        return version;
    }
}
