/*
 * Downloads the channel names and channel links into app-private files, then opens MainActivity.
 * onCreate starts the loading animation. When a network is connected or connecting it runs
 * DownloadTask; otherwise it blanks the loading text and shows a warning whose confirm closes the
 * activity. DownloadTask fetches the names file before the links file on its background thread. On
 * the UI thread it then moves to MainActivity whether or not either download succeeded, since both
 * download methods catch their own errors.
 */
package com.evvavo.pagination;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.jlmd.animatedcircleloadingview.AnimatedCircleLoadingView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class SplashScreen extends Activity {
    private AnimatedCircleLoadingView animatedCircleLoadingView;
    TextView loading;
    SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = findViewById(titleId);
        abTitle.setTextColor(Color.WHITE);
        animatedCircleLoadingView = findViewById(R.id.circle_loading_view);
        animatedCircleLoadingView.startDeterminate();
        loading = findViewById(R.id.loading);
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                new DownloadTask().execute();
                // Returning here keeps the offline warning below from showing while the download
                // runs.
                return;
            }
            loading.setText("");
            showWarning();
            pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    finish();
                }
            });
        } catch (Exception e) {
            // Shown if setting up the connectivity check or the dialog throws; the activity then
            // stays open without downloading.
            Toast.makeText(getApplicationContext(), "This Application requires Internet. Please connect to the internet and retry", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * MODE_PRIVATE truncates ChannelUrIFile before the download starts. A failure partway
     * through therefore leaves the file empty or partial.
     */
    public void channelurlDataFromGoogleDrive() {
        try (FileOutputStream fos = openFileOutput("ChannelUrIFile", MODE_PRIVATE);
             BufferedReader in = new BufferedReader(new InputStreamReader(
                     new URL("https://files.example/LiveTvVersion2/channelURI.txt").openStream()))) {
            // readLine strips each line ending and "\n" is appended, so a last line without a
            // newline gains one and CRLF endings become LF.
            while (true) {
                String inputLine = in.readLine();
                if (inputLine != null) {
                    fos.write((inputLine + "\n").getBytes());
                } else {
                    // Returning from inside the try still closes both the file and the connection
                    // through try-with-resources.
                    return;
                }
            }
        } catch (Exception e) {
            System.out.println("Error" + e);
        }
    }

    /**
     * Mirrors channelurlDataFromGoogleDrive for ChannelNamesFile, including truncating the file
     * first, so MainActivity's two lists stay line-aligned only when both downloads finish.
     */
    public void channelNamesDataFromGoogleDrive() {
        try (FileOutputStream fos = openFileOutput("ChannelNamesFile", MODE_PRIVATE);
             BufferedReader in = new BufferedReader(new InputStreamReader(
                     new URL("https://files.example/LiveTvVersion2/channelNames.txt").openStream()))) {
            while (true) {
                String inputLine = in.readLine();
                if (inputLine != null) {
                    fos.write((inputLine + "\n").getBytes());
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            System.out.println("Error" + e);
        }
    }

    public void movetoMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so back from MainActivity does not return
        // here.
        finish();
    }

    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Runs both downloads in sequence on one background thread; onPostExecute fires only
            // after both return.
            channelNamesDataFromGoogleDrive();
            channelurlDataFromGoogleDrive();
            return null;
        }

        @Override
        protected void onPostExecute(Void Result) {
            movetoMainActivity();
        }
    }

    public void showWarning() {
        pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(" Uh- Oh!!!");
        pDialog.setContentText("This application needs Internet to work properly and couldn't find one on the device");
        pDialog.setConfirmText("Got it.");
        pDialog.show();
    }
}
