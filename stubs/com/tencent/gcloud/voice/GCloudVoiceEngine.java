/*
 * Stand-in for Tencent's GCloud voice engine (a native voice SDK, not served here).
 * init keeps the context and activity it is given; nothing is recorded or played.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

public class GCloudVoiceEngine {

    private static final GCloudVoiceEngine instance = new GCloudVoiceEngine();

    private Context context;
    private Activity activity;

    public static GCloudVoiceEngine getInstance() {
        return instance;
    }

    /**
     * Always returns 0, success, without starting any native voice engine.
     */
    public int init(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        return 0;
    }
}
