/*
 * Callback pair that AndroidUtils fires when its live-activity count leaves or reaches zero.
 */
package com.jalleza.tcpplotter;

interface AppStateDelegate {

    void appResume();
    void appSuspend();

}
