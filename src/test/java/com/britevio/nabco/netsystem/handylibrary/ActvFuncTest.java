/*
 * Drives ActvFunc with the intent its caller sends, then reads the result code and the
 * check_new_file_exist extra it finishes with. call builds the intent and creates the activity,
 * and check narrows that to the one function. The second test shows the answer change as the
 * databases are copied in and the stored app version moves.
 */
package com.britevio.nabco.netsystem.handylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.britevio.nabco.netsystem.handylibrary.database.NswDatabase;
import com.britevio.nabco.netsystem.handylibrary.util.LibraryPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Started as the partner app starts it. No caller here passes PackageVerifier, so the activity is
 * finished first; Robolectric keeps the last result it sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ActvFuncTest {

    /**
     * Each call starts a new activity from the same three extras. Only func picks the branch, and
     * an unknown func is expected to end with RESULT_CANCELED.
     */
    private ShadowActivity call(String func, int modelId, int softwareRev) {
        Intent intent = new Intent().putExtra("func", func)
                .putExtra("modelId", modelId).putExtra("softwareRev", softwareRev);
        Activity activity = Robolectric.buildActivity(ActvFunc.class, intent).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    private int check(int modelId, int softwareRev) {
        ShadowActivity answer = call("check_new_file_exist", modelId, softwareRev);
        assertEquals(Activity.RESULT_OK, answer.getResultCode());
        // A default of -1 makes a missing extra fail the assertion instead of passing as 0.
        return answer.getResultIntent().getIntExtra("check_new_file_exist", -1);
    }

    @Test
    public void otherFunctionIsCancelled() {
        assertEquals(Activity.RESULT_CANCELED, call("other", 101001005, 30).getResultCode());
    }

    @Test
    public void checkNewFileExistAnswersFromTheDatabase() {
        // Before any database is copied, the answer is 0.
        assertEquals(0, check(101001005, 30));

        Context context = RuntimeEnvironment.getApplication();
        NswDatabase db = NswDatabase.getInstance();
        // The assets database is copied before replaceDatabase runs, the same order
        // NswDatabaseTest uses.
        db.copyAssetsDatabase(context);
        db.replaceDatabase(context);
        LibraryPrefs.getInstance().setAppVersion(context, "1.0.0.0");
        assertEquals(2, check(101001005, 30));
        assertEquals(1, check(101001005, 34));
        LibraryPrefs.getInstance().setAppVersion(context, "0.9.0.0");
        assertEquals(0, check(101001005, 34));
    }
}
