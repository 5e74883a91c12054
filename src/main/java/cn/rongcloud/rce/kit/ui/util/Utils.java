/*
 * Independent static helpers for hashing, click debouncing, soft keyboard control, connectivity,
 * toasts, package info, staff info comparison and checking whether a sight video is stored
 * locally. The only shared state is the static map of last click times, which every caller of
 * isFastDoubleClick reads and writes by tag. Most helpers report failure through a fallback value
 * such as null, zero, false or a timestamp string instead of throwing.
 */
package cn.rongcloud.rce.kit.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.model.StaffInfo;

import io.rong.imlib.model.Message;
import io.rong.message.SightMessage;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Utils {
    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits, or null if MD5 is unavailable.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // toHexString drops the leading zero, so 0x0a would become "a"; padding keeps it as
            // "0a" and every byte at two digits.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * The current millisecond time is hashed before the list, so the same list gives a different
     * result in a different millisecond.
     */
    public static String shortMD5(List<String> list) {
        String time = "" + System.currentTimeMillis();
        try {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(time);
            for (String s : list)
                sBuilder.append(s);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(sBuilder.toString().getBytes());
            byte[] hash = Base64.encode(messageDigest.digest(), Base64.NO_WRAP);
            String result = new String(hash);
            // The 16-byte digest Base64-encodes to 24 characters ending in "=="; stripping the
            // padding leaves 22, and swapping + and / for - and _ makes the result safe in URLs
            // and file names.
            return result.replace("=", "").replace("+", "-").replace("/", "_").replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null list or null element, returns the bare timestamp
            // string instead.
            return time;
        }
    }

    /**
     * 检查当前手机是否能响应此隐性意图
     */
    public static boolean checkIntent(Context context, Intent intent) {
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        // True when at least one activity can handle the intent.
        return activities.size() > 0;
    }

    /**
     * One entry per tag, never removed, holding the time of the last click that was let through.
     */
    private static Map<String, Long> mapLastClickTime = new HashMap<String, Long>();

    public static boolean isFastDoubleClick() {
        return isFastDoubleClick("Default");
    }

    /**
     * Example: a click at 1000 ms is recorded; one at 1500 ms (difference 500) returns true
     * without recording; one at 2000 ms (difference 1000) returns false and becomes the new
     * reference.
     */
    public static boolean isFastDoubleClick(String tag) {
        Long lastClickTime = mapLastClickTime.get(tag);
        lastClickTime = (lastClickTime == null ? 0 : lastClickTime);
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The first call for a tag compares against 0 and passes; a difference of 0 or less, such
        // as the same millisecond or a clock set back, also passes and resets the time.
        if (timeD > 0 && timeD < 800) {
            return true;
        }
        mapLastClickTime.put(tag, time);
        return false;
    }

    /**
     * Uses the view's window token when the view is attached, else the activity's decor view
     * token; with neither available it returns without hiding anything.
     */
    public static void closeKeyBoard(Activity cxt, View view) {
        IBinder windowToken;
        if (view == null || view.getWindowToken() == null) {
            if (cxt != null)
                if (cxt.getWindow() != null) {
                    if (cxt.getWindow().peekDecorView() != null) {
                        windowToken = cxt.getWindow().peekDecorView().getWindowToken();
                    } else
                        return;
                } else
                    return;
            else
                return;
        } else {
            windowToken = view.getWindowToken();
        }
        // Reaching this line with a usable view still needs a non-null activity for the system
        // service lookup.
        InputMethodManager imm = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }
    /**
     * 软键盘
     */
    public  static void showKeyBoard(Activity activity,EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, 0);
    }
    /**
     * 判断网络状态
     */
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, as in airplane mode, gives false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            return info.isConnected();
        }
        return false;
    }
    /**
     * 显示弹窗
     */
    public static void showErrorMessageToast(Context context, String content) {
        // Inflates the app's own toast layout, so the text must go into its toast_content view;
        // the toast is centred and shifted 120 pixels down.
        View view = LayoutInflater.from(context).inflate(R.layout.rce_toast_tip, null);
        TextView toasttext = view.findViewById(R.id.toast_content);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 120);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toasttext.setText(content);
        toast.show();
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays 0 when the package info cannot be found.
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
            Log.d("wmz", "版本号" + code);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /***
     * 获取当前应用名值
     * @param context
     * @return
     */
    public static String getApplicationName(Context context) {
        // Stays null when the package info cannot be found.
        String name = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            name = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 吐司居中
     *
     * @param context
     * @param toastStr
     */
    public static void showToastCenter(Context context, String toastStr) {
        Toast toast = Toast.makeText(context.getApplicationContext(), toastStr,Toast.LENGTH_SHORT);

        //找到toast布局的TextView控件
        int textViewId = Resources.getSystem().getIdentifier("message", "id", "android");
        // A text toast has no view of its own on API 30+ when the app targets 30 or later.
        TextView toastTextView = toast.getView() == null ? null : toast.getView().findViewById(textViewId);
        //将toast内容居中
        if(toastTextView != null){
            toastTextView.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    /**
     * Returns false only when user id and name are equal and alias and portrait URL each match,
     * with null and empty counted as equal; e.g. an old alias "" against a new "Bob" gives true.
     * Both objects and the old user id and name must be non-null.
     */
    public static boolean isUserInfoChanged(StaffInfo orgInfo, StaffInfo newInfo) {
        if (orgInfo.getUserId().equals(newInfo.getUserId()) && orgInfo.getName().equals(newInfo.getName())) {
            if (TextUtils.isEmpty(orgInfo.getAlias())) {
                if (TextUtils.isEmpty(newInfo.getAlias())) {
                    if (TextUtils.isEmpty(orgInfo.getPortraitUrl())) {
                        if (TextUtils.isEmpty(newInfo.getPortraitUrl())) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        if (orgInfo.getPortraitUrl().equals(newInfo.getPortraitUrl())) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                } else {
                    return true;
                }
            } else {
                if (orgInfo.getAlias().equals(newInfo.getAlias())) {
                    if (TextUtils.isEmpty(orgInfo.getPortraitUrl())) {
                        if (TextUtils.isEmpty(newInfo.getPortraitUrl())) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        if (orgInfo.getPortraitUrl().equals(newInfo.getPortraitUrl())) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
    }

    public static boolean isSightDownloaded(SightMessage sightMessage) {
        boolean downloaded = false;
        if (sightMessage.getLocalPath() == null || TextUtils.isEmpty(sightMessage.getLocalPath().toString())) {
            downloaded = false;
        } else {
            String sightSpecialPath = sightMessage.getLocalPath().toString();
            if (sightSpecialPath.startsWith("file://")) {
                sightSpecialPath = sightSpecialPath.substring("file://".length());
            }
            downloaded = new File(sightSpecialPath).exists();
        }
        return downloaded;
    }

    public static boolean isShowImageThumb(Message message) {
        return false;
    }
}
