/*
 * Checks the server for a newer app version, shows an update dialog, and reports download progress
 * while the new version downloads. checkUpdate fetches the version info once and keeps it in a
 * static field, then fills the dialog from it. Pressing update starts UpdateService and registers
 * a progress listener. The listener turns each event into a Message for the shared handler, which
 * updates or closes the loading dialog, or shows a blocking error dialog. The context, dialogs and
 * version info are all static, so one check-and-download flow is tracked at a time.
 */
package cn.rongcloud.rce.kit.update;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.kit.ui.util.Utils;
import cn.rongcloud.rce.lib.Callback;
import cn.rongcloud.rce.lib.SimpleResultCallback;
import cn.rongcloud.rce.lib.ThemeTask;
import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.widget.LoadingDialog;

public class UpdateApp {

    /**
     * Appended after the release note so the dialog text ends with a blank line.
     */
    public static final String NEW_LINE_CONST = "\n";
    /**
     * Message codes sent by the progress listener and switched on by the handler; they only need
     * to be distinct.
     */
    private static final int UPDATE = 1;
    private static final int DONE = 2;
    private static final int ERROR = 3;
    private static final int START = 0;
    /**
     * Set by checkUpdate and used by the handler and dialog listeners; it is cleared once the
     * dialog is closed or the download finishes, so later messages need it to still be set.
     */
    private static Context context;
    private static AppVersionInfo appVersionInfo;
    private static LoadingDialog loadingDialog;
    private static AlertDialog alertDialog;
    /**
     * Built with no Looper argument, so it runs its callback on the Looper of the thread that
     * first initializes this class; progress events reach the dialogs through it instead of
     * touching them from the listener's thread.
     */
    private static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case UPDATE:
                    // The reported progress is put into the localized progress text, e.g. an
                    // update of 42 formats the text with 42, and the rate suffix is appended.
                    loadingDialog.updateDetailLabel(String.format(context.getString(R.string.rce_updating_txt), msg.arg1) + context.getString(R.string.rce_updating_rate));
                    break;
                case DONE:
                    loadingDialog.dismiss();
                    context = null;
                    break;
                case ERROR:
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.update_app_error)
                            .setMessage(R.string.update_app_exit)
                            .setPositiveButton(R.string.rce_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The error dialog cannot be cancelled, so confirming is the
                                    // only way out: it clears the download's notification, then ends the
                                    // process.
                                    NotificationManager notificationManager = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.cancel(UpdateService.NOTIFICATION_ID);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            })
                            .setCancelable(false)
                            .show();
                    break;
                case START:
                    break;
            }

            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });

    public static void checkUpdate(final Context _context, final Callback<AppVersionInfo> callback) {

        // After one successful check, later calls just return the cached info to the callback; no
        // request is sent, no dialog is shown and the stored context is not replaced.
        if(appVersionInfo != null) {
            if(callback != null) {
                callback.onSuccess(appVersionInfo);
            }
            return;
        }

        context = _context;

        // The installed version code is sent so the server can decide what newer version to
        // report.
        final int versionCode = Utils.getVersionCode(context);

        ThemeTask.getInstance().getAppVersion(versionCode, new SimpleResultCallback<AppVersionInfo>() {
            @Override
            public void onSuccessOnUiThread(final AppVersionInfo versionInfo) {
                appVersionInfo = versionInfo;
                if(callback != null) {
                    callback.onSuccess(versionInfo);
                }
                // An existing dialog is reused, and it keeps the context it was first built with.
                if(alertDialog == null) {
                    alertDialog = (new AlertDialog.Builder(context)).create();
                }
                // show() comes before setContentView because an AlertDialog installs its default
                // content when first shown, which would replace a layout set earlier; the views
                // below exist only after this call.
                alertDialog.show();
                alertDialog.setCancelable(false);
                alertDialog.getWindow().setContentView(R.layout.update_dialog);
                TextView releaseNote = alertDialog.getWindow().findViewById(R.id.dialog_release_note);
                TextView updateTitle = alertDialog.getWindow().findViewById(R.id.dialog_update_title);
                ImageView close = alertDialog.getWindow().findViewById(R.id.dialog_close);
                TextView version = alertDialog.getWindow().findViewById(R.id.dialog_update_version);
                // A nonzero forceUpgrade hides the close button, leaving update as the only way
                // out of the non-cancelable dialog; INVISIBLE keeps its space in the layout.
                close.setVisibility(appVersionInfo.getForceUpgrade() != 0 ? View.INVISIBLE : View.VISIBLE);
                updateTitle.setText(R.string.rce_update_introduction);
                releaseNote.setText(appVersionInfo.getReleaseNote() + NEW_LINE_CONST);
                version.setText("V" + appVersionInfo.getVersionName());
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Without a download nothing needs the screen any more.
                        alertDialog = null;
                        context = null;
                    }
                });
                alertDialog.getWindow().findViewById(R.id.dialog_update).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the download of the reported URL, then registers the listener
                        // whose events feed the handler.
                        UpdateService.Builder.create(appVersionInfo.getDownloadUrl()).build(context);
                        UpdateService.setUpdateProgressListener(new UpdateProgressListener() {
                            @Override
                            public void start() {
                                Message message = Message.obtain();
                                message.what = START;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void update(int progress) {
                                Message message = Message.obtain();
                                message.what = UPDATE;
                                message.arg1 = progress;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void success() {
                                Message message = Message.obtain();
                                message.what = DONE;
                                handler.sendMessage(message);
                            }

                            @Override
                            public void error() {
                                Message message = Message.obtain();
                                message.what = ERROR;
                                handler.sendMessage(message);
                            }
                        });
                        // The loading dialog starts at 0 and cannot be cancelled, so it stays
                        // until a DONE or ERROR message arrives.
                        loadingDialog = LoadingDialog.create(context).setCancellable(false).setDetailLabel(String.format(context.getString(R.string.rce_updating_txt), 0) + context.getString(R.string.rce_updating_rate));
                        loadingDialog.show();
                        // Only the update dialog is dismissed here; alertDialog and context stay
                        // set for the handler to use.
                        alertDialog.dismiss();
                    }
                });
            }

        });
    }


}
