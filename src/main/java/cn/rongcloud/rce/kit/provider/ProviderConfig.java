/*
 * Maps a result code to localized reminder text through a switch over the RceErrorCode constants.
 * Codes without a dedicated string fall back to the code's own message.
 */
package cn.rongcloud.rce.kit.provider;

import android.content.Context;

import cn.rongcloud.rce.kit.R;
import cn.rongcloud.rce.lib.RceErrorCode;

/**
 * Wording shown to the user for an app-server result code.
 */
public class ProviderConfig {

    /** The reminder for errorCode; codes without one give the code's own message. */
    public static String getReminderMessage(RceErrorCode errorCode, Context context) {
        // A null errorCode throws NullPointerException here, because a switch on an enum
        // dereferences it.
        switch (errorCode) {
            case USER_NO_LOGIN:
                return context.getString(R.string.rce_reminder_no_login);
            case USER_UNAUTHORIZED:
                return context.getString(R.string.rce_reminder_unauthorized);
            case ARGUMENT_ERROR:
                return context.getString(R.string.rce_reminder_argument_error);
            case MISC_FAILURE:
                return context.getString(R.string.rce_reminder_misc_failure);
            // Both lookup failures share one message, so the user cannot tell a missing account
            // from a missing staff record.
            case USER_NOT_FOUND:
            case STAFF_NOT_FOUND:
                return context.getString(R.string.rce_reminder_user_not_found);
            case USER_USERNAME_PASSWORD_NOT_MATCH:
                return context.getString(R.string.rce_reminder_password_not_match);
            case USER_ACCOUNT_LOCKED:
                return context.getString(R.string.rce_reminder_account_locked);
            case USER_DISABLED:
                return context.getString(R.string.rce_reminder_user_disabled);
            case USER_BLOCKED:
                return context.getString(R.string.rce_reminder_user_blocked);
            case USER_SEND_CODE_OVER_FREQUENCY:
                return context.getString(R.string.rce_reminder_code_over_frequency);
            // USER_CODE_LOGIN_CODE maps to the code-error reminder.
            case USER_CODE_LOGIN_CODE:
                return context.getString(R.string.rce_reminder_code_error);
            case USER_PASSWORD_FORMAT_ERROR:
                return context.getString(R.string.rce_reminder_password_format_error);
            case DEVICES_LOCKED:
                return context.getString(R.string.rce_reminder_devices_locked);
            case NETWORK_ERROR:
                return context.getString(R.string.rce_reminder_network_error);
            default:
                // The fallback text comes from the enum itself rather than the app's resources;
                // e.g. NETWORK_ERROR has its own string, but any code not listed above returns
                // errorCode.getMessage().
                return errorCode.getMessage();
        }
    }
}
