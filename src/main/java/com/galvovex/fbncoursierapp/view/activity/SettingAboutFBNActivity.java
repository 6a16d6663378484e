/*
 * Shows the About screen with its title and the app's version name, plus a row that opens the
 * bundled companyInfo.html asset in WebViewGuideActivity.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class SettingAboutFBNActivity extends BaseActivity {
	private TextView tv_version;
	private AutoRelativeLayout rl_introduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_about_fbn);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		super.findViews();
		rl_introduce = (AutoRelativeLayout) findViewById(R.id.rl_about_introduce);
		tv_version = (TextView) findViewById(R.id.tv_about_version);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// The title and URL are passed to the web view screen in a Bundle under the keys
		// imagetitle and imageurl.
		rl_introduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = "file:///android_asset/companyInfo.html";
				Bundle bundle = new Bundle();
				bundle.putString("imagetitle", "公司介绍");
				bundle.putString("imageurl", url);
				jumpToPage(WebViewGuideActivity.class, bundle);

			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("关于魔方智能柜");
		// If getVersionName throws, mVersion stays null and the label ends in the text null
		// instead of a version.
		String mVersion = null;
		try {
			mVersion = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_version.setText("当前版本：V" + mVersion);
	}
}
