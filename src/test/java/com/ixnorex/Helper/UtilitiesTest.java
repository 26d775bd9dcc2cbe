/*
 * Plain JUnit tests, with no Android runner, of the static Utilities helpers for date parsing,
 * date formatting and text casing.
 */
package com.ixnorex.Helper;

import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UtilitiesTest {

    @Test
    public void convertString2DateAcceptsMissingValuesAndStoredTimestamps() throws Exception {
        // null, the empty string and the text null all parse to null instead of throwing.
        assertNull(Utilities.convertString2Date(null));
        assertNull(Utilities.convertString2Date(""));
        assertNull(Utilities.convertString2Date("null"));
        Date date = Utilities.convertString2Date("2026-03-09 13:05:00");
        assertEquals("2026-03-09 13:05:00", Utilities.formatDate(date));
        // Round-tripping current_time through parse and format gives back the same text, so both
        // use the same pattern.
        assertEquals(Utilities.current_time(), Utilities.formatDate(Utilities.convertString2Date(Utilities.current_time())));
    }

    @Test(expected = java.text.ParseException.class)
    public void convertString2DateRejectsOtherText() throws Exception {
        Utilities.convertString2Date("yesterday");
    }

    @Test
    public void textHelpersKeepEmptyAndUnparsableValues() {
        assertEquals("", Utilities.firstLetterUppercase(""));
        assertNull(Utilities.firstLetterUppercase(null));
        assertEquals("John Doe", Utilities.nameCapitalise("john doe"));
        assertEquals("", Utilities.getRelativeTime(""));
        // Text that is not a timestamp comes back unchanged, while a timestamp becomes day, month
        // name, year and a 12-hour time.
        assertEquals("soon", Utilities.time2AmPm("soon"));
        assertEquals("09 Mar 2026, 01:05 PM", Utilities.time2AmPm("2026-03-09 13:05:00"));
    }
}
