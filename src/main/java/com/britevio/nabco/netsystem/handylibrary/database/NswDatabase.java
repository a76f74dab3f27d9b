/*
 * Manages the app's SQLite database files: it copies the bundled database out of assets, picks the
 * bundled or the downloaded copy to become LatestNsw.db, and queries that file for the file list
 * and for newer software. replaceDatabase reads AssetsNsw.db, so copyAssetsDatabase should run
 * first. loadFileList, hasNewerFile and hasLatestDatabase read only LatestNsw.db, so they see data
 * only after replaceDatabase has copied it. queryString is the shared single-value reader; it
 * turns an SQLiteException into an empty string.
 */
package com.britevio.nabco.netsystem.handylibrary.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.britevio.nabco.netsystem.handylibrary.util.FileUtils;
import com.britevio.nabco.netsystem.handylibrary.filelist.FileListEntry;
import com.britevio.nabco.netsystem.handylibrary.logging.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class NswDatabase {

   /**
    * Created eagerly. The class has no other fields, so each call works only from its arguments
    * and the files on disk.
    */
   private static final NswDatabase instance = new NswDatabase();

   private NswDatabase() {
   }
   public static NswDatabase getInstance() {
      return instance;
   }

   /**
    * Deletes AssetsNsw.db, then writes a byte-for-byte copy of the asset of the same name. Returns
    * true once the copy is flushed and false on an IOException, in which case no file or a partial
    * file may remain.
    */
   public boolean copyAssetsDatabase(Context context) {
      context.deleteDatabase("AssetsNsw.db");

      InputStream in = null;
      try {
         in = context.getAssets().open("AssetsNsw.db");
         OutputStream out = new FileOutputStream(context.getDatabasePath("AssetsNsw.db")); // Assets版固定
         try {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
               out.write(buf, 0, len);
            }
            out.flush();
         } finally {
            out.close();
         }
         return true;
      } catch (IOException e) {
         // コピー失敗
      } finally {
         try {
            if (in != null) {
               in.close();
            }
         } catch (IOException e) {
         }
      }
      return false;
   }

   /**
    * Returns column 0 of the first row of sql. If the database cannot be opened, or an
    * SQLiteException occurs, it returns an empty string, which callers read as missing data.
    */
   private String queryString(Context context, String dbName, String sql) {
      // データベースに接続する
      SQLiteOpenHelper dbOpenHelper = new DbOpenHelper(context, dbName);
      SQLiteDatabase db = null;
      String version = "";
      try {
         db = dbOpenHelper.getReadableDatabase();
      } catch (final SQLiteException e) {
         return version;
      }

      try {
         db.beginTransaction(); // データベース処理開始
         Cursor cursor = null;
         try {
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst(); // カーソルは最初行
            version = cursor.getString(0); // 第1カラム(インデックスは0始まり)

         } finally {
            if (cursor != null) {
               cursor.close(); // カーソル破棄
            }
            db.endTransaction(); // データベース処理終了
         }
      } catch (SQLiteException e) {
         // 読み出せない場合はそこまでの値を返す
      } finally {
         if (db != null) {
            // disconnect
            try {
               db.close();
            } catch (SQLiteException e) {
// ignore
            }
         }
      }
      return version;
   }

   /**
    * True only when both the installed version name and requiredAppVersion parse as four-part
    * versions and the installed one is equal or greater. An empty or unparsable string gives
    * false.
    */
   private boolean isAppVersionAtLeast(Context context, String requiredAppVersion) {
      int[] actualVersion = AppUtils.parseVersion(AppUtils.getAppVersion(context));
      int[] requiredVersion = AppUtils.parseVersion(requiredAppVersion);
      if (actualVersion == null || requiredVersion == null) {
         return false;
      } else {
         return AppUtils.isVersionNewerOrEqual(actualVersion, requiredVersion);
      }
   }

   public boolean hasLatestDatabase(Context context) {
      String dbVersion = queryString(context, "LatestNsw.db", "select DBVersion from DBInfo");
      // Latestがあれば、バージョン情報あり。
      return !dbVersion.equals("");
   }

   public boolean replaceDatabase(Context context) {
      context.deleteDatabase("LatestNsw.db");

      // Assets版、ダウンロード版のDBバージョン比較
      //   ダウンロード版が利用できるアプリバージョンならば、比較に進む
      //   ... かつ バージョンが同じ or 新しい
      //     ダウンロード版を更新版とみなす
      //   ... 違う場合
      //     Assets版を更新版とみなす
      String usableAppVersionTxt = queryString(context, "MobileNsw.db", "select UsableAppVer from DBInfo");
      boolean useMobileDB = false;
      if (isAppVersionAtLeast(context, usableAppVersionTxt)) {
         String inAssetsVersionTxt = queryString(context, "AssetsNsw.db", "select DBVersion from DBInfo");
         int[] latestVersion = AppUtils.parseVersion(inAssetsVersionTxt);
         int[] dlVersion = AppUtils.parseVersion(queryString(context, "MobileNsw.db", "select DBVersion from DBInfo"));
         useMobileDB = AppUtils.isVersionNewerOrEqual(dlVersion, latestVersion);
      }

      // どちらか一方をLatest版データベースとしてコピーする
      FileUtils fu = FileUtils.getInstance();
      // All three files share the directory of AssetsNsw.db, so its parent serves as both the
      // source and the destination folder.
      File f = context.getDatabasePath("AssetsNsw.db"); // Assets版固定
      String dbPath = f.getParent();
      boolean successful;
      if (useMobileDB) {
         successful = fu.copyFile(dbPath, "MobileNsw.db", dbPath, "LatestNsw.db");
      } else {
         successful = fu.copyFile(dbPath, "AssetsNsw.db", dbPath, "LatestNsw.db");
      }
      return successful;
   }

   /**
    * Clears fileList, then adds one entry per FileList row in cursor order. If it fails, the list
    * is left empty or partly filled. An SQLiteException from opening the database is not caught
    * here and reaches the caller.
    */
   public void loadFileList(Context context, ArrayList<FileListEntry> fileList) {
      fileList.clear();

      // データベースに接続する
      SQLiteOpenHelper dbOpenHelper = new DbOpenHelper(context, "LatestNsw.db");
      SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

      try {
         db.beginTransaction(); // データベース処理開始
         Cursor cursor = db.rawQuery("select * from FileList", null); // カスタムテーブルfilelistから全レコードを取得
         cursor.moveToFirst(); // カーソルは最初行
         int count = cursor.getCount(); // レコード数
         for (int i = 0; i < count; i++) {
            fileList.add(new FileListEntry(cursor));
            cursor.moveToNext(); // カーソルを1つ進める
         }

         cursor.close(); // カーソル破棄
         db.endTransaction(); // データベース処理終了
      } finally {
         if (db != null) {
            // disconnect
            try {
               db.close();
            } catch (SQLiteException e) {
// ignore
            }
         }
      }
   }

   /**
    * True when a visible FileList row in the same model family has SoftwareRev above swRev. For
    * modelId 123456789, the family is 123456000 to 123456999.
    */
   public boolean hasNewerFile(Context context, int modelId, int swRev) {
      boolean result;
      // データベースに接続する
      SQLiteOpenHelper dbOpenHelper = new DbOpenHelper(context, "LatestNsw.db");
      SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

      try {
         db.beginTransaction(); // データベース処理開始
         String[] params = {
               FileListEntry.getModelRangeMin(modelId),
               FileListEntry.getModelRangeMax(modelId),
               "" + swRev,
               "" + modelId
         };
         // Model IDs 200327000 to 200327999 must also share the last digit; for example, 200327005
         // matches only rows ending in 5. Parameters 2 and 3 are swapped below so they line up
         // with the modulo test and the revision test.
         boolean checkSuffix = (modelId / 1000) * 1000 == 200327000;
         String selectTemplate = "select * from FileList where (ModelId Between ? and ?) AND (SoftwareRev > ?) AND (? > 0) AND (Visible > 0)";
         if (checkSuffix) {
            // 200327xxx 系はModelIdの末尾1桁で判定
            selectTemplate = "select * from FileList where (ModelId Between ? and ?) AND (ModelId % 10 == ? % 10) AND (SoftwareRev > ?) AND (Visible > 0)";
            params[2] = "" + modelId;
            params[3] = "" + swRev;
         }
         Cursor cursor = db.rawQuery(selectTemplate, params);
         int count = cursor.getCount(); // レコード数
         result = count != 0;
         cursor.close(); // カーソル破棄
         db.endTransaction(); // データベース処理終了
      } finally {
         if (db != null) {
            // disconnect
            try {
               db.close();
            } catch (SQLiteException e) {
// ignore
            }
         }
      }
      return result;
   }
}
