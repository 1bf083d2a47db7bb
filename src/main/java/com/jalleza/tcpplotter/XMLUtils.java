package com.jalleza.tcpplotter;

import java.util.LinkedList;

// SKELETON: to be written (issue 6)
class XMLUtils {
    static LinkedList<String> getTagStringList(String text) { return null; }
    static LinkedList<String> getValueStringList(String text) { return null; }
}
