// Stand-in for Firebase Crash Reporting, which no registry here serves: it sends nothing and
// writes to logcat.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void log(String message) {
        // Prints to logcat, unlike the real log, which only records the line for crash reports.
        Log.i("FirebaseCrash", message);
    }

    public static void report(Throwable error) {
        Log.e("FirebaseCrash", "report", error);
    }
}
