package com.welnemex.sdk.frame.data.entity;

import static org.junit.Assert.*;

import com.welnemex.sdk.core.data.request.ads.AdsConfigResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signed form params are checked by the server stand-in in FrameUtilTest and HttpRequesterTest. */
@RunWith(RobolectricTestRunner.class)
public class BaseEntityTest {

    @Test
    public void responseParsing() {
        AdsConfigResponse ok = new AdsConfigResponse("{\"state\":1,\"message\":\"ok\",\"data\":{\"ads_type\":\"unity\",\"ads_position\":\"p\"}}");
        assertTrue(ok.isSuccess());
        assertNull(ok.getError());
        assertEquals("unity", ok.getAdsType());
        assertEquals("p", ok.getAdsPosition());

        BaseEntity.Response refused = new BaseEntity.Response("{\"state\":0,\"message\":\"no user\"}");
        assertEquals(0, refused.getError().getState());
        assertEquals("no user", refused.getErrorMsg());
        for (String bad : new String[]{"{\"message\":\"x\"}", "", "<html>"}) {
            assertEquals(BaseEntity.Response.STATE_FAIL, new BaseEntity.Response(bad).getError().getState());
        }
    }
}
