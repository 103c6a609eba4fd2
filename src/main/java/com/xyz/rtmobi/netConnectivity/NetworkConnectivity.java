/*
 * Keeps one process-wide monitor that registers a broadcast receiver for connectivity changes and
 * tells its listeners when the device goes online or offline. configure must run before
 * startNetworkMonitor, which uses the stored context to query the ConnectivityManager and to
 * register the receiver. The last known state lives in connected, and the receiver compares each
 * broadcast against it so listeners hear only of real changes. Listeners that are finishing or
 * destroyed activities are removed instead of called.
 */
package com.xyz.rtmobi.netConnectivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Watches the system's connectivity and tells its listeners when the connection is lost or established.
 */
public class NetworkConnectivity {

    /**
     * Created lazily by the synchronized accessor, so concurrent first calls still build a single
     * instance.
     */
    private static NetworkConnectivity sharedNetworkConnectivity;

    private Context context;
    private final ArrayList<NetworkMonitorListener> listeners = new ArrayList<>();
    private boolean monitoring = false;
    private boolean connected;

    public static synchronized NetworkConnectivity sharedNetworkConnectivity() {
        if (sharedNetworkConnectivity == null) {
            sharedNetworkConnectivity = new NetworkConnectivity();
        }
        return sharedNetworkConnectivity;
    }

    // a new application context starts the monitor anew
    public void configure(Context context) {
        // Comparing application contexts means calls from different activities of the same app
        // leave the listeners and the monitor as they are.
        if (this.context != context.getApplicationContext()) {
            this.context = context.getApplicationContext();
            listeners.clear();
            monitoring = false;
        }
    }

    public void addNetworkMonitorListener(NetworkMonitorListener listener) {
        // Adding the same listener twice is ignored, so each listener is called at most once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeNetworkMonitorListener(NetworkMonitorListener listener) {
        listeners.remove(listener);
    }

    public void startNetworkMonitor() {
        if (monitoring) {
            return;
        }
        monitoring = true;
        // Recording the state before registering means a broadcast that reports this same state
        // notifies no one.
        connected = isConnected();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private boolean isConnected() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // runs on the main thread; finished activities are dropped and not asked
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean now = isConnected();
            if (now == connected) {
                return;
            }
            connected = now;
            // Iterating over a copy lets finished activities be removed from listeners inside the
            // loop without a ConcurrentModificationException.
            for (NetworkMonitorListener listener : new ArrayList<>(listeners)) {
                if (listener instanceof Activity && (((Activity) listener).isFinishing() || ((Activity) listener).isDestroyed())) {
                    listeners.remove(listener);
                } else if (now) {
                    listener.connectionEstablished();
                } else {
                    listener.connectionLost();
                }
            }
        }
    };
}
