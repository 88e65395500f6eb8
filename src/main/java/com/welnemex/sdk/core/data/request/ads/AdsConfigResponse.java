/*
 * Reads the ad network and placement from the response's data object; a missing key gives an empty
 * string.
 */
package com.welnemex.sdk.core.data.request.ads;

import com.welnemex.sdk.frame.data.entity.BaseEntity;

import org.json.JSONObject;

/**
 * The server's ads config: the ad network ("ads_type") and placement ("ads_position").
 */
public class AdsConfigResponse extends BaseEntity.Response {

    private String adsType;
    private String adsPosition;

    public AdsConfigResponse(String strJson) {
        super(strJson);
    }

    @Override
    protected void parseDataJSON(JSONObject data) {
        adsType = data.optString("ads_type", "");
        adsPosition = data.optString("ads_position", "");
    }

    public String getAdsType() {
        // The field is null only if parseDataJSON never ran; even then the getter returns an empty
        // string.
        return adsType == null ? "" : adsType;
    }

    public String getAdsPosition() {
        return adsPosition == null ? "" : adsPosition;
    }
}
