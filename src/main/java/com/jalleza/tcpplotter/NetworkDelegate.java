package com.jalleza.tcpplotter;

/**
 * Callback for connection events. The call carries no details of the event.
 */
interface NetworkDelegate {

        // Notification of a connection event
        void onConnectionNotification();
}
