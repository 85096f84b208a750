/*
 * Whenever a broadcast is received, registers this app's ID with the WeChat Open SDK so that later
 * WeChat calls can be made.
 */
package com.obvidor.membermanagementsystem.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The app ID is left null here and supplied through registerApp on the next line.
		final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);

		wxapi.registerApp(WeConstants.APP_ID);
	}
}
