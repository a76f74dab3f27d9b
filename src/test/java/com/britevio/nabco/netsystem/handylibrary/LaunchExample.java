/*
 * Prints rather than asserts. After the grant it writes out the version label, the latest toast,
 * one line per list row and the footer. It then starts ActvFunc for model 101001005 at revision 30
 * and prints whether it finished, its result code and the check_new_file_exist value.
 */
package com.britevio.nabco.netsystem.handylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric as Android would: the list screen from the launcher, storage
 * granted by the user, then ActvFunc as the partner app calls it. Prints what each one shows.
 * Run with: mvn test -Dtest=LaunchExample
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        // Uses the same grant sequence as ActvLaunchTest.answerPermission: the shadow grant first
        // so the activity's own check agrees, then the result with request code 100. Next comes a
        // wait on an empty executor task, so the background work is reached, and a main looper
        // idle for what that work posts back.
        ActvLaunch launch = Robolectric.buildActivity(ActvLaunch.class).setup().get();
        shadowOf(launch.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        launch.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(((TextView) launch.findViewById(R.id.tvAppVersion)).getText());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ListView list = launch.findViewById(R.id.lvNswFile);
        ListAdapter adapter = list.getAdapter();
        // Each row is inflated anew from the adapter and printed as device, version, date, place
        // and explain, separated by bars.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            System.out.println("- " + text(row, R.id.tv_item_nswlist_device) + " | "
                    + text(row, R.id.tv_item_nswlist_version) + " | " + text(row, R.id.tv_item_nswlist_date)
                    + " | " + text(row, R.id.tv_item_nswlist_place) + " | " + text(row, R.id.tv_item_nswlist_explain));
        }
        System.out.println(((TextView) launch.findViewById(R.id.tv_footer_msg)).getText());

        Intent call = new Intent().putExtra("func", "check_new_file_exist")
                .putExtra("modelId", 101001005).putExtra("softwareRev", 30);
        // Only create is run, because ActvFuncTest shows the activity finishes during create. It
        // runs after the grant has written the databases and stored the app version, the state
        // ActvFuncTest prepares by hand.
        ActivityController<ActvFunc> func = Robolectric.buildActivity(ActvFunc.class, call).create();
        Intent result = shadowOf(func.get()).getResultIntent();
        System.out.println("ActvFunc: finished " + func.get().isFinishing() + ", result "
                + shadowOf(func.get()).getResultCode() + ", check_new_file_exist "
                + result.getIntExtra("check_new_file_exist", -1));
    }

    /**
     * Reads the text of a TextView found by id inside a row view.
     */
    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
