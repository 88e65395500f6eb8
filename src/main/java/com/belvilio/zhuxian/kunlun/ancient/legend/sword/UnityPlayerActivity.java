/*
 * Extends the native player activity so that, once the parent has finished creating, the splash
 * layout becomes this screen's content.
 */
package com.belvilio.zhuxian.kunlun.ancient.legend.sword;

import android.os.Bundle;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }
}
