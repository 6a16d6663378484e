/*
 * Completes a courier's WeChat sign-in and sends the user to the next screen. The SDK hands the
 * authorization result to onResp through handleIntent. A successful code starts a chain of Volley
 * requests: getInfo exchanges the code for tokens, getRefreshIsOut renews them and fires
 * tokenIsValid and getWxUserInfo, getWxUserInfo calls expresserLogin, and expresserLogin may call
 * bindingPhone. Each step writes its results to PreUtils preferences and to the openid, unionId,
 * headimgurl and uuid fields that later steps read, and a network error at any step shows a toast
 * and finishes the activity. The splash animation started in onCreate gates navigation, because
 * finishAnim opens the chosen screen only once that animation is over.
 */
package com.galvovex.fbncoursierapp.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.ExpPhoneBindBean;
import com.galvovex.fbncoursierapp.entity.ExpresserLodinBean;
import com.galvovex.fbncoursierapp.entity.WXCodeBean;
import com.galvovex.fbncoursierapp.entity.WxRefreshTokenBean;
import com.galvovex.fbncoursierapp.entity.WxUserInfo;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SDFileHelper;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.activity.BaseApplication;
import com.galvovex.fbncoursierapp.view.activity.ExpBindingPhoneActivity;
import com.galvovex.fbncoursierapp.view.activity.ExpresserRegisterActivity;
import com.galvovex.fbncoursierapp.view.activity.HomeActivity;
import com.galvovex.fbncoursierapp.view.activity.LoginActivity;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Passed as the handler in BaseApplication.api.handleIntent, so the SDK calls onReq and onResp on
 * this instance.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Authorization code taken from a successful SendAuth response and passed to getInfo.
	 */
	private String code;
	/**
	 * Status text for the auth result; it is set on success and on denial but shown only in the
	 * denial toast.
	 */
	private String resultSms = "";

	private ImageButton ib_wxlogin;
	private AutoLinearLayout rl_splash;
	private AlertDialog dialog;
	private Button btn_login, btn_authcode;
	/**
	 * The activity itself, used as the toast context inside anonymous listeners, where "this"
	 * would refer to the listener.
	 */
	private Context context = this;
	private EditText et_login_phone, et_authcode;
	private String authcode, netType;
	/**
	 * Filled by getInfo from the token response. expresserLogin sends unionId, bindingPhone sends
	 * both values, and case 121 of the login reply overwrites openid with the server's value.
	 */
	private String access_token, openid, unionId;
	/**
	 * Built by setAnimShow and given its end listener by finishAnim, so setAnimShow must have run
	 * before any finishAnim call.
	 */
	private AnimationSet animSet;
	/**
	 * Avatar URL saved by getWxUserInfo; the server's value replaces it for userStat 1 and 4, and
	 * bindingPhone sends it.
	 */
	private String headimgurl = null;
	/**
	 * Device identifier loaded or created in onCreate and sent as lastLoginDevice in both server
	 * calls.
	 */
	private String uuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wxentry);
		// Lets the SDK parse the launching intent and call back onResp. Requests started from
		// there answer through Volley listeners only after onCreate returns, by which time animSet
		// and uuid below are set.
		handleIntent(getIntent());
		rl_splash = (AutoLinearLayout) findViewById(R.id.rl_splash);
		setAnimShow();

		// 获取uuid
		SDFileHelper sdFileHelper = new SDFileHelper(getApplicationContext());
		// The file sits at the external storage root, outside app-private storage, and holds one
		// UUID string.
		String path = Environment.getExternalStorageDirectory().getPath()+"//MoFangExpresserSigns.txt";
		File file = new File(path);
		// There are three cases: a missing file is created and given a fresh UUID, an empty file
		// gets a fresh UUID, and otherwise the stored value is reused.
		if (!file.exists()) {
			try {
				sdFileHelper.createSDFile("MoFangExpresserSigns.txt");
				uuid = UUID.randomUUID().toString();
				System.out.println("UUID====>"+uuid);
				sdFileHelper.writeSDFile(uuid, "MoFangExpresserSigns.txt");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			System.out.println("UUIDFilelength===>"+file.length());
			if (file.length()==0) {
				uuid = UUID.randomUUID().toString();
				sdFileHelper.writeSDFile(uuid, "MoFangExpresserSigns.txt");
			} else {
				uuid = sdFileHelper.readSDFile("MoFangExpresserSigns.txt");
				System.out.println("UUIDLoginActivity====>"+uuid);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent instead of the one that first
		// created the activity, which matters when the running instance receives a second auth
		// result.
		setIntent(intent);
		
		handleIntent(intent);
	}

	/**
	 * Incoming requests need no handling; only responses to this app's own auth request are used.
	 */
	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {

		System.out.println("resp======");
		// Only SendAuth results are acted on; any other response type is ignored and leaves the
		// activity open.
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				resultSms = "发送成功";

				// The cast holds because the outer switch has already matched COMMAND_SENDAUTH.
				code = ((SendAuth.Resp) resp).code;
				System.out.println("wxlogincode====>" + code);

				getInfo(code);

				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(context, "用户取消登录", Toast.LENGTH_LONG).show();
				System.out.println("用户取消登录");
				this.finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				resultSms = "授权被拒绝";
				System.out.println("授权被拒绝");
				Toast.makeText(context, resultSms, Toast.LENGTH_LONG).show();
				this.finish();
				break;
			// Any other error code is reported with the same denial text, and the activity closes.
			default:
				Toast.makeText(context, "授权被拒绝", Toast.LENGTH_LONG).show();
				System.out.println("weixin登陆失败errcode===>" + resp.errCode);
				this.finish();
				break;
			}
			break;
		default:
			break;
		}
	}

	private void handleIntent(Intent intent) {
		BaseApplication.api.handleIntent(intent, this);
	}

	/**
	 * 通过授权code获取access_token
	 * @param code
	 */
	private void getInfo(final String code) {
		String netTag = "LOGINWXINFO";

		// Exchanges the one-time code for access_token, refresh_token, openid and unionid.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
				+ code + "&grant_type=authorization_code";

		// Cancels a still-pending request that carries the same tag, so a repeated auth result
		// does not run two exchanges side by side.
		BaseApplication.getHttpQueues().cancelAll(netTag);

		SignJsonRequest objectRequest = new SignJsonRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String mJson = response.toString();
						System.out.println("LOGINWXINFOmJson====>" + mJson);

						WXCodeBean wxCodeBean = new WXCodeBean();
						Gson gson = new Gson();

						wxCodeBean = gson.fromJson(mJson, WXCodeBean.class);

						// openid and unionId go into fields for the later steps, while
						// refresh_token stays local and is used straight away to renew the token.
						openid = wxCodeBean.openid;
						access_token = wxCodeBean.access_token;
						unionId = wxCodeBean.unionid;
						String refresh_token = wxCodeBean.refresh_token;

						System.out.println("OpenId========>" + openid
								+ "<===>access_token===>" + access_token
								+ "<===>unionid====>" + unionId
								+ "<=====>refresh_token===>" + refresh_token);

						// 刷新access_token
						getRefreshIsOut(refresh_token);

						// 登录信息
						PreUtils.putString(getApplicationContext(), "openId",
								openid);
						// unionId is also kept in preferences; case 211 of bindingPhone later
						// replaces it with the server's value.
						PreUtils.putString(getApplicationContext(), "unionId",
								unionId);						
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("LOGINWXINFOerror====>"
								+ error.toString());
						Toast.makeText(context, "网络连接异常,请稍后重试",
								Toast.LENGTH_LONG).show();
						WXEntryActivity.this.finish();
					}
				});

		FBNCAUtils.setGetJsonRequest(objectRequest, netTag);
	}

	/**
	 * 通过token,openid获取微信用户信息
	 * @param token
	 * @param openid
	 */
	private void getWxUserInfo(String token, String openid) {
		
		String netTag = "wxgetWxUserInfo";

		// Fetches the profile (avatar, nickname, sex) for the refreshed token and openid handed
		// over by getRefreshIsOut.
		String url = "https://api.weixin.qq.com/sns/userinfo?" + "access_token="
				+ token + "&openid=" + openid;

		BaseApplication.getHttpQueues().cancelAll(netTag);

		SignJsonRequest objectRequest = new SignJsonRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String mJson = response.toString();
						System.out.println("weuserinfo====>" + mJson);

						WxUserInfo wxUserBean = new WxUserInfo();
						Gson gson = new Gson();
						wxUserBean = gson.fromJson(mJson, WxUserInfo.class);
						if (wxUserBean.headimgurl == null) {   // 错误应答(如token无效),没有用户信息
							Toast.makeText(context, "获取微信用户信息失败",
									Toast.LENGTH_LONG).show();
							WXEntryActivity.this.finish();
							return;
						}

						headimgurl = wxUserBean.headimgurl;
						headimgurl = headimgurl.replace("\\", "");
						String nickname = wxUserBean.nickname;
						String sex = wxUserBean.sex;

						PreUtils.putString(getApplicationContext(),
								"headimgurl", headimgurl);
						PreUtils.putString(getApplicationContext(), "nickname",
								nickname);
						PreUtils.putString(getApplicationContext(), "sex", sex);

						// nickname and sex are passed on because bindingPhone needs them if the
						// login reply is 128.
						try {
							expresserLogin(nickname, sex);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "获取微信用户信息失败",
								Toast.LENGTH_LONG).show();
						WXEntryActivity.this.finish();
					}
				});

		FBNCAUtils.setGetJsonRequest(objectRequest, netTag);
	}

	/**
	 * 用refresh_token刷新access_token
	 * @param refresh_token
	 */
	private void getRefreshIsOut(String refresh_token) {

		String netTag = "wxgetRefreshIsOut";

		// Renews the access_token with the refresh_token from getInfo; only the renewed token and
		// openid are used from here on.
		String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?"
				+ "appid=YOUR_WX_APP_ID"
				+ "&grant_type=refresh_token&refresh_token="
				+ refresh_token;

		BaseApplication.getHttpQueues().cancelAll(netTag);

		SignJsonRequest objectRequest = new SignJsonRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String myJson = response.toString();
						System.out.println("refreshToken=====>" + myJson);

						WxRefreshTokenBean wxRefreshTokenBean = new WxRefreshTokenBean();
						Gson gosn = new Gson();
						wxRefreshTokenBean = gosn.fromJson(myJson,
								WxRefreshTokenBean.class);
						// The renewed token and openid feed two requests that are sent back to
						// back without waiting, so they run concurrently. getWxUserInfo carries
						// the login forward, while tokenIsValid only closes the activity if its
						// own request fails.
						String token = wxRefreshTokenBean.access_token;
						String expires_in = wxRefreshTokenBean.expires_in;
						String tokenOpenid = wxRefreshTokenBean.openid;
						String refresh_token = wxRefreshTokenBean.refresh_token;
						String scope = wxRefreshTokenBean.scope;

						// 判断access_token是否有效
						tokenIsValid(token, tokenOpenid);
						// 通过token,openid获取微信用户信息
						getWxUserInfo(token,tokenOpenid);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "微信三方登录异常",
								Toast.LENGTH_LONG).show();
						WXEntryActivity.this.finish();
					}
				});

		FBNCAUtils.setGetJsonRequest(objectRequest, netTag);
	}

	/**
	 * 判断access_token是否有效
	 * @param token
	 * @param openid
	 */
	private void tokenIsValid(String token,String openid) {
		String netTag = "wxtokenIsValid";

		// A successful reply is only logged, whatever it contains; only a network error stops the
		// flow.
		String url = "https://api.weixin.qq.com/sns/auth?" + "access_token="
				+ token + "&openid=" + openid;

		BaseApplication.getHttpQueues().cancelAll(netTag);

		SignJsonRequest objectRequest = new SignJsonRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String mJson = response.toString();
						System.out.println("tokenIsValid====>" + mJson);
						
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "微信三方登录异常",
								Toast.LENGTH_LONG).show();
						WXEntryActivity.this.finish();
					}
				});

		FBNCAUtils.setGetJsonRequest(objectRequest, netTag);
	}

	/**
	 * @param nickname
	 * @param sex
	 * @throws UnsupportedEncodingException
	 */
	private void expresserLogin(String nickname, String sex)
			throws UnsupportedEncodingException {
		String netTag = "EXPRESSERLOGIN";

		BaseApplication.getHttpQueues().cancelAll(netTag);

		// arguements and arr carry the same two pairs in the same order. The URL carries the
		// values, and encryptionKey derives the founderbn value from arr, so the two lists are
		// edited together.
		String arguements = "unionId="+unionId+"&lastLoginDevice="+uuid;

		String arr[] = { "unionId=" + unionId, "lastLoginDevice=" + uuid };
		String key = FBNCAUtils.encryptionKey(arr);
		String url = "https://courier.example/FBNICMS/wx/expresser_expresserLogin.action?"
				+ arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
		System.out.println("EXPRESSERLOGINurl====>" + url);

		SignJsonRequest objectRequest = new SignJsonRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("EXPRESSERLOGINmJson====>" + mJson);

						ExpresserLodinBean expresserLodinBean = new ExpresserLodinBean();
						Gson gson = new Gson();
						expresserLodinBean = gson.fromJson(mJson,
								ExpresserLodinBean.class);

						int returnCode = expresserLodinBean.returnCode;
						String returnMsg = expresserLodinBean.returnMsg;

						// Phone saved by an earlier phone login, or null. It decides between
						// normal login and the mismatch branch in case 121, and between the two
						// binding paths in case 128.
						String loginPhone = PreUtils.getString(
								getApplicationContext(), "expPhone", null);

						// 121 means an already bound account, 128 asks for a phone binding, and
						// 122, 123 and any other code show the server's message and close the
						// activity.
						switch (returnCode) {

						// 已绑定用户登录成功
						case 121:
							// 登录时间
							PreUtils.putString(getApplicationContext(),
									"loginTag", FBNCAUtils.getNowDateStr());
							// 填充用户信息
							ExpresserLodinBean.Data data = expresserLodinBean.data;
							int userStat = data.userStat;
							int userId = data.userId;
							String phone = data.phone;
							// The server's openid replaces the one from the token exchange, in the
							// field and in preferences.
							openid = data.openid;

							PreUtils.putString(getApplicationContext(),
									"openId", openid);						

							// With no stored phone, any bound account is accepted; otherwise the
							// phones must match. For example, a stored "A" against a server phone
							// "B" falls to the else branch.
							if (loginPhone == null
									|| loginPhone.equals(phone)) {

								Intent it = null;

								PreUtils.putInt(getApplicationContext(),
										"userId", userId);
								PreUtils.putString(getApplicationContext(),
										"expPhone", phone);
								PreUtils.putInt(getApplicationContext(),
										"userStat", userStat);

								// userStat decides which profile fields are stored and which tip
								// is shown, and every branch opens HomeActivity. Statuses 0 and 2
								// store the profile with a rejection or pending-review tip, 1 and
								// 4 also store the server avatar, and 3 and unknown values store
								// nothing more.
								switch (userStat) {
								case 0:
									String userType = data.usertype;
									String express = data.express;
									String identityCard = data.identitycard;
									String identityImg = data.identityimg;

									int account = data.account;
									String userName = data.username;

									System.out.println("LoginidentityCard====>"
											+ identityCard);

									PreUtils.putString(
											getApplicationContext(),
											"identityCard", identityCard);
									PreUtils.putString(
											getApplicationContext(), "userType",
											userType);
									PreUtils.putString(
											getApplicationContext(), "express",
											express);
									PreUtils.putString(
											getApplicationContext(),
											"identityImg", identityImg);
									PreUtils.putInt(getApplicationContext(),
											"account", account);
									PreUtils.putString(
											getApplicationContext(), "userName",
											userName);

									it = new Intent(WXEntryActivity.this,
											HomeActivity.class);
									String failedReason = "您填写的认证信息不符合规范,请重新填写认证";

									finishAnim(failedReason, it);
									break;

								case 1:
									userType = data.usertype;
									express = data.express;
									identityCard = data.identitycard;
									identityImg = data.identityimg;

									account = data.account;
									userName = data.username;
									// Unlike in cases 0 and 2, the server's avatar overrides the
									// one saved earlier from the WeChat profile.
									headimgurl = data.headImgUrl;

									System.out.println("LoginidentityCard====>"
											+ identityCard);

									PreUtils.putString(
											getApplicationContext(),
											"identityCard", identityCard);
									PreUtils.putString(
											getApplicationContext(), "userType",
											userType);
									PreUtils.putString(
											getApplicationContext(), "express",
											express);
									PreUtils.putString(
											getApplicationContext(),
											"identityImg", identityImg);
									PreUtils.putInt(getApplicationContext(),
											"account", account);
									PreUtils.putString(
											getApplicationContext(), "userName",
											userName);
									PreUtils.putString(
											getApplicationContext(),
											"headimgurl", headimgurl);

									it = new Intent(WXEntryActivity.this,
											HomeActivity.class);
									finishAnim("", it);
									break;

								case 2:
									userType = data.usertype;
									express = data.express;
									identityCard = data.identitycard;
									identityImg = data.identityimg;

									account = data.account;
									userName = data.username;

									System.out.println("LoginidentityCard====>"
											+ identityCard);

									PreUtils.putString(
											getApplicationContext(),
											"identityCard", identityCard);
									PreUtils.putString(
											getApplicationContext(), "userType",
											userType);
									PreUtils.putString(
											getApplicationContext(), "express",
											express);
									PreUtils.putString(
											getApplicationContext(),
											"identityImg", identityImg);
									PreUtils.putInt(getApplicationContext(),
											"account", account);
									PreUtils.putString(
											getApplicationContext(), "userName",
											userName);

									it = new Intent(WXEntryActivity.this,
											HomeActivity.class);
									String msg = "认证信息正在审核中,请耐心等待";
									finishAnim(msg, it);
									break;

								case 3:
									it = new Intent(WXEntryActivity.this,
											HomeActivity.class);
									finishAnim("", it);
									break;

								case 4:
									userType = data.usertype;
									express = data.express;
									identityCard = data.identitycard;
									identityImg = data.identityimg;

									account = data.account;
									userName = data.username;
									headimgurl = data.headImgUrl;

									System.out.println("LoginidentityCard====>"
											+ identityCard);

									PreUtils.putString(
											getApplicationContext(),
											"identityCard", identityCard);
									PreUtils.putString(
											getApplicationContext(), "userType",
											userType);
									PreUtils.putString(
											getApplicationContext(), "express",
											express);
									PreUtils.putString(
											getApplicationContext(),
											"identityImg", identityImg);
									PreUtils.putInt(getApplicationContext(),
											"account", account);
									PreUtils.putString(
											getApplicationContext(), "userName",
											userName);
									PreUtils.putString(
											getApplicationContext(),
											"headimgurl", headimgurl);

									it = new Intent(WXEntryActivity.this,
											HomeActivity.class);
									finishAnim("", it);
									break;

								default:
									it = new Intent(WXEntryActivity.this,
											HomeActivity.class);
									finishAnim("", it);
									break;
								}

							} else {
								Toast.makeText(getApplicationContext(),
										"该微信用户已注册快递员,请使用微信登录或使用相匹配的手机号登录",
										Toast.LENGTH_LONG).show();
								// Clearing the stored phone means the next attempt sees loginPhone
								// as null and accepts this account.
								PreUtils.removeString(getApplicationContext(),
										"expPhone");
								WXEntryActivity.this.finish();

							}

							break;

						case 122:
							Toast.makeText(getApplicationContext(), returnMsg,
									Toast.LENGTH_LONG).show();
							WXEntryActivity.this.finish();
							break;

						case 123:
							Toast.makeText(getApplicationContext(), returnMsg,
									Toast.LENGTH_LONG).show();
							WXEntryActivity.this.finish();
							break;

						// 微信登录请先绑定手机号
						case 128:

							// With no stored phone, the user is sent to the binding screen. With a
							// phone from an earlier phone login, binding runs directly using that
							// phone and the saved authCode.
							if (loginPhone == null) {
								String tips = "新用户请先绑定手机号";
								Intent i = new Intent(WXEntryActivity.this,
										ExpBindingPhoneActivity.class);
								finishAnim(tips, i);								

							} else {
								System.out.println("微信登陆页面=========>loginphone====>"
										+ loginPhone);
								try {
									bindingPhone(loginPhone, nickname, sex);
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}

							break;

						default:
							Toast.makeText(getApplicationContext(), returnMsg,
									Toast.LENGTH_LONG).show();
							WXEntryActivity.this.finish();
							break;
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						System.out.println("EXPRESSERLOGINerror===>"
								+ volleyError.toString());
						Toast.makeText(getApplicationContext(), "网络连接异常,请稍后重试",
								Toast.LENGTH_LONG).show();
						WXEntryActivity.this.finish();
					}
				});

		FBNCAUtils.setGetJsonRequest(objectRequest, netTag);

	}

	/**绑定手机号
	 * @param phone
	 * @param nickname 
	 * @param sex 
	 * @throws UnsupportedEncodingException 
	 */
	private void bindingPhone(String phone, String nickname, String sex) throws UnsupportedEncodingException {
		String netTag = "BINDINDPHONE";

		BaseApplication.getHttpQueues().cancelAll(netTag);
		authcode = PreUtils.getString(getApplicationContext(), "authCode", null);   // 手机号登录时输入的验证码

		// nickname is encoded by toChineseEncode in the URL but placed raw in the signing array,
		// so founderbn is computed over the unencoded value; user_stat is 3 in both lists.
		String arguements = "phone=" + phone + "&authCode=" + authcode + "&openId=" + openid
				+ "&unionId=" + unionId + "&user_stat=3" + "&headImgUrl="
				+ headimgurl + "&nickname=" + FBNCAUtils.toChineseEncode(nickname) + "&sex="
				+ sex + "&lastLoginDevice=" + uuid;

		String arr[] = { "phone=" + phone, "authCode=" + authcode, "openId=" + openid,
				"unionId=" + unionId, "user_stat=3", "headImgUrl=" + headimgurl,
				"nickname=" + nickname, "sex=" + sex, "lastLoginDevice=" + uuid };
		String key = FBNCAUtils.encryptionKey(arr);
		String url = "https://courier.example/FBNICMS/wx/expresser_courierInformation.action?"
				+ arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
		System.out.println("BINDINDPHONEurl===>" + url);

		SignJsonRequest objectRequest = new SignJsonRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("BINDINDPHONEmJson===>" + mJson);

						ExpPhoneBindBean expPhoneBind = new ExpPhoneBindBean();
						// This reply is parsed with fastjson, whereas every other reply in this
						// activity is parsed with Gson.
						expPhoneBind = JSON.parseObject(mJson,
								ExpPhoneBindBean.class);

						int returnCode = expPhoneBind.returnCode;
						String returnMsg = expPhoneBind.returnMsg;

						switch (returnCode) {

						//跳转到快递员注册填写信息
						case 211:

							// In case 211 the binding succeeded but the courier's details are
							// still missing. The identity values from the reply overwrite those in
							// preferences, and then the registration screen opens.
							PreUtils.putString(getApplicationContext(), "loginTag", FBNCAUtils.getNowDateStr());
							ExpPhoneBindBean.Data data = expPhoneBind.data;
							String phone = data.phone;
							int userId = data.userId;
							// This local unionId shadows the field, so only preferences receive
							// the new value.
							String unionId = data.unionid;
							String openId = data.openid;
							String userStat = data.userStat;

							PreUtils.putString(getApplicationContext(),
									"expPhone", phone);
							PreUtils.putInt(getApplicationContext(), "userId",
									userId);
							PreUtils.putString(getApplicationContext(),
									"unionId", unionId);
							PreUtils.putString(getApplicationContext(),
									"openId", openId);
							// userStat arrives as a string in this reply and is parsed so it is
							// stored as the same int type that expresserLogin writes.
							PreUtils.putInt(getApplicationContext(),
									"userStat", Integer.parseInt(userStat));
							
							Intent it = new Intent(WXEntryActivity.this, ExpresserRegisterActivity.class);
							//添加跳转参数
							Bundle bd = new Bundle();
							bd.putInt("jumpTag", 0);
							it.putExtras(bd);
							
							finishAnim("", it);
							
							break;

						// 212, 123 and any other code close the activity without a message.
						case 212:
							WXEntryActivity.this.finish();
							break;

						case 123:
							WXEntryActivity.this.finish();
							break;

						default:
							WXEntryActivity.this.finish();
							break;
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						System.out.println("BINDINDPHONEerror===>"
								+ volleyError);
						Toast.makeText(getApplicationContext(), "网络连接异常,请稍后重试",
								Toast.LENGTH_LONG).show();
						WXEntryActivity.this.finish();
					}
				});

		FBNCAUtils.setGetJsonRequest(objectRequest, netTag);
	}

	/**
	 * 动画
	 */
	private void setAnimShow() {
		// Rotation and scale pivot at the horizontal centre and bottom edge (0.5 and 1 of the
		// view's own size), so the splash grows and spins out from its bottom middle.
		RotateAnimation rotateAnim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1f);
		rotateAnim.setDuration(1000);

		ScaleAnimation scaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1f);
		scaleAnim.setDuration(1000);

		// The fade runs twice as long as the other two animations, so the whole set ends at the
		// 2000 ms mark.
		AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
		alphaAnim.setDuration(2000);

		// true makes the three children share the set's interpolator.
		animSet = new AnimationSet(true);
		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(rotateAnim);
		animSet.addAnimation(alphaAnim);
		rl_splash.startAnimation(animSet);
	}

	// 动画结束时，跳转页面
	private void finishAnim(final String tips, final Intent i) {
		// Navigation waits for the splash to finish. For example, a reply that arrives at 800 ms
		// opens its screen when the animation ends at 2000 ms, while a reply at 3 s finds the set
		// already ended and runs the callback straight away.
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			// 动画开始执行时调用，此方法只调用一次
			 public void onAnimationStart(Animation animation) {
			 }

			public void onAnimationRepeat(Animation animation) {

			}

			// 动画执行结束时，给出提示
			public void onAnimationEnd(Animation animation) {
				startActivity(i);
				if (!FBNCAUtils.isEmpty(tips))
					Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
				
				// Also closes the login screen held in LoginActivity's static field, so it does
				// not stay underneath the new screen.
				LoginActivity.loginActivity.finish();
				WXEntryActivity.this.finish();
			}
		};
		// Setting the listener replaces any earlier one on the set, so only the latest target
		// would be opened.
		animSet.setAnimationListener(listener);
		// the answers may arrive after the animation has ended
		if (animSet.hasEnded()) {
			listener.onAnimationEnd(animSet);
		}
	}
}
