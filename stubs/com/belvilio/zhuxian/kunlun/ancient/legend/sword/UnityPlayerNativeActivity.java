/*
 * Stand-in for the activity Unity's exporter writes for the game (the engine is not part of this
 * project). It makes itself UnityPlayer.currentActivity and shows a plain view where the Unity
 * player would render.
 */
package com.belvilio.zhuxian.kunlun.ancient.legend.sword;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerNativeActivity extends Activity {

    protected View mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        mUnityPlayer = new View(this);
        setContentView(mUnityPlayer);
    }
}
