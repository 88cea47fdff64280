/*
 * Both public methods unwrap the BigDecimal coordinates and share compute. The two paths differ
 * only in the approximate local hour used (6 or 18) and in which side of the hour angle is taken.
 * The UTC result is shifted by the default zone's offset on that date, so daylight saving is
 * applied.
 */
package com.android.bc.devicemanager;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Sunrise and sunset at a place on a day, as "H:mm" in the phone's time zone (the standard
 * sunrise equation, zenith 90.833 degrees).
 */
public class SunRiseSet {
    private static final double ZENITH = 90.833;

    public static String getSunrise(BigDecimal longitude, BigDecimal latitude, Date date) {
        return compute(longitude.doubleValue(), latitude.doubleValue(), date, true);
    }

    public static String getSunset(BigDecimal longitude, BigDecimal latitude, Date date) {
        return compute(longitude.doubleValue(), latitude.doubleValue(), date, false);
    }

    private static String compute(double lng, double lat, Date date, boolean isSunrise) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        double lngHour = lng / 15;
        // Approximate time as a day of the year. For example, day 100 at longitude 120 east gives
        // lngHour 8, and for sunrise t = 100 + (6 - 8) / 24 ≈ 99.917.
        double t = dayOfYear + ((isSunrise ? 6 : 18) - lngHour) / 24;
        double meanAnomaly = 0.9856 * t - 3.289;
        double trueLng = normalize(meanAnomaly + 1.916 * Math.sin(Math.toRadians(meanAnomaly))
                + 0.020 * Math.sin(Math.toRadians(2 * meanAnomaly)) + 282.634, 360);
        double rightAscension = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(trueLng)))), 360);
        // Moves the right ascension into the same 90-degree quadrant as the true longitude,
        // because atan returns only -90 to 90 degrees.
        rightAscension += Math.floor(trueLng / 90) * 90 - Math.floor(rightAscension / 90) * 90;
        rightAscension /= 15;
        double sinDec = 0.39782 * Math.sin(Math.toRadians(trueLng));
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (Math.cos(Math.toRadians(ZENITH)) - sinDec * Math.sin(Math.toRadians(lat)))
                / (cosDec * Math.cos(Math.toRadians(lat)));
        // No sunrise or sunset that day (polar day or night): keep it within [-1, 1].
        cosH = Math.max(-1, Math.min(1, cosH));
        double hourAngle = isSunrise ? 360 - Math.toDegrees(Math.acos(cosH)) : Math.toDegrees(Math.acos(cosH));
        hourAngle /= 15;
        double localMeanTime = hourAngle + rightAscension - 0.06571 * t - 6.622;
        double utc = localMeanTime - lngHour;
        // The offset comes in milliseconds and is turned into hours; for example, 28800000 ms
        // gives 8.0.
        double offsetHours = TimeZone.getDefault().getOffset(date.getTime()) / 3600000.0;
        double local = normalize(utc + offsetHours, 24);
        // The modulo turns a value that rounds up to 24:00 into 0:00. For example, local 23.995
        // gives 1440 minutes, which becomes 0 and then "0:00".
        int minutes = (int) Math.round(local * 60) % (24 * 60);
        return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
    }

    private static double normalize(double value, double range) {
        double v = value % range;
        return v < 0 ? v + range : v;
    }
}
