// Stand-in for VipSystem's Info: a player's VIP as VipSystem keeps it.
package me.brirorio.VipSystem.util;

public class Info {
    private final String group;
    private final long time;
    private final long left;

    public Info(String group, long time, long left) {
        this.group = group;
        this.time = time;
        this.left = left;
    }

    /** "group#lastGroup" */
    public String getGroup() {
        return group;
    }

    /** The start, in ms. */
    public long getTime() {
        return time;
    }

    /** Seconds from the start; -1 for a permanent VIP. */
    public long getLeft() {
        return left;
    }
}
