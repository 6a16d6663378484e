/*
 * Android screen where a courier picks locker groups at a terminal, either to rent them for the
 * first time or to renew them, and then moves on to payment. initData reads unionId from
 * preferences and terminalId and relet from the intent extras; relet 0 fetches rentable lockers
 * and relet 1 fetches lockers due for renewal. Each response builds a two-column grid of
 * CheckBoxes tagged with locker ids, and checked ids gather in mList. The confirm button joins
 * them with "/" and calls lockersRentPayInfo, whose success hands a Bundle to
 * RechargeBaoGuiPayActivity. Before each signed GET is queued, any pending request under the same
 * tag is cancelled.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.CanBaoGuiInfoBean;
import com.galvovex.fbncoursierapp.entity.LockersRentPayInfoBean;
import com.galvovex.fbncoursierapp.entity.ReletBaoGuiBoxInfoBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 快递员包柜充值页面
 * 类名：RechargeBaoguiActivity	</br>
 * @see {@link BaseActivity}
 */
public class RechargeBaoguiActivity extends BaseActivity {

	private TextView tv_terminal;//终端
	
	private RelativeLayout rl_trends_button;
	
	/**
	 * Replaced by the terminal id from the pay-info response before it is forwarded to the payment
	 * screen.
	 */
	private String terminalId;//从快递员的主页上获得终端Id未来连接充值包柜页面使用
	
	/**
	 * Mode flag from the extras: 0 is first-time rental, 1 is renewal; any other value loads
	 * nothing and leaves the title unchanged.
	 */
	private int relet;
	
	private String unionId;
	
	private Button btn_confirm;//确认充值
	
	private ArrayList<ReletBaoGuiBoxInfoBean.Data.Relet> reletList;
	
	private ArrayList<CanBaoGuiInfoBean.Data.Lockers> lockersList;
	
	/**
	 * Locker ids of the boxes currently checked, in the order they were checked; the check
	 * listeners read this field at event time, so they all share the list created last.
	 */
	private ArrayList<String> mList;
	
	private CheckBox[] mButton;
	
	/**
	 * Checked locker ids joined by "/", e.g. "A/B", sent as the lockersId parameter and forwarded
	 * to payment.
	 */
	private String myLockersId = "";
	
	/**
	 * Renewal only: order ids, each followed by "/", with the trailing slash trimmed before
	 * forwarding.
	 */
	private String myOrderId = "";
	
	private String terminalName;
	
	
	/**
	 * Maps lockersId to orderId while the renewal boxes are built; a repeated lockersId keeps the
	 * last orderId seen.
	 */
	private Map<String , String> map = new HashMap<String ,String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place for anything the base
		// onCreate does with views.
		setContentView(R.layout.activity_recharge_baogui);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		super.findViews();
		tv_terminal = (TextView) findViewById(R.id.tv_recb_terminal);
		rl_trends_button = (RelativeLayout) findViewById(R.id.rl_vg_trendsbtn);
		btn_confirm = (Button) findViewById(R.id.btn_recb_confirm);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
	}

	@Override
	protected void initData() {
		super.initData();
		// Read with a null default; with no stored unionId no request is sent and the grid stays
		// empty.
		unionId = PreUtils.getString(getApplicationContext(), "unionId", null);
		Bundle b = getIntent().getExtras();
		terminalId = b.getString("terminalId");
		// A missing relet extra reads as 0, so it is treated as a first-time rental.
		relet = b.getInt("relet");
		// Both ids must be non-empty, otherwise no request is made and the confirm button gets no
		// listener.
		if(!FBNCAUtils.isEmpty(terminalId) && !FBNCAUtils.isEmpty(unionId)){
			if(relet == 0){//参数为0代表首次充值
				try {
					getCanBaoGuiInfo();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if(relet == 1){//传递1代表是要续租的
				try {
					getReletBoxInfo();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		// The title follows the same relet value that chose which request initData sent.
		if(relet == 0){
			tv_title.setText("包柜充值");
		}else if(relet == 1){
			tv_title.setText("续租详情");
		}
	}
	/**
	 * 首次充值动态设置CheckBox按钮
	 * @param width
	 * @param height
	 */
	private void showHasDataButton(int width,int height){
		// An empty list builds no boxes and leaves the confirm button without a click listener.
		if(lockersList.size() != 0){
			CheckBox[] mButton = new CheckBox[lockersList.size()];
			int j = -1;
			for(int i = 0 ;i < lockersList.size() ;i++){
				CanBaoGuiInfoBean.Data.Lockers locker = lockersList.get(i);
				String lockersId = locker.lockersId;
				int orderNum = locker.orderNum;
				int pValue1 = locker.pValue;
				int isRent = locker.isRent;
				// A null name becomes "0元"; the text before "元" is the price shown, e.g. "30元"
				// with orderNum 2 gives "30(第2组)". A name of just "元" splits into an empty array,
				// so it is shown unchanged.
				String pName = locker.pName == null ? "0元" : locker.pName;
				String[] arrays = pName.split("元");
				if(arrays.length >= 1){
					// isRent 0 marks the group as sold: it is labelled "已售(第N组)", greyed out and
					// made non-clickable below.
					if(isRent == 0){
						pName = "已售("+"第"+String.valueOf(orderNum)+"组)";
						
					}else{
						pName = arrays[0]+"(第"+String.valueOf(orderNum)+"组)";
					}
				}
				mButton[i] = new CheckBox(this);
				// The id is the list index; the tag holds the lockersId that the check listener
				// reads back.
				mButton[i].setId(i);
				mButton[i].setTag(lockersId);
				mButton[i].setText(pName);
				mButton[i].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				// The check mark is replaced by a plain colour, so the checked state shows only
				// through the background selector.
				mButton[i].setButtonDrawable(R.color.white);
				mButton[i].setGravity(Gravity.CENTER);
				mButton[i].setBackgroundResource(R.drawable.orange_checkbox_selector);
				if(isRent == 0){
					mButton[i].setTextColor(getResources().getColor(R.color.graryccc));
					mButton[i].setClickable(false);
				}else{
					mButton[i].setTextColor(getResources().getColorStateList(R.color.checkbox_text_selector));
					mButton[i].setClickable(true);
				}
				mButton[i].setTextSize(16);
				// Worked case for a 1080x1920 screen: each box is 490x153; the left column sits at
				// leftMargin 30 and the right one at 515+15+30 = 560. j rises on every even index,
				// so boxes 0 and 1 share topMargin 0, and boxes 2 and 3 share 173.
				int buttonHeight = (int) (height*0.08);
				RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams((width-100)/2,buttonHeight);
				if(i % 2 == 0){
					j++;
				}
				btParams.leftMargin = (((width - 50) / 2 + 15)* (i % 2)) +30;
				btParams.topMargin = ((buttonHeight + 20) *j);
				rl_trends_button.addView(mButton[i], btParams);
				// Recreated on every pass; because the listeners read the field, every box ends up
				// adding to the final list.
				mList = new ArrayList<String>();
				
				 mButton[i].setOnCheckedChangeListener(new OnCheckedChangeListener() {
					 public void onCheckedChanged(CompoundButton buttonView,
					 boolean ischecked) {
					 System.out.println("ischecked====>"+ischecked);
					 String myLockers = (String) buttonView.getTag();
					 if (ischecked) {
						 buttonView.getId();
						mList.add(myLockers);
					 } else {
						// remove(Object) drops the first matching id string.
						mList.remove(myLockers);
					 }
					 }
				 });
			}
			
			// Set only when there is at least one box; a later call replaces this listener.
			btn_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						System.out.println("mlist====>"+mList.toString());
						if(mList.size() == 0){
							toShowToast("请先选择要包的柜子");
						}else{
							// List.toString gives "[a, b]"; the text between the brackets with ",
							// " replaced becomes "a/b".
							String str = mList.toString();
							int left = str.indexOf('[');
							int right = str.indexOf(']');
							System.out.println("left=====>"+left+"<======>right===>"+right);
							String lokers = str.substring(left+1, right);
							myLockersId = lokers.replaceAll(", ", "/");
							System.out.println("myLockersId===>"+myLockersId);
							try {
								// An encoding failure is only logged; no request is sent.
								lockersRentPayInfo();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
				}
			});
		}
	}
	/**
	 * 1，代表续租这个接口的时候动态设置CheckBox的按钮
	 * @param width
	 * @param height
	 */
	private void showReletBaoGuiButton(int width,int height){
		if(reletList.size() != 0){
			CheckBox[] mButton = new CheckBox[reletList.size()];
			int j = -1;
			for(int i = 0 ;i < reletList.size() ;i++){
				ReletBaoGuiBoxInfoBean.Data.Relet reletLocker = reletList.get(i);
				String lockersId = reletLocker.lockersId;
				int orderNum = reletLocker.orderNum;
				String orderId = reletLocker.orderId;
				String rentEndTime = reletLocker.rentEndTime;
				// Recorded so that the confirm step can turn checked locker ids back into order
				// ids.
				map.put(lockersId, orderId);
				String pName = reletLocker.pName == null ? "0元" : reletLocker.pName;
				String[] arrays = pName.split("元");
				if(arrays.length >= 1){
					// Two-line label: price and group on the first line, rentEndTime followed by
					// "到期" on the second; showTimeType styles each line separately.
					pName = arrays[0]+"(第"+String.valueOf(orderNum)+"组)"+"\n"+rentEndTime+"到期";
				}
				mButton[i] = new CheckBox(this);
				mButton[i].setId(i);
				mButton[i].setTag(lockersId);
				mButton[i].setText(showTimeType(pName), TextView.BufferType.SPANNABLE);
				mButton[i].setButtonDrawable(R.color.white);
				mButton[i].setGravity(Gravity.CENTER);
				mButton[i].setBackgroundResource(R.drawable.orangetwo_checkbox_selector);
				// Taller than first-rental boxes (10% of the screen height) to fit the two-line
				// label.
				int buttonHeight = (int) (height*0.10);
				RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams((width-100)/2,buttonHeight);
				if(i % 2 == 0){
					j++;
				}
				btParams.leftMargin = (((width - 50) / 2 + 15)* (i % 2)) +30;
				btParams.topMargin = ((buttonHeight + 20) *j);
				rl_trends_button.addView(mButton[i], btParams);
				mList = new ArrayList<String>();
				
				 mButton[i].setOnCheckedChangeListener(new OnCheckedChangeListener() {
					 public void onCheckedChanged(CompoundButton buttonView,
					 boolean ischecked) {
						 System.out.println("ischecked====>"+ischecked);
						 String myLockers = (String) buttonView.getTag();
						 if (ischecked) {
							 buttonView.getId();
							 mList.add(myLockers);
						 } else {
							mList.remove(myLockers);
						 }
					 }
				 });
			}
			
			btn_confirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						System.out.println("mlist====>"+mList.toString());
						if(mList.size() == 0){
							toShowToast("请先选择要续租的柜子");
						}else{
							// Reset on each tap so that repeated confirms don't add to order ids
							// from earlier taps.
							myOrderId = "";
							for(int i = 0 ; i < mList.size() ;i++){
								String myLockers = mList.get(i);
								System.out.println("myOrder===>"+map.get(myLockers)+"<===>myLockers===>"+myLockers+"<===>i===>"+i);
								// Built in mList order, e.g. "O1/O2/", so order ids line up
								// position by position with myLockersId.
								myOrderId = myOrderId + map.get(myLockers) +"/";
							}
							System.out.println("myOrderIds===>"+myOrderId);
							String str = mList.toString();
							int left = str.indexOf('[');
							int right = str.indexOf(']');
							System.out.println("left=====>"+left+"<======>right===>"+right);
							String lokers = str.substring(left+1, right);
							myLockersId = lokers.replaceAll(", ", "/");
							System.out.println("myLockersId===>"+myLockersId);
							try {
								lockersRentPayInfo();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
				}
			});
		}
	}

	/**
	 * 包柜充值可以充值的柜子信息GET请求
	 * @throws UnsupportedEncodingException
	 * 
	 */
	private void getCanBaoGuiInfo() throws UnsupportedEncodingException {
		final String netTag = "CANBAOGUIINFO";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this);
		// The same name=value pairs go into the query string and into the signature input; the
		// signature is sent as founderbn.
		String arguements = "terminalId=" + terminalId;
		String[] arrays = {"terminalId=" + terminalId};
		String sign = FBNCAUtils.encryptionKey(arrays);
		String url = "https://lockers.example/FBNICMS/wx/wxLockersRent_forRentLockersInfo.action?" + arguements + "&AppTest=angular.callbacks_0" + "&founderbn=" + sign;
		System.out.println("CANBAOGUIINFOurl====>"+url);

		SignJsonRequest request = new SignJsonRequest(Method.GET, url, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				String mJson = jsonObject.toString();
				System.out.println("CANBAOGUIINFOmJson====>"+mJson);
				// Dismissed before parsing, so the dialog closes for every code.
				lodingDialog.dismiss();
				CanBaoGuiInfoBean bean = new CanBaoGuiInfoBean();
				Gson gson = new Gson();
				bean = gson.fromJson(mJson, CanBaoGuiInfoBean.class);
				int returnCode = bean.returnCode;
				String returnMsg = bean.returnMsg;
				// Only 1000 builds the grid; every other code shows a toast and closes the screen,
				// with 9000 using a fixed message instead of returnMsg.
				switch (returnCode) {
				case 1000:
					//3，司机向在首次点击“向其包柜”的按钮时，获取终端和柜子信息，柜子信息默认不选中
					CanBaoGuiInfoBean.Data data = bean.data;
					if(data != null){
						String terminalName = data.terminal.terminalName;
						tv_terminal.setText(terminalName);//默认设置快递员附近的站点
						
						lockersList = data.lockers;
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int width = dm.widthPixels;
						int height = dm.heightPixels;
						// The screen size in pixels drives the box sizes and margins.
						showHasDataButton(width,height);
					}
					break;
				case 9000:
					toShowToast("无该终端");
					finish();
					break;
				case 1001:
					toShowToast(returnMsg);
					finish();
					break;
				case 1002:
					toShowToast(returnMsg);
					finish();
					break;
				default:
					toShowToast(returnMsg);
					finish();
					break;
				}
				
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network error the screen stays open with no boxes and no confirm listener.
				lodingDialog.dismiss();
				System.out.println("CANBAOGUIINFOerror====>"+volleyError.toString());
				toShowToast("网络连接异常,请稍后重试");
			}
		});
		FBNCAUtils.setGetJsonRequest(request, netTag);

	}
	
	
	
	
	
	/**
	 * 1，首次选择续租的时候获取的信息
	 *
	 */
	private void getReletBoxInfo() throws UnsupportedEncodingException{
		final String netTag = "GETRELETBOXLIST";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		// Requires both terminalId and unionId, which initData has already checked are non-empty.
		showLodingDialog(this);
		String arguements = "terminalId=" + terminalId + "&unionId=" + unionId;
		String[] arrays = {"terminalId=" + terminalId ,"unionId="+unionId};
		String sign = FBNCAUtils.encryptionKey(arrays);
		String url = "https://lockers.example/FBNICMS/wx/wxLockersRent_forReletRentLockersInfo.action?" + arguements + "&AppTest=angular.callbacks_0" + "&founderbn=" + sign;
		System.out.println("GETRELETBOXLISTurl====>"+url);
		SignJsonRequest request = new SignJsonRequest(Method.GET, url, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				String mJson = jsonObject.toString();
				System.out.println("GETRELETBOXLISTmJson====>"+mJson);
				ReletBaoGuiBoxInfoBean bean = new ReletBaoGuiBoxInfoBean();
				Gson gson = new Gson();
				bean = gson.fromJson(mJson, ReletBaoGuiBoxInfoBean.class);
				int returnCode = bean.returnCode;
				String returnMsg = bean.returnMsg;
				switch (returnCode) {
				case 1000:
					ReletBaoGuiBoxInfoBean.Data dat = bean.data;
					if(dat != null){
						String terminalName = dat.terminal.terminalName;
						tv_terminal.setText(terminalName);//默认设置快递员附近的站点
						
						reletList = dat.relet;
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int width = dm.widthPixels;
						int height = dm.heightPixels;
						showReletBaoGuiButton(width,height);
					}
					break;
				case 100:
					toShowToast(returnMsg);
					finish();
					break;
				case 1001:
					toShowToast(returnMsg);
					finish();
					break;
				case 1002:
					toShowToast(returnMsg);
					finish();
					break;
				case 9000:
					toShowToast(returnMsg);
					finish();
					break;
				default:
					toShowToast(returnMsg);
					finish();
					break;
				}
				// Dismissed only after the switch, including in the cases that have already called
				// finish.
				lodingDialog.dismiss();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				lodingDialog.dismiss();
				toShowToast("网络连接异常,请稍后重试");
				System.out.println("GETRELETBOXLISTerror===>"+volleyError.toString());
			}
		});
		FBNCAUtils.setGetJsonRequest(request, netTag);
	
	}
	
	/**
	 * 4，确认包柜充值时的GET请求接口,获取充值结果，以及终端ID
	 *
	 */
	private void lockersRentPayInfo() throws UnsupportedEncodingException{
		final String netTag = "LOCKERSRENTPAYINFO";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this);
		// myLockersId comes from the confirm button, so it always holds at least one id here.
		String arguements = "lockersId=" + myLockersId + "&unionId=" + unionId + "&terminalId=" + terminalId;
		String[] arrays = {"lockersId=" + myLockersId ,"unionId="+unionId, "terminalId=" + terminalId};
		String sign = FBNCAUtils.encryptionKey(arrays);
		String url = "https://lockers.example/FBNICMS/wx/wxLockersRent_forRentPayInfo.action?" + arguements + "&AppTest=angular.callbacks_0" + "&founderbn=" + sign;
		System.out.println("LOCKERSRENTPAYINFOurl===>"+url);
		SignJsonRequest request = new SignJsonRequest(Method.GET, url, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				String mJson = jsonObject.toString();
				System.out.println("LOCKERSRENTPAYINFOmJson===>"+mJson);
				lodingDialog.dismiss();
				LockersRentPayInfoBean bean = new LockersRentPayInfoBean();
				Gson gson = new Gson();
				bean = gson.fromJson(mJson, LockersRentPayInfoBean.class);
				int returnCode = bean.returnCode;
				String returnMsg = bean.returnMsg;
				switch (returnCode) {
				case 1000:
					//4，点击“确认充值”的时候调用接口
					LockersRentPayInfoBean.Data dataBean = bean.data;
					if(dataBean != null){
						int account = dataBean.account;
						LockersRentPayInfoBean.Data.WxRecharge wxRecharge = dataBean.wxRecharge;
						int pValue = wxRecharge.productValue;
						String pId = wxRecharge.productId;
						String productName = wxRecharge.productName;
						
						LockersRentPayInfoBean.Data.WxTerminal wxTerminal = dataBean.wxTerminal;
						// Overwrites the field with the terminal id returned by the server, which
						// is then forwarded.
						terminalId = wxTerminal.terminalId;
						String terminalName = wxTerminal.terminalName;
						Bundle b = new Bundle();
						// Drops the trailing "/", e.g. "O1/O2/" becomes "O1/O2"; first rentals
						// send no ordersId.
						if(relet == 1 && myLockersId.length() > 0){
							myOrderId = myOrderId.substring(0, myOrderId.length()-1);
							b.putString("ordersId", myOrderId);
							System.out.println("myOrderId====>"+myOrderId);
						}
						b.putString("lockersId", myLockersId);
						b.putInt("relet", relet);
						b.putString("terminalId", terminalId);
						b.putString("productId",pId);
						b.putInt("account", account);
						b.putInt("productValue", pValue);
						b.putString("productName", productName);
						b.putString("terminalName",terminalName);
						// The screen closes after the jump, so pressing back from payment does not
						// return here.
						jumpToPage(RechargeBaoGuiPayActivity.class, b);//跳转到支付页面
						finish();
					}
					break;
				// Failures only show a toast; the screen stays open with the selection kept, so
				// confirm can be tapped again.
				case 9000:
					toShowToast(returnMsg);
					break;
				default:
					toShowToast(returnMsg);
					break;
				}
				
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				lodingDialog.dismiss();
				System.out.println("LOCKERSRENTPAYINFOerror====>"+volleyError.toString());
				toShowToast("网络连接异常,请稍后重试");
			}
		});
		FBNCAUtils.setGetJsonRequest(request, netTag);
	
	}


	/**
	 * 给续租Text的第一行文字的格式和第二行文字的格式
	 * @param timeDate
	 * @return SpannableString
	 */
	private SpannableString showTimeType(String timeDate) {
		// The first span runs up to and including "\n" (bold 18), the second covers the rest (14).
		// Without "\n", indexOf returns -1, the first span is the empty range 0..0, and the whole
		// text gets the smaller style.
		SpannableString time = new SpannableString(timeDate);
		time.setSpan(new TextAppearanceSpan(
				getApplicationContext(), R.style.textBoldBlack18), 0, timeDate.indexOf("\n") + 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		time.setSpan(new TextAppearanceSpan(
				getApplicationContext(), R.style.textBlack14), timeDate.indexOf("\n") + 1, timeDate.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return time;

	}
	/**
	 * 显示进度条等待对话框
	 */
	private ProgressB lodingDialog;
	private void showLodingDialog(Context mContext) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 拦截返回键，等待窗口不随之关闭
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					return true;
				} else {
					return false;
				}
			}
		};
		lodingDialog = new ProgressB(this);
		// With outside touches ignored as well, the dialog closes only through the dismiss calls
		// in the request callbacks.
		lodingDialog.setCanceledOnTouchOutside(false);
		lodingDialog.setOnKeyListener(keyListener);

		lodingDialog.show();
	}
}
