package com.jalleza.tcpplotter;

// SKELETON: to be written (issue 7)
class PositionSimulator {
    PositionInputDelegate delegate = null;
    static synchronized PositionSimulator getInstance() { return new PositionSimulator(); }
    void setHeading(double heading) { }
    void setSpeed(double speed) { }
    void start() { }
    void stop() { }
}
