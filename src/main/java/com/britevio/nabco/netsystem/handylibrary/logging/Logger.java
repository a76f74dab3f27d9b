/*
 * Writes messages to logcat under one tag and keeps a copy in a 1000-entry ring buffer. Each line
 * is prefixed with a level letter and the caller's class, method and line. The public methods do
 * nothing unless enabled is true.
 */
package com.britevio.nabco.netsystem.handylibrary.logging;

import android.util.Log;

public class Logger {

   private static boolean enabled;

   enum LogLevel {
      METHOD, DATAINFO, WARNING, ERROR, TIME,
   }

   private static String[] logBuffer = new String[1000];
   private static int logIndex = 0;

   private static String callerTag() {
      // Uses a fixed stack depth, so the tag is right only when reached through log from a public
      // method. Adding or removing a call layer tags the wrong frame.
      StackTraceElement ste = Thread.currentThread().getStackTrace()[5];
      String className = ste.getClassName();
      return "<" + className.substring(className.lastIndexOf(".") + 1) + " #" + ste.getMethodName() + " :" + ste.getLineNumber() + "> ";
   }

   /**
    * logIndex is the next free slot. After the last slot it wraps to 0 and overwrites the oldest
    * entry.
    */
   private static void store(String message) {
      if (logIndex >= logBuffer.length) {
         logIndex = 0;
      }
      logBuffer[logIndex] = message;
      logIndex++;
   }

   private static void log(LogLevel level, String message, boolean logToBuffer) {
      message = callerTag() + (message != null ? message : "");
      switch (level) {
         case METHOD:
            message = "M\t:" + message;
            Log.i("HT-LIB", message);
            break;
         case DATAINFO:
            // For this level, logcat gets one tab after the letter and the buffer gets two.
            Log.d("HT-LIB", "I\t:" + message);
            message = "I\t\t:" + message;
            break;
         case WARNING:
            message = "W\t:" + message;
            Log.w("HT-LIB", message);
            break;
         case ERROR:
            message = "E\t:" + message;
            Log.e("HT-LIB", message);
            break;
         case TIME:
            message = "T\t:" + message;
            Log.i("HT-LIB", message);
            break;
      }
      if (logToBuffer) {
         store(message);
      }
   }

   public static void logMethod(String message) {
      if (enabled) {
         log(LogLevel.METHOD, message, true);
      }
   }

   public static void logData(String message) {
      if (enabled) {
         log(LogLevel.DATAINFO, message, true);
      }
   }

   public static void logError(String message) {
      if (enabled) {
         log(LogLevel.ERROR, message, true);
      }
   }

   public static void traceCurrentMethod() {
      if (enabled) {
         log(LogLevel.METHOD, null, true);
      }
   }
}
