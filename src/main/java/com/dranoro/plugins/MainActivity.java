/*
 * Bridges a Unity game to the UnlockGame SDK and to Android device services. Each overridden
 * lifecycle and input callback calls the superclass first and then passes the same arguments to
 * the UnlockGame singleton. Unity code calls the public methods (login, Pay, SubmitExtraData, the
 * getters and the reflection helpers). Results come back asynchronously through
 * UnityPlayer.UnitySendMessage, aimed at the game object and method stored by
 * initCallBackGameObject. Shared fields such as the login token, Wi-Fi level and battery level are
 * written by SDK callbacks and broadcast receivers, then read back by the Get* methods.
 * initCallBackGameObject should run before login, Pay or any broadcast, and login does nothing
 * while the callback name is empty.
 */
package com.dranoro.plugins;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixbevia.tools.data.DeviceUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.belvilio.zhuxian.kunlun.ancient.legend.sword.UnityPlayerActivity;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	private static final String TAG = "MainActivity";
	/**
	 * Event codes passed as the type argument of SubmitExtraData. No constant uses 8.
	 * SubmitExtraData drops codes 6, 7 and 10 at once, sends 13 to 15 to the CDN reports, and
	 * sends the rest to role reports.
	 */
	public static final int TYPE_SELECT_SERVER = 1; // 选服 
	public static final int TYPE_CREATE_ROLE = 2; // 创建角色 
	public static final int TYPE_ENTER_GAME = 3; // 进入游戏 
	public static final int TYPE_LEVEL_UP = 4; // 角色升级 
	public static final int TYPE_EXIT_GAME = 5; // 退出游戏 
	public static final int TYPE_DOWNLOAD_RESOURCE_START = 6; // 下载资源开始 
	public static final int TYPE_DOWNLOAD_RESOURCE_END = 7; // 下载资源结束 
	public static final int TYPE_FINISH_TUTORIAL = 9; // 完成新手教程 
	public static final int TYPE_VIP_LEVEL_UP = 10; // VIP等级提升 
	public static final int TYPE_JOIN_GUILD = 11; // 加入公会 
	public static final int TYPE_FINISH_DAYLYTASK = 12; // 完成所有每日任务 
	public static final int TYPE_REPORT_CDN_ERROR = 13; // CDN出错 
	public static final int TYPE_REPORT_CDN_START = 14; // CDN开始 
	public static final int TYPE_REPORT_CDN_FINISHED = 15; // CDN结束 

    /**
     * Target game object and method for every UnitySendMessage call in this class; both stay empty
     * until initCallBackGameObject sets them.
     */
    private String _callBackName = "";
    private String _gameObjectName = "";

    private EditText txt_AreaName;
    private EditText txt_RoleName;

    /**
     * Set to this activity in onCreate. GetNetworkState, hasSystemFeature and GetPackageVersion
     * read it, so they depend on onCreate having run.
     */
    private Context _Context;

    /**
     * Account values returned by the getters. In this class only token is written, by a successful
     * login, and openId is reset to empty there, so the other fields keep these initial values.
     */
    private String token = "";
    private int userId = 0;
    private String userName = "";

    private String openId = "";
    private String sign = "";
    private int tpUid = 0;
    private String areaId = "";
    /**
     * Cached device readings. wifiStrength is replaced by a level from 0 to 4 on each RSSI
     * broadcast, and electricityStrength by the battery level extra on each battery broadcast;
     * these starting values hold only until the first broadcast arrives.
     */
    private int wifiStrength = 100;
    private int electricityStrength = 4;

    private boolean needSwitch = false;

    /**
     * Handshake between callStringMethod and the Runnable it posts: canRun turns true only after
     * ret holds the result of that call.
     */
    private boolean canRun = false;
    private String ret = "";

    /**
     * Copied from the system brightness setting in onCreate; stays 255 if that read throws.
     */
    private int screenBrightness = 255;
    private long startSession = 0;


    /**
     * Cached in onCreate so that the visibility listener and onConfigurationChanged can pass the
     * same window to setHideVirtualKey.
     */
    Window window;
    View main;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BatteryReceiver batteryReceiver;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // UnlockGame receives onCreate right after the Unity base class and before the crash
        // reporter, receivers and voice engine are set up here.
        UnlockGame.getInstance().onCreate(this, savedInstanceState);

        UnlockGame.getInstance().setDebug(false);

        _Context = this;

        // Must follow the assignment of _Context above, which it receives as the context argument.
        CrashReport.initCrashReport(_Context,"YOUR_BUGLY_APP_ID",false);


        main = getWindow().getDecorView();
        Log.i(TAG, "AndroidDevicesInfo");
        // Initialises the device-info helper that GetDevicesInfo later queries.
        AndroidDevicesInfo.instance().Init(_Context);

        window = getWindow();
        // Immersive flags are applied once now and applied again whenever the system UI visibility
        // changes, for example after a swipe reveals the bars, so the game goes back to full
        // screen.
        setHideVirtualKey(window);
        window.getDecorView().setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        setHideVirtualKey(window);
                    }
                });
        Log.i(TAG, "Fabric");

        startSession = System.currentTimeMillis();


        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        // Both receivers registered here are unregistered in onDestroy. The pair must stay
        // matched, because Android throws when unregistering a receiver that was never registered.
        registerReceiver(batteryReceiver, filter);
        registerReceiver(rssiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
        GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);

        // Any failure reading the setting is ignored, and screenBrightness keeps 255.
        try{
            screenBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        }
        catch (Exception e)
        {
            //Settings not found exception
        }
    }

    /**
     * Like every override below, this calls the superclass first and then forwards the same
     * arguments to the UnlockGame singleton, so the SDK follows the same lifecycle as the Unity
     * activity.
     */
    @Override
    public void onStart() {
        super.onStart();
        UnlockGame.getInstance().onStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        UnlockGame.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        UnlockGame.getInstance().onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        UnlockGame.getInstance().onStop(this);
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, while the activity is still live, so no broadcast
        // callback runs during or after teardown.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(rssiReceiver);
        super.onDestroy();
        UnlockGame.getInstance().onDestroy(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        UnlockGame.getInstance().onRestart(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        UnlockGame.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        UnlockGame.getInstance().onConfigurationChanged(this, newConfig);
        // Immersive flags are applied again after each configuration change, in addition to the
        // visibility listener set in onCreate.
        setHideVirtualKey(window);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UnlockGame.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        UnlockGame.getInstance().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UnlockGame.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UnlockGame.getInstance().onActivityResult(this, requestCode, resultCode, data);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // The base result is captured first and returned unchanged. UnlockGame sees the event but
        // cannot change whether it was consumed; onTouchEvent, onKeyUp and the menu overrides
        // follow the same pattern.
        boolean ret = super.dispatchTouchEvent(motionEvent);
        UnlockGame.getInstance().dispatchTouchEvent(this, motionEvent);
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UnlockGame.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, so the activity may already be finishing by the time
        // UnlockGame sees the back press.
        super.onBackPressed();
        UnlockGame.getInstance().onBackPressed(this);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        super.onWindowAttributesChanged(params);
        UnlockGame.getInstance().onWindowAttributesChanged(this, params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = super.onTouchEvent(event);
        UnlockGame.getInstance().onTouchEvent(this, event);
        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = super.onKeyUp(keyCode, event);
        UnlockGame.getInstance().onKeyUp(this, keyCode, event);
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = super.onCreateOptionsMenu(menu);
        UnlockGame.getInstance().onCreateOptionsMenu(this, menu);
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = super.onOptionsItemSelected(item);
        UnlockGame.getInstance().onOptionsItemSelected(this, item);
        return ret;
    }

    /**
     * Stores where results are delivered. Unity calls it before login, Pay or any broadcast so
     * that UnitySendMessage has a target.
     */
    public void initCallBackGameObject(String gameObject, String callBackName) {
        Log.i(TAG, "initCallBackGameObject");
        _gameObjectName = gameObject;
        _callBackName = callBackName;
    }

    public int IsSupportSwitchLogin() {
        return 1;
    }

    public void InitSdk() {

    }

    /**
     * Only success is reported to Unity, as "loginSuccess"; errors and cancel are logged only, so
     * Unity gets no message for them. Returns without calling the SDK when no callback name has
     * been set.
     */
    public void login() {
        Log.i(TAG, "Call Login");
        if (_callBackName.isEmpty()) {
            Log.i(TAG, "Call Login Failed");
            return;
        }
        // The SDK login is posted to the UI thread instead of running on the caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnlockGame.getInstance().login(MainActivity.this, new UnlockGame.Callback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        Log.i(TAG, "UnlockGame Login token received");
                        // On success the token becomes the SDK string and openId is cleared, so
                        // GetSDKToken and GetOpenId reflect the latest login.
                        openId = "";
                        token = s;
                        UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "loginSuccess");
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        Log.i(TAG, "UnlockGame Login error_state = " + errorInfo.getState() + " error_msg = " + errorInfo.getMsg());
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "UnlockGame Login cancel");
                    }
                });
            }
        });
    }



    /**
     * The Runnable's field initialisers run on the calling thread when it is constructed.
     * Malformed JSON or a missing key therefore throws JSONException out of Pay before anything is
     * posted. Required keys: price, serverId, serverName, roleId, name, level, id, itemName,
     * itemDes, itemId, cpOrderId.
     */
    public void Pay(final String msg) throws JSONException {
        Log.i(TAG," call pay");
        Log.i(TAG,msg);
        runOnUiThread(new Runnable() {

            final JSONObject ob = new JSONObject(msg);
            double mAmount = ob.getDouble("price");
            // The amount is always charged in US dollars, and the price value is passed on
            // unchanged as a double.
            Currency mCurrency = Currency.getInstance("USD");
            // Fixed game-name string, the same literal that SubmitExtraData passes to its reports.
            String mGame_name = "\u0e08\u0e2d\u0e21\u0e43\u0e08\u0e22\u0e38\u0e17\u0e18\u0e20\u0e1e";
            String mServer_id = ob.getString("serverId");
            String mServer_name = ob.getString("serverName");
            String mRole_id = ob.getString("roleId");
            String mRole_name = ob.getString("name");
            int mRole_level = ob.getInt("level");
            String mGoods_id = ob.getString("id");
            String mGoods_name = ob.getString("itemName");
            String mGoods_desc = ob.getString("itemDes");
            String mThird_goods_id = ob.getString("itemId");
            // itemName is read twice, so the goods name and the third-party goods name are always
            // equal.
            String mThird_goods_name = ob.getString("itemName");
            String mCp_trade_sn = ob.getString("cpOrderId");
            // Extra data is always sent to the SDK as an empty string.
            String mExt_data = "";

            boolean mIsGameCurrency = false;




            @Override
            public void run() {
                // The outcome reaches Unity as "paySuccess" or "payFail"; a cancel is only logged,
                // so Unity gets no message for it.
                UnlockGame.getInstance().payInApp(MainActivity.this
                        , mAmount, mCurrency, mGame_name, mServer_id, mServer_name, mRole_id, mRole_name, mRole_level, mGoods_id, mGoods_name, mGoods_desc, mThird_goods_id, mThird_goods_name, mCp_trade_sn, mExt_data
                        , new UnlockGame.Callback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                Log.i(TAG, "UnlockGame Pay Success data=" + s);
                                UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "paySuccess");
                            }

                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                Log.i(TAG, "UnlockGame Login error_state = " + errorInfo.getState() + " error_msg = " + errorInfo.getMsg());
                                UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "payFail");
                            }

                            @Override
                            public void onCancel() {
                                Log.i(TAG, "UnlockGame Pay cancel");
                            }
                        });
            }
        });
    }

    public void PayUI(String msg) throws JSONException {
    }

    /**
     * Hides the navigation and status bars while laying content out as if they were absent, so the
     * layout does not jump when they reappear. From KitKat on, sticky immersive mode lets a swipe
     * show the bars briefly. Older versions fall back to low-profile dimming.
     */
    @SuppressLint("NewApi")
    public void setHideVirtualKey( Window window ){
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        window.getDecorView().setSystemUiVisibility( uiOptions );
    }

    /**
     * Between Honeycomb and KitKat this hides only navigation; from KitKat it adds sticky
     * immersive and fullscreen; at Honeycomb or below it sets nothing. It also reassigns main to
     * the current decor view.
     */
    protected void hideBottomUIMenu() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            main = getWindow().getDecorView();
            main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            main = getWindow().getDecorView();
            main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public String GetSDKVersionCode() {
        return "";
    }

    /**
     * Any exception from the device-info helper is logged and turned into an empty string, so no
     * exception from the helper reaches the caller.
     */
    public String GetDevicesInfo() {
        try {
            return AndroidDevicesInfo.instance().GetDevicesInfo();
        }
        catch(Exception e)
        {
            Log.d("Unity",e.toString());
        }
        return "";
    }

    public String GetNetworkState()
    {
        return DeviceUtils.getNetworkName(_Context);
    }

    /**
     * Changes brightness for this window only, on the UI thread. A value from 0 to 255 is scaled
     * to 0.0 to 1.0; for example, 128 becomes about 0.502. Any negative value writes -1, which
     * hands control back to the system brightness setting.
     */
    public void setSceneBrightness(final int brightness) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                if (brightness < 0) {
                    attributes.screenBrightness = -1;
                } else {
                    attributes.screenBrightness = brightness * (1f / 255f);
                }
                getWindow().setAttributes(attributes);


            }
        });
    }

    /**
     * Returns the value read once in onCreate, not a fresh reading of the setting.
     */
    private int getScreenBrightness()
    {
        return this.screenBrightness;
    }


    /**
     * Account switching goes through logout: Unity receives "onSwitchAccount", and no new login is
     * started here.
     */
    public void switchLogin() {
        Log.i(TAG," switchLogin");
        this.logout();
    }

    public void bingRole(String areaId,String roleId,String vipLevel,String roleName){
          this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void CheckBingRole(String areaId,String roleId,String vipLevel,String roleName){
          this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Sends one game event to an UnlockGame report chosen by type. Codes 6, 7 and 10 return before
     * parsing, and a null, empty or "{}" payload does nothing. CDN codes 13 to 15 read url, plus
     * error for 13. All other codes read serverId, serverName, roleId, roleName and roleLevel; a
     * missing key throws JSONException to the caller.
     */
    public void SubmitExtraData(String roleStr, int type) throws JSONException {
        Log.i(TAG, "SubmitExtraData = " + roleStr + " type = " + type);
        if(type == TYPE_DOWNLOAD_RESOURCE_START || type == TYPE_DOWNLOAD_RESOURCE_END || type == TYPE_VIP_LEVEL_UP)
        {
            return;
        }

        if(roleStr != null && !roleStr.equals("") && !roleStr.equals("{}"))
        {
            // Malformed text throws JSONException here, and it propagates out of this method.
            JSONObject roleInfo = new JSONObject(roleStr);

                try {
                    if (type == TYPE_REPORT_CDN_ERROR) {
                        UnlockGame.getInstance().cdnResourcesRequestFlowError(MainActivity.this, roleInfo.getString("url"), roleInfo.getString("error"));
                        return;
                    } else if (type == TYPE_REPORT_CDN_START) {
                        UnlockGame.getInstance().cdnResourcesRequestFlowLaunch(MainActivity.this, roleInfo.getString("url"));
                        return;
                    } else if (type == TYPE_REPORT_CDN_FINISHED) {
                        UnlockGame.getInstance().cdnResourcesRequestFlowComplete(MainActivity.this, roleInfo.getString("url"));
                        return;
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                }
            final String serverId = roleInfo.getString("serverId");
            final String serverName = roleInfo.getString("serverName");
            final String roleId = roleInfo.getString("roleId");
            final String roleName = roleInfo.getString("roleName");
            final int roleLevel = roleInfo.getInt("roleLevel");

            final String gameName = "\u0e08\u0e2d\u0e21\u0e43\u0e08\u0e22\u0e38\u0e17\u0e18\u0e20\u0e1e";

            // Every role case passes the same role fields, while TYPE_SELECT_SERVER sends only
            // server data. All callbacks are empty, so report outcomes are neither logged nor sent
            // to Unity. Codes without a case fall to default and report nothing.
            switch (type) {
                case TYPE_SELECT_SERVER:
                    UnlockGame.getInstance().reportServerEnter(
                            MainActivity.this,
                            gameName,
                            serverId,
                            serverName,
                            new UnlockGame.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case TYPE_EXIT_GAME:
                    UnlockGame.getInstance().reportRoleQuit(
                            MainActivity.this,
                            gameName,
                            serverId,
                            serverName,
                            roleId,
                            roleName,
                            roleLevel,
                            new UnlockGame.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case TYPE_LEVEL_UP:
                    UnlockGame.getInstance().reportRoleLevelUp(
                            MainActivity.this,
                            gameName,
                            serverId,
                            serverName,
                            roleId,
                            roleName,
                            roleLevel,
                            new UnlockGame.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case TYPE_CREATE_ROLE:
                    UnlockGame.getInstance().reportRoleCreate(
                            MainActivity.this,
                            gameName,
                            serverId,
                            serverName,
                            roleId,
                            roleName,
                            roleLevel,
                            new UnlockGame.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case TYPE_ENTER_GAME:
                    UnlockGame.getInstance().reportRoleEnter(
                            MainActivity.this,
                            gameName,
                            serverId,
                            serverName,
                            roleId,
                            roleName,
                            roleLevel,
                            new UnlockGame.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case TYPE_FINISH_TUTORIAL:
                    UnlockGame.getInstance().reportRoleCompleteNewbie(
                            MainActivity.this,
                            gameName,
                            serverId,
                            serverName,
                            roleId,
                            roleName,
                            roleLevel,
                            new UnlockGame.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case TYPE_JOIN_GUILD:
                    UnlockGame.getInstance().reportRoleJoinGameGuild(
                            MainActivity.this,
                            gameName,
                            serverId,
                            serverName,
                            roleId,
                            roleName,
                            roleLevel,
                            new UnlockGame.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                case TYPE_FINISH_DAYLYTASK:
                    UnlockGame.getInstance().reportRoleCompleteAllDailyTask(
                            MainActivity.this,
                            gameName,
                            serverId,
                            serverName,
                            roleId,
                            roleName,
                            roleLevel,
                            new UnlockGame.Callback<String>() {
                                @Override
                                public void onSuccess(String s) {

                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {

                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                    break;
                default:
                    break;
                }
        }
    }

    public void SetUserConfig(String appkeyStr, String appIdStr, String clientKeyStr, String appidStr) {
    }

    /**
     * Sets needSwitch and tells Unity "onSwitchAccount"; no UnlockGame method is called here.
     */
    public void logout(){
        needSwitch = true;
        UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "onSwitchAccount");
    }

    public void exit() {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Finishes the activity. On versions above Eclair MR1 it then sends the user to the home
     * screen and ends the process with System.exit(0); on older versions it asks ActivityManager
     * to restart the package instead.
     */
    public void exitNow(){
        finish();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
            Intent i=new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            System.exit(0);
        } else
        {
            ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
        }
    }

    /**
     * Reads an integer from the application's manifest meta-data. Bundle.getInt returns 0 when the
     * key is absent or not an int, so 0 covers that case as well as a failed package lookup.
     */
    public int GetChannelId() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getInt("JTYLChannelId");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup under another key, returned as text. A missing key yields "0" from
     * Bundle.getInt, while only a failed package lookup yields "1". GetBtnView below follows the
     * same rule.
     */
    public String GetLoginPos() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            return String.valueOf(appInfo.metaData.getInt("JTYLLoginPos"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1";
    }

    public String GetBtnView() {
        try {
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            return String.valueOf(appInfo.metaData.getInt("JTYLBtnView"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1";
    }

    /**
     * Empty until the first successful login sets it; logout does not clear it.
     */
    public String GetSDKToken() {
        return token;
    }

    public String GetOpenId() {
        return openId;
    }

    public String GetSdkSign() {
        return sign;
    }

    public String GetAreaId() {
        return areaId;
    }

    public int GetTpUid() {
        return tpUid;
    }

    /**
     * Returns the last cached Wi-Fi level from 0 to 4, or 100 before any RSSI broadcast.
     */
    public int GetWifiStrength() {
        return wifiStrength;
    }

    /**
     * Returns the level extra of the last battery broadcast, or 4 before any broadcast arrives.
     */
    public int GetElectricityStrength() {
        return electricityStrength;
    }

    public int GetUserId() {
        return userId;
    }

    public String GetUserName() {
        return userName;
    }

    public boolean hasSystemFeature(String f)
    {
        return _Context.getPackageManager().hasSystemFeature(f);
    }
    /**
     * Returns null if the asset cannot be opened, and BitmapFactory also yields null for data it
     * cannot decode.
     */
    private Bitmap getImageFromAssetFile(String fileName)
    {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try
        {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return image;

    }

    /**
     * Only "loginbg" selects the login background; any other string, including an empty one,
     * selects the loading background. The bitmap is encoded again as JPEG at quality 100, so the
     * caller receives JPEG bytes.
     */
    public byte[] GetTextureByStr(String str){

        Log.i("mytest", "GetTextureByStr:" + str);
        byte[] byteArray = null;

        if(str.equals("loginbg")) {
            Log.i("mytest", "GetTextureByStr1:" + str);
            Bitmap bt = getImageFromAssetFile("jtyl/loginbg.jpg");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bt.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byteArray = baos.toByteArray();
            Log.i("mytest", "byteArray:" + byteArray);
        }
        else{
            Log.i("mytest", "GetTextureByStr2:" + str);
            Bitmap bt = getImageFromAssetFile("jtyl/loadingbg.jpg");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bt.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byteArray = baos.toByteArray();
            Log.i("mytest", "byteArray:" + byteArray);
        }

        return byteArray;
    }

    /**
     * Returns the "str" value of a JSON object; for example, {"str":"abc"} returns abc. Malformed
     * JSON or a missing key returns "".
     */
    public String GetStringTest(String str){
        Log.i("mytest", "GetStringTest:" + str);

        try {
            JSONObject lvJsonObject = new JSONObject(str);
            try {
                Log.i("mytest", "GetStringTest:" + lvJsonObject.getString("str"));
                return lvJsonObject.getString("str");
            }
            catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Creates className through its public no-arg constructor, calls its public methodName(int)
     * with data, and returns the result's toString. Example:
     * {"className":"X","methodName":"m","data":3} calls new X().m(3). Each caught JSON or
     * reflection exception returns the text "false", which cannot be told apart from a method that
     * returns false.
     */
    public String GetViVO(String str){
        Log.i("mytest", "GetViVO:" + str);
        try {
            JSONObject lvJsonObject = new JSONObject(str);
            try {
                Class<?> clazz = Class.forName(lvJsonObject.getString("className"));
                try {
                    Method cmpMethod = clazz.getMethod(lvJsonObject.getString("methodName"), new Class[] {int.class});
                    try {
                        Object invoke = cmpMethod.invoke(clazz.newInstance(), lvJsonObject.getInt("data"));
                        Log.i("mytest", "GetViVO:" + str);
                        return invoke.toString();
                    }
                    catch (IllegalAccessException e) {
                        e.printStackTrace();
                        return "false";
                    }
                    catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return "false";
                    }
                    catch (InvocationTargetException e) {
                        e.printStackTrace();
                        return "false";
                    }
                    catch (InstantiationException e) {
                        e.printStackTrace();
                        return "false";
                    }
                }
                catch (NoSuchMethodException e) {
                    e.printStackTrace();
                    return "false";
                }
            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
                return "false";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "false";
        }
    }

    /**
     * Runs doCallStringMethod on the UI thread and spins the calling thread until the posted
     * Runnable stores ret and sets canRun, so the caller gets a synchronous answer from UI-thread
     * code. canRun is reset before posting, so a true value left by a previous call cannot end
     * this wait early.
     */
    public String callStringMethod(final String className, final String methodName, final String data) {
        Log.i("mytest", "callStringMethod:" + className);
        Log.i("mytest", "callStringMethod:" + methodName);
        Log.i("mytest", "callStringMethod:" + data);

        canRun = false;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ret is written before canRun, so the waiting loop only exits after the result is
                // in place.
                ret = doCallStringMethod(className, methodName, data);
                canRun = true;
                Log.i("mytest", "callStringMethod canRun:" + canRun);
            }
        });

        // wait until the UI thread has produced the result
        while (canRun == false) {
            Log.i("mytest", "callStringMethod canRun2:" + canRun);
        }

        Log.i("mytest", "callStringMethod:" + ret);

        return ret;
    }

    /**
     * Returns JSON text. Failure to find the class or method, or to invoke it, gives
     * {"exist":"false"}; a void method gives {"exist":"true"}; otherwise exist is true and result
     * holds the returned object. Empty data selects the no-arg overload and any other string the
     * single-String overload, always on a new instance built by the public no-arg constructor.
     */
    public String doCallStringMethod(String className, String methodName, String data) {

        JSONObject lvJsonObject1 = new JSONObject();
        try {
            lvJsonObject1.put("exist", "false");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }

        try {
            Class<?> clazz = Class.forName(className);
            try {
                Method cmpMethod;
                Object invoke;
                if(data.equals("")) {
                    cmpMethod = clazz.getMethod(methodName);
                    invoke = cmpMethod.invoke(clazz.newInstance());
                }
                else {
                    cmpMethod = clazz.getMethod(methodName, new Class[]{String.class});
                    invoke = cmpMethod.invoke(clazz.newInstance(), data);
                }
                // The canonical name of void.class is "void", which separates void methods from
                // methods that return a value.
                String name = cmpMethod.getReturnType().getCanonicalName();

                Log.i("mytest", "doCallStringMethod1:" + invoke);

                if(name.equals("void")) {
                    try {
                        lvJsonObject1.put("exist", "true");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
                else {
                    try {
                        lvJsonObject1.put("exist", "true");
                        lvJsonObject1.put("result", invoke);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            catch (InstantiationException e) {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e) {
                e.printStackTrace();
                Log.i("mytest", "doCallStringMethod2:");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        Log.i("mytest", "doCallStringMethod3:" + lvJsonObject1);
        return lvJsonObject1.toString();
    }


    /**
     * On each RSSI change, recomputes the level, caches it for GetWifiStrength and sends
     * "wifiChangeStrength". The message carries no value, so Unity reads the level through the
     * getter.
     */
    public BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int lvStrength = obtainWifiInfo();
            Log.i("mytest", "wifi:" + lvStrength);
            wifiStrength = lvStrength;
            UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "wifiChangeStrength");
        }
    };

    /**
     * A null BSSID means no access point is associated, so the level is 0; otherwise the RSSI is
     * mapped to one of 5 levels, 0 to 4.
     */
    private int obtainWifiInfo() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        if (wifiinfo.getBSSID() != null) {
            return WifiManager.calculateSignalLevel(wifiinfo.getRssi(), 5);
        }

        return 0;
    }

    /**
     * Caches the level extra (0 if absent) for GetElectricityStrength and sends
     * "electricityChangeStrength"; scale is read but only logged.
     */
    class BatteryReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                electricityStrength = level;

                Log.i("mytest", "level:" + level);
                Log.i("mytest", "scale:" + scale);

                UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, "electricityChangeStrength");
            }

        }
    }

    /**
     * Scans the nested classes of packageName.R for one whose part after '$' equals className,
     * then reads its static field name. For example, ("com.app","drawable","icon") reads
     * R$drawable.icon. A missing class or field returns 0.
     */
    public static int getResourseIdByName(String packageName,String className, String name) {
        int id = 0;
        try {
            Class r = Class.forName(packageName + ".R");
            Class[] classes = r.getClasses();
            Class desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }
            if (desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Returns versionCode as decimal text, so 12 becomes "12", or "" if the package lookup fails.
     */
    public String GetPackageVersion(){
        String versionCode="";
        Context ctx = _Context;
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pi =pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = pi.versionCode+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Reads any declared field of PackageInfo by name and returns its toString; for example, key
     * "versionName" returns the version name. An unknown key, a null field value or any other
     * exception returns "".
     */
    public String GetPackageInfoByKey(String key){
        PackageManager packageManager = null;
        PackageInfo packageInfo = null;
        try {
            packageManager = this.getPackageManager();
            packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);

            Class cls = packageInfo.getClass();
            Field versionCodeFld = cls.getDeclaredField(key);
            return versionCodeFld.get(packageInfo).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The str argument is not used; opening the store is left entirely to UnlockGame.
     */
    public void OpenStore(String str){
        Log.i(TAG,"OpenStore");
        UnlockGame.getInstance().openGooglePlayStore(this);
    }
}
