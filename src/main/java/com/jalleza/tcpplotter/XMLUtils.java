package com.jalleza.tcpplotter;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.LinkedList;

/**
 * Static XML helpers. Only elements that hold a value (no child elements) are listed, in document
 * order, so the tag and value lists of one message pair up one to one.
 */
class XMLUtils {

    // Tags of the value elements, e.g. [Name, Time, Altitude]. Null if the text can't be read.
    static LinkedList<String> getTagStringList(String text) {
        return getStringList(text, true);
    }

    // Texts of the value elements, trimmed, e.g. [Run1, 20261217100000, 100]. Null if the text
    // can't be read.
    static LinkedList<String> getValueStringList(String text) {
        return getStringList(text, false);
    }

    // Lists the tag or the text of each element without child elements. An element's text is
    // collected until its end tag, and dropped when a child element starts.
    private static LinkedList<String> getStringList(String text, boolean tags) {
        LinkedList<String> list = new LinkedList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(text));
            StringBuilder value = null;     // Null while inside an element that has a child
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    value = new StringBuilder();
                } else if (event == XmlPullParser.TEXT && value != null) {
                    value.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    if (value != null) {list.add(tags ? parser.getName() : value.toString().trim());}
                    value = null;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }
}
