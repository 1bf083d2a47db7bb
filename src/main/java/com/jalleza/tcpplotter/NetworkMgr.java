package com.jalleza.tcpplotter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Follows connectivity changes. On each change, and once when registered, it updates the
 * connection type and this machine's IPv4 address, then notifies the delegate. A singleton.
 */
class NetworkMgr {

    enum eNetworkConType { E_NCT_NONE, E_NCT_WIFI, E_NCT_MOBILE, E_NCT_ETHERNET, E_NCT_OTHER }

    private static NetworkMgr instance = null;

    eNetworkConType connectionType = eNetworkConType.E_NCT_NONE;
    String IPAddress = null; // Null when the machine has no IPv4 address but loopback
    private NetworkDelegate delegate = null;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(context);
        }
    };

    private NetworkMgr(NetworkDelegate delegate) {
        this.delegate = delegate;
    }

    // The delegate of the first call is kept. Every caller passes false for flag, which changes
    // nothing.
    static synchronized NetworkMgr getInstance(NetworkDelegate delegate, boolean flag) {
        if (instance == null) instance = new NetworkMgr(delegate);
        return instance;
    }

    // Listens through the activity's application context, so no activity is leaked and any
    // activity can unregister. Registering again replaces the earlier registration.
    void register(Activity activity) {
        unregister(activity);
        activity.getApplicationContext().registerReceiver(receiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Android delivers the sticky connectivity broadcast on registering. Do its work here.
        update(activity);
    }

    void unregister(Activity activity) {
        try {
            activity.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // Not registered
        }
    }

    private void update(Context context) {
        IPAddress = getIPAddress();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        if (info != null && info.isConnected()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI: connectionType = eNetworkConType.E_NCT_WIFI; break;
                case ConnectivityManager.TYPE_MOBILE: connectionType = eNetworkConType.E_NCT_MOBILE; break;
                case ConnectivityManager.TYPE_ETHERNET: connectionType = eNetworkConType.E_NCT_ETHERNET; break;
                default: connectionType = eNetworkConType.E_NCT_OTHER;
            }
        } else {
            // No active network reported, but an address means some connection exists.
            connectionType = (IPAddress != null) ? eNetworkConType.E_NCT_OTHER : eNetworkConType.E_NCT_NONE;
        }
        if (delegate != null) delegate.onConnectionNotification();
    }

    // The first IPv4 address of this machine that is not loopback, or null.
    private static String getIPAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress())
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
