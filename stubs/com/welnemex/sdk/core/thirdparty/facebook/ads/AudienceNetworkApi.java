/*
 * Stand-in for the SDK's wrapper of the Facebook Audience Network (its library is not here and no ad
 * network can be reached): no ad is ever ready and none is shown.
 */
package com.welnemex.sdk.core.thirdparty.facebook.ads;

import android.app.Activity;

import com.welnemex.sdk.frame.ISDK;

public class AudienceNetworkApi {

    private static final AudienceNetworkApi instance = new AudienceNetworkApi();

    public static AudienceNetworkApi getInstance() {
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
