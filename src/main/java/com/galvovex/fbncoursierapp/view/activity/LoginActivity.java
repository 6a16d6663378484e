/*
 * Runs the courier login screen: phone-number-and-SMS-code login, WeChat authorization, and an app
 * update check made when the screen starts. On start, initData loads or creates a device UUID in a
 * file on external storage and then asks the server for the current version. Tapping the code
 * button starts a 60-second countdown and requests an SMS code; the login button sends phone, code
 * and UUID, saves the returned profile fields to preferences, and opens HomeActivity. If the
 * server reports a newer version, a dialog offers an FTP download on a worker thread. That thread
 * reports progress through myProgressHandler on the main thread, which updates a progress dialog
 * and launches the package installer once the download finishes.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.ExpresserLodinBean;
import com.galvovex.fbncoursierapp.entity.GetAuthCodeBean;
import com.galvovex.fbncoursierapp.entity.UpdateAppVersionBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.FTP;
import com.galvovex.fbncoursierapp.utils.NetWorkUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SDFileHelper;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static LoginActivity loginActivity = null;
	private EditText et_login_phone;
	private Button btn_login,btn_authcode;
	/**
	 * The six-character code the user types; login only proceeds when it has exactly six
	 * characters.
	 */
	private EditText et_authcode;  //验证码
	private ImageButton ib_wxlogin;  //微信登录
	
	/**
	 * Loading dialog shown while the SMS-code request is in flight; the request's success and
	 * error callbacks both dismiss it.
	 */
	private ProgressB dialog;   //发验证码后的对话框
	/**
	 * Last download percentage, written by the FTP worker thread and read by myProgressHandler
	 * when it handles a progress message.
	 */
	private Long intCounter;  //进度条
	private Thread downloadThread;  //下载升级包的线程

	/**
	 * Phone number captured when the code was requested; login is refused unless the number in the
	 * field still equals it.
	 */
	private String mobile;  //登录手机号
	private String authCode;  //验证码
	/**
	 * Device identifier read from or written to MoFangExpresserSigns.txt in initData, and sent as
	 * lastLoginDevice on login.
	 */
	private String uuid;   //设备查询码
	/**
	 * Read from the launching intent's extras; a value of 1 means the extras also carry a phone
	 * number that pre-fills the field.
	 */
	private int jumpTag;    //界面跳转标志位
	/**
	 * Time of the last back press that showed the exit toast; exitApp compares against it to
	 * detect a second press within two seconds.
	 */
	private long extiTime = 0;   //退出时间
	private String netType; //联网方式
	
	//APP升级更新
	private Dialog upProDialog;
	private ProgressBar pb_upapp;  //APP升级进度条
	private String TAG = "AppUpdate";
	/**
	 * Name of the downloaded package, set only after the FTP listener reports success; the handler
	 * installs only when it is non-null.
	 */
	private String localPath = null;    //APP下载地址
	private Button btn_confirmUpdate;
	/**
	 * Set to 1 after a WeChat authorization request is sent, so further taps do nothing until
	 * onRestart resets it to 0.
	 */
	private int clickTag = 0;   //微信登陆按钮的点击标志,每次进该界面都是0,使之每次都可正常登陆
	private int bindingwxClickTag = 0;   //微信绑定的返回标志
	/**
	 * fileName and finalPath come from splitting the server's file path on "/", e.g. "apk/app.apk"
	 * gives finalPath "apk" and fileName "app.apk".
	 */
	private String fileName;   //文件名
	private String finalPath;  //文件路径
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class onCreate runs, so the view lookups in findViews
		// can find their ids in this layout.
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		loginActivity = this;
		// The network type is checked only once, here; with no connection the user is warned, but
		// the screen still loads.
		netType = NetWorkUtils.getNetType(getApplicationContext());
		if ("NO".equals(netType)) {
			toShowToast("目前无网络连接,请联网后再登录");
		} 
		
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		et_login_phone = (EditText) findViewById(R.id.et_login_phone);  //手机号输入框
		btn_login = (Button) findViewById(R.id.btn_confirmlogon);    //登录
		et_authcode = (EditText) findViewById(R.id.et_login_authcode);  //验证码输入框
		btn_authcode = (Button) findViewById(R.id.btn_login_authcode);  //获取验证码
		ib_wxlogin = (ImageButton) findViewById(R.id.ib_login_wx); //微信登陆
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		btn_login.setOnClickListener(this);
		btn_authcode.setOnClickListener(this);
		ib_wxlogin.setOnClickListener(this);
		et_login_phone.addTextChangedListener(phonelistener);     //手机号
		et_authcode.addTextChangedListener(authcodelistener);    //验证码
	}
	
	@Override
	protected void initData() {
		super.initData();
		SDFileHelper sdFileHelper = new SDFileHelper(getApplicationContext()); // 创建sd卡文件辅助类
		// The UUID file sits at the root of external storage. The branches below handle three
		// cases: missing file (create it and write a new UUID), empty file (write a new UUID), or
		// existing content (read it back as the identifier).
		File file = new File(Environment.getExternalStorageDirectory().getPath()+ "//MoFangExpresserSigns.txt");  //UUID文件,保证包含内容
		if (!file.exists()) {
			try {
				sdFileHelper.createSDFile("MoFangExpresserSigns.txt"); // 创建sd卡 文件
				uuid = UUID.randomUUID().toString();  //得到一个UUID
				
				System.out.println("UUID====>"+uuid);
				sdFileHelper.writeSDFile(uuid, "MoFangExpresserSigns.txt");  //将设备查询码写入文件
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("UUIDFilelength===>"+file.length());
				if (file.length()==0) {  //文件有,但是内容为空,也是生成设备查询码写入文件
					uuid = UUID.randomUUID().toString();  //得到一个UUID
					sdFileHelper.writeSDFile(uuid, "MoFangExpresserSigns.txt");  //将设备查询码写入文件
				} else {
					uuid = sdFileHelper.readSDFile("MoFangExpresserSigns.txt");  //读取设备查询码
					System.out.println("UUIDLoginActivity====>"+uuid);
				}
		}
		
		
		// The launching intent must carry extras, because getExtras() is dereferenced without a
		// null check.
		Bundle b = getIntent().getExtras();
    	jumpTag = b.getInt("jumpTag");
    	if (jumpTag == 1) {
    		String phone = b.getString("phone");
        	et_login_phone.setText(phone);
		}
    	try {
			// The version check runs on every entry to this screen, after the UUID is settled.
			getNewVersion();   //版本更新接口
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}   
	}

	@Override
	protected void initView() {
		super.initView();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_authcode:   //获取验证码
			// The entered number is saved into mobile here, so the login branch can check that the
			// user has not changed the number since requesting a code.
			mobile = et_login_phone.getText().toString();
			if (FBNCAUtils.isPhone(mobile)) {
				// The countdown starts before the request goes out, so the button is disabled for
				// 60 seconds whether or not the request succeeds.
				timingtime.start();
				try {
					getAuthcode();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				toShowToast("请输入正确格式的手机号");
			}
    		break;
    	case R.id.btn_confirmlogon:  //登录
    		String phone = et_login_phone.getText().toString();
    		String enterCode = et_authcode.getText().toString();
    		
    		System.out.println("phone==>"+phone+"mobile==>"+mobile);
    		
    		// Both checks must pass. For example, requesting a code for one number and then
    		// editing the field to another valid number gives "请输入正确的手机号", because phone no longer
    		// equals mobile.
    		if (FBNCAUtils.isPhone(phone)&&phone.equals(mobile)) {
    			authCode = enterCode;
    			// Only the length is checked locally; the code's correctness is decided by the
    			// server in expresserLogin.
    			if (authCode.length() == 6) {  //输入的验证码随登录请求发给服务器核对
					try {
						expresserLogin(phone);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					toShowToast("请输入正确的验证码");
				}
			}else {
				toShowToast("请输入正确的手机号");
			}
    		
    		break;
    	case R.id.ib_login_wx:  //微信
    		// The clickTag guard blocks repeat authorization requests until onRestart clears it
    		// when the user comes back to this screen.
    		if (clickTag == 0) {
    			if (!BaseApplication.api.isWXAppInstalled()) {
    				toShowToast("未安装微信客户端,请先下载");
    	    	} else {
    	    		// The request asks for the snsapi_userinfo scope with a fixed state string;
    	    		// the result is delivered outside this activity through the shared api object.
    	    		SendAuth.Req req = new SendAuth.Req();
    				req.scope = "snsapi_userinfo";
    				req.state = "wechat_sdk_demo_test";
    				BaseApplication.api.sendReq(req);
    				clickTag = 1;
    	    	}
			}
    		break;
		default:
			break;
		}
	}
	
	
	//Edittext设置监听,使得button有两种状态
		private TextWatcher phonelistener = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (FBNCAUtils.isPhone(et_login_phone.getText().toString())) {
						et_authcode.setFocusable(true);
						et_authcode.setFocusableInTouchMode(true);
						et_authcode.requestFocus();   //获取焦点
					} else {
						et_authcode.setFocusable(false);
						et_authcode.setFocusableInTouchMode(false);
					}
				}
		};

		//验证码
		private TextWatcher authcodelistener = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String inputauthcode = et_authcode.getText().toString().replace(" ",  "");
				
                // The byte length in the default charset is used, so six ASCII digits give 6,
                // while a single multi-byte character counts as more than one byte.
                if (inputauthcode.getBytes().length==6) {
                	btn_login.setEnabled(true);
    		    	btn_login.setClickable(true);
    			    btn_login.setBackgroundResource(R.drawable.doublebutton);
    			    hideSoftInputFromWindow(et_authcode);   //隐藏输入法键盘 
				} else {
					// In this branch the button stays enabled and clickable with the non-clickable
					// drawable, so the login click handler's own six-character check is what
					// actually rejects short codes.
					btn_login.setEnabled(true);
    		    	btn_login.setClickable(true);
    				btn_login.setBackgroundResource(R.drawable.cantclickbtn);
				}
			}
		};
	
	
	//发验证密码的time
	private CountDownTimer timingtime = new CountDownTimer(60000, 1000) {
        @Override  
        public void onTick(long millisUntilFinished) {  
        	btn_authcode.setEnabled(false); 
        	btn_authcode.setBackgroundResource(R.drawable.btn_authcode_off);
        	btn_authcode.setTextColor(getApplicationContext().getResources().getColor(R.color.grary666));
        	btn_authcode.setText(millisUntilFinished / 1000 + "秒后重发");
        }  

        @Override  
        public void onFinish() {  
        	btn_authcode.setEnabled(true);
            btn_authcode.setBackgroundResource(R.drawable.btn_authcode_on);
            btn_authcode.setTextColor(getApplicationContext().getResources().getColor(R.color.oranges));
            btn_authcode.setText("获取验证码");             //重新获得验证码  
        }  
    }; 
    
	
	//获取验证密码
	private void getAuthcode() throws UnsupportedEncodingException {
		String netTag = "SENDMESSAGE";
		// Cancelling by tag drops any still-pending request with the same tag, so only the latest
		// response reaches the callbacks.
		BaseApplication.getHttpQueues().cancelAll(netTag);  //每次发起请求都取消之前消息
		showLodingDialog(LoginActivity.this);
		String[] arrays = new String[] {"mobile="+mobile};
		String key = FBNCAUtils.encryptionKey(arrays);
		String url = "https://api.courier.example/FBNICMS/wx/user_sendMessage.action?mobile="+mobile+"&AppTest=angular.callbacks_0&founderbn="+key;
		System.out.println("SENDMESSAGEurl===>"+url);
		SignJsonRequest request = new SignJsonRequest(Method.GET,
				url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("SENDMESSAGEmyJson===>"+mJson);
						
						GetAuthCodeBean getAuthCodeBean = new GetAuthCodeBean();
						Gson gson = new Gson();
						getAuthCodeBean = gson.fromJson(mJson, GetAuthCodeBean.class);
						int returnCode = getAuthCodeBean.returnCode;
						String returnMsg = getAuthCodeBean.returnMsg;
						
						// The loading dialog is dismissed before any result is shown; every
						// returnCode shows the server's message, the known codes included.
						dialog.dismiss();
						switch (returnCode) {
						case 111:  //获取验证码成功,验证码以短信发到手机
							toShowToast(returnMsg);
							break;
						case 112:
							toShowToast(returnMsg);
							break;
						case 113:
							toShowToast(returnMsg);
							break;
						default:
							toShowToast(returnMsg);
							break;
						}	
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(
							VolleyError error) {
						toShowToast("网络连接异常,请稍后重试");
						System.out.println("SENDMESSAGEerror===>"+error.toString());
						dialog.dismiss();
					}
				});
		FBNCAUtils.setGetJsonRequest(request,netTag);
	}
	
	//快递员登陆
	private void expresserLogin(final String phone) throws UnsupportedEncodingException {
		String netTag = "EXPRESSERLOGIN";
		BaseApplication.getHttpQueues().cancelAll(netTag);  //每次发起请求都取消之前消息
		String arguements = "phone="+phone+"&authCode="+authCode+"&lastLoginDevice="+uuid;
		String[] arrays = new String[] {"phone="+phone,"authCode="+authCode,"lastLoginDevice="+uuid};
		String key = FBNCAUtils.encryptionKey(arrays);
		String url = "https://api.courier.example/FBNICMS/wx/expresser_expresserLogin.action?"+arguements+"&AppTest=angular.callbacks_0&founderbn="+key;
		System.out.println("EXPRESSERLOGINurl====>"+url);
		SignJsonRequest request = new SignJsonRequest(Method.GET,
				url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("EXPRESSERLOGINmJson====>"+mJson);
						
						ExpresserLodinBean expresserLodinBean = new ExpresserLodinBean();
						Gson gson = new Gson();
						expresserLodinBean = gson.fromJson(mJson, ExpresserLodinBean.class);
						int returnCode = expresserLodinBean.returnCode;
						String returnMsg = expresserLodinBean.returnMsg;
						
						// Locals for the profile fields copied into preferences by the userStat
						// branches below.
						String userType;
						int userStat = 0;
						String express;    //快递公司
						String rephone;  //骑士的手机号
						String identityCard; //身份证号
						String identityImg;  //身份照图片地址
						int account; //快递员账户余额
						String userName; //用户的真实姓名
						String headimgurl; //头像url
						String unionId;
						String openId; //微信openId
						
						switch (returnCode) {
						case 121:  //登陆成功
							// The login date is stored first, on any 121 response; if data is
							// null, nothing else is saved and the screen stays open.
							PreUtils.putString(getApplicationContext(), "loginTag", FBNCAUtils.getNowDateStr());
							System.out.println("loginTag====>"+FBNCAUtils.getNowDateStr());
							ExpresserLodinBean.Data data = expresserLodinBean.data;
							
							if (data!=null) {
								userStat = data.userStat;
								int userId = data.userId;  //用户编号
								PreUtils.putInt(getApplicationContext(), "userId", userId);
								// Every userStat value ends by opening HomeActivity and finishing
								// this screen. They differ only in which fields are saved and
								// whether a toast is shown: 1 and 4 also save headimgurl; 3 and
								// unrecognised values save only openId, expPhone, unionId and
								// userStat.
								switch (userStat) {
								// Full profile saved with a toast asking the user to resubmit
								// verification details.
								case 0://认证资料不符合规范
									userType = data.usertype;
									express = data.express;
									rephone = data.phone;
									identityCard = data.identitycard;
									identityImg = data.identityimg;
									account = data.account;
									userName = data.username;
									unionId = data.unionid;
									openId = data.openid;
									
									System.out.println("LoginidentityCard====>"+identityCard);
									PreUtils.putString(getApplicationContext(), "identityCard", identityCard);
									PreUtils.putString(getApplicationContext(), "openId", openId);
									PreUtils.putString(getApplicationContext(), "userType", userType);
									PreUtils.putString(getApplicationContext(), "express", express);
									PreUtils.putString(getApplicationContext(), "expPhone", rephone);
									PreUtils.putString(getApplicationContext(), "identityImg", identityImg);
									PreUtils.putInt(getApplicationContext(), "account", account);
									PreUtils.putString(getApplicationContext(), "userName", userName);
									PreUtils.putString(getApplicationContext(), "unionId", unionId);
									PreUtils.putInt(getApplicationContext(), "userStat", userStat);
									
									toShowToast("您填写的认证信息不符合规范,请重新填写认证");
									jumpToPage(HomeActivity.class);
									finish();
									break;
								case 1:
									userType = data.usertype;
									express = data.express;
									rephone = data.phone;
									identityCard = data.identitycard;
									identityImg = data.identityimg;
									account = data.account;
									userName = data.username;
									headimgurl = data.headImgUrl;
									unionId = data.unionid;
									openId = data.openid;
									
									System.out.println("LoginidentityCard====>"+identityCard);
									PreUtils.putString(getApplicationContext(), "identityCard", identityCard);
									PreUtils.putString(getApplicationContext(), "openId", openId);
									PreUtils.putString(getApplicationContext(), "userType", userType);
									PreUtils.putString(getApplicationContext(), "express", express);
									PreUtils.putString(getApplicationContext(), "expPhone", rephone);
									PreUtils.putString(getApplicationContext(), "identityImg", identityImg);
									PreUtils.putInt(getApplicationContext(), "account", account);
									PreUtils.putString(getApplicationContext(), "userName", userName);
									PreUtils.putString(getApplicationContext(), "headimgurl", headimgurl);
									PreUtils.putString(getApplicationContext(), "unionId", unionId);
									PreUtils.putInt(getApplicationContext(), "userStat", userStat);
									
									jumpToPage(HomeActivity.class);
									finish();
									break;
								// Full profile saved without headimgurl, with a toast saying
								// review is pending.
								case 2://待认证
									userType = data.usertype;
									express = data.express;
									rephone = data.phone;
									identityCard = data.identitycard;
									identityImg = data.identityimg;
									account = data.account;
									userName = data.username;
									unionId = data.unionid;
									openId = data.openid;
									
									System.out.println("LoginidentityCard====>"+identityCard);
									PreUtils.putString(getApplicationContext(), "identityCard", identityCard);
									PreUtils.putString(getApplicationContext(), "openId", openId);
									PreUtils.putString(getApplicationContext(), "userType", userType);
									PreUtils.putString(getApplicationContext(), "express", express);
									PreUtils.putString(getApplicationContext(), "expPhone", rephone);
									PreUtils.putString(getApplicationContext(), "identityImg", identityImg);
									PreUtils.putInt(getApplicationContext(), "account", account);
									PreUtils.putString(getApplicationContext(), "userName", userName);
									PreUtils.putString(getApplicationContext(), "unionId", unionId);
									PreUtils.putInt(getApplicationContext(), "userStat", userStat);
									
									toShowToast("认证信息正在审核中,请耐心等待");
									jumpToPage(HomeActivity.class);
									finish();
									break;
								case 3:
									rephone = data.phone;
									unionId = data.unionid;
									openId = data.openid;
									
									PreUtils.putString(getApplicationContext(), "openId", openId);
									PreUtils.putString(getApplicationContext(), "expPhone", rephone);
									PreUtils.putString(getApplicationContext(), "unionId", unionId);
									PreUtils.putInt(getApplicationContext(), "userStat", userStat);
									
									jumpToPage(HomeActivity.class);
									finish();
									break;
								case 4:
									userType = data.usertype;
									express = data.express;
									rephone = data.phone;
									identityCard = data.identitycard;
									identityImg = data.identityimg;
									account = data.account;
									userName = data.username;
									headimgurl = data.headImgUrl;
									unionId = data.unionid;
									openId = data.openid;
									
									System.out.println("LoginidentityCard====>"+identityCard);
									PreUtils.putString(getApplicationContext(), "identityCard", identityCard);
									PreUtils.putString(getApplicationContext(), "openId", openId);
									PreUtils.putString(getApplicationContext(), "userType", userType);
									PreUtils.putString(getApplicationContext(), "express", express);
									PreUtils.putString(getApplicationContext(), "expPhone", rephone);
									PreUtils.putString(getApplicationContext(), "identityImg", identityImg);
									PreUtils.putInt(getApplicationContext(), "account", account);
									PreUtils.putString(getApplicationContext(), "userName", userName);
									PreUtils.putString(getApplicationContext(), "headimgurl", headimgurl);
									PreUtils.putString(getApplicationContext(), "unionId", unionId);
									PreUtils.putInt(getApplicationContext(), "userStat", userStat);
									
									jumpToPage(HomeActivity.class);
									finish();
									break;
								default:
									rephone = data.phone;
									unionId = data.unionid;
									openId = data.openid;
									
									PreUtils.putString(getApplicationContext(), "openId", openId);
									PreUtils.putString(getApplicationContext(), "expPhone", rephone);
									PreUtils.putString(getApplicationContext(), "unionId", unionId);
									PreUtils.putInt(getApplicationContext(), "userStat", userStat);
									
									jumpToPage(HomeActivity.class);
									finish();
									break;
								}
							}
							break;
						// Failure codes show the server's message as a long toast and leave the
						// user on this screen to retry.
						case 122: //登陆失败
							Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_LONG).show();
							break;
						case 123:
							Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_LONG).show();
							break;
						case 128: //未绑定微信
							// The phone is passed along so the binding dialog can store it for the
							// WeChat step.
							showBindingWxDialog(phone);
							break;
						default:
							Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_LONG).show();
							break;
						}	
					}
				},
				new Response.ErrorListener() {
					// Network failure only shows a toast; no loading dialog is used for login, so
					// there is nothing to dismiss.
					@Override
					public void onErrorResponse(
							VolleyError error) {
						toShowToast("网络连接异常,请稍后重试");
						System.out.println("EXPRESSERLOGINerror====>"+error.toString());
					}
				});
		FBNCAUtils.setGetJsonRequest(request,netTag);
	}
	
	//获取最新的安装包
	private void getNewVersion() throws  UnsupportedEncodingException {
		String netTag = "UPDATEVERSION2";
		BaseApplication.getHttpQueues().cancelAll(netTag);  //每次发起请求都取消之前消息
		
		String type = "type=2&os=1";
		String[] arrays = new String[] { "type=2","os=1" };
		String key = FBNCAUtils.encryptionKey(arrays);
		String url = "https://api.courier.example/FBNICMS/app/comm_getCurrentVersion.action?"+type+"&founderbn="+key;
		System.out.println("UPDATEVERSION2url===>"+url);
		
		SignJsonRequest request = new SignJsonRequest(Method.GET,
				url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("UPDATEVERSION2mJson====>"+mJson);
						
						UpdateAppVersionBean updateAppVersionBean = new UpdateAppVersionBean();
						Gson gson = new Gson();
						updateAppVersionBean = gson.fromJson(mJson, UpdateAppVersionBean.class);
						int returnCode = updateAppVersionBean.returnCode;
						String returnMsg = updateAppVersionBean.returnMsg;
						
						int flag;  //1为强制更新
						String filePath;  //下载路径
						String version; //版本号
						String descripe; //版本描述
						switch (returnCode) {
						case 100:  //返回成功
							UpdateAppVersionBean.Data data = updateAppVersionBean.data;
							if (data != null) {
								flag = data.flag;
								filePath = data.filepath;
								version = data.version;
								descripe = data.description;
								String mVersion = null;
								try {
									mVersion = getVersionName();
									System.out.println("mVersion===>"+mVersion);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Any difference in the version string, not just a higher one,
								// triggers the update offer.
								if (!mVersion.equals(version)) {
										if (filePath != null) {
											// Only the first two segments are used: for
											// "apk/v2/app.apk", finalPath is "apk" and fileName is
											// "v2". A path with no "/" shows "无法获取下载路径".
											String [] array = filePath.split("/");
											if (array.length>1) {
												if (array[1] != null) {
													fileName = array[1];
													finalPath = array[0];
													
													System.out.println("appDownLoadPath===>"+fileName+"array[0]==========>"+array[0]);
													showUpdateAppVersion(flag, descripe);
												}
											} else {
												toShowToast("无法获取下载路径");
											}
										}
								}
							}
							break;
						case 401: //返回失败
							toShowToast(returnMsg);
							break;
						default:
							toShowToast(returnMsg);
							break;
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(
							VolleyError error) {
						System.out.println("UPDATEVERSION2error===>"+error.toString());
						toShowToast("网络连接异常,请稍后重试");
					}
				});
		FBNCAUtils.setGetJsonRequest(request,netTag);
	}

	//绑定微信登陆的dialog
	private void showBindingWxDialog(final String phone) {
		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {   
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,   
                                 KeyEvent event) {   
                if ((keyCode == KeyEvent.KEYCODE_BACK)&&   
                        (event.getRepeatCount() == 0)) {   
                    return true;   
                }else{   
                    return false; //默认返回 false    
                }               
            }   
        };
        final Dialog dialog = new Dialog(this, R.style.LodingDialog);   //自定义Dialog
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_base, null); //解析XML布局 
        // Touches outside the dialog do not close it, so the only way out shown here is the
        // confirm button once WeChat is installed.
        dialog.setCanceledOnTouchOutside(false);  //点击区域外,不消失  
        dialog.setContentView(view); //设置加载布局 
		
		//Dialogview
  		ImageView iv_img = (ImageView) view.findViewById(R.id.iv_dialog_img);
  		TextView tv_tip1 = (TextView) view.findViewById(R.id.tv_dialog_base);
  		TextView tv_tips = (TextView) view.findViewById(R.id.tv_dialog_other);
  		Button btn_confirm = (Button) view.findViewById(R.id.btn_dialog_base);
  		Button btn_dialogclose = (Button) view.findViewById(R.id.btn_dialog_close);
  		
  		iv_img.setImageResource(R.mipmap.icon_32_bindwx);
  		tv_tip1.setVisibility(View.GONE);
  		tv_tips.setVisibility(View.VISIBLE);
  		btn_confirm.setVisibility(View.VISIBLE);
  		btn_dialogclose.setVisibility(View.GONE);

  		tv_tips.setText("绑定微信,使用更便捷");
  		btn_confirm.setText("立即绑定");
  		btn_confirm.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {
            	PreUtils.putString(getApplicationContext(), "expPhone", phone);
            	PreUtils.putString(getApplicationContext(), "authCode", authCode);   //绑定时服务器再核对验证码
            	
            	if (!BaseApplication.api.isWXAppInstalled()) {
    				toShowToast("未安装微信客户端,请先下载");
    			}else {
    				PreUtils.putInt(getApplicationContext(), "wxLoginType", 0);   //标记为绑定微信登陆
    				
    				SendAuth.Req req = new SendAuth.Req();
    				req.scope = "snsapi_userinfo";
    				req.state = "wechat_sdk_demo_test";
    				BaseApplication.api.sendReq(req);
    				dialog.dismiss();
    			}
            }  
        });
		
        dialog.show();
	}

	
	/**
	 * Every back key event is consumed here, both down and up, so the default back handling never
	 * runs. Only the first, non-repeated down event counts toward exiting.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bool = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount() == 0) {
				exitApp();
			
			}
			return true;
		} else {
			bool = super.dispatchKeyEvent(event);
		}
		return bool;
	}
	
	/**
	 * Exits on a second back press within 2000 ms: a press at t shows the toast and stores t, a
	 * press at t+1500 finishes, and a press at t+2500 shows the toast again.
	 */
	private void exitApp() {
        if (System.currentTimeMillis() - extiTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            extiTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-arms the WeChat button each time the user returns to this screen.
		clickTag = 0;
		bindingwxClickTag = 0;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks no longer touch the buttons after the activity is
		// destroyed.
		timingtime.cancel();
	}
	
	//发验证码时的progress
	private void showLodingDialog(Context mContext) {
		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {   
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,   
					KeyEvent event) {   
				if ((keyCode == KeyEvent.KEYCODE_BACK)&&   
						(event.getRepeatCount() == 0)) {   
					return true;   
				}else{   
					return false; 
				}               
			}   
		};
		dialog = new ProgressB(this); //自定义Dialog
		dialog.setCanceledOnTouchOutside(false);  //点击区域外,不消失  
		dialog.setOnKeyListener(keylistener);  
		dialog.show();
	}
	
	//APP再更新dialog
	private void showUpdateAppVersion(final int flag, String descripe) {
		final Dialog upDateDialog = new Dialog(this, R.style.UpdateDialog);    //自定义Dialog
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_appupdate, null);
		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {   
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,   
                                 KeyEvent event) {   
            	boolean bool = true;
            	if ((keyCode == KeyEvent.KEYCODE_BACK)&&   
                        (event.getRepeatCount() == 0)) {   
					if (flag == 1) {
						upDateDialog.dismiss();
						finish();
					}else{
						bool =  false;
					}

                }else{   
                	bool =  false; 
                }   
            	return bool;
            }   
        };
        upDateDialog.setOnKeyListener(keylistener);
        upDateDialog.setCanceledOnTouchOutside(false);  //点击区域外,不消失  
        upDateDialog.setContentView(view); //设置加载布局 
        
        //Dialogview
        btn_confirmUpdate = (Button) view.findViewById(R.id.btn_dialog_updateapp);
		ImageView iv_close = (ImageView) view.findViewById(R.id.iv_updatedialog_close);
		if (flag==1) {
			iv_close.setVisibility(View.GONE);
		} else {
			iv_close.setVisibility(View.VISIBLE);
		}
        
		TextView tv_descripe = (TextView) view.findViewById(R.id.tv_updatedialog_tips);
		// The server description carries literal backslash-n sequences; they are turned into real
		// line breaks before display.
		String descText = descripe.replace("\\n",  "\n");
		tv_descripe.setText(descText);
		
  		btn_confirmUpdate.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {
            	PreUtils.getString(getApplicationContext(), "localPath", null);
            	PreUtils.getInt(getApplicationContext(), "downloadTag", -1);
            	
    			// The download thread starts before the progress dialog is created; its handler
    			// messages arrive on the main thread after this click handler returns, and by then
    			// upProDialog and pb_upapp are set.
    			downloadFromFtp();  //下载APP的路径
    			upDateDialog.dismiss();
    			showUpdateAppProgress(flag);
            } 
        });
  		
  		iv_close.setOnClickListener(new View.OnClickListener() { //关闭dialog,先不升级更新了
			@Override
			public void onClick(View v) {
				upDateDialog.dismiss();
			}
		});
  		
  		upDateDialog.show();
	}
	
	//APP更新的下载
	private void downloadFromFtp() {
		downloadThread = new Thread(new Runnable() {
			// 下载安装包
			@Override
			public void run() {
				try {
					FTP mFTP = new FTP();
					mFTP.downloadSingleFile("/"+finalPath+"/"+fileName,
							Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/", fileName,
							new FTP.DownLoadProgressListener() {
								@Override
								public void onDownLoadProgress(String currentStep,
										long downProcess, File file) {
									Log.d(TAG, currentStep);
									if (currentStep
											.equals("ftp文件下载成功")) {
										//成功
										Log.d(TAG, "-----xiazai--successful");
										Log.d("localPath", "file://"+Environment.getExternalStorageDirectory().getAbsolutePath()+ "/"+fileName);
										// localPath is set before the success message is sent, so
										// the handler sees it when it builds the install intent.
										localPath = fileName;
										PreUtils.putString(getApplicationContext(), "localPath", fileName);   //APP下载的路径
										PreUtils.putInt(getApplicationContext(), "downloadTag", 0);
										
										Message m = new Message();
										m.what = FTP_DOWNLOAD_SUCCESS;
										myProgressHandler.sendMessage(m);
									} else if (currentStep
											.equals("ftp文件正在下载")) {
										Log.d(TAG,
												"-----xiazai---" + downProcess
												+ "%");
										intCounter = downProcess;
										Message m = new Message();
										m.what = FTP_DOWNLOAD_ING;
										myProgressHandler.sendMessage(m);

									} else if (currentStep.equals("ftp文件下载失败")) {
										Log.d(TAG, "-----xiazai---fail");
										PreUtils.putInt(getApplicationContext(), "downloadTag", 1);  //下载失败
										
										Message m = new Message();
										m.what = FTP_DOWNLOAD_FAILED;
										myProgressHandler.sendMessage(m);
									}
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		downloadThread.start();
	}
	
	/**
	 * Runs on the main thread and turns worker messages into UI changes. Success and failure both
	 * close the progress dialog and interrupt the worker; success then opens the package installer
	 * for the downloaded file, using a new-task flag.
	 */
	Handler myProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理消息
			System.out.println("msg.what====>"+msg.what);
			switch (msg.what) {
			case FTP_DOWNLOAD_SUCCESS:
				System.out.println("运行终止了,下载成功");
				upProDialog.dismiss();
				downloadThread.interrupt();
				
				if (localPath!=null) {
    				//安装apk
    				File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), localPath);
    				Intent install = new Intent(Intent.ACTION_VIEW);
    				install.setDataAndType(Uri.fromFile(file),
    						"application/vnd.android.package-archive");
    				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				startActivity(install);
    			}
				break;
			case FTP_DOWNLOAD_FAILED:
				System.out.println("运行终止了,下载失败");
				upProDialog.dismiss();
				downloadThread.interrupt();
				break;
			case FTP_DOWNLOAD_ING:
				System.out.println("正在运行中===>" + String.valueOf(intCounter));
				// The long percentage is converted through its string form to an int; the progress
				// bar's maximum is 100.
				pb_upapp.setProgress(Integer.parseInt(String.valueOf(intCounter)));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Message codes shared by the download listener and myProgressHandler.
	 */
	protected static final int FTP_DOWNLOAD_SUCCESS = 0;
	protected static final int FTP_DOWNLOAD_FAILED = 1;
	protected static final int FTP_DOWNLOAD_ING = 2;
	
	//APP升级更新的進度條
	private void showUpdateAppProgress(int flag) {
		upProDialog = new Dialog(this, R.style.UpdateDialog);    //自定义Dialog
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_appup_progress, null);
		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {   
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,   
                                 KeyEvent event) {   
            	if ((keyCode == KeyEvent.KEYCODE_BACK)&&   
                        (event.getRepeatCount() == 0)) {   
                    return true;   
                }else{   
                    return false;
                }   
            }   
        };
        upProDialog.setOnKeyListener(keylistener);
        upProDialog.setCanceledOnTouchOutside(false);  //点击区域外,不消失  
        upProDialog.setContentView(view); //设置加载布局 
        
        //Dialogview
        pb_upapp = (ProgressBar) view.findViewById(R.id.pb_dialog_update);
        pb_upapp.setProgress(0);
        pb_upapp.setMax(100);
        
  		upProDialog.show(); 
	}
}
