/*
 * Reports whether an active connection exists, and watches connectivity broadcasts through a
 * receiver that remembers the last known state. register creates and registers the receiver, which
 * records the state when it is created. Each broadcast compares the new state with the stored one
 * and posts to the default EventBus only on a change from disconnected to connected. unregister
 * needs the receiver that register returned, because it unregisters through the context that
 * receiver kept.
 */
package com.pelsatra.reader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * Network state, and a receiver that tells the app (bus message 2147483632) when the network is
 * back after a loss.
 */
public class NetWorkUtil {

    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing connectivity service and no active network all count as
        // offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static NetworkReceiver register(Context context) {
        NetworkReceiver receiver = new NetworkReceiver(context);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return receiver;
    }

    public static void unregister(NetworkReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so a second unregister call does nothing.
        try {
            receiver.context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered any more
        }
    }

    public static class NetworkReceiver extends BroadcastReceiver {

        private final Context context;
        private boolean connected;

        public NetworkReceiver(Context context) {
            this.context = context;
            this.connected = isNetworkAvailable(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean now = isNetworkAvailable(context);
            // Posting only when the state goes from false to true means repeated broadcasts while
            // online send nothing. The stored state is updated either way, so a later loss lets
            // the next reconnect post again.
            if (now && !connected) {
                EventBus.getDefault().post(Message.obtain(null, 2147483632));
            }
            connected = now;
        }
    }
}
