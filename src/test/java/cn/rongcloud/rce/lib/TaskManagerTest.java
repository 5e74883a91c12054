/*
 * Checks what TaskManager has set up once startApp's config sync answered: no failure, the app key
 * and SMS feature read from the config, and GroupTask sharing TaskManager's dispatcher.
 */
package cn.rongcloud.rce.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.rongcloud.rce.lib.config.FeatureConfigManager;

import org.junit.Test;

public class TaskManagerTest extends LibTestBase {

    @Test
    public void initSyncsTheConfigAndSetsUpTheTasks() {
        assertNull(configFailure);
        FeatureConfigManager config = FeatureConfigManager.getInstance();
        assertEquals("stand-in-app-key", config.getRongIMInfo().getAppKey());
        assertTrue(config.getFeature(FeatureConfigManager.ConfigType.CONFIG_SMS_ENABLE));
        // assertSame needs the very same dispatcher instance, not an equal one.
        assertSame(TaskManager.getInstance().getDispatcher(), GroupTask.getInstance().taskDispatcher);
    }
}
