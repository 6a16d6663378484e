/*
 * Shows the courier's saved profile (user name, ID card number, express company and ID photo), all
 * read from PreUtils preferences, and lets the courier switch express company. When jumpTag is 0,
 * tapping the company row opens QueryAllTerminalActivity for a result, and onActivityResult keeps
 * a differing choice in companyname and companyNum and reveals the confirm button. Confirm runs
 * changeCompany, whose signed GET request, on return code 267, saves the pending company to the
 * "express" and "expressNum" preferences. A local SQLite handle opened in onCreate clears
 * companytable after each accepted selection and is closed in onDestroy.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.BaseEntityBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.MySQLiteOpenHelper;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.circlelibrary.ImageLoaderHelper;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ExpresserPersonInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult and checked in onActivityResult to recognise
	 * the company picker's answer.
	 */
	public static final int SELECTCOMPANY = 1;
	private TextView tv_name;
	private TextView tv_idcard;
	private TextView tv_change;
	private TextView tv_company;
	private AutoRelativeLayout rl_company;
	private ImageView iv_photo;
	private Button btn_confirm;
	private String name;
	private String idenntityid;
	private String identityImgUrl;
	/**
	 * Start as the saved preferences and are replaced by a picker choice that differs from the
	 * saved company; changeCompany sends companyNum, and the success branch saves both.
	 */
	private String companyname;
	private String companyNum;
	private String expPhone;
	private String unionId;
	private int userId;
	/**
	 * Read from the launching intent; only the value 0 lets the company row open the picker.
	 */
	private int jumpTag;
	private String userName;
	private SQLiteDatabase db;
	private ProgressB dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_expresser_person_info);
		super.onCreate(savedInstanceState);
		MySQLiteOpenHelper sqLiteOpenHelper = new MySQLiteOpenHelper(getApplicationContext(), "localCompany_db");
		db = sqLiteOpenHelper.getWritableDatabase();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.close();
	}

	@Override
	protected void findViews() {
		super.findViews();
		tv_name = (TextView) findViewById(R.id.tv_epi_name);
		tv_idcard = (TextView) findViewById(R.id.tv_epi_idcard);
		tv_change = (TextView) findViewById(R.id.tv_epi_change);
		tv_company = (TextView) findViewById(R.id.tv_epi_com);
		rl_company = (AutoRelativeLayout) findViewById(R.id.rl_epi_company);
		iv_photo = (ImageView) findViewById(R.id.iv_epi_photo);
		btn_confirm = (Button) findViewById(R.id.btn_epi_confirm);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		rl_company.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		idenntityid = PreUtils.getString(getApplicationContext(), "identityCard", null);
		identityImgUrl = PreUtils.getString(getApplicationContext(), "identityImg", null);
		userName = PreUtils.getString(getApplicationContext(), "userName", null);
		companyname = PreUtils.getString(getApplication(), "express", null);
		System.out.println("registerexpressName======>"+companyname);
		companyNum = PreUtils.getString(getApplication(), "expressNum", null);
		unionId = PreUtils.getString(getApplication(), "unionId", null);
		expPhone = PreUtils.getString(getApplication(), "expPhone", null);
		userId = PreUtils.getInt(getApplication(), "userId", 0);
		// The launching intent must carry an extras bundle; a bundle without "jumpTag" reads as 0,
		// which enables company selection.
		jumpTag = getIntent().getExtras().getInt("jumpTag");
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("个人信息");
		tv_name.setText(name);
		tv_name.setText(userName);

		tv_idcard.setText(idenntityid);
		tv_company.setText(companyname);
		// The literal-first equals keeps a null URL from throwing here; any value other than
		// "none.png", null included, is handed to the image loader.
		if(!"none.png".equals(identityImgUrl)){
			
		ImageLoaderHelper.getInstance().loadImage(identityImgUrl, iv_photo);
		}
		System.out.println("identityImgUrl=====>"+identityImgUrl);
		// The confirm button stays hidden until onActivityResult receives a company different from
		// the saved one.
		btn_confirm.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_epi_company:
				if(jumpTag == 0){
					Intent intent = new Intent(this, QueryAllTerminalActivity.class);
					Bundle b = new Bundle();
					b.putInt("jumpTag", 0);
					intent.putExtras(b);
					startActivityForResult(intent, SELECTCOMPANY);
				}
			break;
		case R.id.btn_epi_confirm:
			try {
				changeCompany();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or any other request code leaves the screen and fields unchanged.
		if (resultCode == RESULT_OK && requestCode == SELECTCOMPANY && data != null) {
			System.out.println("changeCompany====>"+data.getExtras().getString("companyname")+"<=====>"+PreUtils.getString(getApplication(), "express", null));
			// The choice is compared with the last confirmed company in preferences, not with the
			// companyname field; a match only shows a toast, displays the name and hides the
			// button.
			if (data.getExtras().getString("companyname").equals(PreUtils.getString(getApplication(), "express", null))) {
				toShowToast("所选快递公司与原公司相同");
				tv_company.setText(data.getExtras().getString("companyname"));
				btn_confirm.setVisibility(View.GONE);

			} else {
				companyname = data.getExtras().getString("companyname");
				companyNum = data.getExtras().getString("companyNum");
				System.out.println("companyname=====>"+companyname+"<======>companyNum======>"+companyNum);
				tv_company.setText(companyname);
				tv_change.setVisibility(View.GONE);
				btn_confirm.setVisibility(View.VISIBLE);
				btn_confirm.setBackgroundResource(R.drawable.doublebutton);
				btn_confirm.setText("确认修改");
			}
			// Runs for every accepted result, whether or not the company changed.
			db.execSQL("DELETE FROM companytable");
		}
	}

	/**
	 * Cancels any pending "CHANGECOMPANY" request so only the newest update is in flight, then
	 * shows the blocking dialog. The signing array and the query string hold the same pairs and
	 * must stay in step, since the founderbn key comes from the array; userId 42 with companyNum
	 * "7" gives "userId=42&expressValue=7".
	 */
	private void changeCompany() throws UnsupportedEncodingException {
		String netTag = "CHANGECOMPANY";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this);
		String[] arrays = { "userId=" + userId, "expressValue=" + companyNum };
		String arguements = "userId=" + userId + "&" + "expressValue=" + companyNum;
		String key = FBNCAUtils.encryptionKey(arrays);
		final String url = "https://api.courier.example/FBNICMS/wx/expresserApproved_updateExpress.action?" + arguements + "&AppTest=angular.callbacks_0" + "&founderbn=" + key;
		System.out.println("CHANGECOMPANYurl====>"+url);
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("CHANGECOMPANYmJson===>"+mJson);
						dialog.dismiss();
						BaseEntityBean baseEntityBean = new BaseEntityBean();
						Gson gson = new Gson();
						baseEntityBean = gson.fromJson(mJson, BaseEntityBean.class);
						int returnCode = baseEntityBean.returnCode;
						String returnMsg = baseEntityBean.returnMsg;
						switch (returnCode) {
						// Only 267 persists the change: the button is hidden and the pending
						// company is saved, so later picker results compare against it. Every
						// other code only shows the server's returnMsg.
						case 267:
							toShowToast(returnMsg);
							btn_confirm.setVisibility(View.GONE);
							PreUtils.putString(getApplicationContext(), "express", companyname);
							PreUtils.putString(getApplicationContext(), "expressNum", companyNum);
							break;
						case 264:
							toShowToast(returnMsg);
							break;
						case 263:
							toShowToast(returnMsg);
							break;
						case 266:
							toShowToast(returnMsg);
							break;
						default:
							toShowToast(returnMsg);
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network failure the pending company and the visible confirm button
						// remain, so the user can press confirm again.
						dialog.dismiss();
						System.out.println("CHANGECOMPANYerror===>"+volleyError.toString());
						toShowToast("网络连接异常,请稍后重试");
					}
				});
		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	/**
	 * @Description:显示加载提示框
	 */
	private void showLodingDialog(Context mContext) {
		// 监听Backkey按键事件
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back events with repeat count 0 are consumed so Back cannot close the dialog;
				// repeats from a held key fall through to default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		};
		// A new dialog is made per call and stored in the dialog field, which the request
		// callbacks dismiss; with outside touches ignored it stays up until then.
		dialog = new ProgressB(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		dialog.show();
	}
}
