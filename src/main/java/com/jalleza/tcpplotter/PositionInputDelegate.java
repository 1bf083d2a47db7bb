package com.jalleza.tcpplotter;

import java.util.Date;

/**
 * Receives positions from a position source such as PositionSimulator.
 */
interface PositionInputDelegate {

    void onPositionChangedNotification(Date dateTime, double latitude, double longitude,
            double altitude, double accuracy, double speed, double heading, int numSats);

    void onPositionAvailableNotification(boolean gpsAvailable, boolean networkAvailable);

    void onHPRChangedNotification(double heading, double pitch, double roll);
}
