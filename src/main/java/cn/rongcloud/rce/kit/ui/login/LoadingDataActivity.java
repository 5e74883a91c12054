/*
 * Shows a looping animation and a progress bar while login data syncs, then hands off to the main
 * screen. onCreate registers with EventBus and as a login state observer, and posts the delayed
 * jump on the shared handler. Sync-complete events step the bar forward, a connect success fills
 * it and may reschedule the jump, and login failure, inactivity or re-login clear the handler and
 * close the screen. The observer is removed in onPause when the activity is finishing, and
 * EventBus is unregistered and the handler cleared in onDestroy.
 */
package cn.rongcloud.rce.kit.ui.login;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;
import cn.rongcloud.rce.kit.ui.MainActivity;
import cn.rongcloud.rce.kit.ui.widget.LoadingProgressView;
import cn.rongcloud.rce.lib.AuthTask;
import cn.rongcloud.rce.lib.CacheTask;
import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.RceErrorCode;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.Event;
import cn.rongcloud.rce.lib.model.LoginInfo;
import cn.rongcloud.rce.lib.utils.DateUtils;

import com.airbnb.lottie.LottieAnimationView;

import io.rong.common.RLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Loading screen that opens MainActivity 2000 ms after it starts, or 2000 ms after a connect that
 * comes within that time, and closes without opening it on login failure, inactivity or re-login.
 */
public class LoadingDataActivity extends BaseActivity implements AuthTask.LoginStateObserver {
    LoadingProgressView progressView;
    TextView promptView;

    private ValueAnimator valueAnimator;
    private String[] scoreText = new String[]{"     ", ".    ", ". .  ", ". . ."};

    private boolean success = false;
    private static final String TAG = "LoadingDataActivityAAA";

    /**
     * Progress value, 0 at create. It rises by 33 for each successful sync event, stopping at 99,
     * and is set to 100 on connect.
     */
    private int syncDataCount;

    /**
     * Set by onPause. While it is true, onConnectSuccess leaves navigation to the timer that was
     * already posted.
     */
    private boolean isActivityInBackground;
    private long createTime;
    /** Holds the pending delayed jump to MainActivity, so that it can be dropped. */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rce_activity_loading_data);

        System.out.println("time--loading page onCreate: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));
        RLog.d("diff", "time--loading page onCreate: " + DateUtils.getStringToday("yyyy-MM-dd HH:mm:ss.SSS"));

        progressView = findViewById(R.id.rce_loading_progress_view);
        promptView = findViewById(R.id.rce_loading_prompt_view);
        LottieAnimationView animationView = findViewById(R.id.animationView);
        // The named animation is loaded from the app's assets and loops until the activity goes
        // away.
        animationView.setAnimation("logindata.json");
        animationView.loop(true);
        animationView.playAnimation();

        syncDataCount = 0;
        createTime = System.currentTimeMillis();
        EventBus.getDefault().register(this);
        CacheTask.getInstance().setLoadingInActivity(true);
        // Registering here means login callbacks can arrive before the 2000 ms timer fires, so
        // each closing callback below must also clear the handler.
        AuthTask.getInstance().addLoginStateObserver(this);

        // Move on to the main screen after a fixed delay
        handler.postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(LoadingDataActivity.this, MainActivity.class);
                LoadingDataActivity.this.startActivity(intent);
                LoadingDataActivity.this.finish();
                LoadingDataActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }, 2000);
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        actionBar.setTitle("");
        actionBar.setOptionVisible(View.VISIBLE);
        actionBar.setBackVisible(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityInBackground = true;
        // The observer is removed only when the pause is part of finishing. A plain pause keeps
        // it, so a connect while in the background still updates the bar.
        if (isFinishing()) {
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            AuthTask.getInstance().removeLoginStateObserver(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending jump, so a destroyed screen never starts MainActivity afterwards.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess() {
        Log.d(TAG, "onLoginSuccess");
    }

    @Override
    public void onLoginFailure(RceErrorCode errorCode, LoginInfo info) {
        Log.d(TAG, "onLoginFailure : " + errorCode);
        // Clearing the handler first stops the scheduled jump from starting MainActivity after
        // this failure has closed the screen.
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    public void onInactive() {
        Log.d(TAG, "onInactive");
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    public void onReLogin(ITask.ReLoginType reLoginType) {
        Log.d(TAG, "onReLogin");
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    @Override
    public void onConnectSuccess() {
        Log.d(TAG, "onConnectSuccess");
        success = true;
        promptView.setText(R.string.rce_loaded_data);
        // Jumps straight to 100 whatever the sync count was, for example from 66 after two sync
        // events.
        syncDataCount = 100;
        progressView.setProgress(syncDataCount);
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // The bar fades out, while the prompt text and the animation stay visible until
        // navigation.
        progressView.startAnimation(fadeOutAnimation);

        if (!isActivityInBackground) {
            // A connection within 2000 ms of onCreate replaces the fixed jump and waits a further
            // full 2000 ms, not the remainder. For example, a connect at 500 ms navigates at about
            // 2500 ms. A later connect navigates at once.
            if (System.currentTimeMillis() - createTime < 2000) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(LoadingDataActivity.this, MainActivity.class);
                        LoadingDataActivity.this.startActivity(intent);
                        LoadingDataActivity.this.finish();
                        LoadingDataActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, 2000);
            } else {
                this.startActivity(new Intent(LoadingDataActivity.this, MainActivity.class));
                this.finish();
                this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        }
    }

    /**
     * Counts successful sync events and changes in step with syncDataCount below.
     */
    int syncedEventCount = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.SyncCompleteEvent event) {
        Log.d(TAG, "event:getDataType = " + event.getDataType() + "status = " + event.getSuccessStatus());
        // Steps of 33 go 0, 33, 66, 99. At 99 the guard fails, so a fourth event is ignored and
        // only a connect reaches 100. Failed sync events leave the bar unchanged.
        if (event.getSuccessStatus() && syncDataCount < 99) {
            syncDataCount += 33;
            syncedEventCount++;
            progressView.setProgress(syncDataCount);
            RceLog.i(TAG, "Load testing - onEventMainThread");
        }
    }

    // Swallow the back key so loading cannot be interrupted
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every other key returns false without calling super.onKeyDown.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
