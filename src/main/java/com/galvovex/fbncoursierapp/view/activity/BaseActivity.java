/*
 * Gives the app's screens one start-up order and a few shared helpers. Because onCreate runs the
 * four hooks in turn, subclass data and view setup run with the title-bar views already found and
 * the back button already closing the screen; an override of findViews or setListeners has to call
 * super to keep that. The layout must contain an iv_back view, which setListeners uses without a
 * check.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.fbncoursierapp.R;

/**
 * Base of the app's screens. Subclasses set their layout (which includes the title bar) and then call
 * super.onCreate, which runs findViews, setListeners, initData and initView in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {
	protected TextView tv_title;
	protected ImageView iv_back;
	protected ImageView iv_person;
	protected ImageView iv_info_title;
	protected TextView tv_title_tips;
	protected String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViews();
		setListeners();
		initData();
		initView();
	}

	/**
	 * Each of these fields is null when the layout lacks that id.
	 */
	protected void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_person = (ImageView) findViewById(R.id.iv_person);
		iv_info_title = (ImageView) findViewById(R.id.iv_info_title);
		tv_title_tips = (TextView) findViewById(R.id.tv_title_tips);
	}

	protected void setListeners() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void initData() {
	}

	protected void initView() {
	}

	protected void toShowToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void toshowCustomToast(String text, int iconRes) {
		View view = LayoutInflater.from(this).inflate(R.layout.toast_custom, null);
		((ImageView) view.findViewById(R.id.iv_toast_icon)).setImageResource(iconRes);
		((TextView) view.findViewById(R.id.tv_toast_text)).setText(text);
		// Built on the application context, so the toast holds no reference to this activity.
		Toast toast = new Toast(getApplicationContext());
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	protected void jumpToPage(Class<?> cls) {
		jumpToPage(cls, null);
	}

	/**
	 * A null bundle starts the screen with no extras.
	 */
	protected void jumpToPage(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected void hideSoftInputFromWindow(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// view must be attached to a window, as its window token names the window whose keyboard
		// is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Tells the user that a permission was refused; its button closes it.
	 */
	protected void showPermissionDefindDialog(String tips) {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_base, null);
		dialog.setContentView(v);
		TextView tv_tips = (TextView) v.findViewById(R.id.tv_dialog_base);
		Button btn_confirm = (Button) v.findViewById(R.id.btn_dialog_base);
		tv_tips.setText(tips);
		btn_confirm.setText("确定");
		// The close button is hidden, so the confirm button, whose label is set here, is the only
		// button that dismisses the dialog.
		v.findViewById(R.id.btn_dialog_close).setVisibility(View.GONE);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Reads the versionName of this app's own package; getPackageInfo's NameNotFoundException
	 * reaches the caller as the declared Exception.
	 */
	protected String getVersionName() throws Exception {
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}
}
