/*
 * Answers another app's question: is an NSW file newer than the caller's model and software
 * revision available? The activity then finishes at once. The "func" extra selects the request.
 * The reply repeats that name under "func" and carries an integer result keyed by the same name.
 * Any other func yields RESULT_CANCELED.
 */
package com.britevio.nabco.netsystem.handylibrary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.britevio.nabco.netsystem.handylibrary.database.NswDatabase;
import com.britevio.nabco.netsystem.handylibrary.logging.AppUtils;
import com.britevio.nabco.netsystem.handylibrary.util.LibraryPrefs;

/**
 * 外部アプリから呼び出されるイベント
 */
public class ActvFunc extends BaseActivity {

    /**
     * Must equal the caller's "func" extra, and is also the key under which the reply's integer
     * result is stored.
     */
    final static String funcName = "check_new_file_exist";

    @Override
    protected void onExpired() {
    }
    @Override
    protected void onBackAction() {
    }

    /**
     * アクティビティ生成イベント
     *
     * @param savedInstanceState    形状保存
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!isCallerTrusted()) {
            finish();
        }

        Intent intent = getIntent();
        if (funcName.equals(intent.getStringExtra("func"))) {
            int modelId, sftRev;

            modelId = intent.getIntExtra("modelId", -1);
            sftRev = intent.getIntExtra("softwareRev", -1);

            NswDatabase db = NswDatabase.getInstance();
            // Result is 0 when no latest database exists, or when no newer file exists and the
            // stored library version differs from the running one. 2 takes precedence over 1,
            // because the version check runs only when no newer file is found.
            int result = 0;
            if (db.hasLatestDatabase(getApplicationContext())) {
                if (db.hasNewerFile(getApplicationContext(), modelId, sftRev)) {
                    result = 2;   // 新しいNSWファイルあり
                } else {
                    Context ctx = getApplicationContext();
                    if (LibraryPrefs.getInstance().isSameAppVersion(ctx, AppUtils.getAppVersion(ctx))) {
                        result = 1;     // ライブラリバージョンが前回と同じ
                    }
                }
            }

            Intent r = new Intent();
            r.putExtra("func", funcName);
            r.putExtra(funcName, result);
            setResult(RESULT_OK, r);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }
}
