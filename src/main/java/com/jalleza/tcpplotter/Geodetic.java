package com.jalleza.tcpplotter;

// SKELETON: to be written (issue 6)
class Geodetic {
    static int utmZone = 0;
    static char utmLetter = 0;
    static boolean currentUTMZoneIsValid() { return false; }
    static double s2lat(String s, boolean throwFlag) { return 0; }
    static double s2lon(String s, boolean throwFlag) { return 0; }
    static Coordinate geogToUTM(double lat, double lon) { return new Coordinate(); }
    static Coordinate geogToUTM(int zone, char letter, double lat, double lon) { return new Coordinate(); }
}
