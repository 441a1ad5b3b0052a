/*
 * Robolectric tests that run each activity through its lifecycle against the local FilesHost and
 * FilmOnApi servers and against files written to the app's private storage. channelList writes the
 * two list files and launches MainActivity. tap clicks a row and returns the intent that row
 * started, or null if it started none. await polls a condition while idling the main looper, so
 * work posted from background tasks can land. ShadowDialog supplies the latest or all shown
 * dialogs, which the warning, player and rate-prompt checks inspect.
 */
package com.evvavo.pagination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import servers.FilesHost;
import servers.FilmOnApi;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric gives each test a fresh application, so files and preferences written in one
     * test do not carry into the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // Splash screen

    @Test
    public void splashDownloadsBothListsThenOpensTheChannelList() throws Exception {
        // start does nothing once a server is running, so only the first root given in the JVM is
        // served.
        FilesHost.start(new File("stubs/files"));
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash finishes only after its downloads, so the check polls for that instead of
        // reading the files at once.
        await(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Each pair maps the app's private file name to its source in stubs/files/LiveTvVersion2,
        // and the downloaded copy must match it line for line.
        for (String[] file : new String[][] {{"ChannelNamesFile", "channelNames.txt"}, {"ChannelUrIFile", "channelURI.txt"}}) {
            assertEquals(Files.readAllLines(new File("stubs/files/LiveTvVersion2", file[1]).toPath()),
                    Files.readAllLines(app.getFileStreamPath(file[0]).toPath()));
        }
    }

    @Test
    public void splashWithoutNetworkWarnsAndClosesOnConfirm() {
        noNetwork();
        warningClosesOnConfirm(Robolectric.buildActivity(SplashScreen.class).setup().get());
    }

    // Channel list

    @Test
    public void listShowsTheNamesInOrderInAlternatingColours() throws Exception {
        ListView list = channelList();
        // Rows alternate between two colours starting with the first one, so row 2 repeats row 0.
        int[] colours = {0xFFB3E5FC, 0xFFE1F5FE, 0xFFB3E5FC};
        String[] names = {"News", "Classics", "City"};
        for (int row = 0; row < 3; row++) {
            TextView view = (TextView) list.getChildAt(row);
            assertEquals(names[row], view.getText().toString());
            assertEquals(colours[row], ((ColorDrawable) view.getBackground()).getColor());
        }
    }

    @Test
    public void tapOpensThePlayerThatFitsTheLink() throws Exception {
        ListView list = channelList();
        // The link's prefix picks the player: "youtube-abc" opens YouTubeView with "abc",
        // "filmon-42" opens FilmOn with "42", and the plain URL goes to DirectStream unchanged.
        Intent youTube = tap(list, 0);
        assertEquals(YouTubeView.class.getName(), youTube.getComponent().getClassName());
        assertEquals("abc", youTube.getStringExtra("youTubeStreamLink"));
        Intent filmOn = tap(list, 1);
        assertEquals(FilmOn.class.getName(), filmOn.getComponent().getClassName());
        assertEquals("42", filmOn.getStringExtra("FilmOnStreamLink"));
        assertEquals("Classics", filmOn.getStringExtra("ChannelName"));
        Intent direct = tap(list, 2);
        assertEquals(DirectStream.class.getName(), direct.getComponent().getClassName());
        assertEquals("https://files.example/city.m3u8", direct.getStringExtra("DirectStreamLink"));
        assertEquals("City", direct.getStringExtra("ChannelName"));
    }

    @Test
    public void tapOnARowWithoutALinkSaysTheChannelIsUnavailable() throws Exception {
        write("ChannelNamesFile", "News\nClassics\nCity\n");
        // There are three names but only one link line, so row 2 has no link. Tapping it must
        // start nothing and show the channelUnavailable toast.
        write("ChannelUrIFile", "youtube-abc\n");
        ListView list = launchMain(1).findViewById(R.id.listView);
        assertNull(tap(list, 2));
        assertEquals(app.getString(R.string.channelUnavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listWithoutNetworkWarnsAndTapsOpenNothing() throws Exception {
        noNetwork();
        ListView list = channelList();
        // The title must match exactly, leading space included.
        assertEquals(" Uh- Oh!!!", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        // Without a network, even a row with a valid link opens no player.
        assertNull(tap(list, 2));
    }

    // Players

    @Test
    public void filmOnPlaysThePlaylistOfTheSecondStream() throws Exception {
        FilmOnApi.start();
        Intent intent = new Intent(app, FilmOn.class).putExtra("FilmOnStreamLink", "42").putExtra("ChannelName", "Classics");
        FilmOn player = Robolectric.buildActivity(FilmOn.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview));
        // The prepared listener is set only once the player has set up its video, so polling for
        // it orders the URI check after that.
        await(() -> video.getOnPreparedListener() != null);
        // Only the prefix is checked. Whatever follows "id=" is not compared.
        assertTrue(video.getVideoURIString().startsWith("http://www.filmon.com/live/42.high.stream/playlist.m3u8?id="));
        checkDialogs(player, video);
    }

    @Test
    public void filmOnSaysAChannelTheApiDoesNotKnowIsUnavailable() throws Exception {
        FilmOnApi.start();
        // "none" is not all digits, so FilmOnApi answers 404 for this channel.
        Intent intent = new Intent(app, FilmOn.class).putExtra("FilmOnStreamLink", "none");
        FilmOn player = Robolectric.buildActivity(FilmOn.class, intent).setup().get();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is taken right after setup and its title changes later, so the check keeps
        // polling that same object.
        await(() -> player.getString(R.string.channelUnavailable).equals(dialog.getTitleText()));
        dialog.dismiss();
        // A dialog's dismiss listener runs from a posted message, so the looper is idled before
        // checking that the player finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void directStreamPlaysTheLinkAndClosesOnBack() throws Exception {
        Intent intent = new Intent(app, DirectStream.class).putExtra("DirectStreamLink", "https://files.example/city.m3u8");
        DirectStream player = Robolectric.buildActivity(DirectStream.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview));
        await(() -> video.getOnPreparedListener() != null);
        assertEquals("https://files.example/city.m3u8", video.getVideoURIString());
        checkDialogs(player, video);
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playersWithoutNetworkWarnAndCloseOnConfirm() {
        noNetwork();
        // One intent carries both players' extras, so it serves both launches.
        Intent intent = new Intent().putExtra("DirectStreamLink", "https://files.example/city.m3u8").putExtra("FilmOnStreamLink", "42");
        warningClosesOnConfirm(Robolectric.buildActivity(FilmOn.class, intent).setup().get());
        warningClosesOnConfirm(Robolectric.buildActivity(DirectStream.class, intent).setup().get());
    }

    @Test
    public void youTubeViewLoadsTheEmbedPage() {
        Intent intent = new Intent(app, YouTubeView.class).putExtra("youTubeStreamLink", "abc");
        YouTubeView player = Robolectric.buildActivity(YouTubeView.class, intent).setup().get();
        assertEquals("https://www.youtube.com/embed/abc", shadowOf(player.webView).getLastLoadedUrl());
    }

    // Rate prompt

    @Test
    public void ratePromptWaitsForDaysThenOpensTheStorePage() {
        // Seven launches meet the count, but the stored first launch is the current time, so the
        // three-day test fails and no dialog is shown.
        launchMain(7);
        assertNull(ShadowDialog.getLatestDialog());
        // This moves the first launch four days back, which passes the three-day limit. The count
        // is already 7, so the next launch, the eighth, prompts.
        daysSinceFirstLaunch(4);
        MainActivity main = launchMain(1);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The id in the market link is the package name the app runs under.
        assertEquals("market://details?id=com.evvavo.pagination", store.getDataString());
        launchMain(1);
        // Confirming set "dontshowagain", so the last launch shows no second dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void ratePromptWaitsForLaunchesAndNoThanksStopsIt() {
        // Time is moved first here, so only the count holds the prompt back: six launches give a
        // count of 6, under the limit of 7.
        daysSinceFirstLaunch(4);
        launchMain(6);
        assertNull(ShadowDialog.getLatestDialog());
        launchMain(1);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        launchMain(1);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Each pass builds a fresh MainActivity through the full setup lifecycle, and each counts as
     * one launch. Only the last activity is returned, or null when times is zero.
     */
    private MainActivity launchMain(int times) {
        MainActivity main = null;
        for (int launch = 0; launch < times; launch++) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        return main;
    }

    private void daysSinceFirstLaunch(int days) {
        // For 4 days, 4 × 24 × 60 × 60 = 345,600 is int arithmetic, and the trailing 1000L makes
        // the product 345,600,000 ms as a long.
        app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - days * 24 * 60 * 60 * 1000L).apply();
    }

    private void warningClosesOnConfirm(Activity screen) {
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(" Uh- Oh!!!", warning.getTitleText());
        warning.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertTrue(screen.isFinishing());
    }

    /**
     * Used by both players. The loading dialog must close once the video is prepared, and an error
     * must reopen that same dialog with the channelUnavailable title while the player stays open.
     * Only dismissing the dialog finishes the activity.
     */
    private void checkDialogs(Activity player, ShadowVideoView video) throws Exception {
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        video.getOnPreparedListener().onPrepared(null);
        await(() -> !dialog.isShowing());
        video.getOnErrorListener().onError(null, 1, 0);
        assertTrue(dialog.isShowing());
        assertEquals(player.getString(R.string.channelUnavailable), dialog.getTitleText());
        assertFalse(player.isFinishing());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    private ListView channelList() throws Exception {
        write("ChannelNamesFile", "News\nClassics\nCity\n");
        write("ChannelUrIFile", "youtube-abc\nfilmon-42\nhttps://files.example/city.m3u8\n");
        return launchMain(1).findViewById(R.id.listView);
    }

    private Intent tap(ListView list, int row) {
        // getChildAt counts from the first visible child, so row equals the adapter position only
        // while the list is not scrolled. Position and id are both passed as row.
        list.performItemClick(list.getChildAt(row), row, row);
        // The result is null if the click started no activity, which the no-link and no-network
        // tests rely on.
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    private void write(String name, String text) throws Exception {
        try (FileOutputStream out = app.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes());
        }
    }

    private void noNetwork() {
        // getActiveNetworkInfo returns null for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The loop polls up to 500 times, 20 ms apart, so about 10 s in all, and runs pending
     * main-looper tasks each round. If the condition is still false at the end, the final
     * assertion fails the test. LaunchApp reuses this method because it is package-private.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
