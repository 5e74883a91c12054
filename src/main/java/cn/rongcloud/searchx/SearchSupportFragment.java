package cn.rongcloud.searchx;

/**
 * A fragment that shows search results; BaseSearchableActivity hands it each new keyword.
 */
public interface SearchSupportFragment {
    /** Shows the results for keyword (never empty). */
    void search(String keyword);
}
