/*
 * Holds a notice's title, content, publisher id and update time, with no accessors in this class.
 */
package cn.rongcloud.rce.lib.model;

/**
 * The notice of a group (GET /groups/{id}/notice); kept as JSON in t_group.notice.
 */
public class GroupNoticeInfo {

    private String title;
    private String content;
    private String publisherId;
    private long updateDt;
}
