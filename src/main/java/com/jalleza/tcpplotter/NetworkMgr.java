package com.jalleza.tcpplotter;

import android.app.Activity;

// SKELETON: to be written (issue 8)
class NetworkMgr {
    enum eNetworkConType { E_NCT_NONE, E_NCT_WIFI, E_NCT_MOBILE, E_NCT_ETHERNET, E_NCT_OTHER }
    eNetworkConType connectionType = eNetworkConType.E_NCT_NONE;
    String IPAddress = null;
    static synchronized NetworkMgr getInstance(NetworkDelegate delegate, boolean flag) { return new NetworkMgr(); }
    void register(Activity activity) { }
    void unregister(Activity activity) { }
}
