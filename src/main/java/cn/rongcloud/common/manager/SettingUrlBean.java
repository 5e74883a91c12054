/*
 * Read-only holder of a page's code, title and address. Nothing here writes the fields, so a bean
 * that has only been constructed returns the three empty defaults.
 */
package cn.rongcloud.common.manager;

/**
 * One configured web page of the app server's list (/setting/appH5Link/list): its code, title and
 * address. The fields start empty, so a bean for an unknown code gives "" rather than null.
 */
public class SettingUrlBean {
    private String code = "";
    private String name = "";
    private String url = "";

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
