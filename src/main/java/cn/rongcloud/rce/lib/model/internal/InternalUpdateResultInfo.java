/*
 * Holds the single int version returned after the update, read-only.
 */
package cn.rongcloud.rce.lib.model.internal;

/**
 * Result of an update that bumps a version.
 */
public class InternalUpdateResultInfo {

    private int version;

    public int getVersion() {
        return version;
    }
}
