/*
 * Keeps a launch count and a first-launch time in the private "apprater" preferences, and shows a
 * SweetAlert dialog asking for a store rating once both the launch limit and the day limit are
 * reached. Either dialog button stores "dontshowagain". Once that flag is set, every later call
 * returns at once and nothing more is counted.
 */
package com.evvavo.pagination;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Counts the app's launches and, once it has been used often enough over enough days, asks the
 * user to rate it in the store.
 */
public class Apprater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(final Context mContext) {
        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }
        // The count is raised and saved before the check, so the check already sees this launch:
        // with 6 stored, this call makes 7 and passes the launch test.
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero means nothing is stored yet, so the first call records the current time. Later
        // calls read it back and write the same value again.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).apply();

        // Three days is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, and the 24L keeps the product in
        // long arithmetic. Both limits must hold, and the dialog comes back on each later launch
        // until one of its buttons is pressed.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000) {
            SweetAlertDialog rateDialog = new SweetAlertDialog(mContext, SweetAlertDialog.NORMAL_TYPE);
            rateDialog.setTitleText("Rate " + mContext.getString(R.string.app_name));
            rateDialog.setContentText("If you enjoy the app, please take a moment to rate it. Thanks for your support!");
            rateDialog.setConfirmText("Rate it");
            rateDialog.setCancelText("No, thanks");
            rateDialog.showCancelButton(true);
            rateDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + mContext.getPackageName())));
                    // The flag is written only after startActivity returns. If no activity handles
                    // the market URI, startActivity throws ActivityNotFoundException and the
                    // prompt stays enabled.
                    prefs.edit().putBoolean("dontshowagain", true).apply();
                    sDialog.dismiss();
                }
            });
            rateDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Declining stops the prompt just as rating does, so the user is never asked
                    // twice after either choice.
                    prefs.edit().putBoolean("dontshowagain", true).apply();
                    sDialog.dismiss();
                }
            });
            rateDialog.show();
        }
    }
}
