/*
 * Builds a WebView in code with JavaScript on, makes it the whole content view, and points it at
 * the embed URL formed from the intent's id.
 */
package com.evvavo.pagination;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Plays the YouTube video whose id comes in the "youTubeStreamLink" extra, in its embed page.
 */
public class YouTubeView extends Activity {
    /**
     * Package-private, so AppTest reads the loaded URL through this field.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // A missing extra gives null, and string concatenation turns it into the text "null" in
        // the URL.
        String youTubeStreamId = getIntent().getStringExtra("youTubeStreamLink");
        webView.loadUrl("https://www.youtube.com/embed/" + youTubeStreamId);
    }
}
