// Stands in for the ad SDK whose ad RceApp.adAction showed on return from the background; no ad service here, so it only logs the request.
package cn.rongcloud.ad;

import android.content.Context;
import android.util.Log;

public final class AdStandIn {
    private AdStandIn() {
    }

    public static void show(Context context) {
        Log.i("AdStandIn", "ad requested by " + context.getPackageName());
    }
}
