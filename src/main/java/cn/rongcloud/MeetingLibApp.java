/*
 * Holds a static reference to the running application and initializes shared utilities and
 * managers. That setup runs only once a "confirmProtocol" value exists in the private "protocol"
 * preferences.
 */
package cn.rongcloud;

import android.content.Context;

import cn.rongcloud.common.application.MultiDexApp;
import cn.rongcloud.common.manager.CacheManager;
import cn.rongcloud.common.manager.GlideManager;
import cn.rongcloud.common.manager.ThreadManager;

import cn.rongcloud.common.util.TimeUtil;
import cn.rongcloud.common.util.ToastUtil;
import cn.rongcloud.common.util.log.SLog;
import cn.rongcloud.sealmeetinglib.util.LibRequestMsgUtil;

public class MeetingLibApp extends MultiDexApp {
  private static MeetingLibApp sealMeetingApp;

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Set here rather than in onCreate so getApplication already returns the instance during early
    // startup.
    sealMeetingApp = this;
  }

  public static MeetingLibApp getApplication() {
    return sealMeetingApp;
  }


  @Override
  public void onCreate() {
    super.onCreate();
    initThirdTwo();
  }

  public void initThirdTwo() {
    // If the key is absent, nothing below is initialized; the method is public so it can be called
    // again later.
    if (this.getSharedPreferences("protocol", Context.MODE_PRIVATE).getString("confirmProtocol", null)
            != null) {
      //日志
      SLog.init(sealMeetingApp);
      GlideManager.getInstance().init(this);
      LibRequestMsgUtil.init(sealMeetingApp);
      TimeUtil.init(sealMeetingApp);
      ToastUtil.init(sealMeetingApp);
      CacheManager.getInstance().init(sealMeetingApp);
      ThreadManager.getInstance().init();
    }
  }
}
