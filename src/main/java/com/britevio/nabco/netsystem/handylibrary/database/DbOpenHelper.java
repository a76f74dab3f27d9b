package com.britevio.nabco.netsystem.handylibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one of the prebuilt database files by name. It creates no tables, so a file that did not
 * exist before stays empty and every query on it fails.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

   public DbOpenHelper(Context context, String name) {
      super(context, name, null, 1);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }
}
