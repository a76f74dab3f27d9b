/*
 * Lists NSW files from the library database. When a trusted caller starts it, the chosen file is
 * copied to external storage and its path is returned. Once storage permission is granted, two
 * jobs run on one single-thread executor. First the assets database is reinstalled if needed. Then
 * the file list is loaded, reconciled with files on disk, and shown through onExpired. refreshList
 * copies entries from nswItems into the adapter, either by the caller's model id or, for other
 * callers, by a typed name filter; in caller mode a row click queues DownloadNswThread on the same
 * executor.
 */
package com.britevio.nabco.netsystem.handylibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britevio.nabco.netsystem.handylibrary.database.NswDatabase;
import com.britevio.nabco.netsystem.handylibrary.filelist.FileListEntry;
import com.britevio.nabco.netsystem.handylibrary.logging.AppUtils;
import com.britevio.nabco.netsystem.handylibrary.logging.Logger;
import com.britevio.nabco.netsystem.handylibrary.util.FileUtils;
import com.britevio.nabco.netsystem.handylibrary.util.LibraryPrefs;
import com.britevio.nabco.netsystem.handylibrary.adapter.NswListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * NSW表示画面クラス
 */
public class ActvLaunch extends StoragePermissionActivity {

    /**
     * A single worker runs queued jobs one at a time in submission order, so CopyDbThread finishes
     * before LoadNswListThread reads the database, and a download cannot overlap either job.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Full list filled by LoadNswListThread; refreshList copies only the matching subset into
     * adapter.
     */
    private ArrayList<FileListEntry> nswItems = new ArrayList<FileListEntry>();
    private ArrayAdapter<FileListEntry> adapter = null;
    private  String filterText = "";
    /**
     * True once the no-match toast has been shown, so the toast appears only once per stretch of
     * empty results.
     */
    private  boolean noMatchShown = false;

    /**
     * Set only when the caller passes isCallerTrusted; it switches the list from name filtering to
     * model matching and enables downloads on click.
     */
    private boolean fromIntent = false;
    private  int modelId = -1;
    private int softwareRev = -1;
    private boolean developMode = false;

    private String deviceName = null;

    /**
     * アクティビティ生成イベント
     *
     * @param savedInstanceState    形状保存
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actv_launch);

        showAppVersion();

        // Default result, so leaving the screen without a successful download reports cancel to
        // the caller.
        setResult(RESULT_CANCELED);
        AppUtils.applyLocale();
        ListView lvFile = findViewById(R.id.lvNswFile);
        adapter = new NswListAdapter(getApplicationContext(), new ArrayList<FileListEntry>());
        lvFile.setAdapter(adapter);

        lvFile.setOnItemClickListener(itemClickListener);
    }

    /**
     * Called by StoragePermissionActivity from onResume or after the permission prompt, so it can
     * run more than once, and each call queues both background jobs again.
     */
    @Override
    public void onStoragePermissionGranted() {
        if (isCallerTrusted()) {
            Intent intent = getIntent();
            modelId = intent.getIntExtra("modelId", -1);
            softwareRev = intent.getIntExtra("softwareRev", -1);
            developMode = intent.getBooleanExtra("developMode", false);
            deviceName = intent.getStringExtra("deviceName");
            fromIntent = true;
        } else {
            // Other callers get a manual search field whose edits update filterText and refresh
            // the list.
            AppUtils.showToast(getApplicationContext(), getString(R.string.launch_called_msg), false);
            EditText edtDeviceFilter = findViewById(R.id.editDeviceFilter);
            edtDeviceFilter.addTextChangedListener(filterWatcher);
            LinearLayout llFind = findViewById(R.id.ll_search_device);
            llFind.setVisibility(View.VISIBLE);
        }
        // Queued in this order so the list load runs against the database as left by the copy
        // step.
        executor.execute(new CopyDbThread(getApplicationContext()));
        executor.execute(new LoadNswListThread(getApplicationContext(), nswItems));
    }

    /**
     * アクティビティ開始イベント
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * アクティビティ再開イベント
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (fromIntent)
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets queued jobs finish for up to 500 ms, then interrupts them; being interrupted while
        // waiting also forces shutdownNow.
        if (this.executor != null) {
            try {
                this.executor.shutdown();
                if (!this.executor.awaitTermination(500, TimeUnit.MILLISECONDS))
                    this.executor.shutdownNow();
            } catch (InterruptedException ex) {
                this.executor.shutdownNow();
            }

            this.executor = null;
        }
    }

    /**
     * Actionbarのメニュー生成イベント
     *
     * @param menu  ActionBarに乗せるメニュー
     * @return 正常終了
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.traceCurrentMethod();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.launch_menu, menu);
        return true;
    }

    /**
     * Actionbarのメニュー選択イベント
     *
     * @param item  選択された項目
     * @return 処理済みか否か
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.traceCurrentMethod();

        final int id = item.getItemId();
        // Stores an empty app version. CopyDbThread compares the stored version with the running
        // one to decide whether to reinstall the assets database.
        if (id == R.id.reset_assets_db) {
            if (!guardBusy()) {
                LibraryPrefs prefs = LibraryPrefs.getInstance();
                prefs.setAppVersion(getApplicationContext(), "");
                postStatus(getString(R.string.launch_menu_resetdb_msg), true);
            }
            return true;
        }
        return false;
    }

    private void showAppVersion() {
        String txt = "Version :  " + AppUtils.getAppVersion(getApplicationContext());
        TextView text = findViewById(R.id.tvAppVersion);
        text.setText(txt);
    }

    /**
     * Rebuilds the adapter from nswItems, skipping hidden entries unless developMode is set. In
     * caller mode an entry is kept when its model matches modelId; it is then updated with
     * softwareRev and given deviceName as its custom name. Otherwise an entry is kept when its
     * display name contains filterText, and since filterText starts empty, every visible entry
     * matches at first.
     */
    private void refreshList() {
        boolean found;

        if (adapter != null) {
            adapter.clear();

            for (FileListEntry e : nswItems) {
                found = false;
                if (!e.isVisible() && !developMode) {
                    continue;
                }
                if (fromIntent == true) {
                    if (FileListEntry.isModelMatch(e.getModelId(), modelId)) {
                        found = true;
                        // 設置されているファイルかチェックする
                        e.updateState(modelId, softwareRev);
                        e.setCustomName(deviceName);
                    }
                } else {
                    String name = e.getDisplayName();
                    found = name.contains(filterText);
                }
                if (found) {
                    adapter.add(e);
                }
            }

            // Example: a refresh yields 0 rows, so the toast is shown and the flag set; later
            // empty results stay silent. Once a refresh yields rows the flag clears, so the next
            // empty result shows the toast again.
            if (noMatchShown) {
                noMatchShown = (adapter.getCount() == 0);
            } else {
                if (adapter.getCount() == 0) {
                    AppUtils.showToast(getApplicationContext(), getString(R.string.launch_not_match), false);
                    noMatchShown = true;
                }
            }
        }
    }

    /**
     * Shows the last database update time stored by CopyDbThread, or "-" when the stored value is
     * 0 or less.
     */
    private void updateFooter() {
        String zero = "-";
        String msg;

        TextView tv = findViewById(R.id.tv_footer_msg);
        if (tv != null) {
            LibraryPrefs prefs = LibraryPrefs.getInstance();
            long sec = prefs.getLastUpdateDate(getApplicationContext());
            if (0 < sec) {
                Date date = AppUtils.dateFromSeconds(sec);
                msg = getString(R.string.launch_txt_explain,
                        AppUtils.formatDate(date));
            } else {
                msg = getString(R.string.launch_txt_explain, zero);
            }
            tv.setText(msg);
        }
    }

    @Override
    protected void onBackAction() {
        finish();
    }

    /**
     * Refresh point used by LoadNswListThread after loading and by the filter watcher after every
     * edit.
     */
    @Override
    protected void onExpired() {
        Logger.traceCurrentMethod();
        refreshList();
        updateFooter();
    }

    /**
     * Clicks are ignored while guardBusy reports true. In caller mode, only entries marked placed
     * by markItemsCached can be downloaded. Outside caller mode a click just shows the file name.
     */
    private AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        if (guardBusy()) {
            return;
        }

        FileListEntry item = (FileListEntry) parent.getAdapter().getItem(position);
        if (fromIntent == true) {
            if (item.isPlaced()) {
                executor.execute(new DownloadNswThread(getApplicationContext(), item));
            } else {
                AppUtils.showToast(getApplicationContext(), getString(R.string.launch_no_nsw), false);
            }
        } else {
            String name = item.getFileName();
            AppUtils.showToast(getApplicationContext(), name, false);
        }
    };

    private class CopyDbThread extends Thread {

        private Context context = null;

        private CopyDbThread(Context applicationContext) {
            this.context = applicationContext;
        }

        /**
         * True when the latest database is missing, or when it exists but the stored app version
         * differs from the running one.
         */
        private boolean needsDbCopy(Context context) {
            LibraryPrefs prefs;
            NswDatabase db = NswDatabase.getInstance();

            if (db.hasLatestDatabase(context)) {
                prefs = LibraryPrefs.getInstance();
                if (!prefs.isSameAppVersion(context, AppUtils.getAppVersion(context))) {
                    // 前回のバージョンと異なったときインストールする
                    return true;
                }
            } else {
                return true;
            }

            return false;
        }

        @Override
        public void run() {
            postMessage(null, getString(R.string.launch_msg_start_dbcopy), false, 0);
            LibraryPrefs prefs = LibraryPrefs.getInstance();
            NswDatabase db = NswDatabase.getInstance();

            // Nothing to install, so only the progress indicator is dismissed.
            if (!needsDbCopy(context)) {
                // テーブルがあって、バージョンが同じで、
                // すでにアップデートされているとき
                requestHideProgress();
                return;
            }

            // The version and update date are stored only when both copy and replace succeed, so
            // after a failure needsDbCopy returns true again on the next run. A failed
            // copyAssetsDatabase posts no status message.
            if (db.copyAssetsDatabase(context)) {
                if (db.replaceDatabase(context)) {
                    prefs.setAppVersion(context, AppUtils.getAppVersion(context));
                    prefs.setLastUpdateDate(context, AppUtils.secondsSince2000());
                } else {
                    postStatus(getString(R.string.launch_msg_miss_dbcopy), false);
                }
            }
            requestHideProgress();
        }
    }

    private class LoadNswListThread extends Thread {

        private Context context = null;
        private ArrayList<FileListEntry> items = null;

        private LoadNswListThread(Context context, ArrayList<FileListEntry> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * 正しく更新されていないデータを削除する
         */
        private void removeUnlistedFiles(Context ctx, ArrayList<FileListEntry> items)
        {
            // Each name listFiles reports for files/nsw that matches no entry's file name is
            // deleted, and a media scan is requested for that path.
            FileUtils fileUtil = FileUtils.getInstance();
            String nswPath = AppUtils.joinPath(getFilesDir().getPath(), "nsw");

            ArrayList<String> names = fileUtil.listFiles(nswPath, "nsw");

            for (String name : names) {
                boolean found = false;
                for (FileListEntry e : items) {
                    if (name.equals(e.getFileName())) {
                        found = true;
                        break;
                    }
                }

                if (found == false) {
                    fileUtil.deleteFile(nswPath, name);
                    fileUtil.scanMedia(ctx, nswPath, name);
                }
            }
        }

        private void markItemsCached(Context ctx, ArrayList<FileListEntry> items)
        {
            // Sets the placed flag and the file source per entry. A name found both in the bundled
            // assets and in files/nsw ends with assetsAvailable false, because the files check
            // runs second, so DownloadNswThread copies the local file.
            FileUtils fileUtil = FileUtils.getInstance();
            ArrayList<String> assets = fileUtil.listAssets(ctx, "nsw", "nsw");
            ArrayList<String> files = fileUtil.listFiles(AppUtils.joinPath(getFilesDir().getPath(), "nsw"), "nsw");

            for (FileListEntry e : items) {
                String name = e.getFileName();
                if (AppUtils.contains(name, assets)) {
                    e.setPlaced(true);
                    e.setAssetsAvailable(true);
                }
                if (AppUtils.contains(name, files)) {
                    e.setPlaced(true);
                    e.setAssetsAvailable(false);
                }
            }
        }

        @Override
        public void run() {
            postMessage(null, getString(R.string.launch_msg_wait), false, 0);
            NswDatabase db = NswDatabase.getInstance();
            // items is the activity's own nswItems list, so whatever loadFileList puts there is
            // what refreshList later reads.
            db.loadFileList(context, items);

            // Marking comes before the unlisted files are deleted, and both happen before
            // postExpired refreshes the list.
            markItemsCached(getApplicationContext(), items);
            removeUnlistedFiles(getApplicationContext(), items);

            ActvLaunch.this.postExpired();

            requestHideProgress();
        }
    }

    private class DownloadNswThread extends Thread {

        private Context context = null;
        private FileListEntry item = null;

        private DownloadNswThread(Context context, FileListEntry item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void run() {
            Intent data;
            postMessage(null, getString(R.string.launch_msg_wait), false, 0);

            FileUtils utility = FileUtils.getInstance();
            // Destination is <external storage>/ht/.nsw under the fixed name handy_library.nsw for
            // every download, and that full path goes back to the caller under "nsw_path".
            String target = AppUtils.joinPath(Environment.getExternalStorageDirectory().getPath(), "ht", ".nsw");
            boolean copied = false;
            // Source follows markItemsCached: the bundled asset when assetsAvailable is set,
            // otherwise the copy in files/nsw.
            if (item.isAssetsAvailable()) {
                copied = utility.copyAssetToFile(context, "nsw", item.getFileName(),
                        target, "handy_library.nsw");
            } else {
                String source = AppUtils.joinPath(getFilesDir().getPath(), "nsw");
                copied = utility.copyFile(source, item.getFileName(),
                        target, "handy_library.nsw");
            }
            if (copied) {
                data = new Intent();
                String path = AppUtils.joinPath(target, "handy_library.nsw");
                data.putExtra("nsw_path", path);
                finishWithResult(data);
            } else {
                // On failure the activity stays open, so another entry can be chosen.
                postStatus(getString(R.string.launch_nsw_err), false);
            }
            requestHideProgress();
        }
    }

    private TextWatcher filterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            filterText = s.toString();
            // Stored upper-cased; refreshList then tests display names, unchanged, with contains.
            filterText = filterText.toUpperCase();
            ActvLaunch.this.onExpired();
        }
    };
}
