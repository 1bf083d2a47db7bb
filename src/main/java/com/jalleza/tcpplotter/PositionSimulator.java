package com.jalleza.tcpplotter;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Date;

/**
 * Simulated position source. While started, it moves on about once a second by speed (metres per
 * second) times the time since the last fix along the heading, and hands each fix to the delegate
 * on the UI thread. A singleton, so starting twice runs one simulator.
 */
class PositionSimulator {

    private static PositionSimulator instance = null;

    // Mean earth radius in metres, for the spherical step between fixes.
    private static final double EARTH_RADIUS = 6371000.0;

    PositionInputDelegate delegate = null;

    // Start position: nothing in the app gives one. On the central meridian of UTM zone 30, so the
    // fixes stay in one zone for a long way east or west.
    private double latitude = 51.4779;
    private double longitude = -3.0;
    private double altitude = 46.0;
    private double heading = 0.0; // Degrees clockwise from north
    private double speed = 0.0;
    private boolean started = false;
    private long lastTime = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());

    // Runs on the UI thread once a second while started.
    private final Runnable tick = new Runnable() {
        public void run() {
            // The main looper's clock, so the step follows the time that really went by.
            long now = SystemClock.uptimeMillis();
            double distance = speed * (now - lastTime) / 1000.0;
            lastTime = now;
            double headingRad = Math.toRadians(heading);
            latitude += Math.toDegrees(distance * Math.cos(headingRad) / EARTH_RADIUS);
            longitude += Math.toDegrees(distance * Math.sin(headingRad)
                    / (EARTH_RADIUS * Math.cos(Math.toRadians(latitude))));
            if (delegate != null)
                delegate.onPositionChangedNotification(new Date(), latitude, longitude, altitude,
                        0.0, speed, heading, 0);
            handler.postDelayed(this, 1000);
        }
    };

    private PositionSimulator() {
    }

    static synchronized PositionSimulator getInstance() {
        if (instance == null) instance = new PositionSimulator();
        return instance;
    }

    void setHeading(double heading) { this.heading = heading; }

    void setSpeed(double speed) { this.speed = speed; }

    // Does nothing if already started. The first fix comes a second later.
    void start() {
        if (!started) {
            started = true;
            lastTime = SystemClock.uptimeMillis();
            handler.postDelayed(tick, 1000);
        }
    }

    // The position is kept, so a new start goes on from where it stopped.
    void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }
}
