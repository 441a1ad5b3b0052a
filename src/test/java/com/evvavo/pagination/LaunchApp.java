/*
 * Follows the path a user takes. It starts both local servers, launches the splash from a
 * launcher-style intent, waits for it to finish, then launches whatever activity the splash
 * started and finds the list in that window. Each adapter row is printed. When the tap property is
 * set, that row is clicked, the started player is launched, and its first VideoView or WebView is
 * polled until it reports a source.
 */
package com.evvavo.pagination;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servers.FilesHost;
import servers.FilmOnApi;

/**
 * The start: runs the app as Android would, from its launcher activity, against the replacement
 * servers and the sample lists in stubs/. Prints the channel rows and, with -Dtap=N, what row N
 * plays. Run it with: mvn -q test -Dtest=LaunchApp [-Dtap=N]
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void run() throws Exception {
        FilesHost.start(new File("stubs/files"));
        FilmOnApi.start();
        // The target is named by string, as a launcher intent would name it. start turns that
        // component name back into a class.
        Activity splash = start(new Intent().setClassName("com.evvavo.pagination", SplashScreen.class.getName()));
        AppTest.await(splash::isFinishing);
        // The splash's next started intent decides which activity opens here, so this code does
        // not name MainActivity itself.
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        ListView list = (ListView) find(main.getWindow().getDecorView(), ListView.class);
        // getCount covers every adapter row, not only the rows laid out on screen.
        for (int row = 0; row < list.getCount(); row++) {
            System.out.println("row " + row + ": " + list.getItemAtPosition(row));
        }
        if (System.getProperty("tap") == null) {
            return;
        }
        // A tap value that is not an integer throws NumberFormatException here.
        int row = Integer.parseInt(System.getProperty("tap"));
        // Child views are indexed from the first visible row, so the position is shifted. For
        // example, row 5 with rows 3 onward visible clicks child 2.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, row);
        Activity player = start(shadowOf(main).getNextStartedActivity());
        View screen = find(player.getWindow().getDecorView(), VideoView.class, WebView.class);
        // playing returns null until the player has a source, so this waits until it gets one or
        // about 10 s pass.
        AppTest.await(() -> playing(screen) != null);
        System.out.println(player.getClass().getSimpleName() + " plays " + playing(screen));
    }

    private static Activity start(Intent intent) throws Exception {
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first search. It returns the view itself if it is an instance of any given type,
     * otherwise the first match among its children in order, or null if there is none.
     */
    private static View find(View view, Class<?>... types) {
        for (Class<?> type : types) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), types);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String playing(View screen) {
        // The shadow accessor is chosen by type: a WebView gives the last URL it loaded, and a
        // VideoView gives the URI set on it. Each is null until set.
        return screen instanceof WebView ? shadowOf((WebView) screen).getLastLoadedUrl()
                : shadowOf((VideoView) screen).getVideoURIString();
    }
}
