/*
 * Shows the courier's profile screen: avatar, name, company, phone, wallet balance, a status
 * label, and entries that open the profile, parcel, spending, record and settings screens.
 * initViews builds the view and loads the avatar from the URL cached in PreUtils. initDatas sets
 * the labels from the cached userStat and then calls getPersonInfo, which onResume also calls. The
 * server response overwrites userStat and many PreUtils keys and refreshes the views. onClick
 * reads the same userStat field to pick which activity the profile entry opens, so the latest
 * response decides the route.
 */
package com.galvovex.fbncoursierapp.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.ExpresserPersonInfoBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.activity.BaseApplication;
import com.galvovex.fbncoursierapp.view.activity.ExpBindingPhoneActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpresserBaoguiDetailActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpresserConsumeDetailActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpresserPersonInfoActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpresserRegRecordActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpresserRegisterActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpresserSettingActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * @描述 个人信息；个人注册  
 *
 */
public class ContentFragment extends BaseFragment implements View.OnClickListener{

	private View view;

	private ImageView iv_head;
	private ImageView iv_tag;

	private TextView tv_name;
	private TextView tv_company;
	private TextView tv_phone;

	private AutoRelativeLayout rl_info;
	private AutoRelativeLayout rl_changep;
	private AutoRelativeLayout rl_baogui;
	private AutoRelativeLayout rl_consum;
	private AutoRelativeLayout rl_recode;
	private AutoRelativeLayout rl_set;
	private View inc_wallet;
	private TextView tv_info;
	private TextView tv_infotag;
	private TextView tv_wallet;
	/**
	 * Status code shared by initDatas, onClick and the network response: 0 rejected, 1 verified, 2
	 * pending review, 3 not registered; any other value matches no case anywhere, so labels stay
	 * as laid out and the profile entry does nothing.
	 */
	private int userStat;
	
	/**
	 * Read once in initViews; it is the only query parameter of the profile request, so a null
	 * here produces the literal text "unionId=null" in the URL.
	 */
	private String unionId;
	/**
	 * Cached avatar URL; the response handler later writes a fresh value to PreUtils under the
	 * same key, but this field keeps the value read in initViews.
	 */
	private String headimgurl;
	/**
	 * Request code that onActivityResult recognises; no call in this class starts an activity for
	 * a result with it.
	 */
	public static final int PERSONINFO = 0;
	
	
	@Override
	public View initViews() {
		view = View.inflate(mActivity, R.layout.fragment_content, null);
		
		iv_head = (ImageView) view.findViewById(R.id.iv_person_head);
		iv_tag = (ImageView) view.findViewById(R.id.iv_person_tag);
		
		tv_name = (TextView) view.findViewById(R.id.tv_person_name);
		tv_company = (TextView) view.findViewById(R.id.tv_person_company);
		tv_phone = (TextView) view.findViewById(R.id.tv_person_phone);
		
		rl_info = (AutoRelativeLayout) view.findViewById(R.id.rl_person_info);
		rl_changep = (AutoRelativeLayout) view.findViewById(R.id.rl_person_changep);
		rl_baogui = (AutoRelativeLayout) view.findViewById(R.id.rl_person_baogui);
		rl_consum = (AutoRelativeLayout) view.findViewById(R.id.rl_person_consum);
		rl_recode = (AutoRelativeLayout) view.findViewById(R.id.rl_person_recode);
		rl_set = (AutoRelativeLayout) view.findViewById(R.id.rl_person_set);
		
		inc_wallet = view.findViewById(R.id.inc_person_wallet);
		
		tv_info = (TextView) view.findViewById(R.id.tv_person_info);
		tv_infotag = (TextView) view.findViewById(R.id.tv_person_infotag);
		tv_wallet = (TextView) view.findViewById(R.id.tv_item_pertags);
		
		// Hidden here but still given a click listener in initDatas; a hidden view receives no
		// clicks.
		rl_recode.setVisibility(View.GONE);
		//获取unionId
		unionId = PreUtils.getString(mActivity, "unionId", null);
		//得到头像url
		headimgurl = PreUtils.getString(mActivity, "headimgurl", "defValue");
		System.out.println("headimgurl====>"+headimgurl);
		
		// Loads the avatar asynchronously as a Bitmap so it can be clipped before display;
		// initDatas repeats the same load with the same URL.
		Glide.with(mActivity).load(headimgurl).asBitmap().into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap resource,
					GlideAnimation<? super Bitmap> glideAnimation) {
				// A radius of 360 px clips any avatar up to 720 px on a side into a circle or
				// rounded shape.
				Bitmap roundCorner = toRoundCorner(resource,360);
				iv_head.setImageBitmap(roundCorner);
				
			}
		});
		//屏蔽
		rl_changep.setVisibility(View.GONE);
		//展现view
		return view;
	}
	
	@Override
	public void initDatas() {
		super.initDatas();
		//获取用户状态  默认为 1234
		userStat = PreUtils.getInt(mActivity, "userStat", 1234);
		rl_info.setOnClickListener(this);
		rl_changep.setOnClickListener(this);
		rl_baogui.setOnClickListener(this);
		inc_wallet.setOnClickListener(this);
		rl_consum.setOnClickListener(this);
		rl_recode.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		System.out.println("headimgurl====>"+headimgurl);
		
		Glide.with(mActivity).load(headimgurl).asBitmap().into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(Bitmap resource,
					GlideAnimation<? super Bitmap> glideAnimation) {
				Bitmap roundCorner = toRoundCorner(resource,360);
				iv_head.setImageBitmap(roundCorner);
				
			}
		});
		// Each known status sets the labels from the cached value at once, so the screen is filled
		// before the server answers; getPersonInfo then overwrites them.
		switch (userStat) {
		//0：审核拒绝
		case 0:
			//设置标签
			tv_info.setText("快递员认证");
			tv_infotag.setText("审核拒绝");
			iv_tag.setVisibility(View.GONE);
			try {
				// The declared UnsupportedEncodingException is only printed, leaving the cached
				// labels on screen.
				getPersonInfo();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		//1：已认证
		case 1:
			tv_info.setText("个人信息");
			tv_infotag.setText("已认证");
			iv_tag.setVisibility(View.VISIBLE);
			try {
				getPersonInfo();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		//2：待审核
		case 2:
			tv_info.setText("个人信息");
			tv_infotag.setText("待审核");
			iv_tag.setVisibility(View.GONE);
			try {
				getPersonInfo();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		//3：快递员未注册
		case 3:
			tv_info.setText("快递员认证");
			tv_infotag.setText("未注册");
			iv_tag.setVisibility(View.GONE);
			try {
				getPersonInfo();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		
		
	}

	@Override
	public void onClick(View v) {
		// Each case starts a new activity without a request code, so onActivityResult is not
		// reached through these clicks.
		switch (v.getId()) {
		//个人信息
		case R.id.rl_person_info:
			// Route depends on the status from the most recent response or the cache; a rejected
			// (0) or unregistered (3) courier goes to registration, a verified (1) or pending (2)
			// one to the profile screen.
			switch (userStat) {
			case 0:
				//快递员注册
				Intent intent = new Intent(getActivity(), ExpresserRegisterActivity.class);
				Bundle bundle = new Bundle();
				// jumpTag tells the target activity where the user came from; registration always
				// receives 1.
				bundle.putInt("jumpTag", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case 1:
				//个人信息
				Intent intent_a = new Intent(getActivity(), ExpresserPersonInfoActivity.class);
				Bundle bundle_a = new Bundle();
				// The verified case passes 0 and the pending case passes 1, so the profile
				// activity can tell the two apart.
				bundle_a.putInt("jumpTag", 0);
				intent_a.putExtras(bundle_a);
				startActivity(intent_a);
				break;
			case 2:
				//个人信息
				Intent intent_b = new Intent(getActivity(), ExpresserPersonInfoActivity.class);
				Bundle bundle_b = new Bundle();
				bundle_b.putInt("jumpTag", 1);
				intent_b.putExtras(bundle_b);
				startActivity(intent_b);
				break;
			case 3:
				//快递员注册
				Intent intent_c = new Intent(getActivity(), ExpresserRegisterActivity.class);
				Bundle bundle_c = new Bundle();
				bundle_c.putInt("jumpTag", 1);
				intent_c.putExtras(bundle_c);
				startActivity(intent_c);
				break;
			default:
				break;
			}
			
			break;
		//更改绑定手机
		case R.id.rl_person_changep:
			mActivity.startActivity(new Intent(getActivity(), ExpBindingPhoneActivity.class));
			break;
		//我的包裹管理
		case R.id.rl_person_baogui:
			mActivity.startActivity(new Intent(getActivity(), ExpresserBaoguiDetailActivity.class));
			break;
		//零钱
		case R.id.inc_person_wallet:
			//注册记录
			mActivity.startActivity(new Intent(getActivity(), ExpresserRegRecordActivity.class));
			break;
		//消费记录
		case R.id.rl_person_consum:
			mActivity.startActivity(new Intent(getActivity(), ExpresserConsumeDetailActivity.class));
			break;
		//设置
		case R.id.rl_person_set:
			mActivity.startActivity(new Intent(getActivity(), ExpresserSettingActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores results without data or not marked RESULT_OK; only PERSONINFO is handled, and it
		// shows the "ok" extra in a toast.
		if (data != null) {
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				//个人信息
				case PERSONINFO:
					Bundle extras = data.getExtras();
					String isOK = extras.getString("ok");
					Toast.makeText(mActivity, "personinfo==" + isOK, Toast.LENGTH_LONG).show();
					break;
				}
			}
		}
	}
		
	/**
	 * @描述 网络请求用户信息
	 * @throws UnsupportedEncodingException
	 */
	private void getPersonInfo() throws UnsupportedEncodingException {
		// Fixed tag shared by every call, so cancelAll drops any request still in flight from
		// initDatas or an earlier onResume and only the newest response updates the screen.
		final String netTag = "EXPRESSERPERSONINFOCONTENT";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		
		// The same name=value pairs go into the signature and the query string, so adding a
		// parameter means changing both arrays in step.
		String[] parameters = new String[]{"unionId="+unionId};
		//拼接url
		String asUrl = "unionId="+unionId;
		//生成签名
		String key = FBNCAUtils.encryptionKey(parameters);
		// The signature computed by FBNCAUtils.encryptionKey from the parameters is appended as
		// the founderbn parameter.
		String url = "https://courier.example/FBNICMS/wx/wxexpresser_expresserInfo.action?" + asUrl + "&AppTest=angular.callbacks_0" + "&founderbn=" +key;
		System.out.println(netTag + "Ourl===>"+url);
		// Volley delivers both callbacks on the main thread, which lets them update views
		// directly.
		SignJsonRequest mRequest = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String mJson = response.toString();
				System.out.println(netTag + "mJson===>"+mJson);
				ExpresserPersonInfoBean expresserPersonInfoBean = new ExpresserPersonInfoBean();
				Gson gson = new Gson();
				// Gson fills returnCode, returnMsg and the nested data object from the JSON; the
				// instance created on the line above is replaced.
				expresserPersonInfoBean = gson.fromJson(mJson, ExpresserPersonInfoBean.class);
				int returnCode = expresserPersonInfoBean.returnCode;
				String returnMsg = expresserPersonInfoBean.returnMsg;
				// 1000 means success; 9000 and every other code only show the server message,
				// leaving cached values and views unchanged.
				switch (returnCode) {
				//成功
				case 1000:
					ExpresserPersonInfoBean.Data data = expresserPersonInfoBean.data;
					//返回的data不为空的情况
					if (data != null) {
						//用户状态
						userStat = data.userstat;
						//保存
						PreUtils.putInt(mActivity, "userStat", userStat);
						// The new status is stored before branching, so onClick and the next
						// initDatas use it even if the user never leaves this screen.
						switch (userStat) {
						//0：审核拒绝
						case 0:
							tv_info.setText("快递员认证");
							tv_infotag.setText("审核拒绝");
							// A rejected courier still has all profile fields cached, but the
							// name, company, phone, wallet and avatar views are not refreshed in
							// this case.
							iv_tag.setVisibility(View.GONE);
							//获取余额
							int account = data.account;
							//头像url
							String headImgUrl = data.headImgUrl;
							//快递员姓名
							String userName = data.courierName;
							//公司名
							String data_value = data.data_value;
							//电话
							String phone = data.phone;
							//快递员编号
							String expressNum = data.express;
							//证件图片
							String identityImg = data.identityImg;
							//证件号
							String identitycard = data.identitycard;
							//保存
							PreUtils.putString(mActivity, "identityImg", "http://images.example/" + identityImg);
							// The identity image is stored as a full URL by prefixing the image
							// host to the relative path from the server.
							PreUtils.putString(mActivity, "identityCard", identitycard);
							PreUtils.putInt(mActivity, "account", account);
							PreUtils.putString(mActivity, "userName", userName);
							// The avatar is cached under the key initViews reads, so the next
							// inflate starts with this URL.
							PreUtils.putString(mActivity, "headimgurl", headImgUrl);
							// The company value is stored under "express" while the courier number
							// goes to "expressNum"; readers elsewhere must use these keys as
							// written.
							PreUtils.putString(mActivity, "express", data_value);
							PreUtils.putString(mActivity, "expPhone", phone);
							PreUtils.putString(mActivity, "expressNum", expressNum);
							break;
						//1：已认证
						case 1:
							tv_info.setText("个人信息");
							tv_infotag.setText("已认证");
							iv_tag.setVisibility(View.VISIBLE);
							//获取余额
							int account1 = data.account;
							//头像url
							String headImgUrl1 = data.headImgUrl;
							//快递员姓名
							String userName1 = data.courierName;
							//公司数据
							String data_value1 = data.data_value;
							//电话
							String phone1 = data.phone;
							//快递员编号
							String expressNum1 = data.express;
							//证件图片
							String identityImg1 = data.identityImg;
							//证件号
							String identitycard1 = data.identitycard;
							//保存
							PreUtils.putString(mActivity, "identityImg", "http://images.example/" + identityImg1);
							PreUtils.putString(mActivity, "identityCard", identitycard1);
							PreUtils.putInt(mActivity, "account", account1);
							PreUtils.putString(mActivity, "userName", userName1);
							PreUtils.putString(mActivity, "headimgurl", headImgUrl1);
							PreUtils.putString(mActivity, "express", data_value1);
							PreUtils.putString(mActivity, "expPhone", phone1);
							PreUtils.putString(mActivity, "expressNum", expressNum1);
							
							tv_name.setText(userName1);
							tv_company.setText(data_value1);
							tv_phone.setText(phone1);
							// Converts the integer balance: account 250 gives 250*10 = 2500,
							// divided by 1000.0 gives 2.5, shown as "¥ 2.5 元"; the double division
							// keeps the fraction.
							tv_wallet.setText("¥ " + String.valueOf((account1*10/1000.)) + " 元");
							//头像设置
							System.out.println("headimgurl====>"+headImgUrl1);
							// Reloads the avatar from the fresh URL, since the one shown at start
							// came from the cache.
							Glide.with(mActivity).load(headImgUrl1).asBitmap().into(new SimpleTarget<Bitmap>() {

								@Override
								public void onResourceReady(Bitmap resource,
										GlideAnimation<? super Bitmap> glideAnimation) {
									Bitmap roundCorner = toRoundCorner(resource,360);
									iv_head.setImageBitmap(roundCorner);
								}
							});
							break;
						//2：待审核
						case 2:
							tv_info.setText("个人信息");
							tv_infotag.setText("待审核");
							iv_tag.setVisibility(View.GONE);
							//获取余额
							int account2 = data.account;
							//头像url
							String headImgUrl2 = data.headImgUrl;
							//快递员姓名
							String userName2 = data.courierName;
							//公司数据
							String data_value2 = data.data_value;
							//电话
							String phone2 = data.phone;
							//快递员编号
							String expressNum2 = data.express;
							//证件图片
							String identityImg2 = data.identityImg;
							//证件号
							String identitycard2 = data.identitycard;
							//保存
							PreUtils.putString(mActivity, "identityImg", "http://images.example/" + identityImg2);
							PreUtils.putString(mActivity, "identityCard", identitycard2);
							PreUtils.putInt(mActivity, "account", account2);
							PreUtils.putString(mActivity, "userName", userName2);
							PreUtils.putString(mActivity, "headimgurl", headImgUrl2);
							PreUtils.putString(mActivity, "express", data_value2);
							PreUtils.putString(mActivity, "expPhone", phone2);
							PreUtils.putString(mActivity, "expressNum", expressNum2);
							
							tv_name.setText(userName2);
							tv_company.setText(data_value2);
							// The pending case fills name, company and phone but leaves the wallet
							// text as it was.
							tv_phone.setText(phone2);
							//头像设置
							System.out.println("headimgurl====>"+headImgUrl2);
							Glide.with(mActivity).load(headImgUrl2).asBitmap().into(new SimpleTarget<Bitmap>() {

								@Override
								public void onResourceReady(Bitmap resource,
										GlideAnimation<? super Bitmap> glideAnimation) {
									Bitmap roundCorner = toRoundCorner(resource,360);
									iv_head.setImageBitmap(roundCorner);
								}
							});
							break;
						//3：快递员未注册
						case 3:
							// An unregistered courier only gets the labels; no profile fields are
							// cached or shown.
							tv_info.setText("快递员认证");
							tv_infotag.setText("未注册");
							iv_tag.setVisibility(View.GONE);
							break;
						}
					} else {//data为空，用户失效，跳转登录界面
						// Success without data is treated as an invalid account.
						Toast.makeText(mActivity, "用户不存在,请重新登录", Toast.LENGTH_LONG).show();
						// Clears every cached preference, including unionId and userStat, before
						// going to login so a restart cannot reuse the stale account.
						PreUtils.clear(mActivity);
						Intent intent = new Intent(mActivity, LoginActivity.class);
						Bundle b = new Bundle();
						// Login is told it was reached with jumpTag 0, and the hosting activity is
						// finished so back does not return here.
						b.putInt("jumpTag", 0);
						mActivity.startActivity(intent.putExtras(b));
						mActivity.finish();
					}
					break;
				case 9000:
					Toast.makeText(mActivity, returnMsg, Toast.LENGTH_LONG).show();
					break;
					//其他情况
				default:
					Toast.makeText(mActivity, returnMsg, Toast.LENGTH_LONG).show();
					break;
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network or parse failures only log and toast; cached values and labels stay as
				// they were.
				System.out.println(netTag + "error===>"+error.toString());
				Toast.makeText(mActivity, "网络连接异常,请稍后重试", Toast.LENGTH_LONG).show();
			}
		});
		// Adds the request to the queue under netTag so the next call's cancelAll can find it.
		FBNCAUtils.setGetJsonRequest(mRequest, netTag);
	}
	
	/**
	 * @描述 显示圆形加载框
	 */
	private ProgressB dialog;
	/**
	 * Builds and shows a modal progress dialog that can't be closed by touching outside; the
	 * Context argument is not used, the dialog is built on mActivity.
	 */
	private void showLodingDialog(Context mContext) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true for the first back press consumes it, so back cannot dismiss the
				// dialog; repeated key events return false and get default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					return true;
				} else
					return false;
			}
		};
		dialog = new ProgressB(mActivity);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		dialog.show();
		
	}

	/**
	 * @描述 裁剪成圆角形状
	 */
	private static Bitmap toRoundCorner(Bitmap bitmap, float pixels) {
		// Draws into a new ARGB_8888 bitmap of the same size so the corners can become
		// transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		float roundPx = pixels;
		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent so pixels outside the rounded shape stay
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The rounded rectangle serves only as a mask; its grey colour never shows, because the
		// next draw replaces it.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the mask was drawn, giving the picture the mask's
		// rounded outline.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rect as source and destination copies the picture at full size with no scaling.
		canvas.drawBitmap(bitmap, rect, rect, paint);
		System.out.println("pixels+++++++"+pixels);
		return output;
	 }

	@Override
	public void onResume() {
		super.onResume();
		System.out.println("contentfragmentOnresume===");
		try {
			// Refreshes the profile each time the fragment resumes, so changes made in the opened
			// activities show on return.
			getPersonInfo();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	
}
