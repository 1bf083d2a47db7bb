package com.jalleza.tcpplotter;

import java.nio.charset.Charset;

public class StringUtils {

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // StringUtils class provides a number of utility functions for string operations
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////


    // returns true if char c is part of a hex string (0 - F, case insensitive)
    static boolean isHex(char c) {
        boolean retval = false;

        // isDigit accepts any Unicode decimal digit, not only '0'-'9', and Character.digit then
        // maps those to their value too.
        if (Character.isDigit(c)) {
            retval = true;
        }
        else {
            switch (Character.toLowerCase(c)) {
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                    retval = true;
                    break;
            }
        }

        return retval;
    }


    // converts a hex char to its int value
    static int hex2Int(char c) {
        int retval = 0;

        // A non-hex char yields 0, the same result as '0'.
        if (isHex(c)) retval = Character.digit(c, 16);
        return retval;
    }


    // converts two hex chars from a string to their byte value
    static byte hex2Byte(String str, int offset) {
        byte retval = 0;

        // Returns 0 for a null string or an offset at or past the end. offset must not be
        // negative, or charAt throws.
        if (str != null && offset < str.length()) {
            char c1 = str.charAt(offset);
            if (isHex(c1)) {
                byte b = (byte)Character.digit(c1, 16);

                // A lone last digit is not shifted: 'A' at the end gives 10, not 160.
                if (offset + 1 < str.length()) {
                    c1 = str.charAt(offset + 1);
                    if (isHex(c1)) {
                        // For "FF": (15 << 4) + 15 = 255, which the cast stores as -1. If the
                        // second char is not hex the result is 0, even when the first char was
                        // valid.
                        b = (byte) ((b << 4) + Character.digit(c1, 16));
                        retval = b;
                    }
                }
                else {
                    retval = b;
                }
            }
        }

        return retval;
    }


    // returns a string of the two hex chars corresponding to the value of a byte
    static String byteToHex(byte byteVal) {
        char[] hexChars = new char[2];
        // Widening sign-extends, so -1 becomes 0xFFFFFFFF, but the 0x0f masks keep only the low
        // byte's nibbles, giving "ff". Output is always two lowercase chars, e.g. 10 gives "0a".
        int b = byteVal;

        hexChars[0] = Character.forDigit((b >> 4) & 0x0f, 16); // get MS nibble and convert to hex
        hexChars[1] = Character.forDigit(b & 0x0f, 16);        // get LS nibble and convert to hex

        return new String(hexChars);
    }


    // removes trimString from the end of a stringBuffer, and returns true if the trim was carried
    // out, false if it was not (e.g. if sb does not end with trimString).
    static boolean trimLastChars(StringBuffer sb, String trimString) {
        boolean retval = false;
        int sbstringlen = sb.length();
        int tslen = trimString.length();
        int count = 0;

        // Compares from the end. For example, sb "abc\r\n" with trimString "\r\n" becomes "abc"
        // and returns true. An empty trimString returns true and deletes nothing, and a shorter sb
        // is left unchanged with false returned.
        if (sbstringlen >= tslen) {
            retval = true;
            while (count < tslen && retval == true) {
                if (sb.charAt(sbstringlen - (tslen - count)) != trimString.charAt(count)) {
                    retval = false;
                }
                else {
                    count++;
                }
            }
        }

        if (retval == true) sb.delete(sbstringlen - tslen, sbstringlen);

        return retval;
    }


    static int getNumLinesInString(String fullStr) {
        int retval = 0;

        if (fullStr != null && fullStr.length() > 0) {
            // "\r\n" is tried first, so it counts as one break. split drops trailing empty
            // strings, so "a\n" gives 1 and a string of only breaks, e.g. "\n\n", gives 0.
            String [] substr = fullStr.split("\r\n|\r|\n");
            retval = substr.length;
        }

        return retval;
    }


    // converts the first maxIdx bytes in dataArr to string. If hex is true the output is hex
    // string else text string.
    static String bytesToString(byte[] dataArr, int maxIdx, boolean hex) {
        // With offset 0, both modes use bytes 0 to maxIdx-1.
        return bytesToString(dataArr, 0, maxIdx, hex);
    }

    // converts the bytes in dataArr to string starting at offset. For hex output the bytes from
    // offset up to (excluding) maxIdx are used, for text output maxIdx bytes from offset are
    // used. If hex is true the output is hex string else text string.
    static String bytesToString(byte[] dataArr, int offset, int maxIdx, boolean hex) {
        String retStr = null;
        int count = 0;
        byte[] dArr;

        // Returns null, not "", for a null array, maxIdx <= 0 or a negative offset.
        if (dataArr != null && maxIdx > 0 && offset >= 0) {

            if (hex == true) {
                StringBuffer hexStrBuf = new StringBuffer();
                count = offset;
                // For {0x01, (byte)0xAB} with offset 0 and maxIdx 2, the result is "01 ab". If
                // offset >= maxIdx, the result is an empty string.
                while (count < maxIdx) {
                    // make sure there is a space character separating elements
                    if (count > offset) hexStrBuf.append(" ");
                    hexStrBuf.append(byteToHex(dataArr[count]));

                    count++;
                }

                retStr = hexStrBuf.toString();
            }
            else {
                // if the whole array is requested, use it, otherwise only use a copy of the
                // requested part
                if (offset <= 0 && dataArr.length == maxIdx) {
                    // Decoding uses the platform default charset, while stringToBytes encodes with
                    // UTF-8.
                    retStr = new String(dataArr, Charset.defaultCharset());
                }
                else {
                    // Needs offset + maxIdx <= dataArr.length, or arraycopy throws
                    // IndexOutOfBoundsException.
                    dArr = new byte[maxIdx];
                    System.arraycopy(dataArr, offset, dArr, 0, maxIdx);
                    retStr = new String(dArr, Charset.defaultCharset());
                }
            }
        }

        return retStr;
    }


    // converts dataStr to bytes. If hex is true the str chars are hex else text (in
    // which case reflects the byte value)
    static byte[] stringToBytes(String dataStr, boolean hex) {
        byte[] retByteArr = null;
        int strLen = 0;
        int count = 0, scount = 0;

        // A null or empty string returns null, not an empty array.
        if (dataStr != null && dataStr.length() > 0) {

            if (hex == true) {
                // Odd lengths round up and the last char is read alone: "ABC" gives {0xAB, 0x0C}.
                // Input must have no separators. The "01 ab" form from bytesToString reads back as
                // {0x01, 0x00, 0x0B}, because a pair that is not hex gives 0.
                strLen = dataStr.length() / 2;
                if (dataStr.length() % 2 == 1) strLen++;
                retByteArr = new byte[strLen];
                while (count < retByteArr.length) {
                    retByteArr[count] = hex2Byte(dataStr, scount);
                    count++;
                    scount += 2;
                }
            } else {
                // Every Java platform must support UTF-8, so the catch only satisfies the checked
                // exception.
                try {
                    // use UTF-8 to fully represent the basic ASCII character set
                    retByteArr = dataStr.getBytes("UTF-8");
                } catch (Exception e) {
                    retByteArr = null;
                }
            }
        }

        return retByteArr;
    }


    static boolean isIPv4Address(String addr) {
        boolean retval = false;
        boolean rrval = true;
        int dlen = 0;

        if (addr != null) {

            int numDots = 0;
            int count = 0;
            int dcount = 0;

            while (count < addr.length()) {

                if (addr.charAt(count) == '.') {

                    // dlen > 0 means the previous char was a dot. dcount == 0 means no digit has
                    // been seen since the last dot or the start. Together they reject ".." and a
                    // leading dot.
                    if (dlen > 0 || dcount == 0) {
                        rrval = false;
                    }

                    dlen++;
                    numDots++;
                    // reset digit counter
                    dcount = 0;
                }
                // if we find a ":" skip anything else
                else if (addr.charAt(count) == ':') {
                    if (numDots != 3 || dcount == 0) rrval = false;
                    break;
                }
                else if (Character.isDigit(addr.charAt(count)) == true) {
                    dcount++;

                    // if we get more than 3 consecutive digits the address is rejected
                    if (dcount > 3) {
                        rrval = false;
                    }
                    // otherwise reset consecutive dot counter
                    else {
                        dlen = 0;
                    }
                }
                else {
                    rrval = false;
                }

                if (rrval == false) break;
                count++;
            }

            // The last part needs a digit too, so "1.2.3." fails.
            if (numDots == 3) retval = rrval && dcount > 0;

        }

        return retval;
    }


    /**
     * Accepts hex groups of up to four digits separated by two to seven colons, with an optional
     * '[' in front. ']' or '/' ends the scan, so "[a::b]:80" and "a::b/64" are judged only up to
     * those chars. '.' and any other char reject, so IPv4 text fails here.
     */
    static boolean isIPv6Address(String addr) {
        boolean retval = false;
        boolean rrval = true;
        boolean bracketScanning = false;
        int dlen = 0;

        if (addr != null) {

            int count = 0;
            int dcount = 0;

            while (count < addr.length()) {

                if (addr.charAt(count) == '[') {
                    if (bracketScanning == false) {
                        bracketScanning = true;
                    }
                    else {
                        rrval = false;
                    }
                }
                else if (addr.charAt(count) == ']') {
                    // ']' is accepted only after '['.
                    if (bracketScanning == false) {
                        rrval = false;
                    }
                    else {
                        break;
                    }
                }
                else if (addr.charAt(count) == ':') {

                    // dlen counts every colon seen and is never reset, so the limit applies to the
                    // total: eight groups need seven colons.
                    if ((dcount == 0 && dlen == 0) == false) {
                        dlen++;

                        // if there are more than 7 dels then reject
                        if (dlen > 7) rrval = false;

                        // reset digit counter
                        dcount = 0;
                    }
                    else {
                        // a leading ':' is rejected
                        rrval = false;
                    }
                }
                // if we find a / skip anything else
                else if (addr.charAt(count) == '/') {
                    break;
                }
                // hex digit
                else if (StringUtils.isHex(addr.charAt(count)) == true) {
                    dcount++;

                    // if we get more than 4 consecutive digits the address is rejected
                    if (dcount > 4) rrval = false;
                }
                else {
                    rrval = false;
                }

                if (rrval == false) break;
                count++;
            }

            // ToDo; if compression was used (marked by seeing a :: sequence) there should be less
            // than 7 dels. Every form has at least two, so "", "abc" and "a:b" fail.
            retval = rrval && dlen >= 2;
        }

        return retval;
    }


    // substitutes the characters in a string.
    static String substituteString(String s, String oc, String nc) {
        // Replaces every literal occurrence, not a regex match: ("a.b", ".", ":") gives "a:b". If
        // any argument is null, s is returned as is.
        String retval = s;

        if (s != null && oc != null && nc != null) {
            retval = s.replace(oc, nc);
        }

        return retval;
    }

}
