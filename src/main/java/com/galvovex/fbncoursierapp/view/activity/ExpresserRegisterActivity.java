/*
 * Collects a courier's real name, ID card number and express company and submits them for review.
 * onClick either opens QueryAllTerminalActivity to pick a company, whose answer onActivityResult
 * stores in companyname and companyNum, or checks the three inputs and calls register. register
 * shows a blocking progress dialog and sends one signed GET request. On success it caches the
 * submitted details in preferences and leaves, through HomeActivity when jumpTag is 0.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.IdentityInfoBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Courier registration (or re-certification): real name, ID card number and express company, sent
 * for review. Extra jumpTag: 0 after binding a phone (goes on to HomeActivity), 1 from Home or the
 * menu (returns there).
 */
public class ExpresserRegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the company picker; onActivityResult accepts a result only when it carries
	 * this code.
	 */
	public static final int SELECTCOMPANY = 1;
	private EditText et_name;
	private EditText et_idcard;
	private TextView tv_company;
	private Button btn_submit;
	/**
	 * Display name of the picked company; it is shown in tv_company and cached on success, but it
	 * is not sent to the server.
	 */
	private String companyname;
	/**
	 * Company code sent as express; it stays null until a company has been picked, which is what
	 * the third input check tests.
	 */
	private String companyNum;
	private int userId;
	private int jumpTag;
	/**
	 * Set anew by showLodingDialog on each submit and dismissed by whichever response callback
	 * runs.
	 */
	private ProgressB dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookup done during the base class's
		// creation finds these ids.
		setContentView(R.layout.activity_expresser_register);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		super.findViews();
		et_name = (EditText) findViewById(R.id.et_reg_name);
		et_idcard = (EditText) findViewById(R.id.et_reg_idcard);
		tv_company = (TextView) findViewById(R.id.tv_reg_company);
		btn_submit = (Button) findViewById(R.id.btn_reg_submit);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		tv_company.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		// Falls back to 0 when no userId has been stored.
		userId = PreUtils.getInt(getApplicationContext(), "userId", 0);
		// 0 when the extra is absent, which makes a successful submit open HomeActivity.
		jumpTag = getIntent().getIntExtra("jumpTag", 0);
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("快递员注册");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_reg_company:
			Intent intent = new Intent(this, QueryAllTerminalActivity.class);
			Bundle b = new Bundle();
			// jumpTag 0 is passed to the picker so that it returns the chosen company as a result.
			b.putInt("jumpTag", 0);
			intent.putExtras(b);
			startActivityForResult(intent, SELECTCOMPANY);
			break;
		case R.id.btn_reg_submit:
			String name = et_name.getText().toString().trim();
			String idcard = et_idcard.getText().toString().trim();
			// The inputs are checked in order: name, then ID card, then company, and only the
			// first gap is reported.
			if (FBNCAUtils.isEmpty(name)) {
				toShowToast("请输入真实姓名");
			} else if (FBNCAUtils.isEmpty(idcard)) {
				toShowToast("请输入身份证号");
			} else if (FBNCAUtils.isEmpty(companyNum)) {
				toShowToast("请选择快递公司");
			} else {
				try {
					register(name, idcard);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == SELECTCOMPANY && data != null) {
			// The picker must put both companyname and companyNum in its result extras.
			companyname = data.getExtras().getString("companyname");
			companyNum = data.getExtras().getString("companyNum");
			tv_company.setText(companyname);
		}
	}

	private void register(final String name, final String idcard) throws UnsupportedEncodingException {
		String netTag = "EXPRESSERREGISTER";
		// Cancels a request still pending under the same tag, so repeated taps on submit leave
		// only the newest one in flight.
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this);
		// The same four key=value pairs go both to the signature, as separate strings, and to the
		// query string, joined with & and encoded.
		String[] arrays = { "userId=" + userId, "userName=" + name, "identityCard=" + idcard, "express=" + companyNum };
		String arguements = FBNCAUtils.toChineseEncode("userId=" + userId + "&userName=" + name + "&identityCard=" + idcard + "&express=" + companyNum);
		String key = FBNCAUtils.encryptionKey(arrays);
		String url = "https://api.courier.example/FBNICMS/wx/expresser_registerInfo.action?" + arguements + "&AppTest=angular.callbacks_0" + "&founderbn=" + key;
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						dialog.dismiss();
						IdentityInfoBean bean = new Gson().fromJson(jsonObject.toString(), IdentityInfoBean.class);
						// Only returnCode 1000 counts as success; any other code shows the
						// server's returnMsg and keeps the form filled so it can be sent again.
						switch (bean.returnCode) {
						case 1000:
							toShowToast("提交成功,请耐心等待审核");
							// userStat 2 marks the courier as awaiting review, and the submitted
							// values are kept for other screens.
							PreUtils.putInt(getApplicationContext(), "userStat", 2);
							PreUtils.putString(getApplicationContext(), "userName", name);
							PreUtils.putString(getApplicationContext(), "identityCard", idcard);
							PreUtils.putString(getApplicationContext(), "express", companyname);
							PreUtils.putString(getApplicationContext(), "expressNum", companyNum);
							// From the phone-binding flow (jumpTag 0) the courier goes on to
							// HomeActivity; otherwise finish alone returns to the screen that
							// opened this one.
							if (jumpTag == 0) {
								jumpToPage(HomeActivity.class);
							}
							finish();
							break;
						default:
							toShowToast(bean.returnMsg);
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dialog.dismiss();
						toShowToast("网络连接异常,请稍后重试");
					}
				});
		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	private void showLodingDialog(Context mContext) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A back key event with repeat count 0 is consumed, so pressing back does not
				// dismiss the dialog while the request runs.
				return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
			}
		};
		dialog = new ProgressB(this);
		// Touches outside cannot close the dialog either, so it only disappears from a response
		// callback.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		dialog.show();
	}
}
