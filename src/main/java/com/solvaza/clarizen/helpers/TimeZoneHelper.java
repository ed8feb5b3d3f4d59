/*
 * Reports the device's current UTC offset in minutes, including daylight saving.
 */
package com.solvaza.clarizen.helpers;

import java.util.Date;
import java.util.TimeZone;

public class TimeZoneHelper {

    public static String TimeZoneHeader = "BCSTimeZone";

    public int retrieveClientTimeZoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        long now = new Date().getTime();
        // return offset in minutes
        int offset = tz.getOffset(now);
        // Example: an offset of 7,200,000 ms becomes 120 minutes.
        return (offset / 1000 / 60);
    }

}
