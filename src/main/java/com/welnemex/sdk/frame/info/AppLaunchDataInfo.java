/*
 * Value holder for a launch jump, made of a loading description, a jump type, a jump value and
 * optional details, filled either through the constructor or by Gson, with the @SerializedName
 * keys naming the JSON fields.
 */
package com.welnemex.sdk.frame.info;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class AppLaunchDataInfo {

	@SerializedName("jumpDetails")
	private String jumpDetails;
	@SerializedName("jumpLoadingDesc")
	private String jumpLoadingDesc;
	@SerializedName("jumpType")
	private String jumpType;
	@SerializedName("jumpValue")
	private String jumpValue;

	/**
	 * Parameter order differs from field order: the loading description comes first and the
	 * details last.
	 */
	public AppLaunchDataInfo(String jumpLoadingDesc, String jumpType, String jumpValue, String jumpDetails) {
		this.jumpLoadingDesc = jumpLoadingDesc;
		this.jumpType = jumpType;
		this.jumpValue = jumpValue;
		this.jumpDetails = jumpDetails;
	}

	public String getJumpDetails() {
		return jumpDetails;
	}

	public String getJumpLoadingDesc() {
		return jumpLoadingDesc;
	}

	public String getJumpType() {
		return jumpType;
	}

	public String getJumpValue() {
		return jumpValue;
	}

	// 是否缺少跳转信息
	public boolean isIncomplete() {
		// jumpDetails is not checked, so an object missing only its details still counts as
		// complete; TextUtils.isEmpty treats null and "" alike.
		return TextUtils.isEmpty(getJumpLoadingDesc()) || TextUtils.isEmpty(getJumpType()) || TextUtils.isEmpty(getJumpValue());
	}
	
	@NonNull
	@Override
	public String toString() {
		return "AppLaunchDataInfo [jumpLoadingDesc=" + this.jumpLoadingDesc + ", jumpType=" + this.jumpType + ", jumpValue=" + this.jumpValue
				+ ", jumpDetails=" + this.jumpDetails + "]";
	}

}
