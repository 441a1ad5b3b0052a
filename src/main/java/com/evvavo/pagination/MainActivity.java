/*
 * Shows the downloaded channel list and routes a tapped channel to the matching player activity.
 * onCreate reads two parallel line files from app-private storage: ChannelNamesFile gives row
 * labels, and ChannelUrIFile gives the link at the same index. It binds the names to a
 * JazzyListView with alternating row colours and installs the click handler only when a network is
 * connected or connecting. A tap logs a select_content event to Firebase Analytics, then checks
 * the link for "youtube-", "filmon-" and "m3u8", starting YouTubeView, FilmOn or DirectStream with
 * the extras each reads. Without a network the shared pDialog becomes a warning whose confirm
 * closes the activity.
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
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.startapp.android.publish.StartAppSDK;
import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.effects.ZipperEffect;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivity extends Activity {
    /**
     * Replaced in onCreate by the list read from ChannelNamesFile; the adapter is bound to that
     * replacement.
     */
    ArrayList<String> channelNames=new ArrayList<String>();
    ArrayList<String> channelURL = new ArrayList<String>();
    SweetAlertDialog pDialog;
    ActionBar actionBar;
    public FirebaseAnalytics mFirebaseAnalytics;
    JazzyListView lv;
    ArrayAdapter<String> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        Apprater.app_launched(this);
        lv = findViewById(R.id.listView);

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));

        actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3F51B5")));
        // The title view belongs to the platform action bar, so its id is looked up by resource
        // name rather than through R.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        TextView abTitle = findViewById(titleId);
        abTitle.setTextColor(Color.WHITE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Both files are written by SplashScreen's download; row i of the list pairs line i of the
        // names file with line i of the URL file.
        channelNames = LoadFilesIntoArrayWorker("ChannelNamesFile");
        channelURL = LoadFilesIntoArrayWorker("ChannelUrIFile");
        adapter = new ArrayAdapter<String>(this, R.layout.listview, channelNames) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Rows alternate colours: position 3 is odd and gets #E1F5FE, position 4 gets
                // #B3E5FC.
                if (position % 2 == 1) {
                    view.setBackgroundColor(Color.parseColor("#E1F5FE"));
                } else {
                    view.setBackgroundColor(Color.parseColor("#B3E5FC"));

                }
                return view;

            }
        };
        lv.setTransitionEffect(new ZipperEffect());
        lv.setAdapter(adapter);
        lv.setVerticalScrollBarEnabled(false);
        lv.setHorizontalScrollBarEnabled(false);
        // Doubling the platform scroll friction makes flings stop sooner.
        lv.setFriction(ViewConfiguration.getScrollFriction() * 2.0f);
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();

            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                // The handler is only installed in the online branch, so offline the rows do
                // nothing when tapped.
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        Bundle params = new Bundle();
                        params.putString("channelName_putstring", channelNames.get(position));
                        params.putString("content_type", channelNames.get(position));
                        // Send the params to Firebase Analytics
                        mFirebaseAnalytics.logEvent("select_content", params);

                        FirebaseCrash.logcat(Log.INFO, "Channel Selected : ", channelNames.get(position));
                        // A names file longer than the URL file leaves this row without a link.
                        if (position >= channelURL.size()) {
                            Toast.makeText(getApplicationContext(), R.string.channelUnavailable, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The three checks are independent: a link containing more than one marker
                        // starts each matching activity, and one with none starts nothing.
                        if (channelURL.get(position).contains("youtube-")) {
                            // "youtube-" is eight characters, so "youtube-abc123" yields "abc123";
                            // the offset assumes the marker starts the line.
                            String youTubeStreamId = channelURL.get(position).substring(8);
                            Intent intent = new Intent(getApplicationContext(), YouTubeView.class);
                            intent.putExtra("youTubeStreamLink", youTubeStreamId);
                            startActivity(intent);
                        }
                        if (channelURL.get(position).contains("filmon-")) {
                            // "filmon-" is seven characters, so "filmon-42" yields "42" for FilmOn
                            // to use in its API request.
                            String FilmOnStreamId = channelURL.get(position).substring(7);
                            Intent intent = new Intent(getApplicationContext(), FilmOn.class);
                            intent.putExtra("ChannelName", channelNames.get(position));
                            intent.putExtra("FilmOnStreamLink", FilmOnStreamId);
                            startActivity(intent);
                        }
                        if (channelURL.get(position).contains("m3u8")) {
                            Intent intent = new Intent(getApplicationContext(), DirectStream.class);
                            intent.putExtra("ChannelName", channelNames.get(position));
                            // Playlist links are passed whole, since DirectStream plays the
                            // address as given.
                            intent.putExtra("DirectStreamLink", channelURL.get(position));
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // pDialog was created as a progress dialog in onCreate and is switched to a
                // warning here.
                pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText(" Uh- Oh!!!");
                pDialog.setContentText("This application needs Internet to work properly and couldn't find one on the device");
                pDialog.setConfirmText("Got it.");
                pDialog.show();
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        finish();
                    }


                });
            }

        } catch (NullPointerException e) {
            // Shows the same warning without a confirm listener, so confirming only closes the
            // dialog.
            showWarning();
        }
    }

    /**
     * Reads every line of a private file into a new list; any failure, including a missing file,
     * is printed and the lines read so far are returned, so the result is empty at worst, never
     * null. The try-with-resources closes the reader on both paths.
     */
    public ArrayList<String> LoadFilesIntoArrayWorker(String fileName) {
        ArrayList<String> tempArrayList = new ArrayList<>();
        try (BufferedReader inputReader = new BufferedReader(new InputStreamReader(
                openFileInput(fileName))))
        {
            String inputString;
            while ((inputString = inputReader.readLine()) != null) {
                tempArrayList.add(inputString);
            }
        }
        catch (Exception e)
        {
            System.out.println("Error"+e);
        }
        return tempArrayList;
    }

    /**
     * Shows the offline warning on pDialog; the catch in onCreate calls it without adding a
     * confirm listener.
     */
    public void showWarning() {
        pDialog.changeAlertType(SweetAlertDialog.WARNING_TYPE);
        pDialog.setTitleText(" Uh- Oh!!!");
        pDialog.setContentText("This application needs Internet to work properly and couldn't find one on the device");
        pDialog.setConfirmText("Got it.");
        pDialog.show();
    }
}
