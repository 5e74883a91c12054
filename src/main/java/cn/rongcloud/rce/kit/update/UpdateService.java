/*
 * Runs one download per start request on a thread of its own. onStartCommand reads the URL extra,
 * download streams the response into files/update, and notify rewrites notification 1 to show the
 * state. The single static listener hears the same steps from the download thread. Setting a
 * listener replaces any earlier one for every download. When a download ends, whether it worked or
 * failed, the service stops itself.
 */
package cn.rongcloud.rce.kit.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import cn.rongcloud.rce.kit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the new version's file into the app's files folder "update", showing the progress in
 * notification 1 and reporting it to the listener set with setUpdateProgressListener.
 */
public class UpdateService extends Service {
    private static final String EXTRA_URL = "url";
    private static final String CHANNEL_ID = "update";
    static final int NOTIFICATION_ID = 1;
    /**
     * Static, so the UI can register before the service exists; when it is null, only the
     * notification shows progress.
     */
    private static UpdateProgressListener progressListener;

    public static void setUpdateProgressListener(UpdateProgressListener listener) {
        progressListener = listener;
    }

    public static class Builder {
        private final String url;

        private Builder(String url) {
            this.url = url;
        }

        public static Builder create(String url) {
            return new Builder(url);
        }

        /** Starts the download. */
        public void build(Context context) {
            context.startService(new Intent(context, UpdateService.class).putExtra(EXTRA_URL, url));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra(EXTRA_URL);
        // onStartCommand runs on the main thread, so the network and file work move to a new
        // thread for each start.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
                stopSelf();
            }
        }).start();
        // The system does not recreate the service after killing it, so an interrupted download is
        // not resumed.
        return START_NOT_STICKY;
    }

    private void download(String url) {
        if (progressListener != null) {
            progressListener.start();
        }
        notify(getString(R.string.rce_update_downloading), 0, true);
        String name = Uri.parse(url).getLastPathSegment();
        File dir = new File(getFilesDir(), "update");
        dir.mkdirs();
        // A URL whose path has no last segment falls back to update.apk; an existing file of that
        // name is overwritten.
        File file = new File(dir, name == null ? "update.apk" : name);
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // An HTTP error status or a missing body takes the same failure path as a network
                // error.
                throw new IOException("HTTP " + response.code());
            }
            long total = body.contentLength();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // Multiplying the long before dividing keeps precision: 1,250,000 of 5,000,000
                    // bytes gives 25. contentLength is -1 when the server sends no length, and
                    // then every percent is 0.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a change of whole percent reaches the notification and the listener, so
                    // a correct length gives at most 101 updates however small the reads. With an
                    // unknown length, only the first read reports.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        notify(getString(R.string.rce_update_downloading), percent, true);
                        if (progressListener != null) {
                            progressListener.update(percent);
                        }
                    }
                }
            }
            notify(getString(R.string.rce_update_download_done), 100, false);
            if (progressListener != null) {
                progressListener.success();
            }
        } catch (IOException | IllegalArgumentException e) {
            // The partial file is removed, so a failed download leaves no truncated file behind.
            file.delete();
            notify(getString(R.string.rce_update_download_failed), 0, false);
            if (progressListener != null) {
                progressListener.error();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void notify(String text, int percent, boolean ongoing) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a channel is required; creating the existing update channel again on each
        // call does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.rce_version_update_title), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getString(R.string.rce_version_update_title))
                .setContentText(text)
                .setOngoing(ongoing);
        // Only the running state is ongoing and has a progress bar; the done and failed texts
        // replace it under the same id and can be dismissed.
        if (ongoing) {
            builder.setProgress(100, percent, false);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
