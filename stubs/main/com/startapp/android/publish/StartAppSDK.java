// Stand-in for the StartApp ads SDK, which no registry here serves: it starts no ad service and
// only writes to logcat.
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
        // Context and returnAds are ignored; only appId is logged.
        Log.i("StartAppSDK", "init " + appId + " (stand-in: no ads)");
    }
}
