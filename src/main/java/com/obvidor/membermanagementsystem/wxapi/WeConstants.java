/*
 * Holds the WeChat app ID and merchant number constants.
 */
package com.obvidor.membermanagementsystem.wxapi;

public class WeConstants {
	// app_id
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	// 商户号
	public static final String PARTNER_ID = "YOUR_PARTNER_ID";
}
