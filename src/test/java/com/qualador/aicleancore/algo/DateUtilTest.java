/*
 * Checks DateUtil's formatting and parsing under a fixed default time zone, restoring the previous
 * default in finally so other tests keep theirs.
 */
package com.qualador.aicleancore.algo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.TimeZone;

public class DateUtilTest {

    @Test
    public void formatsAndParsesInTheDefaultTimeZone() {
        TimeZone saved = TimeZone.getDefault();
        // A fixed zone makes the expected strings hold on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        try {
            long millis = 1500000000123L;   // 2017-07-14 10:40:00.123 in GMT+8
            assertEquals("2017-07-14 10:40:00", DateUtil.longToString(millis, "yyyy-MM-dd HH:mm:ss"));
            assertEquals("2017-07-14", DateUtil.longToString(millis, "yyyy-MM-dd"));
            // Fields outside the format are dropped: midnight of that day.
            assertEquals(1499961600000L, DateUtil.longToDate(millis, "yyyy-MM-dd").getTime());
            // Parsing the date alone lands on the same local midnight: 1500000000123 minus 10 h 40
            // min 0.123 s.
            assertEquals(1499961600000L, DateUtil.stringToDate("2017-07-14", "yyyy-MM-dd").getTime());
            // Text that does not fit the pattern yields null rather than an exception.
            assertNull(DateUtil.stringToDate("14.07.2017", "yyyy-MM-dd"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
