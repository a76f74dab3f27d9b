/*
 * Exercises NswDatabase against the bundled assets database and a MobileNsw.db the test writes
 * itself. Each test begins with copyAssetsDatabase. replaceDatabase then builds the latest
 * database from the assets copy, or from the mobile one when that qualifies, and loadFileList and
 * hasNewerFile read what it built.
 */
package com.britevio.nabco.netsystem.handylibrary.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.britevio.nabco.netsystem.handylibrary.filelist.FileListEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NswDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final NswDatabase db = NswDatabase.getInstance();

    /**
     * Every test needs the assets copy, and the assertion stops a test at once if the copy could
     * not be made.
     */
    @Before
    public void copyAssets() {
        assertTrue(db.copyAssetsDatabase(context));
    }

    /** A downloaded database with one row, whose DBInfo holds the given versions. */
    private void writeMobile(String dbVersion, String usableAppVer) {
        // Deleting first gives each call a new file, so the tables are created fresh rather than
        // clashing with the last call's.
        context.deleteDatabase("MobileNsw.db");
        SQLiteDatabase mobile = context.openOrCreateDatabase("MobileNsw.db", Context.MODE_PRIVATE, null);
        // DBInfo holds the database version and the app version it requires; replaceDatabase
        // checks both.
        mobile.execSQL("create table DBInfo (DBVersion text, UsableAppVer text)");
        mobile.execSQL("insert into DBInfo values (?, ?)", new Object[]{dbVersion, usableAppVer});
        mobile.execSQL("create table FileList (BaseName text, Visible integer, Reserved integer, Title text,"
                + " ModelId integer, Major integer, Minor integer, SoftwareRev integer, Note text,"
                + " Url text, PrimaryUrl text, SecondaryUrl text)");
        // The single visible row has a file name, NSW_E500.nsw, that differs from the assets rows,
        // so the first loaded row shows which source was used.
        mobile.execSQL("insert into FileList values ('NSW_E500', 1, 0, 'HANDY E-500', 101005001,"
                + " 1, 0, 1, '', '', '', '')");
        mobile.close();
    }

    private String latestFirstName() {
        // replaceDatabase must succeed whichever source it takes. The first row's file name is its
        // BaseName plus .nsw.
        assertTrue(db.replaceDatabase(context));
        ArrayList<FileListEntry> rows = new ArrayList<>();
        db.loadFileList(context, rows);
        return rows.get(0).getFileName();
    }

    @Test
    public void replaceTakesMobileOnlyWhenItFitsThisAppAndIsNotOlder() {
        // No latest database exists before the first replace. With no MobileNsw.db, the assets
        // list, led by NSW_A100.nsw, is used.
        assertFalse(db.hasLatestDatabase(context));
        assertEquals("NSW_A100.nsw", latestFirstName());
        assertTrue(db.hasLatestDatabase(context));

        writeMobile("1.0.0.0", "1.0.0.0");
        assertEquals("NSW_E500.nsw", latestFirstName());
        writeMobile("1.0.0.0", "1.0.0.1");
        assertEquals("NSW_A100.nsw", latestFirstName());
        writeMobile("0.9.9.9", "1.0.0.0");
        assertEquals("NSW_A100.nsw", latestFirstName());
    }

    @Test
    public void hasNewerFileMatchesModelRangeOrLastDigitFor200327() {
        db.replaceDatabase(context);
        // The visible row in block 101001 must be at revision 34, since a caller at 33 gets a
        // newer file and one at 34 does not. Block 101003 has no row.
        assertTrue(db.hasNewerFile(context, 101001999, 33));
        assertFalse(db.hasNewerFile(context, 101001999, 34));
        assertFalse(db.hasNewerFile(context, 101003001, 0));
        // Only visible rows count: NSW_C300 (101002002, rev 13) is hidden.
        assertFalse(db.hasNewerFile(context, 101002002, 12));

        // 200327 callers match on the last digit. Ending in 4 finds a row above revision 4 but not
        // above 5, so that row is at 5; ending in 3 finds none.
        assertTrue(db.hasNewerFile(context, 200327014, 4));
        assertFalse(db.hasNewerFile(context, 200327013, 4));
        assertFalse(db.hasNewerFile(context, 200327004, 5));
    }
}
