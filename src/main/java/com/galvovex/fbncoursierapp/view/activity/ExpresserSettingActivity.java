/*
 * Settings screen whose rows open the suggestion page, the bundled license page and the about
 * page, and whose two destructive actions use greenDAO access opened by openDb in initData and
 * closed in onDestroy. Clearing the cache deletes all rows of the CurSendInfo, HisSendInfo and
 * Terminal tables plus four preference keys, then keeps a loading dialog up for one second.
 * Exiting deletes the same tables, clears every preference, opens LoginActivity with jumpTag 0 and
 * finishes both HomeActivity and this activity.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.greendao.CurSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.DaoMaster;
import com.galvovex.fbncoursierapp.greendao.DaoSession;
import com.galvovex.fbncoursierapp.greendao.HisSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.TerminalDao;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.zhy.autolayout.AutoRelativeLayout;

public class ExpresserSettingActivity extends BaseActivity implements View.OnClickListener {
	private AutoRelativeLayout rl_suggest;
	private AutoRelativeLayout rl_service;
	private AutoRelativeLayout rl_about;
	private AutoRelativeLayout rl_clean;
	private Button btn_exit;
	private SQLiteDatabase db;
	private DaoMaster master;
	private DaoSession session;
	private CurSendInfoDao curSendInfoDao;
	private HisSendInfoDao hisSendInfoDao;
	private TerminalDao terminalDao;
	/**
	 * Counts cache clears in this activity instance; only the first tap clears, and later taps
	 * only report that nothing needs clearing until the activity is created again.
	 */
	private int CLEARTAG = 0;
	private ProgressB dialog;

	/**
	 * Builds the three DAOs from one session on FbnCoursier.db; it must run before onClick touches
	 * them.
	 */
	private void openDb() {
		DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(this, "FbnCoursier.db", null);
		db = devOpenHelper.getWritableDatabase();
		master = new DaoMaster(db);
		session = master.newSession();
		curSendInfoDao = session.getCurSendInfoDao();
		hisSendInfoDao = session.getHisSendInfoDao();
		terminalDao = session.getTerminalDao();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_expresser_setting);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		super.findViews();
		rl_suggest = (AutoRelativeLayout) findViewById(R.id.rl_setting_suggest);
		rl_service = (AutoRelativeLayout) findViewById(R.id.rl_setting_service);
		rl_about = (AutoRelativeLayout) findViewById(R.id.rl_setting_about);
		rl_clean = (AutoRelativeLayout) findViewById(R.id.rl_setting_clean);
		btn_exit = (Button) findViewById(R.id.btn_setting_exit);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		rl_suggest.setOnClickListener(this);
		rl_service.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		rl_clean.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		openDb();

	}

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting_suggest:
			jumpToPage(SettingSuggestActivity.class);
			break;
		case R.id.rl_setting_service:
			// Loaded from the app's assets folder and passed to WebViewGuideActivity as "imageurl"
			// along with its title.
			String url = "file:///android_asset/license.html";
			Bundle bundle = new Bundle();
			bundle.putString("imagetitle", "服务条款");
			bundle.putString("imageurl", url);
			jumpToPage(WebViewGuideActivity.class, bundle);
			break;
		case R.id.rl_setting_about:
			jumpToPage(SettingAboutFBNActivity.class);
			break;
		case R.id.rl_setting_clean:
			if (CLEARTAG == 0) {
				showLodingDialog(this);
				// Only these four keys are removed, so login data in preferences survives, unlike
				// the exit path.
				PreUtils.removeString(getApplicationContext(), "LastTime");
				PreUtils.removeString(getApplicationContext(), "LastHisTime");
				PreUtils.removeString(getApplicationContext(), "LastTerminalTime");
				PreUtils.removeString(getApplicationContext(), "allTerminalId");
				curSendInfoDao.deleteAll();// 有效单
				hisSendInfoDao.deleteAll();// 历史订单
				terminalDao.deleteAll();// 取件点
				// The deletes above run synchronously before the timer starts; the timer only
				// holds the dialog for one second before the success toast.
				timer.start();
				CLEARTAG = CLEARTAG + 1;
			} else {
				toShowToast("没有缓存需要清除");
			}

			break;
		case R.id.btn_setting_exit:
			// 清楚登录信息,清除数据库表内容
			 curSendInfoDao.deleteAll();
			 hisSendInfoDao.deleteAll();
			 terminalDao.deleteAll();
			// Removes every preference, including the user and company values other screens read.
			PreUtils.clear(getApplicationContext());
			Bundle b = new Bundle();
			b.putInt("jumpTag", 0);
			jumpToPage(LoginActivity.class,b);
			// Relies on HomeActivity's static homeActivity being set.
			HomeActivity.homeActivity.finish();
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A single one-second countdown with no tick work; onFinish dismisses the dialog created for
	 * the clear.
	 */
	private CountDownTimer timer = new CountDownTimer(1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			dialog.dismiss();
			toShowToast("清除缓存成功");
		}
	};

	private void showLodingDialog(Context mContext) {
		// 监听Backkey按键事件
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back presses with repeat count 0 are consumed so Back cannot close the dialog.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		};
		dialog = new ProgressB(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened by openDb in initData.
		db.close();
	}
}
