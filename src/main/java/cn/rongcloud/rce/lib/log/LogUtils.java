/*
 * Writes a titled JSON body as one debug line through RceLog.
 */
package cn.rongcloud.rce.lib.log;

public class LogUtils {

    /**
     * Logs a response body under a title.
     */
    public static void json(String tag, String title, String json) {
        RceLog.d(tag, title + " : " + json);
    }
}
