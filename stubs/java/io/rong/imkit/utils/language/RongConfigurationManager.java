// Stands in for the IM SDK's kit: the kit's language and file-size settings (language follows the system here).
package io.rong.imkit.utils.language;

import android.content.Context;

public class RongConfigurationManager {
    private static final RongConfigurationManager INSTANCE = new RongConfigurationManager();
    private long fileMaxSize;

    public static RongConfigurationManager getInstance() {
        return INSTANCE;
    }

    public Context getConfigurationContext(Context context) {
        return context;
    }

    public void setFileMaxSize(Context context, long size) {
        fileMaxSize = size;
    }

    public long getFileMaxSize() {
        return fileMaxSize;
    }
}
