/*
 * Holds a scope string and a list of name/value string pairs, neither with a setter. getData
 * returns null if no list was ever filled in.
 */
package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * Device management settings of the current user (GET /devices/status): a scope and name/value pairs.
 */
public class DevicesManagerStatusInfo {

    private String scope;
    private List<DataBean> data;

    public String getScope() {
        return scope;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
