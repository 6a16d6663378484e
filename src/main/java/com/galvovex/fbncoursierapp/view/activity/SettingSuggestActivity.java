/*
 * Lets a courier send written feedback. initData reads the ids and phone from preferences, the
 * submit button checks the text length, and commitSuggest signs and sends a GET request while a
 * loading dialog is shown. Code 241 closes the screen, and a back press during loading dismisses
 * the dialog and closes the screen as well.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.SuggestBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class SettingSuggestActivity extends BaseActivity {
	private ProgressB lodingDialog;
	private EditText et_suggest;
	private Button btn_submit;
	/**
	 * Loaded once in initData; unionId is the value sent under the openId parameter name, and
	 * mobile is sent as mobile.
	 */
	private String unionId,openId,mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting_suggest);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		super.findViews();
		et_suggest = (EditText) findViewById(R.id.et_ss_suggest);
		btn_submit = (Button) findViewById(R.id.btn_ss_confirm);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String suggestText = et_suggest.getText().toString();
				// length() counts characters, so 15 to 150 characters inclusive pass: 14 is
				// rejected, 15 and 150 are accepted, 151 is rejected.
				if (suggestText.length() < 15) {
					toShowToast("您输入的文字太少啦,至少15个字哟");
				}else if (suggestText.length() > 150) {
					toShowToast("请限制在150个字以内");
				} else {
					// 后台处理
					try {
						commitSuggest();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		unionId = PreUtils.getString(getApplicationContext(), "unionId", null);
		openId = PreUtils.getString(getApplicationContext(), "openId", null);
		mobile = PreUtils.getString(getApplicationContext(), "expPhone", null);
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("建议与反馈");
	}

	// 提交建议
	private void commitSuggest() throws UnsupportedEncodingException {
		String netTag = "SUGGESTFEEDBACK";
		// 重复提交时，会自动取消上次提交
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this);
		// 3.参数
		String suggestText = et_suggest.getText().toString();
		// The text returned by FBNCAUtils.removePoint is what gets both sent and signed.
		String removePoint = FBNCAUtils.removePoint(suggestText);
		// The query is encoded with toChineseEncode for the URL, while the signing array keeps the
		// unencoded pairs in the same order.
		String argements = "openId=" + unionId + "&content=" + removePoint + "&mobile=" + mobile + "&userType=1";
		String[] array = { "openId=" + unionId, "content=" + removePoint, "mobile=" + mobile, "userType=1" };
		String chineseEncode = FBNCAUtils.toChineseEncode(argements);
		// 4.签名
		String signTemp = FBNCAUtils.encryptionKey(array);
		// 1.子页面编辑参数
		String url = "https://service.example/FBNICMS/wx/courier_suggestAndFeedback.action?" + chineseEncode
				+ "&AppTest=angular.callbacks_0&founderbn=" + signTemp;
		System.out.println("SUGGESTFEEDBACKurl====>" + url);
		SignJsonRequest request = new SignJsonRequest(Method.GET, url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("SUGGESTFEEDBACKmJson=====>" + mJson);
						// The dialog is dismissed before parsing, so it closes whatever code comes
						// back.
						lodingDialog.dismiss();
						// Json解析
						SuggestBean suggsetGson = new SuggestBean();
						Gson gson = new Gson();
						suggsetGson = gson.fromJson(mJson,SuggestBean.class);
						int returnCode = suggsetGson.returnCode;
						String returnMsg = suggsetGson.returnMsg;
						// 241 confirms the submission and closes the screen, 242 is reported as a
						// special-character rejection, and any other code shows returnMsg.
						switch (returnCode) {
						case 241:
							toShowToast("您的意见已提交");
							finish();
							break;
						case 242:
							toShowToast("提交失败,请不要使用特殊字符");
							break;
						default:
							toShowToast(returnMsg);
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						lodingDialog.dismiss();
						toShowToast("网络连接异常,请稍后重试");
						System.out.println("SUGGESTFEEDBACKerror====>" + volleyError.toString());
					}
				});
		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	// ********** 进度条 ***********
	private void showLodingDialog(Context mContext) {
		// 增加监听事件
		DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isKey = false;
				// The first back press both closes the dialog and finishes the activity, rather
				// than only being consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					isKey = true;
					// 关闭弹框并退出页面
					dialog.dismiss();
					finish();
				}
				return isKey;
			}
		};
		// Every submit creates a new dialog and replaces the field, so the callbacks dismiss the
		// latest one.
		lodingDialog = new ProgressB(this);
		lodingDialog.setCanceledOnTouchOutside(false);
		lodingDialog.setOnKeyListener(listener);
		lodingDialog.show();
	}
}
