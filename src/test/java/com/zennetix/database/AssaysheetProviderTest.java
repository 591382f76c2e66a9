/*
 * Checks the local assay-sheet store against a Robolectric database. It covers saving sheets keyed
 * by the server's sheet id, the counts and id lists the store reports, and deletion. It also
 * checks that the open helper throws, instead of returning a database, when that database's
 * upgrade fails.
 */
package com.zennetix.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.zennetix.model.assaysheet.AssaySheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssaysheetProviderTest {

    /**
     * Builds a sheet with only the server id, the unscramble value and the hospital name set;
     * every other field keeps AssaySheet's defaults.
     */
    private static AssaySheet sheet(int sid, int unscramble, String hospital) {
        AssaySheet sheet = new AssaySheet();
        sheet.setAssaySheetId(sid);
        sheet.setUnscramble(unscramble);
        sheet.setHospitalName(hospital);
        return sheet;
    }

    @Test
    public void saveUpsertsBySidAndSplitsByAnalysisState() {
        AssaysheetProvider provider = new AssaysheetProvider(DatabaseManager.getSqliteDatabase());
        // Clears the table first, because the database comes from DatabaseManager and rows already
        // in it would change the counts below.
        provider.clearAssaySheet();
        provider.saveAssaySheets(new ArrayList<>(Arrays.asList(sheet(5, 0, "A"), sheet(6, 1, "B"))));
        AssaySheet first = provider.selectAssaySheet(5);
        // the same sid again updates the row and keeps its local id
        provider.saveAssaySheets(new ArrayList<>(Arrays.asList(sheet(5, 1, "C"))));
        // Two rows, not three: saving sid 5 a second time replaced its row instead of adding one.
        assertEquals(2, provider.selectAssaysheetCount());
        AssaySheet again = provider.selectAssaySheet(5);
        assertEquals(first.getId(), again.getId());
        assertEquals("C", again.getHospitalName());
        // The largest stored server id is 6, from the second sheet, even though sid 5 was the last
        // one saved.
        assertEquals(6, provider.selectAssaysheetMaxID());
        // After the update both sheets have unscramble 1, so no id is listed as not analyzed and
        // both ids are listed as analyzed.
        assertTrue(provider.selectNotAnalyzeSheetId().isEmpty());
        assertEquals(2, provider.selectAnalyzeSheetId().size());

        // deleteAssaySheet takes the server sid, not the local row id, since the sheet left behind
        // is sid 6.
        provider.deleteAssaySheet(5);
        List<AssaySheet> left = provider.selectAssaySheets();
        assertEquals(1, left.size());
        assertEquals(6, left.get(0).getAssaySheetId());
    }

    @Test
    public void aUserDatabaseWhoseUpgradeFailsIsNotHandedOn() {
        // Version 1 with an onUpgrade whose second statement alters a table that does not exist,
        // so the upgrade fails after it has already created a table.
        DatabaseOpenHelper helper = new DatabaseOpenHelper(RuntimeEnvironment.getApplication(), 1) {
            @Override
            public void onUpgrade(int oldVersion, SQLiteDatabase db) {
                db.execSQL("create table t(a integer)");
                db.execSQL("alter table missing add column b integer");
            }
        };
        // open must let the SQLiteException from the failed upgrade reach the caller instead of
        // returning the database.
        assertThrows(SQLiteException.class, () -> helper.open("7"));
    }
}
