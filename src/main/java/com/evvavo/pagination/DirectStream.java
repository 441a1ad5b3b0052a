/*
 * Plays a stream address passed in the launching intent in a VideoView, with a SweetAlert progress
 * dialog covering the connection. onCreate reads the "DirectStreamLink" and "ChannelName" extras
 * and sets the video URI with the view hidden. When a network is connected or connecting it starts
 * StreamingTask; otherwise it swaps in a warning dialog whose confirm button closes the activity.
 * StreamingTask's onPostExecute shows the view and installs prepared and error listeners.
 * Preparation flips the dialog to success, dismisses it after about half a second and starts
 * playback; an error shows an unavailable-channel warning, reports the channel name to Firebase
 * Crash and finishes on dismiss.
 */
package com.evvavo.pagination;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.crash.FirebaseCrash;
import com.startapp.android.publish.StartAppAd;

import java.util.Random;

public class DirectStream extends Activity {
    VideoView vidView;
    SweetAlertDialog pDialog;
    StartAppAd startAppAd;
    String channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filmon);
        startAppAd = new StartAppAd(this);
        // Loaded up front so startAppAd.onBackPressed in onBackPressed has an ad ready to show.
        startAppAd.loadAd();
        vidView = findViewById(R.id.videoview);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Connecting to Channel");
        pDialog.show();
        Bundle extras = getIntent().getExtras();
        // Both keys are put by MainActivity's click handler; extras is dereferenced without a
        // check, so the activity must be started with them.
        String DirectStreamLink = extras.getString("DirectStreamLink");
        channelName = extras.getString("ChannelName");
        System.out.println("direct stream link : " + DirectStreamLink);
        vidView.setVideoURI(Uri.parse(DirectStreamLink));
        // Kept hidden until StreamingTask.onPostExecute makes it visible, so the progress dialog
        // is the only thing on screen while connecting.
        vidView.setVisibility(View.INVISIBLE);
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, hence the null
            // check before asking about its state.
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                // doInBackground does nothing, so the task's only effect is to run onPostExecute
                // on the UI thread after a pass through the background executor.
                new StreamingTask().execute();
            } else {
                // showWarning and the confirm listener below act on this new dialog instance, so the
                // progress dialog goes first.
                pDialog.dismiss();
                pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                showWarning();
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        finish();
                    }


                });
            }
        } catch (Exception e) {
            // Any exception during the connectivity check is only printed, leaving the progress
            // dialog showing.
            System.out.println("e" + e);
        }

    }

    /**
     * Acts on whatever dialog pDialog currently refers to; callers that want the activity to close
     * attach the confirm listener themselves afterwards.
     */
    public void showWarning() {
        pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(" Uh- Oh!!!");
        pDialog.setContentText("This application needs Internet to work properly and couldn't find one on the device");
        pDialog.setConfirmText("Got it.");
        pDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Shows an ad on roughly one in five back presses
        Random rn = new Random();
        int RandomNumber = rn.nextInt(1000);
        System.out.println("random number: " + RandomNumber);
        // nextInt(1000) yields 0 to 999, and 200 of those values are multiples of 5, so the ad
        // path runs with probability 200/1000.
        if (RandomNumber % 5 == 0) {
            startAppAd.onBackPressed();
        }
        // Runs whether or not the ad path ran, so back always leaves the activity.
        super.onBackPressed();
    }

    private class StreamingTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        /**
         * Runs on the UI thread, after onCreate has already set the video URI, so the listeners
         * attach before preparation can report back.
         */
        protected void onPostExecute(Void Result) {
            vidView.setVisibility(View.VISIBLE);
            vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setConfirmText("Done");
                    // Waits 500 ms off the UI thread, then posts the dismissal back to it; the
                    // finally block means the dialog is dismissed even if the wait is interrupted.
                    Thread timerThread = new Thread() {
                        public void run() {
                            try {
                                // wait needs the monitor of the object it is called on, which here
                                // is the Thread itself.
                                synchronized (this) {
                                    wait(500);
                                }
                            } catch (InterruptedException e) {
                            } finally {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pDialog.dismiss();
                                    }
                                });
                            }
                        }
                    };
                    timerThread.start();
                    vidView.canPause();
                    // Playback starts only once the stream is prepared, keeping the success dialog
                    // and the first frame in step.
                    vidView.start();
                }
            });
            vidView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText(getString(R.string.channelUnavailable));
                    FirebaseCrash.log("Direct stream error - channel name : " + channelName);
                    FirebaseCrash.logcat(Log.INFO, "channelName : ", channelName);
                    // The channel name is the exception message, so reports group by channel.
                    FirebaseCrash.report(new Exception(channelName));
                    pDialog.show();
                    // Attached after show; finish runs on any dismissal, including the confirm
                    // button.
                    pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own and does not call a completion listener.
                    return true;
                }
            });
        }
    }
}
