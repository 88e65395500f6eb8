/*
 * Robolectric tests of the MainActivity methods that Unity calls. Before each test a fresh
 * activity is built and given the callback pair "SdkRoot"/"OnSdk". Each test then checks one group
 * of answers: device and package facts, textures and strings, calls by reflection, window
 * brightness, and Wi-Fi and battery broadcasts. UnityPlayer keeps one static list of sent
 * messages, each a {gameObject, method, message} triple, and setUp clears it so every test sees
 * only its own.
 */
package com.dranoro.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.belvilio.zhuxian.kunlun.ancient.legend.sword.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A game-side class Unity reaches by reflection. */
    public static class Probe {
        /**
         * GetViVO passes the JSON "data" value here, so 21 comes back as the string "42".
         */
        public int twice(int n) {
            return 2 * n;
        }

        public String echo(String s) {
            return "echo:" + s;
        }

        public String hello() {
            return "hi";
        }

        /**
         * Has no return value, so doCallStringMethod can be checked to report "exist" without a
         * "result" key.
         */
        public void touch() {
        }
    }

    /**
     * Must match the package of the imported R so that getResourseIdByName resolves the same ids.
     */
    private static final String PKG = "com.belvilio.zhuxian.kunlun.ancient.legend.sword";
    private MainActivity activity;

    @Before
    public void setUp() {
        // The list is static and outlives each test, so it is cleared before the activity is
        // built.
        UnityPlayer.clearSentMessages();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every later message to Unity is expected to carry this object and method name as its
        // first two entries.
        activity.initCallBackGameObject("SdkRoot", "OnSdk");
    }

    @Test
    public void showsSplashLayoutOverUnityPlayer() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view has a single child, and its background is a ColorDrawable of exactly
        // this ARGB value.
        assertEquals(1, content.getChildCount());
        assertEquals(0xFF1B3A5C, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void answersDeviceAndPackageFacts() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as active, so both GetNetworkState and the JSON from
        // GetDevicesInfo say "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", activity.GetNetworkState());
        JSONObject info = new JSONObject(activity.GetDevicesInfo());
        assertEquals("wifi", info.getString("network"));
        assertEquals(42, info.getInt("versionCode"));
        assertEquals("1.1.42", info.getString("versionName"));
        // With no active network the state is an empty string rather than null.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", activity.GetNetworkState());

        // GetPackageVersion gives versionCode as a string, and GetPackageInfoByKey gives "" for a
        // key that names no value.
        assertEquals("42", activity.GetPackageVersion());
        assertEquals("1.1.42", activity.GetPackageInfoByKey("versionName"));
        assertEquals("", activity.GetPackageInfoByKey("noSuchField"));
        assertEquals(3, activity.GetChannelId());
        assertEquals("2", activity.GetLoginPos());
        assertEquals("1", activity.GetBtnView());

        // hasSystemFeature goes through the package manager, so it is true only once the shadow
        // lists the feature.
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.wifi", true);
        assertTrue(activity.hasSystemFeature("android.hardware.wifi"));
        assertFalse(activity.hasSystemFeature("com.example.none"));
        assertEquals(R.layout.activity_splash, MainActivity.getResourseIdByName(PKG, "layout", "activity_splash"));
        // An unknown resource name yields 0, the same as Resources.getIdentifier.
        assertEquals(0, MainActivity.getResourseIdByName(PKG, "layout", "none"));
    }

    @Test
    public void answersTexturesAndStrings() {
        for (String name : new String[]{"loginbg", "loadingbg"}) {
            byte[] jpeg = activity.GetTextureByStr(name);
            // Both textures must start with the JPEG start-of-image bytes 0xFF 0xD8.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
        }
        // GetStringTest returns the "str" field of its JSON argument, and "" when that field is
        // absent.
        assertEquals("abc", activity.GetStringTest("{\"str\":\"abc\"}"));
        assertEquals("", activity.GetStringTest("{\"other\":1}"));
    }

    @Test
    public void callsGameClassesByReflection() throws Exception {
        String probe = Probe.class.getName();
        assertEquals("42", activity.GetViVO("{\"className\":\"" + probe + "\",\"methodName\":\"twice\",\"data\":21}"));
        // An unknown method name yields the string "false" instead of throwing.
        assertEquals("false", activity.GetViVO("{\"className\":\"" + probe + "\",\"methodName\":\"none\",\"data\":1}"));

        final String[] result = new String[1];
        // callStringMethod runs on a thread of its own. The loop keeps idling the main looper
        // until that thread ends, so any work it posts to the main thread can run. Joining in 1 ms
        // slices lets the loop go back to idling.
        Thread unity = new Thread(() -> result[0] = activity.callStringMethod(probe, "echo", "x"));
        unity.start();
        while (unity.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            unity.join(1);
        }
        assertEquals("echo:x", new JSONObject(result[0]).getString("result"));

        // doCallStringMethod answers on the caller's thread as JSON: "exist" is always present,
        // and "result" appears only for a method that returns a value.
        assertEquals("hi", new JSONObject(activity.doCallStringMethod(probe, "hello", "")).getString("result"));
        JSONObject voidCall = new JSONObject(activity.doCallStringMethod(probe, "touch", ""));
        assertEquals("true", voidCall.getString("exist"));
        assertFalse(voidCall.has("result"));
        // A class that cannot be found gives exist "false".
        assertEquals("false", new JSONObject(activity.doCallStringMethod("no.Such", "x", "")).getString("exist"));
    }

    @Test
    public void setsSceneBrightness() {
        // 51 on the 0 to 255 scale becomes 51 / 255 = 0.2 of full window brightness.
        activity.setSceneBrightness(51);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // -1 is passed through unchanged; in WindowManager.LayoutParams it means no brightness
        // override.
        activity.setSceneBrightness(-1);
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void wifiAndBatteryChangesReachUnity() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:11:22:33:44:55");
        shadowOf(wifi).setRssi(-60);
        // The activity reads the connection from the application-context WifiManager, so the RSSI
        // of -60 is placed on that shadow.
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        // The receivers run on the main looper, so it is idled before checking the effects of the
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        // The strength is the 0 to 4 bucket that calculateSignalLevel gives for -60 dBm across 5
        // levels.
        assertEquals(WifiManager.calculateSignalLevel(-60, 5), activity.GetWifiStrength());
        assertLastMessage("wifiChangeStrength");

        // A level of 57 on a scale of 100 is reported as 57.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57).putExtra("scale", 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(57, activity.GetElectricityStrength());
        assertLastMessage("electricityChangeStrength");
    }

    /**
     * Checks only the newest message, and checks all three entries of it.
     */
    private static void assertLastMessage(String message) {
        List<String[]> sent = UnityPlayer.getSentMessages();
        assertArrayEquals(new String[]{"SdkRoot", "OnSdk", message}, sent.get(sent.size() - 1));
    }
}
