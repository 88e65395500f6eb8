/*
 * Checks the device helpers against Robolectric shadows: the model name, the network label for
 * each connection type, the IMEI behind the phone-state permission, the MAC address, and the
 * package install checks.
 */
package com.ixbevia.tools.data;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceToolsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A negative type clears the active network. Any other type installs a connected network of
     * that type with subtype 0, and the method returns the label DeviceUtils.getNetworkName gives
     * for it.
     */
    private String network(int type, boolean available) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, available, NetworkInfo.State.CONNECTED));
        return DeviceUtils.getNetworkName(app);
    }

    @Test
    public void deviceFacts() {
        ShadowBuild.setModel("Pixel 5 Pro");
        // getModel removes the spaces from the build model.
        assertEquals("Pixel5Pro", DeviceUtils.getModel());
        // A mobile connection with subtype 0 is labelled "4g".
        assertEquals("4g", network(ConnectivityManager.TYPE_MOBILE, true));
        assertEquals("wifi", network(ConnectivityManager.TYPE_WIFI, true));
        // Other types are labelled "other network " followed by their type number, which for
        // Ethernet is 9.
        assertEquals("other network 9", network(ConnectivityManager.TYPE_ETHERNET, true));
        assertEquals("", network(-1, true));

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Without READ_PHONE_STATE the IMEI is "" even though the telephony shadow has a device
        // id.
        assertEquals("", DeviceUtils.getTelephonyIMEI(app));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", DeviceUtils.getTelephonyIMEI(app));

        // API 24 and later give no MAC address
        assertEquals("", MacAddressUtils.getMac());
    }

    @Test
    public void apkChecks() {
        String pkg = app.getPackageName();
        // isInstallApp and isAvilible are both true for the app's own package.
        assertTrue(ApkUtils.isInstallApp(app, pkg));
        assertFalse(ApkUtils.isInstallApp(app, "com.example.absent"));
        assertTrue(ApkUtils.isAvilible(app, pkg));
        // getInstallMarkerPackageName returns the installer recorded for the app's own package.
        app.getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
        assertEquals("com.android.vending", ApkUtils.getInstallMarkerPackageName(app));
    }
}
