// Stand-in for the StartApp ads SDK's interstitial ad: it loads and shows no ad, and only writes
// to logcat.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    /**
     * The context is ignored and kept nowhere.
     */
    public StartAppAd(Context context) {
    }

    public void loadAd() {
        Log.i("StartAppAd", "loadAd (stand-in: no ad)");
    }

    public void onBackPressed() {
        Log.i("StartAppAd", "onBackPressed (stand-in: no ad shown)");
    }
}
