/*
 * Plays a media source with IjkMediaPlayer, driving a play/pause button, a seek bar and labels for
 * elapsed and total time. The source comes from the intent: "url" is preferred, otherwise "path",
 * and "title" fills the name label. Once preparation finishes, the duration sets the seek bar
 * maximum and end label, and playback starts. A handler then polls the position every second to
 * move the bar and elapsed label while playing. Seeks are applied when the thumb is released, and
 * onDestroy stops the polling and releases the player.
 */
package cn.rongcloud.rce.kit.ui.pin;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.BaseActivity;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PinMFAActivity extends BaseActivity {

    SeekBar seek_bar;
    ImageView iv_button;
    TextView tv_name;
    TextView tv_began;
    TextView tv_end;

    IjkMediaPlayer player;
    Handler handler;

    /**
     * seekPosition holds the bar's last progress and videoLength the duration, both in
     * milliseconds as reported by the player.
     */
    int seekPosition;
    long videoLength;

    /**
     * Ends the progress poll, then stops and releases the native player when the screen is destroyed.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        player.stop();
        player.release();
    }

    @Override public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setOptionVisible(View.GONE);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfa);

        seek_bar = findViewById(R.id.seek_bar);
        iv_button = findViewById(R.id.iv_button);
        tv_name = findViewById(R.id.tv_name);
        tv_began = findViewById(R.id.tv_began);
        tv_end = findViewById(R.id.tv_end);
        iv_button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Pausing also disables the seek bar, which matches the isPlaying check in
                // onStopTrackingTouch: seeks are applied only during playback.
                if (player.isPlaying()) {
                    player.pause();
                    iv_button.setImageResource(R.drawable.bofang);
                    seek_bar.setEnabled(false);
                } else {
                    player.start();
                    iv_button.setImageResource(R.drawable.zanting);
                    seek_bar.setEnabled(true);
                }
            }
        });
        // The button starts in the playing state because playback begins on its own once
        // preparation finishes.
        iv_button.setImageResource(R.drawable.zanting);
        player = new IjkMediaPlayer();
        if (getIntent().getStringExtra("title") != null) {
            tv_name.setText(getIntent().getStringExtra("title"));
        }
        //播放链接
        if (getIntent().getStringExtra("url") != null) {
            Uri uri = Uri.parse(getIntent().getStringExtra("url"));
            try {
                player.setDataSource(this, uri);
            } catch (IOException e) {
            }
        } else if (getIntent().getStringExtra("path") != null) {
            String path = getIntent().getStringExtra("path");
            try {
                player.setDataSource(path);
            } catch (IOException e) {
            }
        }
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(IMediaPlayer iMediaPlayer) {

            }
        });
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(IMediaPlayer iMediaPlayer) {

            }
        });
        player.prepareAsync();

        // Replaces the empty prepared listener set above. Because the bar's maximum is the
        // duration in milliseconds, bar progress and playback position share one scale.
        player.setOnPreparedListener(player -> {
            videoLength = player.getDuration();
            tv_end.setText(cal(videoLength));
            seek_bar.setMax((int) videoLength);
            player.start();
        });

        seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //进度改变
            @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekPosition = progress;
            }

            //开始滑动
            @Override public void onStartTrackingTouch(SeekBar seekBar) {

            }

            //结束滑动
            @Override public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null && player.isPlaying()) {
                    // Positions outside the range from 0 to the duration are dropped instead of
                    // being sent to the player.
                    if (seekPosition>videoLength ||seekPosition<0){
                        return;
                    }
                    player.seekTo(seekPosition);
                }
            }
        });

        player.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                // The elapsed label moves to the new position only once the player reports that
                // the seek has finished.
                tv_began.setText(cal(iMediaPlayer.getCurrentPosition()));
            }
        });

        handler = new Handler() {
            @Override public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        };
        // Runs at once, then reschedules itself every 1000 ms until onDestroy removes all
        // callbacks.
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                if (player != null && player.isPlaying()) {
                    seek_bar.setProgress((int) player.getCurrentPosition());
                    tv_began.setText(cal(player.getCurrentPosition()));
                }
                handler.postDelayed(this, 1000);
            }
        }, 0);
    }

    /**
     * Formats milliseconds as minutes and seconds, and minutes do not wrap at 60. For example,
     * 125000 gives 125 s and "02:05", and 3723000 gives 3723 s and "62:03".
     */
    public static String cal(long time) {
        long seconds = time / 1000;
        long minute = seconds / 60;
        long second = seconds % 60;
        return String.format("%02d:%02d", minute, second);
    }
}
