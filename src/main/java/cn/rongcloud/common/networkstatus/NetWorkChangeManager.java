/*
 * Tracks the active connection as a NetWorkState and, on each change, calls the annotated methods
 * of registered objects. register scans an object's public methods once and keeps the matching
 * ones. The first register also creates a broadcast receiver on the application context, which
 * stays registered from then on. The receiver compares each new state with the last one seen and
 * dispatches only real changes.
 */
package cn.rongcloud.common.networkstatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.rongcloud.common.application.MultiDexApp;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Watches the connection type and, when it changes, calls the @NetWorkMonitor methods of the
 * registered objects whose filter matches the new type. Listening starts with the first register.
 */
public class NetWorkChangeManager {
    private static final String TAG = "NetWorkChangeManager";
    /**
     * Each registered object, with its matching methods, stays referenced here until unregister
     * removes it.
     */
    private final Map<Object, List<Method>> monitors = new HashMap<>();
    private NetWorkState current;
    private BroadcastReceiver receiver;

    private NetWorkChangeManager() {
    }

    public static NetWorkChangeManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final NetWorkChangeManager INSTANCE = new NetWorkChangeManager();
    }

    public void register(Object object) {
        List<Method> methods = new ArrayList<>();
        // getMethods returns only public methods, inherited ones included, so a private or
        // protected annotated method is never found.
        for (Method method : object.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.isAnnotationPresent(NetWorkMonitor.class) && params.length == 1
                    && params[0] == NetWorkState.class) {
                methods.add(method);
            }
        }
        // Registering the same object again replaces its method list instead of adding duplicates.
        monitors.put(object, methods);
        if (receiver == null) {
            startListening(MultiDexApp.getApp());
        }
    }

    public void unregister(Object object) {
        monitors.remove(object);
    }

    private void startListening(final Context context) {
        // Seeding current before listening means a broadcast that reports the state already in
        // force dispatches nothing.
        current = getState(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetWorkState state = getState(context);
                if (state != current) {
                    current = state;
                    dispatch(state);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static NetWorkState getState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetWorkState.NONE;
        }
        // Any connected network other than Wi-Fi, Ethernet for example, counts as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetWorkState.WIFI : NetWorkState.MOBILE;
    }

    private void dispatch(NetWorkState state) {
        // Iterating over a copy lets a callback register or unregister objects without breaking
        // this loop.
        for (Map.Entry<Object, List<Method>> entry : new HashMap<>(monitors).entrySet()) {
            for (Method method : entry.getValue()) {
                // A method runs only when its filter equals the new state: going from WIFI to NONE
                // calls the NONE methods and skips the WIFI and MOBILE ones.
                if (method.getAnnotation(NetWorkMonitor.class).monitorFilter() == state) {
                    try {
                        method.invoke(entry.getKey(), state);
                    } catch (Exception e) {
                        // A failing callback is logged, and the remaining ones still run.
                        Log.e(TAG, "dispatch " + method.getName(), e);
                    }
                }
            }
        }
    }
}
