// Stand-in for the data-binding compiler's generated BR of the meeting kit: ids of the binding variables.
package cn.rongcloud.sealmeetingkit;

/**
 * Lacks the _all id (0) that generated BR classes hold.
 */
public class BR {
    public static final int white = 1;
    public static final int whiteEvent = 2;
}
