/*
 * Stand-in for the SDK's wrapper of the Vungle network (its library is not here and no ad
 * network can be reached): no ad is ever ready and none is shown.
 */
package com.welnemex.sdk.core.thirdparty.vungle;

import android.app.Activity;

import com.welnemex.sdk.frame.ISDK;

public class VungleApi {

    private static final VungleApi instance = new VungleApi();

    public static VungleApi getInstance() {
        return instance;
    }

    public boolean advertReady(Activity act, String position, ISDK.AdsListener listener) {
        return false;
    }

    public boolean advertShow(Activity act) {
        return false;
    }

    public void onDestroy() {
    }
}
