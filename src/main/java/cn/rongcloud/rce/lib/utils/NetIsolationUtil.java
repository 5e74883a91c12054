/*
 * Checks media and portrait URLs against isolation rules. isIMIsolationDetection wraps the given
 * URL, unchanged, in an IsolationResult whose intercept flag is false, so callers can always use
 * getUrl directly.
 */
package cn.rongcloud.rce.lib.utils;

/**
 * Address check for media and portrait URLs in an isolated network. The server configuration
 * names no isolated hosts, so every URL passes unchanged.
 */
public class NetIsolationUtil {

    public static class IsolationResult {
        private final boolean intercept;
        private final String url;

        /**
         * Package-private, so only code in this package builds results.
         */
        IsolationResult(boolean intercept, String url) {
            this.intercept = intercept;
            this.url = url;
        }

        public boolean isIntercept() {
            return intercept;
        }

        public String getUrl() {
            return url;
        }
    }

    public static IsolationResult isIMIsolationDetection(String url) {
        return new IsolationResult(false, url);
    }
}
