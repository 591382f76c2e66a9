/*
 * Checks todayHasUpload after the last upload time is set to yesterday: it answers false once and
 * then true on the next call.
 */
package com.zennetix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void firstUploadOfTheDayIsRecordedThenSeen() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Config.setLastUploadTime(yesterday.getTimeInMillis());
        // The first call sees no upload today and, as the next assertion shows, records one.
        assertFalse(Config.todayHasUpload());
        assertTrue(Config.todayHasUpload());
    }
}
