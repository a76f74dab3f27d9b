/*
 * Checks ActvLaunch under Robolectric: the storage request at start, the database copy and list
 * that follow a grant, the name filter, row taps, the reset menu, the refusal dialog and back
 * handling. Each test starts from a new activity built in launch. Most tests go through
 * answerPermission, which feeds in the permission result and waits for the background work it
 * starts before views, files or LibraryPrefs are read.
 */
package com.britevio.nabco.netsystem.handylibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.britevio.nabco.netsystem.handylibrary.logging.AppUtils;
import com.britevio.nabco.netsystem.handylibrary.util.LibraryPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActvLaunchTest {

    /**
     * The one permission the activity asks for; it is also passed back as the permissions array in
     * each simulated result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ActvLaunch activity;

    /**
     * setup runs the activity through create, start and resume, so the storage request has already
     * been issued when a test begins.
     */
    @Before
    public void launch() {
        activity = Robolectric.buildActivity(ActvLaunch.class).setup().get();
    }

    /**
     * The permission is granted in the shadow application only for a grant, so the activity's own
     * permission check agrees with the result passed in. Request code 100 is the one the activity
     * answers.
     */
    private void answerPermission(int grant) throws Exception {
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        }
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{grant});
        // Waiting on an empty task holds the test until the executor reaches it. Idling the main
        // looper then runs what the background work posted back to the UI.
        activity.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper clock by 300 ms. The back test shows that a press within that time
     * of an accepted one is not acted on, and the tap and menu tests wait it out the same way.
     */
    private void waitOutBusy() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private ListView list() {
        return activity.findViewById(R.id.lvNswFile);
    }

    /**
     * Builds a new row view from the adapter each time, so assertions read what getView produces
     * for that position rather than a reused view.
     */
    private View row(int position) {
        return list().getAdapter().getView(position, null, list());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Collects the device text of every row the adapter holds; after filtering, that is only the
     * matching rows.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            names.add(text(row(i), R.id.tv_item_nswlist_device));
        }
        return names;
    }

    private File databaseFile(String name) {
        return activity.getDatabasePath(name);
    }

    @Test
    public void grantCopiesDatabaseAndListsVisibleRows() throws Exception {
        // The version label shows the app version with two spaces after the colon.
        assertEquals("Version :  1.0.0.0", text(activity.getWindow().getDecorView(), R.id.tvAppVersion));
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermission(PackageManager.PERMISSION_GRANTED);

        // After a grant the activity toasts launch_called_msg, shows the device search bar, writes
        // both database files, and stores the app version and a positive last-update time.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.launch_called_msg)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_device).getVisibility());
        assertTrue(databaseFile("AssetsNsw.db").exists());
        assertTrue(databaseFile("LatestNsw.db").exists());
        LibraryPrefs prefs = LibraryPrefs.getInstance();
        assertTrue(prefs.isSameAppVersion(activity, "1.0.0.0"));
        long updated = prefs.getLastUpdateDate(activity);
        assertTrue(updated > 0);

        // Only three rows appear, in this order; NSW_C300, which NswDatabaseTest notes is hidden,
        // is absent.
        assertEquals(List.of("HANDY A-100", "HANDY B-200", "DOOR D-400"), names());
        // Row 0 has a bundled file. It shows version text V1.2.0034, place Built in, the English
        // explain text and a dark grey device name.
        View placed = row(0);
        assertEquals("V1.2.0034", text(placed, R.id.tv_item_nswlist_version));
        assertEquals("Updated: 2020/04/01", text(placed, R.id.tv_item_nswlist_date));
        assertEquals("Place: Built in", text(placed, R.id.tv_item_nswlist_place));
        assertEquals("A-100 guide (en)", text(placed, R.id.tv_item_nswlist_explain));
        assertEquals(0xFF444444, ((TextView) placed.findViewById(R.id.tv_item_nswlist_device)).getCurrentTextColor());
        // Row 1 has neither an asset nor a local file. It shows only the software revision as SW
        // Ver.12, place Not available and a red device name.
        View missing = row(1);
        assertEquals("SW Ver.12", text(missing, R.id.tv_item_nswlist_version));
        assertEquals("Place: Not available", text(missing, R.id.tv_item_nswlist_place));
        assertEquals(0xFFFF0000, ((TextView) missing.findViewById(R.id.tv_item_nswlist_device)).getCurrentTextColor());
        // The footer date is formatted from the same value stored as the last update time.
        assertEquals("Last update: " + AppUtils.formatDate(AppUtils.dateFromSeconds(updated)),
                text(activity.getWindow().getDecorView(), R.id.tv_footer_msg));
    }

    /**
     * A copy of NSW_A100.nsw in files/nsw is chosen over the bundled asset. A .nsw file there that
     * matches no listed row is removed during the grant.
     */
    @Test
    public void localFileWinsOverAssetAndUnlistedFileIsDeleted() throws Exception {
        // Both files are empty; only their names matter here.
        File local = new File(activity.getFilesDir(), "nsw");
        local.mkdirs();
        new FileOutputStream(new File(local, "NSW_A100.nsw")).close();
        new FileOutputStream(new File(local, "NSW_OLD.nsw")).close();
        answerPermission(PackageManager.PERMISSION_GRANTED);

        assertEquals("Place: Downloaded", text(row(0), R.id.tv_item_nswlist_place));
        assertTrue(new File(local, "NSW_A100.nsw").exists());
        assertFalse(new File(local, "NSW_OLD.nsw").exists());
    }

    @Test
    public void filterKeepsMatchingNamesAndToastsNoMatchOnce() throws Exception {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        EditText filter = activity.findViewById(R.id.editDeviceFilter);
        String noMatch = activity.getString(R.string.launch_not_match);

        // Filtering ignores case: handy keeps the two HANDY rows.
        filter.setText("handy");
        assertEquals(List.of("HANDY A-100", "HANDY B-200"), names());
        // x and then xy both match nothing, yet launch_not_match is shown only once. The count of
        // 2 toasts includes the launch toast from the grant.
        filter.setText("x");
        filter.setText("xy");
        assertEquals(List.of(), names());
        assertEquals(noMatch, ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount()); // launch_called_msg and one launch_not_match
        // Clearing the text brings back all three rows.
        filter.setText("");
        assertEquals(3, names().size());
    }

    @Test
    public void tapOnRowToastsItsFileName() throws Exception {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        waitOutBusy();

        // Clicking position 2 toasts that row's file name, its base name plus .nsw. The click
        // comes after waiting out the 300 ms so that it is acted on.
        list().performItemClick(row(2), 2, 2);
        assertEquals("NSW_D400.nsw", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetMenuMakesNextGrantCopyAssetsAgain() throws Exception {
        answerPermission(PackageManager.PERMISSION_GRANTED);
        activity.deleteDatabase("AssetsNsw.db");
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertFalse(databaseFile("AssetsNsw.db").exists());

        waitOutBusy();
        shadowOf(activity).clickMenuItem(R.id.reset_assets_db);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LibraryPrefs.getInstance().isSameAppVersion(activity, "1.0.0.0"));
        assertEquals(activity.getString(R.string.launch_menu_resetdb_msg), ShadowToast.getTextOfLatestToast());

        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(databaseFile("AssetsNsw.db").exists());
        assertTrue(LibraryPrefs.getInstance().isSameAppVersion(activity, "1.0.0.0"));
    }

    /**
     * Denial shows an alert with permission_Err_Msg. Its positive button opens this app's details
     * page in Settings and finishes the activity; its negative button only finishes, starting
     * nothing.
     */
    @Test
    public void refusedStorageOffersSettingsOrFinishes() throws Exception {
        answerPermission(PackageManager.PERMISSION_DENIED);
        shadowOf(activity).getNextStartedActivity(); // the permission request itself
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_Err_Msg),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());
        assertTrue(activity.isFinishing());

        // Replaces the field with a new activity, so the negative path starts from its own dialog.
        launch();
        answerPermission(PackageManager.PERMISSION_DENIED);
        shadowOf(activity).getNextStartedActivity();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /**
     * Right after launch a back press leaves the activity running, and after 300 ms a second press
     * finishes it. On a new activity, the back view in the layout finishes it at once.
     */
    @Test
    public void backFinishesUnlessWithin300msOfAnAcceptedPress() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.dispatchKeyEvent(back);
        assertFalse(activity.isFinishing());
        waitOutBusy();
        activity.dispatchKeyEvent(back);
        assertTrue(activity.isFinishing());

        launch();
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
