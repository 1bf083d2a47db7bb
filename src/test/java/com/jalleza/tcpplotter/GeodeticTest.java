package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeodeticTest {

    // Published WGS84 UTM conversions (hexdocs.pm/utm, UTM.from_wgs84 examples).
    @Test
    public void knownPointsConvertWithinAMetre() {
        // Perth, zone 50J: southern hemisphere, false northing.
        Coordinate c = Geodetic.geogToUTM(-31.953512, 115.857048);
        assertEquals(391984.464, c.x, 1.0);
        assertEquals(6464146.922, c.y, 1.0);
        assertEquals(50, Geodetic.utmZone);
        assertEquals('J', Geodetic.utmLetter);
        assertTrue(Geodetic.currentUTMZoneIsValid());

        // Given zone: the Perth zone is kept until geogToUTM(lat, lon) is called again.
        c = Geodetic.geogToUTM(32, 'V', 59.805241567229885, 11.40618711509996);
        assertEquals(634980.000, c.x, 1.0);
        assertEquals(6632172.011, c.y, 1.0);
        assertEquals(50, Geodetic.utmZone);
    }

    @Test
    public void textToDegreesChecksRange() {
        assertEquals(51.5, Geodetic.s2lat("51,5", true), 1e-12);
        assertEquals(-180.0, Geodetic.s2lon("-180", true), 1e-12);
        assertEquals(0.0, Geodetic.s2lat("90.5", false), 0.0);
        assertEquals(0.0, Geodetic.s2lon("east", false), 0.0);
        for (String lat : new String[] {"-90.01", "north", null}) {
            try {
                Geodetic.s2lat(lat, true);
                fail("no exception for " + lat);
            } catch (RuntimeException expected) {
                // Bad text or out of range.
            }
        }
        try {
            Geodetic.s2lon("180.5", true);
            fail("no exception for 180.5");
        } catch (NumberFormatException expected) {
            // Out of range.
        }
    }
}
