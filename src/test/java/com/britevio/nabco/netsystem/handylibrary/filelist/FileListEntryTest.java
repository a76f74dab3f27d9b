/*
 * Builds FileListEntry objects from a one-row MatrixCursor laid out like FileList, then checks
 * model matching and the update flag that updateState sets. entry is public and static so that
 * NswListAdapterTest builds its rows the same way.
 */
package com.britevio.nabco.netsystem.handylibrary.filelist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileListEntryTest {

    /** A FileList row as NswDatabase reads it. */
    public static FileListEntry entry(int visible, int modelId, int revision) {
        // The column names match the table NswDatabaseTest creates. Url, PrimaryUrl and
        // SecondaryUrl carry the three explain texts that NswListAdapterTest expects for states 0
        // to 2.
        MatrixCursor cursor = new MatrixCursor(new String[]{"BaseName", "Visible", "Reserved", "Title",
                "ModelId", "Major", "Minor", "SoftwareRev", "Note", "Url", "PrimaryUrl", "SecondaryUrl"});
        cursor.addRow(new Object[]{"NSW_X", visible, 0, "HANDY X", modelId, 1, 0, revision, "",
                "ja text", "en text", "zh text"});
        // A new cursor sits before its first row, so it is moved onto the row the constructor
        // reads.
        cursor.moveToFirst();
        return new FileListEntry(cursor);
    }

    @Test
    public void modelMatchesByThousandBlockOrLastDigitFor200327() {
        // Ordinary ids match when their thousand blocks agree: 101001001 and 101001999 both fall
        // in block 101001, while 101002001 does not. Against 200327014 only the last digit counts,
        // so 100000004 matches and 200327003 does not.
        assertTrue(FileListEntry.isModelMatch(101001001, 101001999));
        assertFalse(FileListEntry.isModelMatch(101002001, 101001001));
        assertTrue(FileListEntry.isModelMatch(100000004, 200327014));
        assertFalse(FileListEntry.isModelMatch(200327003, 200327014));
    }

    @Test
    public void updateIsAvailableOnlyWhenCallerRevisionIsAbove() {
        // The entry is at revision 10 in block 101001. A caller in the same block at 11 gets an
        // update, 10 and 9 do not, and 11 in block 101002 does not either.
        FileListEntry e = entry(1, 101001001, 10);
        e.updateState(101001005, 11);
        assertTrue(e.isUpdateAvailable());
        e.updateState(101001005, 10);
        assertFalse(e.isUpdateAvailable());
        e.updateState(101001005, 9);
        assertFalse(e.isUpdateAvailable());
        e.updateState(101002001, 11);
        assertFalse(e.isUpdateAvailable());
    }
}
