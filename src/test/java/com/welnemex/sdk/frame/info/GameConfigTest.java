/*
 * Checks that GameConfig.initData takes values from the manifest's meta-data over the config file,
 * and that AppLaunchDataInfo counts launch data as incomplete when a field is empty.
 */
package com.welnemex.sdk.frame.info;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

    @Test
    public void manifestMetaDataOverConfigFile() {
        GameConfig.initData(RuntimeEnvironment.getApplication());
        assertEquals("1001", GameConfig.getGameId());
        assertEquals("2001", GameConfig.getAppId());
        assertTrue(GameConfig.getFirstAutoLoginGuestControl());
        assertNull(GameConfig.getVungleAppId());
    }

    @Test
    public void launchDataCompleteness() {
        String full = "{\"jumpLoadingDesc\":\"loading\",\"jumpType\":\"url\",\"jumpValue\":\"https://x\"}";
        assertFalse(new Gson().fromJson(full, AppLaunchDataInfo.class).isIncomplete());
        // Blanking the URL leaves jumpValue as "" rather than null, and that already makes the
        // data incomplete.
        assertTrue(new Gson().fromJson(full.replace("https://x", ""), AppLaunchDataInfo.class).isIncomplete());
    }
}
