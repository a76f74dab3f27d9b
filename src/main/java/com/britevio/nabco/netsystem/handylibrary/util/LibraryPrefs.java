/*
 * Singleton that reads and writes two values in the private shared preferences file named library,
 * and also keeps one integer only in memory. Each accessor opens the file through the Context it
 * is given, so any Context of the app sees the same data.
 */
package com.britevio.nabco.netsystem.handylibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

public class LibraryPrefs {
    private static final LibraryPrefs instance = new LibraryPrefs();

    /**
     * Not persisted: it starts at 0 in each process and is lost when the process ends.
     */
    private int state = 0;

    public int getState() { return state; }
    public void setState(int value) { state = value; }

    private LibraryPrefs() {

    }

    public static LibraryPrefs getInstance() {
        return instance;
    }

    public long getLastUpdateDate(Context context) {
        // Returns -1 until a value has been saved, since loadLong uses -1 as its default.
        return loadLong(context,  "updateDateFrom2000");
    }

    public void setLastUpdateDate(Context context, long date) {
        saveLong(context, "updateDateFrom2000", date);
    }

    public boolean isSameAppVersion(Context context, String version) {
        // Before any setAppVersion the stored value is the default, so a real version compares
        // unequal; a null version always gives false.
        return loadString(context,  "appVersion").equals(version);
    }

    public void setAppVersion(Context context, String version) {
        saveString(context, "appVersion", version);
    }

    private void saveLong(Context context, String key, long value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "library", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // load that follows sees the new value.
        editor.apply();
    }

    private void saveString(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "library", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private long loadLong(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "library", Context.MODE_PRIVATE);

        return sharedPref.getLong(key, -1);
    }

    private String loadString(Context context, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "library", Context.MODE_PRIVATE);

        return sharedPref.getString(key, "");
    }
}
