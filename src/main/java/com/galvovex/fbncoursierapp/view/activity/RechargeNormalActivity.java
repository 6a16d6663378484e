/*
 * Lets a courier top up an account through WeChat Pay. initData requests the list of recharge
 * types, and for each entry with typeId 3 the product list is stored and showHasDataButton lays
 * out one button per product, two per row, inside rl_vg_trendsbtn. Tapping a product button
 * records its productId in tag, its productValue in myValue and an index in selectedIndex. The
 * confirm button then calls weChatConfirm, which sends these values to the server and, on code
 * 371, builds a PayReq and hands it to the WeChat API. The payment outcome is read back from the
 * completeOrder preference in onRestart.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.ChooseRechargeBean;
import com.galvovex.fbncoursierapp.entity.WeChatConfirmBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class RechargeNormalActivity extends BaseActivity {
	private RelativeLayout rl_vg_trendsbtn;
	private RelativeLayout.LayoutParams btParams;
	private ProgressB dialog;
	private ArrayList<ChooseRechargeBean.Data.CourierRechargeProductList> productList;
	private Button btn_recn_confirm;
	private EditText[] mEdit;
	/**
	 * Empty until a product button is tapped; the confirm button refuses to pay while it is empty,
	 * and weChatConfirm sends it as order.productId.
	 */
	private String tag = "";
	/**
	 * Per-activity WeChat handle used for sendReq; the install check in weChatConfirm goes through
	 * BaseApplication.api instead.
	 */
	private IWXAPI api;
	/**
	 * productValue of the chosen product, read back from the tapped button's view id and sent as
	 * order.amount.
	 */
	private int myValue;
	private int jumpTag;
	private int selectedIndex;//选中的位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recharge_normal);
		super.onCreate(savedInstanceState);
		//创建微信支付类实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		// Registered with the same app id later put in req.appId, so the request sent in
		// weChatConfirm goes out under that id.
		api.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	protected void findViews() {
		super.findViews();
		rl_vg_trendsbtn = (RelativeLayout) findViewById(R.id.rl_recn_trendsbtn);
		btn_recn_confirm = (Button) findViewById(R.id.btn_recn_confirm);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
	}

	@Override
	protected void initData() {
		super.initData();
		try {
			// Only starts the request; the buttons are built later in the response callback, so
			// productList stays null until the server answers.
			chooseRecharge();//获取到哪些按钮需要展示
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("账户充值");
	}

	// 聚焦
	private void getFocus(Button b) {
		// Focus marks the selected product; notFocus strips focusability from every other button
		// so only one can hold it.
		b.setFocusable(true);
		b.setFocusableInTouchMode(true);
		b.requestFocus();
	}

	// 非聚焦
	private void notFocus(Button b) {
		// Turning focusability off also drops focus from a button that was selected before.
		b.setFocusable(false);
		b.setFocusableInTouchMode(false);
	}

	// 有数据的按钮展示
	private void showHasDataButton(final int width, final int height) {
		// 按钮个数 productList.size()
		final Button[] mButton = new Button[productList.size()];
		// One hidden numeric EditText per product, indexed like the buttons; the confirm handler
		// reads the one at selectedIndex.
		mEdit = new EditText[productList.size()];
		// Starts at -1 so that index 0, being even, bumps it to row 0.
		int j = -1;// 行数
		for (int i = 0; i < productList.size(); i++) {
			ChooseRechargeBean.Data.CourierRechargeProductList product = productList.get(i);
			final String productId = product.productId;
			// 显示的text
			String productName = product.productName;
			// 真实的属性值
			int value = product.productValue;
			System.out.println("getValue====>" + value);
			// 动态添加按钮
			mButton[i] = new Button(this);
			// The view id carries productValue, which the click handler reads back as the amount,
			// so products with equal values share an id.
			mButton[i].setId(value);
			// The tag carries productId, which the click handler reads back as the selected
			// product.
			mButton[i].setTag(productId);
			mButton[i].setText(productName);
			mButton[i].setBackgroundResource(R.drawable.orange_button_selector);
			mButton[i].setTextColor(getResources().getColorStateList(
					R.color.btn_text_selector));
			mButton[i].setTextSize(16.0f);
			// Buttons start unfocusable so that none looks selected until one is tapped.
			mButton[i].setFocusable(false);
			mButton[i].setFocusableInTouchMode(false);
			// 固定编辑框的高度
			final double buttonHeight = 0.08 * height;
			// 动态改变布局：每行两个按钮
			btParams = new AutoRelativeLayout.LayoutParams((width - 100) / 2, (int) buttonHeight);// 固定好每个控件的宽高
			// Even indices start a new row. In the 1080x1920 example, index 3 is in row 1 with
			// leftMargin ((1080-50)/2+15)*1+30 = 560 and topMargin (153+20)*1 = 173, while every
			// even index keeps leftMargin 30.
			if (i % 2 == 0) {
				j++;// 每两个按钮换一行
			}
			// 每个数的leftMargin值（i % 2）计算
			btParams.leftMargin = ((width - 50) / 2 + 15) * (i % 2) + 30;
			// 每个数的topMargin值（每行高度 * 行数）
			btParams.topMargin = ((int) buttonHeight + 20) * j;
			System.out.println("leftMargin====>" + btParams.leftMargin
					+ "<====>" + "topMargin" + btParams.topMargin);
			// 设置动态EditText属性
			mEdit[i] = new EditText(this);
			mEdit[i].setId(value);
			mEdit[i].setTag(productId);
			mEdit[i].setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
			mEdit[i].setBackgroundResource(R.drawable.editbkg);
			mEdit[i].setTextColor(getResources().getColor(R.color.black));
			mEdit[i].setInputType(InputType.TYPE_CLASS_NUMBER);
			mEdit[i].setGravity(Gravity.CENTER);
			mEdit[i].setVisibility(View.GONE);
			// The EditText is GONE and shares btParams with its button, so it takes no space and
			// the button fills that slot.
			rl_vg_trendsbtn.addView(mEdit[i], btParams);// 添加到布局里面去
			// 添加动态Button
			rl_vg_trendsbtn.addView(mButton[i], btParams);
			mButton[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Values are read from the tapped view rather than from loop variables, so
					// each listener reports its own product.
					tag = (String) v.getTag();
					// selectedIndex comes from the productId via FBNCAUtils.toKeepNum and is
					// compared with list positions below, so it has to match the product's
					// position in productList for the right button to take focus.
					selectedIndex = FBNCAUtils.toKeepNum(tag);
					myValue = v.getId();
					// 传递tag给后台请求；tag
					for (int k = 0; k < productList.size(); k++) {
						if (k == selectedIndex) {
							getFocus(mButton[k]);
						} else {
							notFocus(mButton[k]);
						}
					}
					Log.e("myButtonm", selectedIndex + "productList==>"+ productList.size());
				}
			});
		}
		// 微信支付
		btn_recn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String productSize = String.valueOf(productList.size());
				// Used only for logging; the payment request itself uses tag and myValue.
				String myEtValue = mEdit[selectedIndex].getText().toString();
				Log.e("myEtValue====>", myEtValue);
				// tag is empty until a product button is tapped, so this check blocks payment when
				// nothing is chosen.
				if (FBNCAUtils.isEmpty(tag)) {
					toShowToast("请先选择或输入金额");
				} else if (!FBNCAUtils.isEmpty(tag)) {
					try {
						weChatConfirm();// 微信支付
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// ******************* 业务处理代码 ******************************
	// 获取到后台有多少充值类型；
	private void chooseRecharge() throws UnsupportedEncodingException {
		String netTag = "CHOOSE_RECHARGE";
		// 重复提交时，会自动取消上次提交
		BaseApplication.getHttpQueues().cancelAll(netTag);
		// Every branch of both callbacks below dismisses this dialog.
		showLodingDialog(this);
		// The same pairs go into the query string and, as separate entries, into encryptionKey,
		// whose result is appended as founderbn; changing one without the other makes the two
		// disagree.
		String argementTwo = "userType=1&rechargeType=";
		String[] arrayTwo = { "userType=1", "rechargeType=" };
		String signTemp = FBNCAUtils.encryptionKey(arrayTwo);
		// 1.子页面编辑参数
		String url = "https://service.example/FBNICMS/wx/rechargeType_forCourierRechargeProduct.action?"
				+ argementTwo + "&AppTest=angular.callbacks_0&founderbn=" + signTemp;
		Log.e("CHOOSE_RECHARGEurl", url);
		SignJsonRequest request = new SignJsonRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						Log.e("CHOOSE_RECHARGEmJson", mJson);
						// Json解析
						ChooseRechargeBean chooseRechargeGson = new ChooseRechargeBean();
						Gson gson = new Gson();
						chooseRechargeGson = gson.fromJson(mJson,
								ChooseRechargeBean.class);
						int returnCode = chooseRechargeGson.returnCode;
						String returnMsg = chooseRechargeGson.returnMsg;
						// Only code 1000 carries the data list; any other code just shows the
						// server's returnMsg.
						switch (returnCode) {
						case 1000:
							dialog.dismiss();
							// Data数据类
							ArrayList<ChooseRechargeBean.Data> data = chooseRechargeGson.data;
							if (data != null) {
								for (int i = 0; i < data.size(); i++) {
									ChooseRechargeBean.Data DataI = data.get(i);
									int typeId = DataI.typeId;
									// Only typeId 3 supplies products; types 1 and 2 only dismiss
									// the dialog, and other types are ignored.
									switch (typeId) {
									case 1:
										dialog.dismiss();
										break;
									case 2:
										dialog.dismiss();
										break;
									case 3:
										// courierRechargeProductList数据类
										productList = DataI.courierRechargeProductList;
										/***************** 循环遍历按钮属性 *******************/
										DisplayMetrics dm = new DisplayMetrics();
										getWindowManager()
												.getDefaultDisplay()
												.getMetrics(dm);
										// Full screen pixel size, from which showHasDataButton
										// derives button size and margins.
										int width = dm.widthPixels;
										int height = dm.heightPixels;
										System.out.println("width===>"
												+ width + "<=====>" + "height"
												+ height);
										dialog.dismiss();
										showHasDataButton(width, height);// 按钮有值展示
										break;
									default:
										break;
									}
								}
							}
							break;
						default:
							dialog.dismiss();
							toShowToast(returnMsg);
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dialog.dismiss();
						toShowToast("网络连接异常,请稍后重试");
						System.out.println("CHOOSE_RECHARGEerror======>"+ volleyError.toString());
					}
				});
		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	// 微信支付
	private void weChatConfirm() throws UnsupportedEncodingException {
		// If the WeChat client is missing, no request is made and no loading dialog appears.
		boolean isHas = BaseApplication.api.isWXAppInstalled();
		if (!isHas) {
			toShowToast("未安装微信客户端,请先下载");
		} else {
			String netTag = "WECHATCONFIRM";
			// 重复提交时，会自动取消上次提交
			BaseApplication.getHttpQueues().cancelAll(netTag);
			showLodingDialog(this);
			// 3.参数
			String expPhone = PreUtils.getString(getApplicationContext(), "expPhone", "defValue");
			String openId = PreUtils.getString(getApplicationContext(),"openId", null);
			String unionId = PreUtils.getString(getApplicationContext(),"unionId", null);
			String value = String.valueOf(myValue);
			// The query and the signing array list the same six pairs in the same order, and
			// founderbn is the signature over the array.
			String argements = "order.openId=" + openId + "&order.productId="
					+ tag + "&order.phone=" + expPhone + "&order.amount="
					+ value + "&order.role=1&order.unionid=" + unionId;
			FBNCAUtils.toChineseEncode(argements);
			// 4.签名
			String[] array = { "order.openId=" + openId,
					"order.productId=" + tag, "order.phone=" + expPhone,
					"order.amount=" + value, "order.role=1",
					"order.unionid=" + unionId };
			String signTemp = FBNCAUtils.encryptionKey(array);
			// 1.子页面编辑参数
			String url = "https://service.example/FBNICMS/wx/courier_weChatConfirm.action?" + argements
					+ "&AppTest=angular.callbacks_0&founderbn=" + signTemp;
			Log.e("WECHATCONFIRMurl====>", url);
			SignJsonRequest request = new SignJsonRequest(Method.GET, url,
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							String mJson = jsonObject.toString();
							System.out.println("WECHATCONFIRMmJson=====>"
									+ mJson);
							// Json解析
							WeChatConfirmBean weChatConfirmGson = new WeChatConfirmBean();
							Gson gson = new Gson();
							weChatConfirmGson = gson.fromJson(mJson,
									WeChatConfirmBean.class);
							int returnCode = weChatConfirmGson.returnCode;
							String returnMsg = weChatConfirmGson.returnMsg;
							switch (returnCode) {
							// Only code 371 leads to a payment; any other code dismisses the
							// dialog and shows returnMsg.
							case 371:
								if (weChatConfirmGson.data != null) {
									String app = weChatConfirmGson.data.appPackage;
									Log.e("WECHATCONFIRMapp>", app);
									String MD5 = weChatConfirmGson.data.MD5;
									String nonceStr = weChatConfirmGson.data.nonceStr;
									String paySign = weChatConfirmGson.data.paySign;
									String timestamp = weChatConfirmGson.data.timestamp;
									dialog.dismiss();
									if (!FBNCAUtils.isEmpty(app)) {
										// appPackage is split on '=' and the second piece becomes
										// the prepay id, so for example 'k=v' yields 'v'.
										String[] split = app.split("=");
										String prepayid = split[1];
										Log.e("WECHATCONFIRMprepayid>",prepayid);
										toShowToast("订单生成中......");
										PayReq req = new PayReq();
										req.appId = "YOUR_WECHAT_APP_ID";
										req.partnerId = "YOUR_PARTNER_ID";
										req.prepayId = prepayid;
										req.packageValue = "Sign=WXPay";
										req.nonceStr = nonceStr;
										req.timeStamp = timestamp;
										// The sign string repeats the appid, nonceStr, package,
										// partnerid, prepayid and timestamp put into req, followed
										// by the key. It is MD5-hashed and passed through exChange
										// to form req.sign, so any field changed in req must
										// change here too.
										String signTemp = "appid=YOUR_WECHAT_APP_ID&nonceStr="
												+ nonceStr
												+ "&package=Sign=WXPay&partnerid=YOUR_PARTNER_ID&prepayid="
												+ prepayid
												+ "&timestamp="
												+ timestamp
												+ "&key=YOUR_API_KEY";
										String jiam = FBNCAUtils.MD5Encrypt(signTemp);
										jiam = FBNCAUtils.exChange(jiam);
										req.sign = jiam;
										Log.e("WECHATCONFIRMjiam",FBNCAUtils.MD5Encrypt(signTemp));
										Log.e("WECHATCONFIRMreq", req + "");
										Log.e("WECHATCONFIRMsign",req.sign);
										// sendReq only hands the request to WeChat; this screen
										// checks the outcome in onRestart through the
										// completeOrder preference.
										api.sendReq(req);
									}
								}
								break;
							default:
								dialog.dismiss();
								toShowToast(returnMsg);
								break;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							dialog.dismiss();
							toShowToast("网络连接异常,请稍后重试");
							Log.e("WECHATCONFIRMerror", volleyError.toString());
						}
					});
			FBNCAUtils.setGetJsonRequest(request, netTag);
		}
	}

	// ********** 进度条 ***********
	private void showLodingDialog(Context mContext) {
		// 拦截返回键
		DialogInterface.OnKeyListener listener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming the first back press keeps the dialog open, so it closes only when a
				// request callback dismisses it.
				boolean isKey = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					isKey = true;
				}
				return isKey;
			}
		};
		// Each call creates a new dialog and overwrites the field, so the callbacks dismiss the
		// most recent one.
		dialog = new ProgressB(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(listener);
		dialog.show();
	}

	// 充值成功验证
	@Override
	protected void onRestart() {
		super.onRestart();
		// The value is read and then removed so that a later restart does not repeat the same
		// toast; completeOrder2 only logs that the removal took effect.
		String completeOrder1 = PreUtils.getString(getApplicationContext(),"completeOrder", null);
		System.out.println("completeOrderRecycleNormal1====>"+ completeOrder1);
		PreUtils.removeString(getApplicationContext(), "completeOrder");
		String completeOrder2 = PreUtils.getString(getApplicationContext(),"completeOrder", null);
		System.out.println("completeOrderRecycleNormal2====>"+ completeOrder2);
		if (!FBNCAUtils.isEmpty(completeOrder1)) {
			// '0' reports success and closes this screen, '-2' reports a cancellation, and any
			// other non-empty value reports a failure; a missing value shows nothing.
			switch (completeOrder1) {
			case "0":
				toShowToast("支付成功");
				finish();
				break;
			case "-2":
				toShowToast("支付取消,请重新提交支付");
				break;
			default:
				toShowToast("支付失败,请重试!");
				break;
			}
		}
	}
}
