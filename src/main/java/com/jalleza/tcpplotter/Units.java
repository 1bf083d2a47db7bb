/*
 * Converts distances between metres and metric, US or UK units, where each system has a small base
 * unit (m, ft, yards) and a large one (km, miles). It decides which of the two fits a value,
 * formats distances and durations with their unit labels, and rounds values down to one whole
 * leading digit for scale steps. Duration labels default to single letters and can be replaced
 * through setDurationUnitsText, and every lookup treats NONE as a value with no unit.
 */
package com.jalleza.tcpplotter;

@SuppressWarnings("unused")
public class Units
{
    /**
     * A foot is exactly 0.3048 m, so a mile of 5280 ft equals 1760 yards at 0.9144 m, which is
     * 1609.344 m.
     */
    static double metresPerFoot = 0.3048;
    static double feetPerMile = 5280.0;
    static double yardsPerMile = 1760;
    static double metresPerYard = 0.9144;
    static double metresPerMile = 1609.344;

    static double secPerMinute = 60.0;
    static double secPerHour = 3600.0;
    static double secPerDay = 86400.0;
    static double secPerWeek = 604800.0;

    static double metresPerKm = 1000.0;

    /**
     * Duration labels set by setDurationUnitsText; any left null falls back to a one-letter
     * suffix.
     */
    private static String seconds = null;
    private static String minutes = null;
    private static String hours = null;
    private static String days = null;
    private static String weeks = null;

    enum DistanceUnit
    {
        NONE, METRIC, USA, UK
    }

    enum DurationUnit
    {
        NONE, SECONDS, MINUTES, HOURS, DAYS, WEEKS
    }

    /**
     * Divides by the size of the chosen unit in metres: USA with isBaseUnit false turns 3218.688 m
     * into 2 miles. METRIC base units and NONE return the value unchanged.
     */
    static double distanceMetresToUnit(DistanceUnit unitSystem, @SuppressWarnings("SameParameterValue") boolean isBaseUnit, double valueInMetres)
    {
        double dist = valueInMetres;
        if (unitSystem == DistanceUnit.METRIC)
        {
            if (!isBaseUnit) dist /= metresPerKm;
        }
        else if (unitSystem == DistanceUnit.USA)
        {
            dist /= (isBaseUnit ? metresPerFoot : metresPerMile);
        }
        else if (unitSystem == DistanceUnit.UK)
        {
            dist /= (isBaseUnit ? metresPerYard : metresPerMile);
        }
        return dist;
    }

    /**
     * Reverse of distanceMetresToUnit: USA with isBaseUnit false turns 2 miles into 3218.688 m.
     */
    static double distanceUnitToMetres(DistanceUnit unitSystem, @SuppressWarnings("SameParameterValue") boolean isBaseUnit, double value)
    {
        double dist = value;
        if (unitSystem == DistanceUnit.METRIC)
        {
            if (!isBaseUnit) dist *= metresPerKm;
        }
        else if (unitSystem == DistanceUnit.USA)
        {
            dist *= (isBaseUnit ? metresPerFoot : metresPerMile);
        }
        else if (unitSystem == DistanceUnit.UK)
        {
            dist *= (isBaseUnit ? metresPerYard : metresPerMile);
        }
        return dist;
    }

    /**
     * Expects the value in the system's base unit, since it is compared with 1000 m, 5280 ft or
     * 1760 yards: 1500 is too large for metric base units but under a mile as US feet. NONE always
     * gives false.
     */
    static boolean distanceBaseUnit(DistanceUnit unitSystem, double value)
    {
        boolean baseUnit = false;
        if (unitSystem == DistanceUnit.METRIC)
        {
            if (value < metresPerKm) baseUnit = true;
        }
        else if (unitSystem == DistanceUnit.USA)
        {
            if (value < feetPerMile) baseUnit = true;
        }
        else if (unitSystem == DistanceUnit.UK)
        {
            if (value < yardsPerMile) baseUnit = true;
        }
        return baseUnit;
    }

    /**
     * Takes metres and switches to the large unit only above 1000 m or one mile. USA 2000 m gives
     * "1.24 miles", exactly 1000 m stays "1000.00 m", and NONE gives the bare number.
     */
    static String distanceMetresToString(DistanceUnit unitSystem, double value)
    {
        String str = String.format("%.2f", value);

        if (unitSystem == DistanceUnit.METRIC)
        {
            if (value > metresPerKm)
            {
                str = String.format("%.2f km", value / metresPerKm);
            }
            else
            {
                str = String.format("%.2f m", value);
            }
        }
        else if (unitSystem == DistanceUnit.USA)
        {
            if (value > metresPerMile)
            {
                str = String.format("%.2f miles", value / metresPerMile);
            }
            else
            {
                str = String.format("%.2f ft", value / metresPerFoot);
            }
        }
        else if (unitSystem == DistanceUnit.UK)
        {
            if (value > metresPerMile)
            {
                str = String.format("%.2f miles", value / metresPerMile);
            }
            else
            {
                str = String.format("%.2f yards", value / metresPerYard);
            }
        }
        return str;
    }

    /**
     * Returns null for NONE.
     */
    static String getDistanceUnitString(DistanceUnit unitSystem, boolean isBaseUnit)
    {
        String unit = null;
        if (unitSystem == DistanceUnit.METRIC)
        {
            unit = isBaseUnit ? "m" : "km";
        }
        else if (unitSystem == DistanceUnit.USA)
        {
            unit = isBaseUnit ? "ft" : "miles";
        }
        else if (unitSystem == DistanceUnit.UK)
        {
            unit = isBaseUnit ? "yards" : "miles";
        }

        return unit;
    }

    /**
     * Formats the value as given, with no conversion: METRIC, large unit, 12.25 with decimals
     * gives "12.25 km". US base units are spelled "feet" here but "ft" in getDistanceUnitString.
     */
    static String distanceUnitsToString(DistanceUnit unit, boolean isBaseUnit, double value,
                                        @SuppressWarnings("SameParameterValue") boolean addDecimals)
    {
        String distance = "";

        if (unit == DistanceUnit.METRIC)
        {
            distance += (isBaseUnit ? " m" : " km");
        }
        else if (unit == DistanceUnit.USA)
        {
            distance += (isBaseUnit ? " feet" : " miles");
        }
        else if (unit == DistanceUnit.UK)
        {
            distance += (isBaseUnit ? " yards" : " miles");
        }

        distance = String.format(
                (addDecimals ? "%.2f%s" : "%.0f%s"), value, distance
        );
        return distance;
    }

    /**
     * Divides by factor until the value is at most factor, counting the divisions, then floors and
     * multiplies back. For 4567 with factor 10 it gets 4.567 after three divisions, so 4 × 1000 =
     * 4000. A factor of 1 or less never ends the loop for values above it.
     */
    static double getWholeUnitScale(double value, double factor)
    {
        double scale = 0;

        while (value > factor)
        {
            value /= factor;
            scale++;
        }
        scale = Math.floor(value) * Math.pow(factor, scale);

        return scale;
    }

    /**
     * Rounds down to a single leading decimal digit, for example 4567 to 4000.
     */
    static double getWholeUnitScale(double value)
    {
        return getWholeUnitScale(value, 10);
    }

    /**
     * Picks the largest unit the value, in seconds, reaches: 5400 s is over an hour but under a
     * day, so HOURS. Negative values give SECONDS.
     */
    static DurationUnit durationBaseUnit(double value)
    {
        DurationUnit unit = DurationUnit.SECONDS;
        if (value < secPerMinute) unit = DurationUnit.SECONDS;
        else if (value < secPerHour) unit = DurationUnit.MINUTES;
        else if (value < secPerDay) unit = DurationUnit.HOURS;
        else if (value < secPerWeek) unit = DurationUnit.DAYS;
        else unit = DurationUnit.WEEKS;

        return unit;
    }

    /**
     * Rounds down to whole multiples of the unit: 9000 s in HOURS becomes 2.5, which gives 2 ×
     * 3600 = 7200 s. NONE and SECONDS round to powers of ten instead.
     */
    static double getDurationScale(double value, DurationUnit unit)
    {
        double scale = 0;

        switch (unit)
        {
            case NONE:
            case SECONDS:
                scale = getWholeUnitScale(value);
                break;
            case MINUTES:
                scale = getWholeUnitScale(value, secPerMinute);
                break;
            case HOURS:
                scale = getWholeUnitScale(value, secPerHour);
                break;
            case DAYS:
                scale = getWholeUnitScale(value, secPerDay);
                break;
            case WEEKS:
                scale = getWholeUnitScale(value, secPerWeek);
                break;
            default:
                scale = getWholeUnitScale(value);
                break;
        }
        return scale;
    }

    /**
     * Divides seconds by the unit and rounds to a whole number with no space before the label, so
     * 5400 s in HOURS gives "2h". NONE and SECONDS print the raw seconds.
     */
    static String durationUnitsToString(Units.DurationUnit unit, double value)
    {
        String valueString = null;

        if (unit == DurationUnit.MINUTES)
        {
            valueString = String.format("%.0f%s", value / secPerMinute, (minutes != null) ? minutes : "m");
        }
        else if (unit == DurationUnit.HOURS)
        {
            valueString = String.format("%.0f%s", value / secPerHour, (hours != null) ? hours : "h");
        }
        else if (unit == DurationUnit.DAYS)
        {
            valueString = String.format("%.0f%s", value / secPerDay, (days != null) ? days : "d");
        }
        else if (unit == DurationUnit.WEEKS)
        {
            valueString = String.format("%.0f%s", value / secPerWeek, (weeks != null) ? weeks : "w");
        }
        else /* default to seconds */
        {
            valueString = String.format("%.0f%s", value, (seconds != null) ? seconds : "s");
        }

        return valueString;
    }

    /**
     * A null argument brings back the default letter for that unit.
     */
    static void setDurationUnitsText(String secText, String minText, String hourText, String dayText, String weekText)
    {
        seconds = secText;
        minutes = minText;
        hours = hourText;
        days = dayText;
        weeks = weekText;
    }
}
