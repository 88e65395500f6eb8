/*
 * Shows a fading splash screen as a plugin activity, asks for the game's configured runtime
 * permissions, then starts the configured game main activity and finishes. onCreate hides the
 * system bars and calls showSplashBackground. The end of its fade-in calls requestGamePermissions,
 * and a grant, or an empty permission list, runs clearAnimationAndLaunch. A touch-down retries the
 * request while alreadySuccess is false, a resume after a pause retries once, and a result with
 * request code APP_SETTINGS_RC launches when every permission is held. The splashLayout field is
 * shared by every step and chooses between the clip-reveal launch and the fade-transition launch.
 */
package com.welnemex.sdk.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ixbevia.tools.log.BlackLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;
import com.welnemex.sdk.frame.proxy.BasePluginActivity;
import com.welnemex.sdk.frame.proxy.ProxyManager;
import com.welnemex.sdk.frame.proxy.internal.BIntent;

public class SplashActivity extends BasePluginActivity {
    /**
     * Request code sent with each permission request to iSDK.
     */
    public static final int  RC_SPLASH_PERM = 7100;
    /**
     * Request code whose activity result triggers a re-check of the required permissions.
     */
    public static final int APP_SETTINGS_RC = 17100;
    /**
     * Null until showSplashBackground builds it. It stays unset when that method launches early
     * because no background bitmap was made, and then the launch uses a plain fade transition.
     */
    FrameLayout splashLayout;

    /**
     * Fade-in length in milliseconds.
     */
    final long createDurationMillis = 800;

    /**
     * Delay before the fade-out begins; with finishDurationMillis the fade-out ends 600 + 1200 =
     * 1800 ms after it is started.
     */
    final long startOffset  = 600;
    final long finishDurationMillis = 1200;

    /**
     * Set by onPause only when a splash layout exists, so that the next onResume repeats the
     * permission request once.
     */
    boolean isJump = false;
    /**
     * Set only when an APP_SETTINGS_RC result finds every permission held; while it is false, each
     * touch-down repeats the request.
     */
    boolean alreadySuccess = false;

    /**
     * Fades the splash from full opacity to 0.1 and holds the end state. The game launch is posted
     * 1100 ms after the animation reports its start, before the 1200 ms fade completes. Without a
     * layout, it launches at once.
     */
    private void startFinishAnimation() {
        if (this.splashLayout != null) {
            // Clears any earlier fade so that the fade-out replaces it rather than running
            // alongside it.
            this.splashLayout.clearAnimation();
            this.splashLayout.setAnimation(null);
            AlphaAnimation finishAlphaAnimation = new AlphaAnimation(1.0f,0.1f);
            finishAlphaAnimation.setStartOffset(startOffset);
            finishAlphaAnimation.setRepeatMode(Animation.RESTART);
            finishAlphaAnimation.setDuration(finishDurationMillis);
            finishAlphaAnimation.setFillBefore(false);
            finishAlphaAnimation.setFillAfter(true);
            finishAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    BlackLog.showLogD("finishAlphaAnimation - onAnimationStart");
                    splashLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            launchGameActivity();
                        }
                    }, 1100L);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    BlackLog.showLogD("finishAlphaAnimation - onAnimationEnd");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    BlackLog.showLogD("finishAlphaAnimation - onAnimationRepeat");
                }
            });
            splashLayout.startAnimation(finishAlphaAnimation);
            BlackLog.showLogD("finishAlphaAnimation - startAnimation");
        } else {
            launchGameActivity();
        }
    }

    /**
     * The splash always finishes, even when starting the game activity throws. That failure is
     * reported only by a toast. The clip reveal grows from the centre of the layout, starting at
     * zero size. Once the splash is finishing, later calls start nothing.
     */
    private void launchGameActivity() {
        BlackLog.showLogD("finishAndLaunchGameActivity");
        if (that.isFinishing()) {
            return;
        }
        try {
            Intent intent = new Intent();
            // The target activity's class name is read from GameConfig at run time.
            intent.setClassName(that, GameConfig.getGameMainActivity(that));
            if (splashLayout != null) {
                // Example: a 1080 by 1920 layout reveals from (540, 960).
                ActivityOptionsCompat options = ActivityOptionsCompat.makeClipRevealAnimation(splashLayout, splashLayout.getWidth() / 2, splashLayout.getHeight() / 2, 0, 0);
                that.startActivity(intent, options.toBundle());
            } else {
                that.startActivity(intent);
                // Without a layout, the platform fade-in and fade-out animations stand in for the
                // clip reveal.
                that.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Exception e) {
            BlackLog.Toast(that, "启动游戏主界面异常，请联系GM解决 Plugin~", false);
        } finally {
            if (splashLayout != null) {
                splashLayout.clearAnimation();
                splashLayout.setAnimation(null);
            }
            that.finish();
        }
    }

    /**
     * Stops any fade on the layout and then launches; the grant path, the empty-list path and the
     * settings-result path all end here.
     */
    private void clearAnimationAndLaunch() {
        if (splashLayout != null) {
            splashLayout.clearAnimation();
            splashLayout.setAnimation(null);
        }
        launchGameActivity();
    }

    /**
     * Strips every space from the configured list, then trims, drops one trailing comma and splits
     * on commas. Example: "A, B," becomes "A,B" and then {"A", "B"}. Because that differs from the
     * raw text, a toast reports a malformed config, but parsing goes on. Null or empty config
     * returns null.
     */
    private String[] getRequiredPermissions() {
        String necessaryPermissions = GameConfig.getGameRequestNecessaryPermissions(that);
        String[] permissions = null;
        if (!TextUtils.isEmpty(necessaryPermissions)) {
            String permissionsTmp = necessaryPermissions.replace(" ", "").trim();
            if (permissionsTmp.endsWith(",")) {
                permissionsTmp = permissionsTmp.substring(0, permissionsTmp.length() - 1);
            }
            if (!necessaryPermissions.equals(permissionsTmp)) {
                BlackLog.Toast(that, "AndroidManifesr清单中SplashActivity的GAME_REQUEST_NECESSARY_PERMISSIONS配置有误，请联系技术进行修复~", true);
            }
            permissions = permissionsTmp.split(",");
        }
        return permissions;
    }

    /**
     * Uses the rationale string resource as the tip when its id is above 0; otherwise the tip
     * stays empty. Error and cancel only log, which leaves the splash up for a later touch or
     * resume to retry.
     */
    private void requestGamePermissions() {
        String tips = "";
        int necessaryPermissionsDescId = GameConfig.getGameRequestNecessaryPermissionsRationale(that);
        if (necessaryPermissionsDescId > 0) {
            tips = that.getString(necessaryPermissionsDescId);
        }
        String[] permissions = getRequiredPermissions();
        if (permissions != null) {
            iSDK.requestPermissions(that, RC_SPLASH_PERM, permissions, tips,true, new ISDK.Callback<String>() {
                @Override
                public void onSuccess(String s) {
                    BlackLog.showLogD("requestGamePermission - requestPermissions onSuccess -> data:" + s);
                    // Posted through runOnUiThread so that the view and activity calls run on the
                    // main thread, whatever thread delivers the callback.
                    that.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearAnimationAndLaunch();
                        }
                    });

                }

                @Override
                public void onError(ErrorInfo e) {
                    BlackLog.showLogD("requestGamePermission - requestPermissions onError -> error:" + e.toString());
                }

                @Override
                public void onCancel() {
                    BlackLog.showLogD("requestGamePermission - requestPermissions onCancel");
                }
            });
        } else {
            that.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearAnimationAndLaunch();
                }
            });
        }
    }

    /**
     * Takes the background from the configured drawable id, or else from iSDK.makeSplashBitmap. If
     * that bitmap is null, the game launches at once and splashLayout is not assigned.
     */
    private void showSplashBackground() {
        int bgId = GameConfig.getSplashBackgroundResId(that);
        Drawable bgDrawable = null;
        if (bgId > 0) {
            bgDrawable = that.getResources().getDrawable(bgId);
        } else {
            Bitmap bitmap = iSDK.makeSplashBitmap(that);
            if (bitmap == null) {
                launchGameActivity();
                return;
            }
            bgDrawable = new BitmapDrawable(that.getResources(), bitmap);
        }
        // Each call builds a new layout, so a configuration change replaces the splash view and
        // restarts the fade-in.
        splashLayout = new FrameLayout(that);
        splashLayout.setBackground(bgDrawable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        that.setContentView(splashLayout, layoutParams);
        AlphaAnimation createAlphaAnimation = new AlphaAnimation(0.0f,1.0f);
        createAlphaAnimation.setRepeatMode(Animation.RESTART);
        createAlphaAnimation.setDuration(createDurationMillis);
        createAlphaAnimation.setFillAfter(true);
        createAlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs after the 800 ms fade-in, so the permission prompt appears only once the
                // splash is fully visible.
                requestGamePermissions();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        splashLayout.startAnimation(createAlphaAnimation);
    }

    /**
     * Starts the splash through ProxyManager with a BIntent instead of a plain startActivity.
     */
    public static void launch(Activity activity) {
        BIntent intent = new BIntent(activity,SplashActivity.class);
        ProxyManager.getInstance().startPluginActivity(activity,intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the down event of each gesture retries, so a swipe asks once rather than once per
        // move event.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(!alreadySuccess) {
                requestGamePermissions();
            }
        }
        // The event is passed on whether or not a request was made.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a permission is still missing, nothing happens here and the splash waits for a
        // touch or a resume.
        if (APP_SETTINGS_RC == requestCode) {
            String[] permissions = getRequiredPermissions();

           // A null list, meaning no permissions are configured, counts as fully granted, so the
           // game launches.
           if (hasAllPermissions(that, permissions)) {
                alreadySuccess = true;
                BlackLog.showLogD("onActivityResult - requestCode:"+requestCode+" alreadySuccess:"+alreadySuccess);
                clearAnimationAndLaunch();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showSplashBackground();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = that.getWindow().getDecorView();
        int uiOptions;
        // API 12 to 18 hide the navigation bar. API 19 and later hide the status
        // and navigation bars in sticky immersive mode. API 11 and lower set nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        showSplashBackground();


    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause before the splash layout exists leaves isJump false, so the next resume does not
        // retry.
        if (splashLayout != null) {
            splashLayout.clearAnimation();
            splashLayout.setAnimation(null);
            this.isJump = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.isJump) {
            // Clearing the flag after the call makes the retry happen once for each pause and
            // resume.
            requestGamePermissions();
            this.isJump = false;
        }
    }

    @Override
    public void setTheme(int resid) {
        // The requested resid is ignored; the theme is always the fixed style named in this call.
        super.setTheme(R.style.Theme_AppCompat_NoActionBar_Fullscreen);
    }

    /**
     * Below API 23, runtime permissions do not exist, so this reports true. Otherwise it returns
     * false at the first permission that is not granted; a null or empty list returns true.
     */
    private static boolean hasAllPermissions(@NonNull Context context, @NonNull String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (perms != null) {
            for (String perm : perms) {
                boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
                if (!hasPerm) {
                    return false;
                }
            }
        }
        return true;
    }

}
