// Stands in for the IM SDK's kit: the kit's language and file-size settings (language follows the system, no size limit).
package io.rong.imkit.utils.language;

import android.content.Context;

public class RongConfigurationManager {
    private static final RongConfigurationManager INSTANCE = new RongConfigurationManager();

    public static RongConfigurationManager getInstance() {
        return INSTANCE;
    }

    public Context getConfigurationContext(Context context) {
        return context;
    }

    /** The plain screens send files of any size. */
    public void setFileMaxSize(Context context, long size) {
    }
}
