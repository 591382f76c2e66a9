/*
 * Tests AssaySheetController against the test server and the local SQLite store. upload writes the
 * JPEG to a temp file, builds an AssaySheet on it, sends it and waits for its onSheetUpdate
 * callback. syncAndRead forces a sync and reads the row back from AssaysheetProvider. exceptions
 * loads a sheet's exception items. The tests follow a sheet through reading, exception edits,
 * confirmation and deletion, plus an unreadable photo and an unreachable server.
 */
package com.zennetix.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennetix.database.AssaysheetProvider;
import com.zennetix.database.DatabaseManager;
import com.zennetix.model.assaysheet.AssaySheet;
import com.zennetix.model.assaysheet.SheetExceptionOnEdit;
import com.zennetix.testing.AppTest;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AssaySheetControllerTest extends AppTest {

    private final AssaySheetController sheets = AssaySheetController.getInstance();
    /**
     * Every sheet passed to onSheetUpdate, shared by all the listeners upload registers.
     */
    private final List<AssaySheet> updated = new ArrayList<>();

    private AssaySheet upload(byte[] jpeg) throws Exception {
        File file = File.createTempFile("sheet", ".jpg");
        Files.write(file.toPath(), jpeg);
        AssaySheet sheet = new AssaySheet();
        sheet.setImageFilePath(file.getPath());
        sheet.setUploadTime(System.currentTimeMillis());
        sheet.setFromTag(0);
        // A new listener is added on each upload call; onUploadSheet is ignored.
        sheets.addSheetListener(new SheetListener() {
            @Override
            public void onUploadSheet(AssaySheet s) {
            }

            @Override
            public void onSheetUpdate(AssaySheet s) {
                updated.add(s);
            }
        });
        sheets.uploadSheet(sheet);
        // The update callback marks the end of the upload, whether it succeeded or not.
        await(() -> updated.contains(sheet));
        return sheet;
    }

    private AssaySheet syncAndRead(int sid) {
        final List<List<AssaySheet>> refreshed = new ArrayList<>();
        // Only the first refreshed list matters; it tells that the sync has written its rows.
        sheets.addSheetRefreshListener(refreshed::add);
        sheets.synchronizeSheetFromServer(true);
        await(() -> !refreshed.isEmpty());
        // The sheet is read from the database, not from the synced list.
        return new AssaysheetProvider(DatabaseManager.getSqliteDatabase()).selectAssaySheet(sid);
    }

    private List<SheetExceptionOnEdit> exceptions(int sid) {
        Result<List<SheetExceptionOnEdit>> list = new Result<>();
        sheets.loadSheetExceptions(sid, list);
        assertTrue(list.await().ok);
        return list.value;
    }

    @Test
    public void uploadSyncEditConfirmAndDelete() throws Exception {
        AssaySheet sheet = upload(sheetJpeg("hospital=第一医院", "WBC=12.5", "红细胞=5.0", "PLT=90"));
        // Upload status 2 after a sent photo; failedUploadKeepsTheSheetUnsent expects 0 when the
        // server cannot be reached.
        assertEquals(2, sheet.getUploadStatus());
        int sid = sheet.getAssaySheetId();

        AssaySheet stored = syncAndRead(sid);
        assertEquals(2, stored.getUnscramble());
        assertEquals("第一医院", stored.getHospitalName());
        // Of the three values, two become exceptions: the first is 白细胞 with status 1, the second
        // has status 2.
        assertEquals(2, stored.getExceptionItemCount());
        List<SheetExceptionOnEdit> found = exceptions(sid);
        assertEquals("白细胞", found.get(0).name);
        assertEquals(1, found.get(0).status);
        assertEquals(2, found.get(1).status);

        Result<Integer> added = new Result<>();
        // The added item is the one listed second afterwards, once the second original item has
        // been deleted.
        sheets.addExceptionItem(sid, 9, 1, added);
        assertTrue(added.await().ok);
        Result<String> edited = new Result<>();
        sheets.editExceptionItem(sid, found.get(0).ssid, "白细胞计数", 2, edited);
        assertTrue(edited.await().ok);
        Result<String> deleted = new Result<>();
        sheets.deleteExceptionItem(sid, found.get(1).ssid, deleted);
        assertTrue(deleted.await().ok);
        List<SheetExceptionOnEdit> now = exceptions(sid);
        // Two left: the renamed 白细胞计数, then the added item.
        assertEquals(2, now.size());
        assertEquals("白细胞计数", now.get(0).name);
        assertEquals("谷丙转氨酶", now.get(1).name);

        Result<String> confirmed = new Result<>();
        sheets.submitException(stored, confirmed);
        assertTrue(confirmed.await().ok);
        // Confirming moves unscramble from 2 to 1.
        assertEquals(1, syncAndRead(sid).getUnscramble());

        Result<Integer> removed = new Result<>();
        sheets.deleteSheet(String.valueOf(sid), "3", 1, removed);
        assertTrue(removed.await().ok);
        // The local row goes away some time after the server call returns.
        await(() -> new AssaysheetProvider(DatabaseManager.getSqliteDatabase()).selectAssaySheet(sid) == null);
        Result<Integer> again = new Result<>();
        sheets.deleteSheet(String.valueOf(sid), "3", 1, again);
        // Deleting the same sheet again is refused.
        assertFalse(again.await().ok);
    }

    @Test
    public void unreadablePhotoGetsTheFailureStatus() throws Exception {
        AssaySheet sheet = upload(sheetJpeg("nothing=here"));
        AssaySheet stored = syncAndRead(sheet.getAssaySheetId());
        // A photo with no readable values gets status 2 and an empty exception list.
        assertEquals(2, stored.getStatus());
        Result<List<SheetExceptionOnEdit>> list = new Result<>();
        sheets.loadSheetExceptions(sheet.getAssaySheetId(), list);
        assertTrue(list.await().value.isEmpty());
    }

    @Test
    public void failedUploadKeepsTheSheetUnsent() throws Exception {
        API.DOMAIN = "http://127.0.0.1:9/";
        AssaySheet sheet = upload(sheetJpeg("WBC=5"));
        assertEquals(0, sheet.getUploadStatus());
        // Both the returned sheet and its stored row keep upload status 0.
        assertEquals(0, new AssaysheetProvider(DatabaseManager.getSqliteDatabase()).selectAssaySheets().get(0).getUploadStatus());
    }
}
