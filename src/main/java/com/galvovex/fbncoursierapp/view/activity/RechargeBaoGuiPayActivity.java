/*
 * Runs the checkout for renting or renewing a locker grid, paying either from the platform account
 * balance or through the WeChat SDK. initData reads the price, balance, ids and the relet flag
 * from the launching Intent. initView depends on those fields to format the amounts and to decide
 * whether the balance option can be chosen. The radio group sets payWay, and the confirm button
 * sends one of three signed GET requests: a new-rental balance payment, a renewal balance payment,
 * or a WeChat pre-order. A pre-order saves orderNo and opens the WeChat client; onRestart later
 * reads the stored result and, on success, confirms the order through wxPayCallBack.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.BaoGuiYuePayBean;
import com.galvovex.fbncoursierapp.entity.WeChatConfirmBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 包柜确认支付
 */

public class RechargeBaoGuiPayActivity extends BaseActivity {

	private TextView tv_money;
	private TextView tv_terminal;
	private TextView tv_group;
	private RadioButton rb_wxpay;
	private RadioButton rb_yuepay;
	private Button btn_confirmpay;

	/**
	 * account and productValue are integer amounts in the same unit; the screen shows each as
	 * value*10/1000.0 yuan. relet selects the flow: 0 is a new rental and 1 is a renewal.
	 */
	private int account,productValue,relet;
	/**
	 * payWay stays null until a radio button is checked. ordersId is read only when relet is 1.
	 * orderNo is set by the WeChat pre-order and is needed later by wxPayCallBack.
	 */
	private String terminalId,lockersId,productId, payWay,unionId,productName,terminalName,orderNo,ordersId;
	private RadioGroup rg_paytype;
	/**
	 * Replaced by a new dialog on every showLodingDialog call, so dismiss() only reaches the
	 * dialog created most recently.
	 */
	private ProgressB lodingDialog;
	/**
	 * WeChat handle that sends the PayReq. The install check in the click handler uses
	 * BaseApplication.api instead.
	 */
	private IWXAPI api;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recharge_bao_gui_pay);
		super.onCreate(savedInstanceState);
		//创建 IWXAPI，即 App 与微信通信的 OpenApi 要素
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		//将该 App_ID 注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

	}

	@Override
	protected void findViews() {
		super.findViews();
		tv_money= (TextView) findViewById(R.id.tv_bgpay_money);
		tv_terminal = (TextView) findViewById(R.id.tv_bgpay_terminal);
		tv_group= (TextView) findViewById(R.id.tv_bgpay_group);
		rb_wxpay = (RadioButton) findViewById(R.id.rb_bgpay_wxpay);
		rb_yuepay= (RadioButton) findViewById(R.id.rb_bgpay_yuepay);
		btn_confirmpay= (Button) findViewById(R.id.btn_bgpay_confirmpay);
		rg_paytype= (RadioGroup) findViewById(R.id.rg_bgpay_group);

	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// Keeps payWay in step with the checked button. The confirm handler branches on this
		// string, not on the button ids.
		rg_paytype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
				switch (i){
					case R.id.rb_bgpay_wxpay:
						payWay="weChat";
						btn_confirmpay.setBackgroundResource(R.drawable.doublebutton);
						break;

					case R.id.rb_bgpay_yuepay:
						// No break here, so control falls into default, which only breaks.
						payWay="yue";
						btn_confirmpay.setBackgroundResource(R.drawable.doublebutton);


					default:
						break;

				}
			}
		});

		btn_confirmpay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Before any choice is made both buttons are unchecked, and payWay is still null
				// at that point.
				if(!rb_yuepay.isChecked()&&!rb_wxpay.isChecked()){
					toShowToast("请选择支付方式");
				}else if(("weChat").equals(payWay)){       //微信支付
					if (!BaseApplication.api.isWXAppInstalled()) {
						// 提醒用户没有安装微信
						toShowToast("未安装微信客户端,请先下载");
					} else {
						try {
							wxPayReserve();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

				}else if("yue".equals(payWay)){
					// The balance path only acts when relet is 0 or 1. Any other value sends no
					// request.
					if(relet==0){
						try {
							yuepay();        //余额支付(平台账户)
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					else if(relet==1)
					try {
						reletYvePay();          //续租余额支付(平台账号)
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
		// A null unionId is concatenated into every request as the text "null".
		unionId = PreUtils.getString(getApplicationContext(), "unionId",null);
		Bundle bundle=getIntent().getExtras();
		// Missing int extras default to 0. With relet 0 the screen shows the new-rental flow, and
		// ordersId stays null.
		account=bundle.getInt("account");
		terminalId=bundle.getString("terminalId");
		lockersId=bundle.getString("lockersId");
		productId=bundle.getString("productId");
		productValue=bundle.getInt("productValue");
		productName=bundle.getString("productName");
		terminalName=bundle.getString("terminalName");
		relet=bundle.getInt("relet");
		if(relet==1){
			ordersId=bundle.getString("ordersId");


		}

	}

	@Override
	protected void initView() {
		super.initView();
		// The title depends on relet, so initData must already have run.
		if(relet==0) {
			tv_title.setText("包柜支付");
		}else if(relet==1){
			tv_title.setText("续租支付");
		}
		// The int multiplication happens first and the division by 1000.0 happens after it. For
		// example, productValue 1500 becomes 15000/1000.0, which displays as ¥15.0.
		tv_money.setText("¥"+String.valueOf(productValue*10/1000.0));
		tv_terminal.setText(terminalName);
		String str=productName;
		int left =str.indexOf('(');
		int right=str.indexOf(')');
		System.out.println("left=====>"+left+"<======>right===>"+right);
		// Requires productName to contain '(' followed later by ')'. For "Grid(Large)", left is 4
		// and right is 10, so the text shown is "Large".
		tv_group.setText(str.substring(left+1,right));

		//微信文字设置
		String wxpayDisplay="微信支付\n方便快捷,推荐使用";
		SpannableString msp=new SpannableString(wxpayDisplay);
		// Styles only the first four characters, the title line, so the second line keeps the
		// default appearance.
		msp.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.warnTextBlack17), 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		rb_wxpay.setText(msp, TextView.BufferType.SPANNABLE);

		//余额支付文字信息
		if(productValue>account){
			//余额不足
			rb_yuepay.setButtonDrawable(R.mipmap.baoguipay_icon5);
			String yuepayDisplay ="账户余额支付\n余额不足,请充值";
			SpannableString yuepaysp=new SpannableString(yuepayDisplay);
			// Styles the first six characters, the option title, in the grey style so it looks
			// unavailable.
			yuepaysp.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.warnTextGray99917), 0, 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			rb_yuepay.setText(yuepaysp, TextView.BufferType.SPANNABLE);
			rb_yuepay.setClickable(false);      //不能点击
		}else {
			//余额充足
            rb_yuepay.setButtonDrawable(R.mipmap.baoguipay_icon4);
			String yuepayDisplay ="账户余额支付\n账户余额: "+String.valueOf(account*10/1000.0)+"元";
			SpannableString yuepaysp=new SpannableString(yuepayDisplay);
			yuepaysp.setSpan(new TextAppearanceSpan(getApplicationContext(), R.style.warnTextBlack17), 0, 6,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			rb_yuepay.setText(yuepaysp, TextView.BufferType.SPANNABLE);
			rb_yuepay.setClickable(true);      //能点击
		}

	}

	/*****************************************余额支付(平台账号)***************************************************/
	//预约手机包柜,提交业务(余额支付)
	private void yuepay() throws UnsupportedEncodingException {
		String type = "BAOGUIYUEPAY";
		// Any pending request under this type key is cancelled first, so repeated taps leave only
		// the newest request active.
		BaseApplication.getHttpQueues().cancelAll(type);
		showLodingDialog(this);

		String actionParams="lockersId=" + lockersId +"&"+"unionId=" +unionId+ "&"+"terminalId="+terminalId+"&"+
				"productId="+productId+"&"+"payWay="+payWay;
		//参数加密
		String[] key = new String[] { "lockersId=" +lockersId , "unionId="+unionId, "terminalId="+terminalId, "productId="+productId,"payWay="+payWay};
		String sign = FBNCAUtils.encryptionKey(key);
		String url = "https://parcel-service.example/FBNICMS/wx/wxLockersRent_addGridRentInfo.action?" + actionParams
				+ "&AppTest=angular.callbacks_0&founderbn=" + sign;
		System.out.println("BAOGUIYUEPAYurl=====>" + url);



		final SignJsonRequest request=new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				String mJson = jsonObject.toString();
				System.out.println("BAOGUIYUEPAYmJson====>" + mJson);
				lodingDialog.dismiss();

				BaoGuiYuePayBean payBean = new BaoGuiYuePayBean();
				Gson gson = new Gson();
				payBean = gson.fromJson(mJson, BaoGuiYuePayBean.class);
				int returnCode = payBean.returnCode;
				String returnMsg = payBean.returnMsg;

				switch (returnCode) {
					// On success the rent-time list and the relet flag go to YuEPaySuccessActivity
					// and this screen closes. If data is null or empty, the spinner closes but the
					// user stays on this screen with no message.
					case 1000:
						//余额支付完成,跳转
						if(payBean.data!=null){
							ArrayList <BaoGuiYuePayBean.Data>  timeList=payBean.data;
							if(timeList.size()>0){
								Bundle bundle=new Bundle();
								bundle.putSerializable("rentTime",timeList);
								bundle.putInt("relet",relet);
								jumpToPage(YuEPaySuccessActivity.class,bundle);
								RechargeBaoGuiPayActivity.this.finish();

							}
						}
						break;

					case 9000:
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
				// The spinner is dismissed on both the success and the error path, so it never
				// stays open after a reply.
				lodingDialog.dismiss();
				System.out.println("BAOGUIYUEPAYerror====>" + volleyError.toString());
				toShowToast("网络连接异常,请稍后重试");

			}
		});
		FBNCAUtils.setGetJsonRequest(request, type);
	}


	/**********************************微信支付(预下单)**************************************/
	private void wxPayReserve() throws UnsupportedEncodingException {
		String type = "BAOGUIWXPAYRESERVE";
		BaseApplication.getHttpQueues().cancelAll(type);
		showLodingDialog(this);

		// Unlike the balance requests, the pre-order sends relet, so one endpoint serves both new
		// rentals and renewals.
		String actionParams = "unionId=" + unionId+ "&"+
				"productId=" + productId +"&"+ "lockersId=" +lockersId + "&"+
				"terminalId=" + terminalId+"&"+"relet="+relet;
		//参数加密
		String[] key = new String[]{"unionId=" + unionId,"productId=" +productId,"lockersId=" + lockersId,"terminalId=" +terminalId,"relet="+relet};
		String sign = FBNCAUtils.encryptionKey(key);
		String url = "https://parcel-service.example/FBNICMS/wx/wxLockersRent_weChatConfirm.action?" + actionParams
				+ "&AppTest=angular.callbacks_0&founderbn=" + sign;
		System.out.println("BAOGUIWXPAYRESERVEurl=====>" + url);



		final SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				String mJson = jsonObject.toString();
				System.out.println("BAOGUIWXPAYRESERVEmJson=====>" + mJson);
				lodingDialog.dismiss();

				WeChatConfirmBean weChatConfirmBean = new WeChatConfirmBean();
				Gson gson = new Gson();
				weChatConfirmBean = gson.fromJson(mJson, WeChatConfirmBean.class);
				int returnCode = weChatConfirmBean.returnCode;
				String returnMsg = weChatConfirmBean.returnMsg;
				switch (returnCode) {
					// Only this code starts the WeChat payment. Every other code ends with a
					// toast.
					case 371:
						//微信支付(预下单)
						if(weChatConfirmBean.data!=null){
							String appPackage =weChatConfirmBean.data.appPackage;   //其中含有 prepayid
							System.out.println("WECHATCONFIRMappPackage===>"+appPackage);
							String MD5=weChatConfirmBean.data.MD5;     //MD5 加密后的签名值
							String nonceStr =weChatConfirmBean.data.nonceStr;
							String paySign=weChatConfirmBean.data.paySign;    //签名串
							String timestamp =weChatConfirmBean.data.timestamp;
							//确认支付完成时需要
							orderNo=weChatConfirmBean.data.orderNo;
							lodingDialog.dismiss();

							if(!FBNCAUtils.isEmpty(appPackage)) {
								// The package value is split on '='. For "prepay_id=abc" the
								// prepay id is "abc". The value must contain at least one '='.
								String[] package_data = appPackage.split("=");
								String prepayid = package_data[1];
								System.out.println("WECHATCONFIRMprepayid=====>" + prepayid);
								toShowToast("订单生成中......");
								PayReq req = new PayReq();
								req.appId = "YOUR_WECHAT_APP_ID";
								req.partnerId = "YOUR_WECHAT_PARTNER_ID";
								req.prepayId = prepayid;
								// The fixed package value and the fields set above must match the
								// parameters in stringSignTemp exactly, or the signature will not
								// match the request.
								req.packageValue = "Sign=WXPay";
								req.nonceStr = nonceStr;
								req.timeStamp = timestamp;
								// The signature text lists the parameters in alphabetical order
								// and ends with the merchant key. It is then hashed with
								// MD5Encrypt and passed through exChange.
								String stringSignTemp = "appid=YOUR_WECHAT_APP_ID" + "&nonceStr=" + nonceStr + "&package=Sign=WXPay&partnerid=YOUR_WECHAT_PARTNER_ID&prepayid=" + prepayid
										+ "&timestamp=" + timestamp + "&key=" + "YOUR_WECHAT_PAY_KEY";
								// key 商户设定的支付密钥
								//需要再次MD5加密
								req.sign = FBNCAUtils.exChange(FBNCAUtils.MD5Encrypt(stringSignTemp));
								System.out.println("WECHATCONFIRMreq=====>" + req);
								System.out.println("WECHATCONFIRMsign====>" + req.sign);
								// This only hands the request to the WeChat client. The payment
								// outcome comes back later through onRestart.
								api.sendReq(req);
								toShowToast("正在生成订单......");

							}
						}

						break;
					case 3603:
						toShowToast(returnMsg);
						break;

					case 9000:
						toShowToast("订单生成失败......");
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
				System.out.println("BAOGUIWXPAYRESERVEerror====>" + volleyError.toString());
				toShowToast("网络连接异常,请稍后重试");

			}
		});
		FBNCAUtils.setGetJsonRequest(request, type);

	}



	/****************************************微信支付,确认支付完成**********************************************/

	private void wxPayCallBack(String completeOrder) throws UnsupportedEncodingException {
		String type = "BAOGUIWXPAYALREADY";
		BaseApplication.getHttpQueues().cancelAll(type);
		showLodingDialog(this);

		/** 通用参数:orderNo  completeOrder*/
		String actionParams = "orderNo=" + orderNo + "&" +"completeOrder="+completeOrder  ;
		//参数加密
		String[] key = new String[]{"orderNo=" +orderNo,"completeOrder="+completeOrder };
		String sign = FBNCAUtils.encryptionKey(key);
		String url = "https://parcel-service.example/FBNICMS/wx/wxLockersRent_wxAddGridRentInfo.action?" + actionParams
				+ "&AppTest=angular.callbacks_0&founderbn=" + sign;
		System.out.println("BAOGUIWXPAYALREADYurl====>" + url);



		final SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				String mJson = jsonObject.toString();
				System.out.println("BAOGUIWXPAYALREADYmJson===>" + mJson);
				lodingDialog.dismiss();

				BaoGuiYuePayBean payBean = new BaoGuiYuePayBean();
				Gson gson = new Gson();
				payBean = gson.fromJson(mJson, BaoGuiYuePayBean.class);
				int returnCode = payBean.returnCode;
				String returnMsg = payBean.returnMsg;
             switch (returnCode){
				 // Same success handling as the balance flows, so both payment routes end on
				 // YuEPaySuccessActivity.
				 case 1000:
					 //支付完成,跳转
					 if(payBean.data!=null){
					 	ArrayList<BaoGuiYuePayBean.Data>dataList=payBean.data;
					    if(dataList.size()>0){
					    	Bundle bundle=new Bundle();
					    	bundle.putSerializable("rentTime",dataList);
					    	bundle.putInt("relet",relet);
                            jumpToPage(YuEPaySuccessActivity.class,bundle);
                            RechargeBaoGuiPayActivity.this.finish();

						}
					 }
					 break;

				 case 1001:
					 toShowToast(returnMsg);
					 break;

				 case 1002:
					 toShowToast(returnMsg);
					 break;

				 case 3603:
					 toShowToast(returnMsg);
					 break;

				 case 9000:
					 // For this code the server message gets a "支付" prefix. The other failure
					 // codes show the message as it is.
					 toShowToast("支付"+returnMsg);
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
				System.out.println("BAOGUIWXPAYALREADYerror===>" + volleyError.toString());
				toShowToast("网络连接异常,请稍后重试");
			}
		});
		FBNCAUtils.setGetJsonRequest(request, type);

	}

	/*******************************************续租包柜余额支付(平台账户)********************************************/
	//续租包柜,提交业务(余额支付)
	private void reletYvePay() throws UnsupportedEncodingException {
		String type = "RELETYVEPAY";
		BaseApplication.getHttpQueues().cancelAll(type);
		showLodingDialog(this);

		// For renewals the existing order is sent as orderIds, and payWay is left out. The
		// signature covers the same four pairs in the same order.
		String actionParams="orderIds=" + ordersId +"&"+"unionId=" +unionId+ "&"+"terminalId="+terminalId+"&"+
				"productId="+productId;
		//参数加密
		String[] key = new String[] { "orderIds=" +ordersId , "unionId="+unionId, "terminalId="+terminalId, "productId="+productId};
		String sign = FBNCAUtils.encryptionKey(key);
		String url = "https://parcel-service.example/FBNICMS/wx/wxLockersRent_addReletGridRentInfo.action?" + actionParams
				+ "&AppTest=angular.callbacks_0&founderbn=" + sign;
		System.out.println("RELETYVEPAYurl=====>" + url);



		final SignJsonRequest request=new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				// The dialog is dismissed before parsing here, whereas the other handlers dismiss
				// it after logging.
				lodingDialog.dismiss();
				String mJson = jsonObject.toString();
				System.out.println("RELETYVEPAYmJson====>" + mJson);

				BaoGuiYuePayBean payBean = new BaoGuiYuePayBean();
				Gson gson = new Gson();
				payBean = gson.fromJson(mJson, BaoGuiYuePayBean.class);
				int returnCode = payBean.returnCode;
				String returnMsg = payBean.returnMsg;

				switch (returnCode) {
					case 100:
						toShowToast(returnMsg);
						break;

					case 101:
						toShowToast(returnMsg);
						break;

					case 102:
						toShowToast(returnMsg);
						break;

					case 1000:
						//支付完成,跳转
						if(payBean.data!=null){
							ArrayList<BaoGuiYuePayBean.Data>dataList=payBean.data;
							if(dataList.size()>0){
								Bundle bundle=new Bundle();
								bundle.putSerializable("rentTime",dataList);
								bundle.putInt("relet",relet);
								jumpToPage(YuEPaySuccessActivity.class,bundle);
								RechargeBaoGuiPayActivity.this.finish();

							}
						}
						break;


					case 9000:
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
				lodingDialog.dismiss();
				toShowToast("网络连接异常,请稍后重试");
				System.out.println("RELETYVEPAYerror===>" + volleyError.toString());

			}
		});
		FBNCAUtils.setGetJsonRequest(request, type);
	}





	//订单生成中Loding
	private void showLodingDialog(Context mContext){
		//加载数据等待框,屏蔽返回键
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				} else {

					return false;
				}
			}
		};

		lodingDialog = new ProgressB(RechargeBaoGuiPayActivity.this);
		// Together with the key listener, this means only dismiss() in a response handler closes
		// the dialog.
		lodingDialog.setCanceledOnTouchOutside(false);
		lodingDialog.setOnKeyListener(keyListener);
		lodingDialog.show();
	}
	//微信支付后检查支付结果
	@Override
	protected void onRestart() {
		super.onRestart();
		// The stored result is removed right after it is read, so each WeChat outcome is handled
		// on one restart only. A later restart finds nothing and does nothing.
		String completeOrder = PreUtils.getString(getApplicationContext(), "completeOrder", null);
		PreUtils.removeString(getApplicationContext(), "completeOrder");
		if (!FBNCAUtils.isEmpty(completeOrder)) {
			switch (completeOrder) {
				// The stored "0" counts as success, and the server is told "1". For example, "0"
				// shows a success toast and then calls wxPayCallBack("1").
				case "0":
					//  提交1 表示微信支付成功
					toShowToast("支付成功");
					completeOrder = "1";
					try {
						wxPayCallBack(completeOrder);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				// -2 表示取消支付
				case "-2":
					toShowToast("支付取消,请重新提交支付");
					break;
				// Any value other than "0" or "-2" is reported as a failed payment.
				default:
					toShowToast("微信支付失败");
			}
		}
	}


}
