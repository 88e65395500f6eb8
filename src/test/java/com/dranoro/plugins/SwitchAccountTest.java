/*
 * Checks that switchLogin and logout each tell Unity "onSwitchAccount" through the registered
 * callback pair.
 */
package com.dranoro.plugins;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

    @Test
    public void switchLoginAndLogoutTellUnity() {
        UnityPlayer.clearSentMessages();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.initCallBackGameObject("SdkObject", "OnSdkMessage");
        activity.switchLogin();
        activity.logout();
        // Both calls must send the message, so it has to appear exactly twice among everything
        // sent.
        int switches = 0;
        for (String[] message : UnityPlayer.getSentMessages()) {
            if (Arrays.equals(new String[]{"SdkObject", "OnSdkMessage", "onSwitchAccount"}, message)) switches++;
        }
        assertEquals(2, switches);
    }
}
