/*
 * An immutable value made once through Builder, which copies appServer into the private
 * constructor. Later changes to the builder do not alter a config already built, and a URL never
 * set stays null.
 */
package cn.rongcloud.rce.lib.config;

/**
 * Settings TaskManager is started with: the app server's base URL.
 */
public class EABConfig {

    private String appServer;

    private EABConfig(Builder builder) {
        this.appServer = builder.appServer;
    }

    public String getAppServer() {
        return appServer;
    }

    public static class Builder {
        private String appServer;

        public Builder setAppServer(String appServer) {
            this.appServer = appServer;
            return this;
        }

        public EABConfig build() {
            return new EABConfig(this);
        }
    }
}
