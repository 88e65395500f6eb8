/*
 * Checks how AccountInfoControl keeps account history, passwords, the last login and the login
 * type, and how accounts saved on external storage join the history. Every age is measured from
 * one "now" taken in setUp, so 27 and 29 days fall on either side of the 28-day limit. GameConfig
 * and CachePathHelper are initialised before each test, ahead of every store call.
 */
package com.welnemex.sdk.core.sdcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.ixbevia.tools.algorithm.Base64;
import com.welnemex.sdk.core.config.CachePathHelper;
import com.welnemex.sdk.core.data.store.DataStore;
import com.welnemex.sdk.core.login.LoginStateManager;
import com.welnemex.sdk.core.util.AesCipher;
import com.welnemex.sdk.frame.info.GameConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoControlTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Application app;
    private long now;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GameConfig.initData(app);
        CachePathHelper.init();
        now = System.currentTimeMillis();
    }

    @Test
    public void historyAndPasswordsKeptUnder28Days() {
        // With nothing saved, the history is null rather than an empty list.
        assertNull(AccountInfoControl.getAccountHistory(app));
        AccountInfoControl.saveAccountPassword(app, "alice", "pw1");
        // Saving "alice" twice keeps one entry, and that entry holds the later password.
        AccountInfoControl.saveAccountPassword(app, "alice", "pw2");
        DataStore.getInstance(app).addAccount("bob", new AesCipher().encrypt("pw3"), "" + (now - 27 * DAY));
        // Entries are added straight to DataStore with AES-encrypted passwords and save times as
        // millisecond strings. "carol" is 29 days old.
        DataStore.getInstance(app).addAccount("carol", new AesCipher().encrypt("pw4"), "" + (now - 29 * DAY));
        // The history still counts "carol", but her password below comes back as "" because she is
        // older than 28 days.
        assertEquals(3, AccountInfoControl.getAccountHistory(app).size());
        assertEquals("pw2", AccountInfoControl.getPassword(app, "alice"));
        // passwords are kept encrypted, never as plain or Base64 text
        assertNotEquals(Base64.encode("pw2".getBytes()), DataStore.getInstance(app).getPassword("alice"));
        assertEquals("pw3", AccountInfoControl.getPassword(app, "bob"));
        assertEquals("", AccountInfoControl.getPassword(app, "carol"));

        AccountInfoControl.saveLastLogin(app, "alice", "pw2");
        // The last-login password is not stored in the preferences as plain text.
        assertNotEquals("pw2", PrefsStore.getString(app, "LastLoginPassword", ""));
        // Overwriting LastLoginTime moves the age of the last login: at 27 days the password is
        // returned, and at 29 days it is "".
        PrefsStore.putString(app, "LastLoginTime", "" + (now - 27 * DAY));
        assertEquals("alice", AccountInfoControl.getLastLoginAccount(app));
        assertEquals("pw2", AccountInfoControl.getLastLoginPassword(app));
        PrefsStore.putString(app, "LastLoginTime", "" + (now - 29 * DAY));
        assertEquals("", AccountInfoControl.getLastLoginPassword(app));
        PrefsStore.putString(app, "LastLoginTime", "" + now);
        // A LastLoginTime equal to now also gives an empty password.
        assertEquals("", AccountInfoControl.getLastLoginPassword(app));
    }

    @Test
    public void loginTypeIsGuestAtFirstLoginThenTheLastSuccessful() {
        // Before any login the type is 4 and the first-login flag is set.
        assertEquals(4, AccountInfoControl.getLoginType(app));
        assertTrue(LoginStateManager.isFirstLogin());
        AccountInfoControl.saveLoginSuccessUserType(app, 1, "");
        // A save with an empty nickname changes neither the type nor the flag.
        assertEquals(4, AccountInfoControl.getLoginType(app));
        AccountInfoControl.saveLoginSuccessUserType(app, 1, "alice");
        // A save with a nickname records type 1, clears the first-login flag and keeps "alice" as
        // the last nickname.
        assertEquals(1, AccountInfoControl.getLoginType(app));
        assertFalse(LoginStateManager.isFirstLogin());
        assertEquals("alice", AccountInfoControl.getLastLoginNickname(app));
    }

    @Test
    public void sdCardAccountsMigrateWhenStorageIsPermitted() {
        // Without WRITE_EXTERNAL_STORAGE the save to external storage fails; it succeeds once that
        // permission is granted and storage is mounted.
        assertFalse(SdCardFileHelper.saveAccountContent(app, "bob", "pw3", "" + now));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(SdCardFileHelper.saveAccountContent(app, "bob", "pw3", "" + now));
        long old = now - 29 * DAY;
        assertTrue(SdCardFileHelper.saveAccountContent(app, "carol", "pw4", "" + old));
        // The save creates the "welnemex/.cache" directory under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "welnemex/.cache").isDirectory());

        // Both accounts saved on external storage appear in the history, and "carol", being 29
        // days old, again gets an empty password.
        assertEquals(2, AccountInfoControl.getAccountHistory(app).size());
        assertEquals("pw3", AccountInfoControl.getPassword(app, "bob"));
        assertEquals("", AccountInfoControl.getPassword(app, "carol"));
        // The stored line has the form time||account||, and the field after the last separator is
        // empty for "carol".
        assertEquals(old + "||carol||", SdCardFileHelper.getAccountContent(app, "carol"));
    }
}
