/*
 * Guesses a text format from the marker characters a string contains and maps each format to a
 * file name extension.
 */
package com.jalleza.tcpplotter;

class TextFileFormat
{
    enum FileFormat
    {
        UNKNOWN, XML, JSON, CSV, TEXT, NMEA
    }

    static FileFormat getFileType(String string)
    {
        // A null string, or one with no marker characters, is treated as plain TEXT.
        FileFormat format = FileFormat.TEXT;
        if (string != null)
        {
            // Tests run in order and the first match wins, so "<a>1,2</a>" is XML even though it
            // contains commas.
            if (string.contains("<") && string.contains("</") && string.contains(">"))
                format = FileFormat.XML;
            else if (string.contains("{") && string.contains("}"))
                format = FileFormat.JSON;
            else if (string.contains("$GP") || (string.contains("$GN")))
                format = FileFormat.NMEA;
            else if (string.contains(","))
                format = FileFormat.CSV;
        }
        return format;
    }

    static String getFileExtension(FileFormat format)
    {
        // NMEA and UNKNOWN, like TEXT, fall through to ".txt".
        return (format == FileFormat.XML) ?
                ".xml" :
                (format == FileFormat.JSON) ?
                        ".json" :
                        (format == FileFormat.CSV) ?
                                ".csv" :
                                ".txt";
    }
}
