/*
 * Renders single FileListEntry rows through NswListAdapter, then reads the base layout's
 * background colour and the explain text. Rows come from FileListEntryTest.entry. The explain text
 * follows the locale state held in LibraryPrefs, which the second test sets before each row is
 * built.
 */
package com.britevio.nabco.netsystem.handylibrary.adapter;

import static com.britevio.nabco.netsystem.handylibrary.filelist.FileListEntryTest.entry;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.britevio.nabco.netsystem.handylibrary.R;
import com.britevio.nabco.netsystem.handylibrary.filelist.FileListEntry;
import com.britevio.nabco.netsystem.handylibrary.util.LibraryPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NswListAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A one-entry adapter is asked for position 0 with no view to reuse and no parent.
     */
    private View row(FileListEntry e) {
        return new NswListAdapter(context, new ArrayList<>(List.of(e))).getView(0, null, null);
    }

    private int background(View row) {
        // getCurrent resolves a state-based background to the drawable shown now before its colour
        // is read.
        return ((ColorDrawable) row.findViewById(R.id.ll_item_nswlist_base).getBackground().getCurrent()).getColor();
    }

    @Test
    public void backgroundTellsNormalOldAndHiddenRowsApart() {
        // A visible entry with no update uses row_normal. After updateState with revision 11,
        // above the entry's 10, it uses row_oldnsw, and an entry with Visible 0 uses row_develop.
        assertEquals(context.getColor(R.color.row_normal), background(row(entry(1, 101001001, 10))));
        FileListEntry old = entry(1, 101001001, 10);
        old.updateState(101001001, 11);
        assertEquals(context.getColor(R.color.row_oldnsw), background(row(old)));
        assertEquals(context.getColor(R.color.row_develop), background(row(entry(0, 101001001, 10))));
    }

    @Test
    public void explainTextFollowsLocaleState() {
        // States 0, 1 and 2 pick the Url, PrimaryUrl and SecondaryUrl columns of the entry, which
        // hold these three texts.
        String[] expected = {"ja text", "en text", "zh text"};
        for (int state = 0; state < 3; state++) {
            LibraryPrefs.getInstance().setState(state);
            View row = row(entry(1, 101001001, 10));
            assertEquals(expected[state], ((TextView) row.findViewById(R.id.tv_item_nswlist_explain)).getText().toString());
        }
    }
}
