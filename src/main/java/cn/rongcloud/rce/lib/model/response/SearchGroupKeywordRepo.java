/*
 * Read-only search hit: the group's id, name and portrait URL, plus the keyword string the server
 * reported for it.
 */
package cn.rongcloud.rce.lib.model.response;

/**
 * A group found by POST /groups/search, with the keyword that matched.
 */
public class SearchGroupKeywordRepo {

    private String id;
    private String name;
    private String portraitUrl;
    private String keyword;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getKeyword() {
        return keyword;
    }
}
