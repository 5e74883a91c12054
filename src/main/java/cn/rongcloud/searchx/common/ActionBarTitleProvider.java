/*
 * Implemented by content fragments; BaseSearchableActivity reads getTitle once, in onCreate.
 */
package cn.rongcloud.searchx.common;

/**
 * A fragment that names the title its screen's action bar shows.
 */
public interface ActionBarTitleProvider {
    String getTitle();
}
