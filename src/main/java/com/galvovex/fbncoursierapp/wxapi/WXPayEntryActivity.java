/*
 * Receives WeChat Pay results. Each new intent is passed to the shared API object in
 * BaseApplication, which calls back onReq or onResp. For a pay response the error code is stored
 * as the "completeOrder" preference. Every response finishes the activity.
 */
package com.galvovex.fbncoursierapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.view.activity.BaseApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat Pay results and stores the error code as "completeOrder" for the recharge screens.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest intent before it is handled.
		setIntent(intent);
		BaseApplication.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// The code is stored as text, such as "0", for other screens to read from preferences.
			PreUtils.putString(this, "completeOrder", String.valueOf(resp.errCode));
		}
		// Any response, payment or not, closes this screen.
		finish();
	}
}
