/*
 * Checks that TimeZoneInit.initTimeZone builds a zone from TimeZone.* properties and installs it
 * as the JVM default. The zone gets an offset in minutes and daylight-saving rules. An unparseable
 * rule gives a zone with no daylight saving. The previous default is captured when the test
 * instance is created and restored after each test, because the change affects the whole process.
 */
package com.priretec.util.startup;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** F8-07: the configured time zone with its daylight-saving rules becomes the default. */
class TimeZoneInitTest {
    private final TimeZone saved = TimeZone.getDefault();

    @AfterEach
    void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    void customZoneWithDstRules() {
        Properties p = new Properties();
        p.setProperty("TimeZone.Override", "yes");
        p.setProperty("TimeZone.ID", "TEST");
        // The offset is in minutes: 120 gives a raw offset of 2 * 3600000 ms.
        p.setProperty("TimeZone.UTCOffset", "120");
        p.setProperty("TimeZone.DSTStart", "March Last Sunday at 120");
        p.setProperty("TimeZone.DSTEnd", "October Last Sunday at 180");
        TimeZoneInit.initTimeZone(p);
        TimeZone tz = TimeZone.getDefault();
        assertEquals("TEST", tz.getID());
        assertEquals(2 * 3600000, tz.getRawOffset());
        // Both calendars use the default zone just installed. On 31 March 2024, 01:00 is before
        // the switch at minute 120 (02:00) and 03:00 is after it.
        Calendar before = new GregorianCalendar(2024, Calendar.MARCH, 31, 1, 0);
        Calendar after = new GregorianCalendar(2024, Calendar.MARCH, 31, 3, 0);
        assertFalse(tz.inDaylightTime(before.getTime()));
        assertTrue(tz.inDaylightTime(after.getTime()), "last Sunday of March 2024 is the 31st");

        // The same properties are applied again with only the start rule made invalid.
        p.setProperty("TimeZone.DSTStart", "Marchember Last Sunday at 120");
        TimeZoneInit.initTimeZone(p);
        assertFalse(TimeZone.getDefault().useDaylightTime(), "a bad rule leaves a fixed offset");
    }
}
