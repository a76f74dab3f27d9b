/*
 * Holds one FileList row as a file entry. Callers also set per-entry state on it: placement,
 * whether it comes from assets, a custom display name and an update state. Static helpers define
 * the model-family rules that hasNewerFile mirrors: two IDs match when they agree above the last
 * three digits, except the 200327xxx family, which matches on the last digit.
 */
package com.britevio.nabco.netsystem.handylibrary.filelist;

import android.content.Context;
import android.database.Cursor;

import com.britevio.nabco.netsystem.handylibrary.R;

import java.util.Locale;

public class FileListEntry {

   private String baseName; // ファイル名
   private int visibleFlag;
   private String title;
   private int modelId;
   private int major;
   private int minor;
   private int revision;
   private String note;
   private String url;
   private String primaryUrl;
   private String secondaryUrl;
   // ---
   private boolean placed = false;
   private boolean assetsAvailable = false;
   private String customName = null;
   private UpdateState updateState;

   public enum UpdateState {
      INIT,    // 不明（番号が違う、または、未処理状態）
      OLD_VER, // 新しいバージョンが存在
      SAME_VER,// 同じ
      NEW_VER, // 古い
   }

   /**
    * INIT when the models don't match. Otherwise it gives NEW_VER if the local revision is lower,
    * SAME_VER if equal and OLD_VER if higher; for example, local 3 against remote 5 gives NEW_VER.
    */
   public static UpdateState evaluateState(int localId, int localRev, int remoteId, int remoteRev) {
      if (isModelMatch(localId, remoteId)) {
         if (localRev < remoteRev) {
            return UpdateState.NEW_VER;
         }
         else {
            if (localRev == remoteRev) {
               return UpdateState.SAME_VER;
            }
            else {
               return UpdateState.OLD_VER;
            }
         }
      }
      else {
         return UpdateState.INIT;
      }
   }

   /**
    * Reads the cursor's current row by column position, so the table's column order must match.
    * The state starts as INIT.
    */
   public FileListEntry(Cursor cursor) {
      // [baseName(0)|visible(1)|未使用(2)|title(3)|modelId(4)|major(5)|minor(6)|revision(7)|note(8)|url(9)|primaryUrl(10)|secondaryUrl(11)]
      baseName = cursor.getString(0);
      visibleFlag = cursor.getInt(1);
      cursor.getInt(2); // ignore
      title = cursor.getString(3);
      modelId = cursor.getInt(4);
      major = cursor.getInt(5);
      minor = cursor.getInt(6);
      revision = cursor.getInt(7);
      note = cursor.getString(8);
      url = cursor.getString(9);
      primaryUrl = cursor.getString(10);
      secondaryUrl = cursor.getString(11);
      updateState = UpdateState.INIT;
   }

   /**
    * Mode 1 gives primaryUrl, mode 2 gives secondaryUrl, and any other value gives url.
    */
   public String getUrl(int downloadMode) {
      switch (downloadMode) {
         case 1:
            return primaryUrl;
         case 2:
            return secondaryUrl;
         default:
            return url;
      }
   }

   public void setPlaced(boolean placed) {
      this.placed = placed;
   }

   public boolean isPlaced() {
      return placed;
   }

   public void setCustomName(String customName) {
      this.customName = customName;
   }

   public void setAssetsAvailable(boolean assetsAvailable) {
      this.assetsAvailable = assetsAvailable;
   }

   public String getFileName() {
      return baseName + ".nsw";
   }

   public int getModelId() {
      return modelId;
   }

   public String getPlaceText(Context context) {
      if (placed) {
         if (isAssetsAvailable()) {
            return context.getString(R.string.launch_txt_Place_Assets);
         }
         else {
            return context.getString(R.string.launch_txt_Place_Download);
         }
      }
      else {
         return context.getString(R.string.launch_txt_Place_None);
      }
   }

   /**
    * Major 0 prints only the revision, e.g. SW Ver.12. Otherwise the revision is zero-padded to
    * four digits, e.g. V1.2.0034.
    */
   public String getVersionText() {
      if (major == 0) {
         return String.format(Locale.US, "SW Ver.%d", revision);
      }
      else {
         return String.format(Locale.US, "V%d.%d.%04d", major, minor, revision);
      }
   }

   public String getDisplayName() {
      if (customName != null && !customName.equals("")) {
         return customName;
      }
      else {
         return title;
      }
   }

   public String getNote() {
      return note;
   }

   public boolean isAssetsAvailable() {
      return assetsAvailable;
   }

   /**
    * The arguments are the local side and this entry is the remote side. So isUpdateAvailable is
    * true only when the models match and the given revision is above this entry's.
    */
   public void updateState(int modelId, int revision) {
      updateState = evaluateState(modelId, revision, this.modelId, this.revision);
   }

   public boolean isUpdateAvailable() {
      return updateState == UpdateState.OLD_VER;
   }

   public boolean isVisible() {
      // 0以下は非表示
      return visibleFlag > 0;
   }

   /**
    * Integer division drops the last three digits: 123456789 gives 123456000, and getModelRangeMax
    * gives 123456999. Together they form the inclusive BETWEEN range in hasNewerFile.
    */
   public static String getModelRangeMin(int modelId) {
      return (modelId / 1000) + "000";
   }

   public static String getModelRangeMax(int modelId) {
      return (modelId / 1000) + "999";
   }

   public static boolean isModelMatch(int localModelId, int remoteModelId) {
      // Only the remote ID decides the family test, so swapping the two arguments can change the
      // result.
      boolean checkSuffix = (remoteModelId / 1000) * 1000 == 200327000;
      if (checkSuffix) {
         // 200327xxx 系はModelIdの末尾1桁で判定
         return remoteModelId % 10 == localModelId % 10;
      }
      else {
         // 下3桁を除いて一致すればOK
         return localModelId / 1000 == remoteModelId / 1000;

      }
   }
}
