/*
 * Resolves a FilmOn channel id to a playable stream address through two HTTP calls and plays it in
 * a VideoView. onCreate shows a progress dialog and stores the "FilmOnStreamLink" and
 * "ChannelName" extras. When the network is connected or connecting it starts TaskToRetrieveURL;
 * otherwise it shows an offline warning that finishes the activity. In the background,
 * retrieveSessionKey posts to the init endpoint and hands each session key to retrieveURIToPlay,
 * which stores the second "streams" entry's url in URIToPlay and rewrites RTMP addresses into HTTP
 * playlist addresses. On the UI thread, onPostExecute reports the channel unavailable when
 * URIToPlay is still null, or else starts playback, with listeners driving the shared pDialog.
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
import android.widget.Toast;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.crash.FirebaseCrash;
import com.startapp.android.publish.StartAppAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import org.json.JSONObject;

public class FilmOn extends Activity {
    VideoView vidView;
    URL url;
    /**
     * Written on the background thread by retrieveURIToPlay and read on the UI thread in
     * onPostExecute; AsyncTask makes doInBackground's writes visible to onPostExecute.
     */
    String URIToPlay;
    /**
     * Used both in the channel request path and inside the rewritten playlist file name.
     */
    String FilmOnChannelNumber;
    SweetAlertDialog pDialog;
    StartAppAd startAppAd;
    String channelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filmon);
        vidView = findViewById(R.id.videoview);
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd();
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Connecting to Channel");
        pDialog.show();
        Bundle extras = getIntent().getExtras();
        // MainActivity strips the seven-character "filmon-" prefix before passing this, so a list
        // entry "filmon-42" arrives here as "42".
        FilmOnChannelNumber = extras.getString("FilmOnStreamLink");
        channelName = extras.getString("ChannelName");
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                new TaskToRetrieveURL().execute();
            } else {
                // Same order as in DirectStream: the progress dialog is dismissed, and the warning
                // is shown on a fresh instance that showWarning and the listener act on.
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
            System.out.println("e" + e);
        }


    }

    // Obtains a session key from the FilmOn API and passes it on to retrieveURIToPlay
    public void retrieveSessionKey() {

        try {
            URL url = new URL("http://www.filmon.com/tv/api/init");
            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();

            // No body is written; getInputStream below is what sends the request and reads the
            // reply.
            urlConnection.setRequestMethod("POST");

            urlConnection.setDoOutput(true);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));

            String line;

            while ((line = reader.readLine()) != null) {

                // Each line of the reply is parsed as its own JSON object, and retrieveURIToPlay is
                // called once per such line.
                JSONObject jsonObject = new JSONObject(line);
                // getString throws JSONException when the key is missing, and so does the
                // JSONObject constructor on a line that is not JSON; either lands in the catch,
                // leaving URIToPlay null.
                String session_key = jsonObject.getString("session_key");
                if (session_key != null) {
                    // Called on the same background thread, so the second request runs
                    // synchronously inside doInBackground.
                    retrieveURIToPlay(session_key);
                } else {
                    System.out.println("Session Key is null");
                    Toast.makeText(getApplicationContext(),"Unable to COnnect to the server. Please check your Internet connection.",Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

        } catch (Exception e) {
            // Failures are only printed; onPostExecute detects them through URIToPlay staying
            // null.
            System.out.println("Error is : " + e);
        }
    }

    /**
     * Returns nothing: its result is the URIToPlay field, overwritten once per reply line.
     */
    public void retrieveURIToPlay(String session_key) {
        try {
            URL url = new URL("http://www.filmon.com/tv/api/channel/" + FilmOnChannelNumber
                    + "?session_key=" + session_key);

            HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();

            urlConnection.setRequestMethod("POST");

            urlConnection.setDoOutput(true);

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));

            String line;

            while ((line = reader.readLine()) != null) {

                JSONObject jsonObject = new JSONObject(line);

                // Index 1 is the second stream; a reply with fewer than two entries throws
                // JSONException, which the catch below swallows, leaving URIToPlay unchanged.
                URIToPlay = jsonObject.getJSONArray("streams").getJSONObject(1)
                        .getString("url");
                System.out.println("uri to play" + URIToPlay);
                // An address shorter than four characters throws here after it has already been
                // stored in URIToPlay, so it is left as read.
                String first = URIToPlay.substring(0, 4);
                // Turn an RTMP stream address into its HTTP playlist address
                if (first.contains("rtmp")) {
                    URIToPlay = URIToPlay.replace("rtmp", "http")
                            .replace("?id=", FilmOnChannelNumber + ".high.stream/playlist.m3u8?id=");
                    System.out.println("new URIToPlay : " + URIToPlay);
                }
            }

        } catch (Exception e) {
            System.out.println("Error is : " + e);
        }
    }

    /**
     * Shows the offline warning on the current pDialog; onCreate adds the confirm listener that
     * finishes.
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
        // nextInt(1000) gives 0 to 999, of which 200 are multiples of 5, so exactly one chance in
        // five.
        if (RandomNumber % 5 == 0) {
            startAppAd.onBackPressed();
        }
        // Runs on both paths, so back always leaves the activity.
        super.onBackPressed();
    }


    /**
     * retrieveSessionKey and retrieveURIToPlay run in doInBackground. onPostExecute then reads
     * URIToPlay on the UI thread after they return.
     */
    class TaskToRetrieveURL extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("asynctask in progress");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // retrieveSessionKey catches its own exceptions, so doInBackground always returns
            // normally and onPostExecute always runs.
            retrieveSessionKey();
            return null;
        }

        @Override
        protected void onPostExecute(Void Result) {
            // A failed lookup leaves URIToPlay null, so the channel is reported as unavailable.
            if (URIToPlay == null) {
                // The progress dialog shown in onCreate is still up, so it turns into the warning
                // in place without another show call.
                pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText(getString(R.string.channelUnavailable));
                pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                return;
            }
            // start is called before the listeners are attached; VideoView records the request and
            // begins playback once the stream is prepared, which is why onPrepared does not call
            // start.
            vidView.setVideoURI(Uri.parse(URIToPlay));
            vidView.start();
            vidView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                    pDialog.setConfirmText("Done");
                    // Clears the "Connecting to Channel" title so the success state shows without
                    // it.
                    pDialog.setTitleText("");
                    // Waits 500 ms on its own monitor, then dismisses on the UI thread; finally
                    // ensures dismissal even if the wait is interrupted.
                    Thread timerThread = new Thread() {
                        public void run() {
                            try {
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
                }
            });
            vidView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText(getString(R.string.channelUnavailable));
                    pDialog.show();
                    // Only adds a log line to Firebase Crash; unlike DirectStream, nothing is
                    // reported here.
                    FirebaseCrash.log("Filmon error -channel Name : " + channelName);
                    // Set after show; finish runs on any dismissal, including the confirm button.
                    pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    // Returning true marks the error handled, so VideoView shows no error dialog
                    // of its own and skips any completion listener.
                    return true;
                }
            });
        }
    }
}
