/*
 * Checks two formatting helpers under Robolectric. TimeAgo turns a "yyyy-MM-dd HH:mm:ss" timestamp
 * into a phrase such as "5 mins ago", and DecimalFormat groups digits by thousands. The TimeAgo
 * test sets the default time zone to UTC and restores it in finally. It builds each timestamp
 * through ago, which retries until the clock's second has not turned during the call, so the
 * elapsed count is exact.
 */
package com.xyz.rtmobi.utils;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    // TimeAgo of a moment s seconds ago, redone if the clock's second turned meanwhile
    static String ago(long s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long t;
        String r;
        do {
            // These are whole seconds since the epoch. If the second turns between this read and
            // the check in the loop condition, TimeAgo could count one second more than s, so the
            // loop runs again.
            t = new Date().getTime() / 1000;
            r = Functions.TimeAgo(f.format(new Date((t - s) * 1000)));
        } while (t != new Date().getTime() / 1000);
        return r;
    }

    @Test
    public void timeAgoNamesEachUnitWithItsSingular() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long d = 86400;
            // Each value sits just below or at a unit change. With d = 86400, 30*d - 1 = 2591999 s
            // still reads as 29 days and 30*d as 1 month, so a month counts as 30 days and a year
            // as 360.
            long[] secs = {1, 59, 60, 3599, 3600, d - 1, d, 30 * d - 1, 30 * d, 360 * d - 1, 360 * d, 720 * d};
            String[] want = {"1 sec", "59 secs", "1 min", "59 mins", "1 hr", "23 hrs", "1 day", "29 days", "1 month", "11 months", "1 year", "2 years"};
            for (int i = 0; i < secs.length; i++) assertEquals(want[i] + " ago", ago(secs[i]));
            // Text that does not parse gives an empty string, not an exception.
            assertEquals("", Functions.TimeAgo("not a date"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void decimalFormatGroupsByThousands() {
        // 999 stays ungrouped and commas appear from 1,000 up.
        assertEquals("0|999|1,000|59,121|1,234,567", Functions.DecimalFormat(0) + "|" + Functions.DecimalFormat(999) + "|"
                + Functions.DecimalFormat(1000) + "|" + Functions.DecimalFormat(59121) + "|" + Functions.DecimalFormat(1234567));
    }
}
