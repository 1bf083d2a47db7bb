/*
 * Checks that XMLUtils and JSONUtils flatten a message into two parallel lists, the names of its
 * leaf elements or members and their texts, both in document order, and return null for both lists
 * when the input does not parse.
 */
package com.jalleza.tcpplotter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    @Test
    public void xmlListsTheTagAndTextOfEachValueElement() {
        String flat = "<Fix><Name>Run1</Name><Time>20261217100000</Time><Altitude>100</Altitude></Fix>";
        // Tags and values are read separately from the same string, and their indexes line up: the
        // Nth tag names the Nth value.
        assertEquals(Arrays.asList("Name", "Time", "Altitude"), XMLUtils.getTagStringList(flat));
        assertEquals(Arrays.asList("Run1", "20261217100000", "100"), XMLUtils.getValueStringList(flat));

        // Declaration, layout whitespace, nesting and entities: only the leaves, in order.
        String nested = "<?xml version=\"1.0\"?>\n<Msg>\n  <Name>Run 2</Name>\n  <Pos><Lat>51,5</Lat>"
                + "<Lon>-0.1</Lon></Pos>\n  <Note>a &lt; b</Note>\n</Msg>\n";
        assertEquals(Arrays.asList("Name", "Lat", "Lon", "Note"), XMLUtils.getTagStringList(nested));
        // Whitespace-only text between elements yields no entry, the entity comes back decoded and
        // the decimal comma is kept as written.
        assertEquals(Arrays.asList("Run 2", "51,5", "-0.1", "a < b"), XMLUtils.getValueStringList(nested));

        String broken = "<Fix><Name>Run1</Fix>";
        // A closing tag that does not match its opening tag makes both lists null rather than
        // partial.
        assertNull(XMLUtils.getTagStringList(broken));
        assertNull(XMLUtils.getValueStringList(broken));
    }

    @Test
    public void jsonListsTheNameAndTextOfEachValueMember() {
        String flat = "{\"name\":\"Run2\",\"time\":\"20261217100005\",\"altitude\":\"101\"}";
        assertEquals(Arrays.asList("name", "time", "altitude"), JSONUtils.getTagStringList(flat));
        assertEquals(Arrays.asList("Run2", "20261217100005", "101"), JSONUtils.getValueStringList(flat));

        // Numbers and booleans come as text; nested objects and arrays are walked into.
        String nested = "{\"name\":\"Run3\",\"fix\":{\"time\":20261217100010,\"altitude\":-2.5,"
                + "\"valid\":true},\"sats\":[7,9]}";
        // Each array element repeats its member name, so both lists still have one entry per leaf.
        assertEquals(Arrays.asList("name", "time", "altitude", "valid", "sats", "sats"),
                JSONUtils.getTagStringList(nested));
        assertEquals(Arrays.asList("Run3", "20261217100010", "-2.5", "true", "7", "9"),
                JSONUtils.getValueStringList(nested));

        String broken = "{\"name\":\"Run2\",\"time\":";
        assertNull(JSONUtils.getTagStringList(broken));
        assertNull(JSONUtils.getValueStringList(broken));
    }
}
