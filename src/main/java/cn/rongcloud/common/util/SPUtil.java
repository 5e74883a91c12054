/*
 * Reads and writes typed values in one private preferences file, choosing the Android getter or
 * setter from the runtime type of the value or default. Writes go through apply, so they reach
 * memory at once and the file later in the background. Sets are returned as copies.
 */
package cn.rongcloud.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Reads and writes one SharedPreferences file. put picks the typed setter from the value's type;
 * any other type is stored as its toString().
 */
public class SPUtil {
    /**
     * Every method uses this one file, so clear wipes every key stored through this class.
     */
    private static final String FILE_NAME = "common_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Checking null first lets the String cast succeed; putString with a null value removes
        // the key.
        if (value == null || value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Set) {
            editor.putStringSet(key, (Set<String>) value);
        } else {
            // Other types are stored as text: a Double 1.5 becomes the string "1.5" and must be
            // read back as a String.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * The stored string, or "" when the key is absent.
     */
    public static String get(Context context, String key) {
        return sp(context).getString(key, "");
    }

    /**
     * Reads with the getter matching the default's type; the default is returned for an absent key.
     */
    @SuppressWarnings("unchecked")
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Set) {
            // Reading with a null default shows when the key is missing, and in that case the
            // caller's own default set is returned unchanged.
            Set<String> set = sp.getStringSet(key, null);
            // A stored set is copied because the preferences keep the instance they hand out, and
            // that instance must not be changed.
            return set == null ? defaultValue : new HashSet<>(set);
        }
        // A String default, a null default or any other type falls through to getString.
        return sp.getString(key, (String) defaultValue);
    }

    public static void putSet(Context context, String key, Set<String> set) {
        sp(context).edit().putStringSet(key, set).apply();
    }

    /**
     * A copy of the stored set, or an empty set when the key is absent.
     */
    public static Set<String> getSet(Context context, String key) {
        // The empty default is copied as well, so callers may always modify the result.
        return new HashSet<>(sp(context).getStringSet(key, new HashSet<String>()));
    }

    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
