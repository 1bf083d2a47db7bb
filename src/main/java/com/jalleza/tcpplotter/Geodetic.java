package com.jalleza.tcpplotter;

/**
 * WGS84 geographic to UTM conversion by the Transverse Mercator series (Snyder, Map Projections:
 * A Working Manual, USGS 1987). utmZone and utmLetter hold the zone of the last geogToUTM(lat, lon)
 * call, so a track can be kept in one zone by passing them to geogToUTM(zone, letter, lat, lon).
 */
class Geodetic {

    static int utmZone = 0;
    static char utmLetter = 0;

    // WGS84 ellipsoid and UTM constants:
    private static final double a = 6378137.0;                  // Semi-major axis (m)
    private static final double f = 1 / 298.257223563;          // Flattening
    private static final double e2 = f * (2 - f);               // Eccentricity squared
    private static final double ep2 = e2 / (1 - e2);            // Second eccentricity squared
    private static final double k0 = 0.9996;                    // Scale on the central meridian
    private static final double falseEasting = 500000.0;
    private static final double falseNorthingSouth = 10000000.0;

    // Latitude bands of 8 degrees from 80S; X is stretched to 84N.
    private static final String letters = "CDEFGHJKLMNPQRSTUVWX";

    // Zone 0 and letter 0 mean no zone has been worked out yet.
    static boolean currentUTMZoneIsValid() {
        return (utmZone >= 1 && utmZone <= 60 && letters.indexOf(utmLetter) >= 0);
    }

    // Text to latitude in degrees, with a decimal comma accepted. Bad text or a value outside
    // +-90 throws when throwFlag is set, and gives 0 otherwise.
    static double s2lat(String s, boolean throwFlag) {
        return s2deg(s, 90.0, throwFlag);
    }

    // As s2lat, for longitude within +-180.
    static double s2lon(String s, boolean throwFlag) {
        return s2deg(s, 180.0, throwFlag);
    }

    private static double s2deg(String s, double limit, boolean throwFlag) {
        double deg = Maths.s2d(s, throwFlag);
        if (!(Math.abs(deg) <= limit)) {
            if (throwFlag) {throw new NumberFormatException("Out of range: " + s);}
            deg = 0.0d;
        }
        return deg;
    }

    // Converts to easting (x) and northing (y) in the point's own zone, which becomes the current
    // zone. Includes the Norway and Svalbard exceptions.
    static Coordinate geogToUTM(double lat, double lon) {
        int zone = (int) Math.floor((lon + 180.0) / 6.0) + 1;
        if (zone > 60) {zone = 60;}     // Longitude 180
        if (lat >= 56.0 && lat < 64.0 && lon >= 3.0 && lon < 12.0) {zone = 32;}
        if (lat >= 72.0 && lat < 84.0 && lon >= 0.0 && lon < 42.0) {
            zone = (lon < 9.0) ? 31 : (lon < 21.0) ? 33 : (lon < 33.0) ? 35 : 37;
        }
        int band = (int) Math.floor((lat + 80.0) / 8.0);
        utmZone = zone;
        utmLetter = letters.charAt(Math.max(0, Math.min(letters.length() - 1, band)));
        return geogToUTM(utmZone, utmLetter, lat, lon);
    }

    // Converts to easting (x) and northing (y) in the given zone. Letters before N are south of
    // the equator and get the false northing of 10,000,000 m.
    static Coordinate geogToUTM(int zone, char letter, double lat, double lon) {
        double phi = Math.toRadians(lat);
        double lon0 = zone * 6.0 - 183.0;                       // Central meridian
        double sinPhi = Math.sin(phi);
        double cosPhi = Math.cos(phi);
        double tanPhi = Math.tan(phi);

        double n = a / Math.sqrt(1 - e2 * sinPhi * sinPhi);     // Radius in the prime vertical
        double t = tanPhi * tanPhi;
        double c = ep2 * cosPhi * cosPhi;
        double A = Math.toRadians(lon - lon0) * cosPhi;

        // Meridian distance from the equator:
        double e4 = e2 * e2, e6 = e4 * e2;
        double m = a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
                - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
                + (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
                - (35 * e6 / 3072) * Math.sin(6 * phi));

        double A2 = A * A, A3 = A2 * A, A4 = A3 * A, A5 = A4 * A, A6 = A5 * A;
        double x = k0 * n * (A + (1 - t + c) * A3 / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * A5 / 120) + falseEasting;
        double y = k0 * (m + n * tanPhi * (A2 / 2 + (5 - t + 9 * c + 4 * c * c) * A4 / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * ep2) * A6 / 720));
        if (letter < 'N') {y += falseNorthingSouth;}
        return new Coordinate(x, y, 0.0d);
    }
}
