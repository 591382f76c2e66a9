/*
 * Feeds literal JSON replies straight into the response parsers and checks the fields they expose:
 * sheet lists, exception-item lists, update checks and the response code. No network or database
 * is involved, and missing or malformed fields show which defaults the parsers fall back to.
 */
package com.zennetix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zennetix.json.SheetExceptionListParser;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.response.AssaySheetParser;
import com.zennetix.model.response.CheckUpdateResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReplyParsingTest {

    @Test
    public void sheetListKeepsServerOrderAndScalesTimes() {
        // The first item sets most fields. The other two omit most of them and differ in sampling
        // hour, and the order 7, 3, 4 shows the list is not sorted by sid.
        AssaySheetParser parser = new AssaySheetParser("{\"list\":["
                + "{\"sid\":7,\"status\":0,\"unscramble\":2,\"u_time\":1500000000,\"sampling_time\":\"0000-00-00 00:00:00\",\"anomaly_index_num\":2},"
                + "{\"sid\":3,\"unscramble\":1,\"sampling_time\":\"2015-10-14 08:30:00\"},"
                + "{\"sid\":4,\"sampling_time\":\"2015-10-14 12:30:00\"}]}");
        List<AssaySheet> sheets = parser.getAssaySheetList();
        assertEquals(3, sheets.size());
        assertEquals(7, sheets.get(0).getAssaySheetId());
        // u_time is given in seconds and comes back in milliseconds: 1500000000 becomes
        // 1500000000000.
        assertEquals(1500000000000L, sheets.get(0).getUploadTime());
        // A date string of all zeros parses to 0 instead of a real time.
        assertEquals(0, sheets.get(0).getSamplingTime());
        assertEquals(2, sheets.get(0).getExceptionItemCount());
        assertEquals(3, sheets.get(1).getAssaySheetId());
        // Expected values are built with GregorianCalendar in the default time zone; month 9 is
        // October because months count from 0.
        assertEquals(new java.util.GregorianCalendar(2015, 9, 14, 8, 30).getTimeInMillis(),
                sheets.get(1).getSamplingTime());
        // a noon sampling time stays at noon
        assertEquals(new java.util.GregorianCalendar(2015, 9, 14, 12, 30).getTimeInMillis(),
                sheets.get(2).getSamplingTime());
    }

    @Test
    public void exceptionListDropsItemsWithoutStatus() {
        SheetExceptionListParser parser = new SheetExceptionListParser("{\"status\":1,\"msg\":\"\",\"data\":["
                + "{\"ca_id\":4,\"title\":\"白细胞\",\"status\":1,\"ssid\":11},{\"ca_id\":5,\"title\":\"血小板\",\"status\":0,\"ssid\":12}]}");
        // The reply's top-level status is the result code, separate from each item's own status.
        assertEquals(1, parser.getResultCode());
        // Two items come in and only the one with status 1 is kept; its title becomes name and
        // ssid carries over.
        assertEquals(1, parser.getData().size());
        assertEquals("白细胞", parser.getData().get(0).name);
        assertEquals(11, parser.getData().get(0).ssid);
    }

    @Test
    public void updateCheckWithoutUpdateMeansNoUpdate() {
        CheckUpdateResponse none = new CheckUpdateResponse("{\"repstatus\":1,\"pztype\":1}");
        // With no update object, the update type is 3 and there is no download link; the same
        // reply's pztype of 1 goes with isAutoTakePhoto being true.
        assertEquals(3, none.getUptype());
        assertNull(none.getDownload());
        assertEquals(true, none.isAutoTakePhoto());
        CheckUpdateResponse forced = new CheckUpdateResponse(
                "{\"update\":{\"uptype\":\"2\",\"download\":\"http://h/app.apk\"}}");
        // uptype arrives as the string "2" and is read as the int 2.
        assertEquals(2, forced.getUptype());
        assertEquals("http://h/app.apk", forced.getDownload());
    }

    @Test
    public void nonZeroRepstatusWinsOverStatus() {
        // A non-zero repstatus is used as it stands; a repstatus of 0 falls back to status; text
        // that is not JSON gives 0.
        assertEquals(-1, new CheckUpdateResponse("{\"repstatus\":-1,\"status\":1}").getResponseCode());
        assertEquals(1, new CheckUpdateResponse("{\"repstatus\":0,\"status\":1}").getResponseCode());
        assertEquals(0, new CheckUpdateResponse("not json").getResponseCode());
    }
}
