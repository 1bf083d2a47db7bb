package com.jalleza.tcpplotter;

import android.app.Activity;

/**
 * Told by AndroidUtils whenever the current activity changes.
 */
interface SetActivityDelegate {

    void setActivity(Activity activity);
}
