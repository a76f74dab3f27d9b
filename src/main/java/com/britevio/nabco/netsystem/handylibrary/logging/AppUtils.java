/*
 * Static helpers for the following: dates counted from local midnight on 1 January 2000, the app's
 * version name, string joining, toasts, four-part version parsing and comparison, and mapping the
 * device language to a preference state. parseVersion yields a four-int array or null, and
 * isVersionNewerOrEqual treats null as a failed comparison.
 */
package com.britevio.nabco.netsystem.handylibrary.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.britevio.nabco.netsystem.handylibrary.util.LibraryPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

   /**
    * Milliseconds from local midnight of 2000-01-01 to now, cut to whole seconds.
    */
   public static long secondsSince2000() {
      Date date2000 = AppUtils.dateFromSeconds(0L);
      Date dateNow = Calendar.getInstance().getTime();
      long diffmill = dateNow.getTime() - date2000.getTime();
      return diffmill / 1000;
   }

   public static Date dateFromSeconds(long seconds) {
      return makeDate(2000, 1, 1, 0, 0, 0, seconds);
   }

   /**
    * The installed package's versionName, or an empty string when the lookup fails.
    */
   public static String getAppVersion(final Context context) {

      PackageManager manager = context.getPackageManager();
      String version;
      try {
         PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
         version = info.versionName;
      } catch (final PackageManager.NameNotFoundException e) {
         version = "";
      }
      return version;
   }

   /**
    * The separator goes only between items: join("/", "a", "b") gives "a/b", and no items gives
    * "".
    */
   public static String join(String separator, String... strings) {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < strings.length; ++i) {
         sb.append(strings[i]);
         if (i != strings.length - 1) {
            sb.append(separator);
         }
      }
      return sb.toString();
   }

   public static String formatDate(Date d) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(d);
      return DateFormat.format("yyyy/MM/dd HH:mm", calendar).toString();
   }

   public static String joinPath(String... paths) {
      return join("/", paths);
   }

   public static void showToast(final Context context, final String message, final boolean longDuration) {
      Logger.traceCurrentMethod();
      Toast toast = Toast.makeText(context.getApplicationContext(), message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
      toast.show();
   }

   private static Date makeDate(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute, int second, long seconds) {
      Calendar calendar = Calendar.getInstance();
      // Calendar months are zero-based, hence monthOfYear - 1.
      calendar.set(year, monthOfYear - 1, dayOfMonth, hourOfDay, minute, second);
      long millisec = calendar.getTime().getTime();
      millisec = millisec + seconds * 1000;
      return new Date(millisec);
   }

   /**
    * Linear search calling item.equals, so item must be non-null.
    */
   public static <T> boolean contains(T item, ArrayList<T> array) {
      for (T current : array) {
         if (item.equals(current)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Compares element by element and returns at the first difference; equal arrays give true. For
    * example, [1,2,0,0] against [1,1,9,9] is true at index 1. Null input, or an actual array
    * longer than the required one, gives false.
    */
   public static boolean isVersionNewerOrEqual(int[] actualVersion, int[] requiredVersion) {
      if (actualVersion == null || requiredVersion == null || actualVersion.length > requiredVersion.length) {
         return false;
      } else {
         for (int i = 0; i < actualVersion.length; i++) {
            if (actualVersion[i] != requiredVersion[i]) {
               if (actualVersion[i] > requiredVersion[i]) {
                  return true;
               } else if (actualVersion[i] < requiredVersion[i]) {
                  return false;
               }
            }
         }
         return true;
      }
   }

   public static int[] parseVersion(String versionString) {
      if (versionString != null) {
         Pattern verPattern = Pattern.compile("^([0-9]+)\\.([0-9]+)\\.([0-9]+)\\.([0-9]+)");
         Matcher m = verPattern.matcher(versionString);
         if (m.matches()) {
            return new int[]{
                  Integer.parseInt(m.group(1)),
                  Integer.parseInt(m.group(2)),
                  Integer.parseInt(m.group(3)),
                  Integer.parseInt(m.group(4)),
            };
         }
      }
      return null;
   }

   /**
    * Stores 0 for Japanese, 2 for Simplified Chinese and 1 otherwise. Traditional Chinese counts
    * as "otherwise" and is detected by Hant appearing after the start of the locale string.
    */
   public static void applyLocale() {
      Logger.traceCurrentMethod();
      final String myLocale = Locale.getDefault().toString();
      final String myLanguage = Locale.getDefault().getLanguage();
      Logger.logData("myLocale : " + myLocale);
      Logger.logData("myLanguage : " + myLanguage);

      LibraryPrefs prefs = LibraryPrefs.getInstance();
      if (Locale.JAPANESE.toString().equals(myLanguage)) {
         prefs.setState(0);
      }
      else if (Locale.CHINESE.toString().equals(myLanguage)) {
         if ((0 < myLocale.indexOf("Hant"))
               || (0 < myLocale.indexOf("hant"))
               || (0 < myLocale.indexOf("HANT"))) {
            // 繁体字（zh-Hant）は上記以外の言語と同じ扱い
            prefs.setState(1);
         }
         else {
            // 簡体字
            prefs.setState(2);
         }
      }
      else {
         prefs.setState(1);
      }
   }
}
