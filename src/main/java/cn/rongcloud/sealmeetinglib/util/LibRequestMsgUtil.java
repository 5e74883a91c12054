/*
 * Offers an init entry point that takes a Context and does nothing with it.
 */
package cn.rongcloud.sealmeetinglib.util;

import android.content.Context;

/**
 * Request messages of the meeting library; none is built here, so init keeps nothing.
 */
public class LibRequestMsgUtil {
    public static void init(Context ctx) {
    }
}
