/*
 * Records a parcel into a slot of a chosen size in one terminal. First it asks the server for the
 * free slot count of each size. It then checks the recipient phone and sends the parcel number,
 * phone and size code to be stored. All three calls are signed GET requests on the shared Volley
 * queue, each under its own tag so that a newer call cancels a pending one of the same kind. The
 * parcel number can be typed or scanned; once complete, a phone lookup may return the recipient
 * phone and store the parcel at once with the checked size. The fields tag, myOldBottom and
 * myBottom are shared by a layout listener and a focus listener that judge whether the soft
 * keyboard is up, and some server codes open a dialog that clears preferences and returns to
 * login.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.AliUserPhoneBean;
import com.galvovex.fbncoursierapp.entity.AssignBoxBean;
import com.galvovex.fbncoursierapp.entity.BaseEntityBean;
import com.galvovex.fbncoursierapp.entity.TerminalBoxNumBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SDFileHelper;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ExpressStoreActivity extends BaseActivity implements
		View.OnClickListener {

	private static final int SCANNIN_GREQUEST_CODE = 1; // 请求扫码标识
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
	 * still points at this instance, so an older instance finishing never wipes a newer one's
	 * reference.
	 */
	public static ExpressStoreActivity expressStoreActivity = null;
	private AutoLinearLayout ll_expsto_bao;
	private AutoLinearLayout ll_expsto_all;
	private AutoRelativeLayout rl_pay; // 充值布局
	private TextView tv_expsto_time; // 服务到期时间

	private ImageButton ib_expsto_pay; // 充值
	private ImageButton ib_expsto_scan; // 扫码
	private RadioGroup rg_selectbox; // 快件格口选择组合体
	private RadioButton rb_smallbox; // 快件选择的是小格口按钮
	private RadioButton rb_minbox;// 快件选择的是中格口按钮
	private RadioButton rb_bigbox; // 快件选择的是大格口按钮
	private EditText et_menu; // 快件号输入框
	private EditText et_phone; // 手机号输入框
	private EditText et_confirm; // 确认框
	private Button btn_confirmStore; // 确认入箱按钮

	/**
	 * Taken from the "storeJumpTag" extra: 2 refills the form from extras, 1 reads terminal and
	 * unionId from extras, and any other value runs no slot query in initData.
	 */
	private int storeJumpTag; // 快递员界面跳转过来时的Tag标示

	/**
	 * Free counts per size as the server sent them, kept as strings; every check compares against
	 * the literal "0", so a null count before the first query returns never blocks a size.
	 */
	private String bigBoxNum;
	private String midBoxNum;
	private String smaBoxNum;

	private String unionId;
	private String terminalNo;
	private String expPhone;

	/**
	 * Parcel number used by the phone lookup; written by the scan result, by clicks on the number
	 * field and by the layout listener.
	 */
	private String orderNo;
	private int mHeight = 0;
	/**
	 * A layout height change must be strictly greater than this to count as the keyboard moving;
	 * at its starting value of 0 any change of one pixel or more counts.
	 */
	private int keyHeight = 0;
	/**
	 * Set to 1 just before the scanner opens so the onRestart that follows the scan skips the slot
	 * refresh once; onRestart puts it back to 0.
	 */
	private int isScan = 0;

	/**
	 * The one loading dialog shared by the requests; showLodingDialog replaces it and the response
	 * and error callbacks dismiss it.
	 */
	private ProgressB dialog;
	/**
	 * Set true only when the phone lookup returns 171, false on 172, 174 and unlisted codes; 173
	 * leaves it unchanged.
	 */
	private boolean ISALIORDER = false;
	/**
	 * Keyboard state: 0 while the keyboard counts as hidden, 1 after the root layout shrank by
	 * more than keyHeight; both the layout and focus listeners read and reset it.
	 */
	private int tag = 0; // 标示是键盘弹起
	private int phoneTag = 0;

	private boolean menuLayoutListened = false; // 单号框的布局监听只加一次
	/**
	 * Bottom edges from the last layout change of ll_expsto_all, kept so the focus listener can
	 * repeat the keyboard test; both stay 0 until the first layout change after the listener is
	 * added.
	 */
	private int myOldBottom = 0;
	private int myBottom = 0;

	/**
	 * Phone returned by the lookup on codes 171 and 173; on 171 it is the phone sent to
	 * confirmStoreExp, in place of anything typed.
	 */
	private String userPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_express_store);
		super.onCreate(savedInstanceState);

		expressStoreActivity = this;
	}

	@Override
	protected void findViews() {
		super.findViews();

		ll_expsto_bao = (AutoLinearLayout) findViewById(R.id.ll_expsto_bao);
		ll_expsto_all = (AutoLinearLayout) findViewById(R.id.ll_expsto_all);
		rl_pay = (AutoRelativeLayout) findViewById(R.id.rl_expsto_pay);
		tv_expsto_time = (TextView) findViewById(R.id.tv_expsto_time);
		ib_expsto_pay = (ImageButton) findViewById(R.id.ib_expsto_pay);
		ib_expsto_scan = (ImageButton) findViewById(R.id.ib_expsto_scan);
		rg_selectbox = (RadioGroup) findViewById(R.id.rg_expsto_box);
		rb_smallbox = (RadioButton) findViewById(R.id.rb_expsto_small);
		rb_minbox = (RadioButton) findViewById(R.id.rb_expsto_mid);
		rb_bigbox = (RadioButton) findViewById(R.id.rb_expsto_big);

		et_menu = (EditText) findViewById(R.id.et_expsto_menu);
		et_phone = (EditText) findViewById(R.id.et_expsto_phone);
		et_confirm = (EditText) findViewById(R.id.et_expsto_confirm);
		btn_confirmStore = (Button) findViewById(R.id.btn_expsto_confirm);

	}

	@Override
	protected void setListeners() {
		super.setListeners();
		btn_confirmStore.setOnClickListener(this);
		ib_expsto_scan.setOnClickListener(this);
		rl_pay.setOnClickListener(this);
		ib_expsto_pay.setOnClickListener(this);
		// A click on the parcel field is what installs the keyboard layout listener, in the
		// et_expsto_menu case of onClick.
		et_menu.setOnClickListener(this);
		et_phone.setOnClickListener(this);

		// The parcel watcher has empty bodies; the phone watcher starts the server check, and the
		// confirmation watcher only changes the confirm button's background.
		et_menu.addTextChangedListener(menulistener);
		et_phone.addTextChangedListener(phonelistener);
		et_confirm.addTextChangedListener(confirmphonelistener);

		// 格口选择的TV显示
		rg_selectbox
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							@IdRes int checkedId) {
						// Only warns when the chosen size has a count of "0"; the selection stays,
						// and the confirm click checks the count again before any request.
						switch (checkedId) {
						case R.id.rb_expsto_small:
							if ("0".equals(smaBoxNum)) {
								toShowToast("无可用小格口");
							}
							break;

						case R.id.rb_expsto_mid:
							if ("0".equals(midBoxNum)) {
								toShowToast("无可用中格口");
							}
							break;

						case R.id.rb_expsto_big:
							if ("0".equals(bigBoxNum)) {
								toShowToast("无可用大格口");
							}
							break;
						}

					}
				});

		et_menu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus, if the last recorded shrink already exceeds keyHeight while
				// tag is 0, the keyboard is counted as up by moving tag to 1.
				if (hasFocus) {
					if (tag == 0 && myOldBottom != 0 && myBottom != 0
							&& myOldBottom
									- myBottom > keyHeight) {
						tag++;
					}
				}else{
					// On losing focus with more than 7 characters, the lookup runs only if focus
					// went to the phone field, tag is 1 and the last shrink still holds; 7 or
					// fewer characters, empty included, only show a toast.
					if(et_menu.getText().toString().length()>7){
						if (et_phone.isFocused()&&tag == 1
								&& myOldBottom != 0 && myBottom != 0
								&& myOldBottom
										- myBottom > keyHeight) {
							tag = 0;
							try {
								getALiUserPhone();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}else{
						toShowToast("请输入7位以上运单号");
					}
					
				}
			}
		});
		
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		// Extras are required: getInt is called on the bundle with no null check, so a start
		// without extras throws here.
		Bundle b = intent.getExtras();
		storeJumpTag = b.getInt("storeJumpTag");
		expPhone = PreUtils.getString(getApplicationContext(), "expPhone", null);

		// With storeJumpTag 2 the form is reopened from extras, but unionId comes from saved
		// preferences; size codes "0", "1" and "2" map to small, middle and big, the same codes
		// the confirm request sends.
		if (storeJumpTag == 2) {
			unionId = PreUtils.getString(getApplicationContext(), "unionId",
					null);
			terminalNo = b.getString("terminalNo");

			String phone = b.getString("phone");
			orderNo = b.getString("orderNo");

			String strBoxNoType = b.getString("strBoxNoType");
			// These setText calls fire the watchers: a valid phone in et_phone starts
			// isBlackListUser with the terminalNo read just above, and et_confirm's watcher picks
			// the button background.
			et_menu.setText(orderNo);
			et_phone.setText(phone);
			et_confirm.setText(phone);
			if ("0".equals(strBoxNoType)) {
				rb_smallbox.setChecked(true);
			} else if ("1".equals(strBoxNoType)) {
				rb_minbox.setChecked(true);
			} else if ("2".equals(strBoxNoType)) {
				rb_bigbox.setChecked(true);
			}
			// The enabled background is set directly, since phone and confirmation were just
			// filled with the same value.
			btn_confirmStore.setBackgroundResource(R.drawable.doublebutton);
			try {
				getUsefulBox(unionId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		} else if (storeJumpTag == 1) {
			terminalNo = b.getString("terminalNo"); // 存取所扫的格口的唯一标示
			// Here unionId comes from the extras; getALiUserPhone later reloads it from
			// preferences before sending.
			unionId = b.getString("unionId");
			System.out.println("Store==Terminal====>" + terminalNo);
			try {
				getUsefulBox(unionId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("输入收件人信息");
		// The paid-service row stays hidden until getUsefulBox returns a rentEndTime other than
		// "0".
		ll_expsto_bao.setVisibility(View.GONE);
	}

	/**
	 * Registered on et_menu but does nothing; the parcel number is handled by the focus and layout
	 * listeners.
	 */
	TextWatcher menulistener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	TextWatcher phonelistener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			System.out.println("Toptag1==>"+tag);

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every edit, so each change that still forms a valid phone starts a new
			// check; its tagged request cancels one still pending.
			if (FBNCAUtils.isPhone(et_phone.getText().toString())) {
				hideSoftInputFromWindow(et_phone);
				try {
					isBlackListUser(et_phone.getText().toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
	};
	TextWatcher confirmphonelistener = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (FBNCAUtils.isPhone(et_confirm.getText().toString())) {
				hideSoftInputFromWindow(et_phone);
				// Only the background changes here; the click handler repeats every check, so the
				// colour is a hint and does not block a click.
				if (et_confirm.getText().toString()
						.equals(et_phone.getText().toString())) {
					btn_confirmStore
							.setBackgroundResource(R.drawable.doublebutton);
				} else {
					btn_confirmStore
							.setBackgroundResource(R.drawable.cantclickbtn);
				}
			} else {
				btn_confirmStore.setBackgroundResource(R.drawable.cantclickbtn);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the recharge screen for this terminal, passing relet 1 through as is.
		case R.id.rl_expsto_pay:
			Bundle b = new Bundle();
			b.putString("terminalId", terminalNo);
			b.putInt("relet", 1);
			jumpToPage(RechargeBaoguiActivity.class, b);
			break;
		case R.id.ib_expsto_scan:
			// Marks that the coming onRestart follows the scanner, so the slot refresh is skipped
			// once.
			isScan = 1;
			hideSoftInputFromWindow(ib_expsto_pay);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("scancode", 2);
			intent.putExtras(bundle);
			intent.setClass(ExpressStoreActivity.this, CaptureActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing scanner instance in
			// the task and reuses it, instead of stacking a new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);

			break;
		case R.id.btn_expsto_confirm:

			String noBoxToast = "";
			String strBoxNoType = null;
			// The size code comes from the checked radio; strBoxNoType stays null when that size
			// has a count of "0" or no size is checked, which skips the request.
			if (rb_smallbox.isChecked()) {
				if ("0".equals(smaBoxNum)) {
					noBoxToast = "无小格口可用";
					toShowToast(noBoxToast);
				} else {
					noBoxToast = "";
					strBoxNoType = "0";
				}
			} else if (rb_minbox.isChecked()) {
				if ("0".equals(midBoxNum)) {
					noBoxToast = "无中格口可用";
					toShowToast(noBoxToast);
				} else {
					noBoxToast = "";
					strBoxNoType = "1";
				}
			} else if (rb_bigbox.isChecked()) {
				if ("0".equals(bigBoxNum)) {
					System.out.println("USEFULBOX大格口点击了");
					noBoxToast = "无大格口可用";
					toShowToast(noBoxToast);
				} else {
					noBoxToast = "";
					strBoxNoType = "2";
				}
			}

			// Checks run in order and stop at the first failure: number non-empty and at least 8
			// characters, phone and confirmation non-empty, phone valid, then both equal. A
			// 7-character number stops at the length toast before any phone is looked at.
			if (strBoxNoType != null) {
				if (!FBNCAUtils.isEmpty(et_menu.getText().toString())) {
					if (et_menu.getText().toString().length() >= 8) {
						if (!FBNCAUtils.isEmpty(et_phone.getText().toString())) {

							if (!FBNCAUtils.isEmpty(et_confirm.getText()
									.toString())) {
								if (FBNCAUtils.isPhone(et_phone.getText()
										.toString())) {
									if (et_phone.getText().toString()
											.equals(et_confirm.getText()
													.toString())) {
										try {
											confirmStoreExp(strBoxNoType,
													et_menu.getText()
															.toString(),
													et_phone.getText()
															.toString());
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									} else {
										toShowToast("请保证两次输入的手机号一致");
									}
								} else {
									toShowToast("手机号格式错误,请重新输入");
								}
							} else {
								toShowToast("请确认手机号");
							}
						} else {
							toShowToast("请输入手机号");
						}
					} else {
						toShowToast("请输入8位以上快递单号");
					}
				} else {
					toShowToast("请输入8位以上快递单号");
				}
			} else {
				toShowToast(noBoxToast);
			}
			break;
		case R.id.et_expsto_menu:

			orderNo = et_menu.getText().toString();
			// The listener is added only once, and only from a click while the field has focus;
			// later clicks only refresh orderNo.
			if (et_menu.isFocused() && !menuLayoutListened) {
				menuLayoutListened = true;
				ll_expsto_all.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {

						System.out.println("oldTop==>" + oldTop
								+ "--oldBottom==>" + oldBottom);
						System.out.println("Top==>" + top + "---bottom==>"
								+ bottom);

						// Saved for the focus listener, which repeats the same keyboard test when
						// the field loses focus.
						myOldBottom = oldBottom;
						myBottom = bottom;

						 System.out.println("ALIQUERYPHONEtag==>"+tag);

						// Example: oldBottom 1920 and bottom 1100 is a shrink of 820, above
						// keyHeight, so with tag 0 the keyboard counts as raised and tag becomes
						// 1. A later change from 1100 back to 1920 grows by 820 and, with tag 1,
						// counts as lowered.
						if (tag == 0 && oldBottom != 0 && bottom != 0
								&& oldBottom - bottom > keyHeight) {
							System.out.println("Top键盘弹起<==tag==>" + tag);

							String rightphone = et_menu.getText().toString();
							tag++;
						} else if (tag == 1 && oldBottom != 0 && bottom != 0
								&& bottom - oldBottom > keyHeight) {
							System.out.println("Top键盘隐藏");

							// When the keyboard drops with at least 8 characters and the field
							// still focused, the lookup runs with that number; fewer characters
							// only toast, and an empty field does nothing.
							tag = 0;
							if (!FBNCAUtils.isEmpty(et_menu.getText()
									.toString())) {
								if (et_menu.getText().toString().length() >= 8) {
									orderNo = et_menu.getText().toString();

									if (et_menu.isFocused()) {
										try {
											getALiUserPhone();
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
								} else {
									toShowToast("请输入8位以上运单号");
								}
							}
						}

					}
				});
			}
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the scan request code is handled; a result other than RESULT_OK, or no data,
		// changes nothing.
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (data != null) {
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					orderNo = bundle.getString("result");
					System.out.println("capturereturn====>" + orderNo);
					String regEx = "^[a-zA-Z0-9-]+$"; // 数字+字母+-的正则表达式
					Pattern pattern = Pattern.compile(regEx);// 生成匹配该表达式的模式
					Matcher matcher = pattern.matcher(orderNo);
					// The anchors make find succeed only when the whole string is letters, digits
					// and hyphens: "AB-1234" passes, "AB 1234" fails.
					boolean isNumOrLetter = matcher.find();

					if (isNumOrLetter == true) {
						// Up to 20 characters fill the field and start the lookup at once, without
						// the 8-character minimum the typed path applies.
						if (orderNo.length() <= 20) {
							et_menu.setText(orderNo);
							try {
								getALiUserPhone();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} else {
							toShowToast("运单号位数不能超过20");
						}

					} else {
						toShowToast("请输入正确的运单号");
					}
				}
				break;

			}
		}
	}

	/**
	 * 获取所选格口的可用格口取件码的数量
	 * 
	 * @param unionId
	 * @throws UnsupportedEncodingException
	 */
	private void getUsefulBox(String unionId) throws UnsupportedEncodingException {

		// Cancelling the tag first drops any query still pending, so only the latest response
		// updates the counts.
		String netTag = "USEFULBOX";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this);

		// The same name=value pairs go into the query string and, in the same order, into the
		// array signed by FBNCAUtils.encryptionKey; the signature is sent as founderbn, so a
		// parameter change must be made in both places.
		final String arguements = "openId=" + unionId + "&terminalNo="
				+ terminalNo;
		String[] arrays = new String[] { "openId=" + unionId,
				"terminalNo=" + terminalNo };
		String key = FBNCAUtils.encryptionKey(arrays);
		String url = "https://cabinet.example/FBNICMS/wx/express_queryTerminal.action?"
				+ arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
		System.out.println("USEFULBOXurl===>" + url);
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("USEFULBOXmjson===>" + mJson);

						TerminalBoxNumBean bean = new TerminalBoxNumBean();
						Gson gson = new Gson();
						bean = gson.fromJson(mJson, TerminalBoxNumBean.class);

						int returnCode = bean.returnCode;
						String returnMsg = bean.returnMsg;
						TerminalBoxNumBean.Data data;
						String rentEndTime;

						// Code 171 and unlisted codes only close the loader and show the server
						// message; 174 and 175 run the same steps.
						switch (returnCode) {

						case 171:
							dialog.dismiss();
							toShowToast(returnMsg);
							break;

						case 174:
							data = bean.data;
							if (data != null) {
								bigBoxNum = data.bigBoxNum;
								midBoxNum = data.midBoxNum;
								smaBoxNum = data.smBoxNum;
								// All three counts at "0" hide the confirm button; each size at
								// "0" gets grey text, while sizes with stock keep whatever colour
								// they had.
								if ("0".equals(bigBoxNum)
										&& "0".equals(midBoxNum)
										&& "0".equals(smaBoxNum)) {
									toShowToast("无可用格口");
									btn_confirmStore.setVisibility(View.GONE);
								} else {
									btn_confirmStore.setVisibility(View.VISIBLE);
								}
								if ("0".equals(bigBoxNum)) {
									rb_bigbox.setTextColor(getResources()
											.getColor(R.color.grary666));
								}
								if ("0".equals(midBoxNum)) {
									rb_minbox.setTextColor(getResources()
											.getColor(R.color.grary666));
								}
								if ("0".equals(smaBoxNum)) {
									rb_smallbox.setTextColor(getResources()
											.getColor(R.color.grary666));
								}

								rentEndTime = data.rentEndTime;

								// A missing end time is treated as "0", which hides the
								// paid-service row; any other text is shown as it came.
								if (rentEndTime == null) {
									rentEndTime = "0";
								}

								if (rentEndTime != null) {

									if (rentEndTime.equals("0")) {
										ll_expsto_bao
												.setVisibility(View.GONE);
									} else {
										ll_expsto_bao
												.setVisibility(View.VISIBLE);
										tv_expsto_time.setText(rentEndTime);
									}
								}

								// Each label is size, newline, remaining count, styled in two
								// parts by showTimeType.
								rb_bigbox.setText(showTimeType("大\n剩余: "
										+ bigBoxNum));
								rb_minbox.setText(showTimeType("中\n剩余: "
										+ midBoxNum));
								rb_smallbox.setText(showTimeType("小\n剩余: "
										+ smaBoxNum));

								dialog.dismiss();

								// Counts and end time are also saved to preferences; the small
								// count is stored under the key smBoxNum.
								PreUtils.putString(getApplicationContext(),
										"bigBoxNum", bigBoxNum);
								PreUtils.putString(getApplicationContext(),
										"midBoxNum", midBoxNum);
								PreUtils.putString(getApplicationContext(),
										"smBoxNum", smaBoxNum);
								PreUtils.putString(getApplicationContext(),
										"rentEndTime", rentEndTime);

							}
							break;

						// Repeats the 174 handling step for step, so a change to one branch needs
						// the same change in the other.
						case 175:
							data = bean.data;
							if (data != null) {
								bigBoxNum = data.bigBoxNum;
								midBoxNum = data.midBoxNum;
								smaBoxNum = data.smBoxNum;
								if ("0".equals(bigBoxNum)
										&& "0".equals(midBoxNum)
										&& "0".equals(smaBoxNum)) {
									toShowToast("无可用格口");
									btn_confirmStore.setVisibility(View.GONE);
								} else {
									btn_confirmStore.setVisibility(View.VISIBLE);
								}
								if ("0".equals(bigBoxNum)) {
									rb_bigbox.setTextColor(getResources()
											.getColor(R.color.grary666));
								}
								if ("0".equals(midBoxNum)) {
									rb_minbox.setTextColor(getResources()
											.getColor(R.color.grary666));
								}
								if ("0".equals(smaBoxNum)) {
									rb_smallbox.setTextColor(getResources()
											.getColor(R.color.grary666));
								}

								rentEndTime = data.rentEndTime;

								if (rentEndTime == null) {
									rentEndTime = "0";
								}

								if (rentEndTime != null) {

									if (rentEndTime.equals("0")) {
										ll_expsto_bao
												.setVisibility(View.GONE);
									} else {
										ll_expsto_bao
												.setVisibility(View.VISIBLE);
										tv_expsto_time.setText(rentEndTime);
									}
								}

								rb_bigbox.setText(showTimeType("大\n剩余: "
										+ bigBoxNum));
								rb_minbox.setText(showTimeType("中\n剩余: "
										+ midBoxNum));
								rb_smallbox.setText(showTimeType("小\n剩余: "
										+ smaBoxNum));

								dialog.dismiss();

								PreUtils.putString(getApplicationContext(),
										"bigBoxNum", bigBoxNum);
								PreUtils.putString(getApplicationContext(),
										"midBoxNum", midBoxNum);
								PreUtils.putString(getApplicationContext(),
										"smBoxNum", smaBoxNum);
								PreUtils.putString(getApplicationContext(),
										"rentEndTime", rentEndTime);

							}
							break;
						default:
							dialog.dismiss();
							toShowToast(returnMsg);
							break;
						}
					}
				}, new Response.ErrorListener() {

					// A network failure closes the loader and keeps the counts from any earlier
					// query.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						System.out.println("express_queryTerminalerror===>"
								+ volleyError.toString());
						toShowToast("网络连接异常,请稍后重试");
						dialog.dismiss();
					}
				});

		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	/**
	 * 获取支付宝的用户手机号
	 * 
	 * @throws UnsupportedEncodingException
	 */
	private void getALiUserPhone() throws UnsupportedEncodingException {
		// Stops before any request when no uuid is set; jugeUUID has already opened the re-login
		// dialog if the sign file is missing or empty.
		jugeUUID();
		if (uuid == null) {
			return;
		}
		// unionId is reloaded from preferences, replacing a value initData may have taken from the
		// extras.
		unionId = PreUtils.getString(getApplicationContext(), "unionId", null);

		String netTag = "ALIQUERYPHONE";
		// No loading dialog is shown for this request, so neither callback dismisses one.
		BaseApplication.getHttpQueues().cancelAll(netTag);

		// orderNo is URL-encoded in the query but signed raw in the array; expPhone is the
		// preference value read in initData.
		final String arguements = "uuid=" + uuid + "&orderNo="
				+ URLEncoder.encode(orderNo, "UTF-8") + "&terminalId=" + terminalNo + "&phone=" + expPhone
				+ "&unionId=" + unionId;
		String[] arrays = new String[] { "uuid=" + uuid, "orderNo=" + orderNo,
				"terminalId=" + terminalNo, "phone=" + expPhone,
				"unionId=" + unionId };
		String key = FBNCAUtils.encryptionKey(arrays);
		String url = "https://cabinet.example/FBNICMS/wx/express_queryUserPhone.action?"
				+ arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("ALIQUERYPHONEmJson===>" + mJson);

						AliUserPhoneBean bean = new AliUserPhoneBean();
						Gson gson = new Gson();
						bean = gson.fromJson(mJson, AliUserPhoneBean.class);

						int returnCode = bean.returnCode;
						String returnMsg = bean.returnMsg;
						AliUserPhoneBean.Data data;
						String cooperationCompanyId;

						switch (returnCode) {

						// Code 171 stores the parcel at once with the checked size and the
						// returned phone, bypassing the form checks on et_phone; a size at "0"
						// only toasts, and no checked size does nothing.
						case 171:

							ISALIORDER = true;

							data = bean.data;
							if (data != null) {
								cooperationCompanyId = data.cooperationCompanyId;
								userPhone = data.userPhone;
								System.out.println(returnMsg);
								String strBoxNoType = null;
								if (rb_smallbox.isChecked()) {
									strBoxNoType = "0";
									if ("0".equals(smaBoxNum)) {
										toShowToast("无可用小格口");
									} else {
										try {
											confirmStoreExp(strBoxNoType,
													orderNo, userPhone);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
								} else if (rb_minbox.isChecked()) {
									strBoxNoType = "1";
									if ("0".equals(midBoxNum)) {
										toShowToast("无可用中格口");
									} else {
										try {
											confirmStoreExp(strBoxNoType,
													orderNo, userPhone);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
								} else if (rb_bigbox.isChecked()) {
									strBoxNoType = "2";
									if ("0".equals(bigBoxNum)) {
										toShowToast("无可用大格口");
									} else {
										try {
											confirmStoreExp(strBoxNoType,
													orderNo, userPhone);
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
								}

							}
							break;

						case 172:
							ISALIORDER = false;
							System.out.println(returnMsg);

							break;

						// Writing the returned phone into et_phone also fires phonelistener, so a
						// later user-check response can make the button hidden here visible again.
						case 173:
							data = bean.data;
							if (data != null) {
								cooperationCompanyId = data.cooperationCompanyId;
								userPhone = data.userPhone;
								System.out.println(returnMsg);
								et_phone.setText(userPhone);
								toShowToast("此用户需要特殊照顾，请将快件直接送到家");
								btn_confirmStore.setVisibility(View.GONE);
							}
							break;

						// 174 clears ISALIORDER and opens the re-login dialog.
						case 174:
							ISALIORDER = false;
							showExitDialog();
							break;

						default:
							ISALIORDER = false;
							toShowToast(returnMsg);
							break;
						}
					}
				}, new Response.ErrorListener() {
					// A failure only shows a toast; orderNo and the form stay as they are.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						toShowToast("网络连接异常,请稍后重试");
						System.out.println("ALIQUERYPHONEerror===>"
								+ volleyError.toString());
					}
				});
		FBNCAUtils.setGetJsonRequest(request, netTag);

	}

	/**
	 * 检查所填写手机号的用户状态
	 * 
	 * @param phone
	 * @throws UnsupportedEncodingException
	 */
	private void isBlackListUser(String phone)
			throws UnsupportedEncodingException {

		String netTag = "WXUSERCHECKUSER";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		// The loader shown here is closed by the response before any branch runs, and by the error
		// callback.
		showLodingDialog(this);

		// Signed as in getUsefulBox; the names here are terminalno and mobile, in lower case.
		final String arguements = "terminalno=" + terminalNo + "&mobile="
				+ phone;
		String[] arrays = new String[] { "terminalno=" + terminalNo,
				"mobile=" + phone };
		String key = FBNCAUtils.encryptionKey(arrays);
		String url = "https://cabinet.example/FBNICMS/wx/user_checkUser.action?"
				+ arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
		System.out.println("WXUSERCHECKUSERurl====>" + url);
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("WXUSERCHECKUSERmJson====>" + mJson);

						BaseEntityBean bean = new BaseEntityBean();
						Gson gson = new Gson();
						bean = gson.fromJson(mJson, BaseEntityBean.class);

						int returnCode = bean.returnCode;
						String returnMsg = bean.returnMsg;
						dialog.dismiss();

						switch (returnCode) {
						
						case -1:
							btn_confirmStore.setVisibility(View.GONE);
							toShowToast("参数错误");
							break;
						
						// Code 0 copies the phone into the confirmation, which lets
						// confirmphonelistener set the enabled background.
						case 0:
							btn_confirmStore.setVisibility(View.VISIBLE);
							et_confirm.setText(phone);
							break;

						// Code 1 pre-fills only the first 7 characters, so the rest must be
						// retyped before the two match; for example 12345678901 gives 1234567. A
						// phone under 11 characters leaves the field as it was.
						case 1:
							btn_confirmStore.setVisibility(View.VISIBLE);

							if (phone.length() >= 11) {
								et_confirm.setText(phone.substring(0, 7));
							}
							break;

						case 2: // 特殊照顾
							toShowToast("此用户需要特殊照顾，请将快件直接送到家");
							btn_confirmStore.setVisibility(View.GONE);
							break;

						case 212:
							toShowToast(returnMsg);
							btn_confirmStore.setVisibility(View.VISIBLE);
							break;

						default:
							btn_confirmStore.setVisibility(View.VISIBLE);
							toShowToast(returnMsg);
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dialog.dismiss();
						System.out.println("WXUSERCHECKUSERerror===>"
								+ volleyError.toString());
						toShowToast("网络连接异常,请稍后重试");
					}
				});
		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	/**
	 * 确认有格口派件
	 * 
	 * @param strBoxNoType
	 * @param orderNo
	 * @param phone
	 * @throws UnsupportedEncodingException
	 */
	private void confirmStoreExp(final String strBoxNoType, String orderNo,
			String phone) throws UnsupportedEncodingException {

		// The loader shown here is closed on any response before the switch, and by the error
		// callback.
		String netTag = "CONFIRMSTOREEXP";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this);

		// Built and signed as in getUsefulBox, again with orderNo encoded only in the query.
		final String arguements = "unionId=" + unionId + "&orderNo="
				+ URLEncoder.encode(orderNo, "UTF-8") + "&phone=" + phone + "&strBoxNoType=" + strBoxNoType
				+ "&terminalNo=" + terminalNo;
		String[] array = new String[] { "unionId=" + unionId,
				"orderNo=" + orderNo, "phone=" + phone,
				"strBoxNoType=" + strBoxNoType, "terminalNo=" + terminalNo };
		String replace = FBNCAUtils.encryptionKey(array);
		String url = "https://cabinet.example/FBNICMS/wx/express_saveExpressInfo.action?"
				+ arguements + "&AppTest=angular.callbacks_0&founderbn=" + replace;
		System.out.println("CONFIRMSTOREEXPurl====>" + url);
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						String mJson = jsonObject.toString();
						System.out.println("CONFIRMSTOREEXPmJson====>" + mJson);

						AssignBoxBean bean = new AssignBoxBean();
						Gson gson = new Gson();
						bean = gson.fromJson(mJson, AssignBoxBean.class);

						int returnCode = bean.returnCode;
						String returnMsg = bean.returnMsg;
						dialog.dismiss();

						switch (returnCode) {

						case 181: // 放件成功
							if (bean.data != null) {
								// Codes 181 and 182 both send the slot number, send id and the
								// submitted values to ExpressInfoActivity and finish this screen,
								// differing only in jumpTag 1 or 2; with no data only the loader
								// closes.
								Bundle b = new Bundle();
								b.putInt("jumpTag", 1);
								b.putLong("sendId", bean.data.sendId);
								b.putString("strBoxNo", bean.data.strBoxNo);
								b.putString("unionId", unionId);
								b.putString("terminalNo", terminalNo);
								b.putString("phone", phone);
								b.putString("orderNo", orderNo);
								b.putString("strBoxNoType", strBoxNoType);
								jumpToPage(ExpressInfoActivity.class, b);
								finish();
							}
							break;

						case 182:

							if (bean.data != null) {
								Bundle bun = new Bundle();
								bun.putInt("jumpTag", 2);
								bun.putLong("sendId", bean.data.sendId);
								bun.putString("strBoxNo",
										bean.data.strBoxNo);
								bun.putString("unionId", unionId);
								bun.putString("terminalNo", terminalNo);
								bun.putString("phone", phone);
								bun.putString("orderNo", orderNo);
								bun.putString("strBoxNoType", strBoxNoType);
								jumpToPage(ExpressInfoActivity.class, bun);
								finish();
							}
							break;

						case 183:
							toShowToast(returnMsg);
							break;

						case 184:
							toShowToast(returnMsg);
							break;

						case 185:
							toShowToast(returnMsg);
							break;

						case 186: // 余额不足
							showBalanceNotEnough();
							break;

						default:
							toShowToast(returnMsg);
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						System.out.println("CONFIRMSTOREEXPerror===>"
								+ error.toString());
						toShowToast("网络连接异常,请稍后重试");
						dialog.dismiss();
					}
				});
		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	// 判断UUID是否存在
	private void jugeUUID() {

		SDFileHelper sdFileHelper = new SDFileHelper(getApplicationContext());
		// The sign file is read from the external storage root; a missing or empty file opens the
		// re-login dialog and leaves uuid as it was.
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath() + "//MoFangExpresserSigns.txt");

		if (file.exists()) {
			if (file.length() != 0) {
				uuid = sdFileHelper.readSDFile("MoFangExpresserSigns.txt");
				System.out.println("UUIDHomeActivity===>" + file.length());
			} else {
				showExitDialog();
			}
		} else {
			showExitDialog();
		}
	}

	private void showLodingDialog(Context mContext) {

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true on the first back press consumes it, so back never closes the
				// loader; with outside touches off too, only a dismiss from a callback closes it.
				return (keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0);
			}
		};
		// A loader still open from an earlier request is closed first, so only one exists and the
		// field points at the visible one.
		if (dialog != null) dialog.dismiss();
		dialog = new ProgressB(ExpressStoreActivity.this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		dialog.show();
	}

	private void showBalanceNotEnough() {

		// This Dialog is local and separate from the loader field of the same name.
		final Dialog dialog = new Dialog(ExpressStoreActivity.this,
				R.style.Dialog);
		LayoutInflater inflater = LayoutInflater
				.from(ExpressStoreActivity.this);
		View view = inflater.inflate(R.layout.dialog_base, null);

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back dismisses the dialog; returning false still lets the key go on to default
				// handling.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					dialog.dismiss();
				}
				return false;
			}
		};

		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		dialog.setContentView(view);
		ImageView iv_img = (ImageView) view.findViewById(R.id.iv_dialog_img);
		TextView tv_tip1 = (TextView) view.findViewById(R.id.tv_dialog_base);
		TextView tv_tips = (TextView) view.findViewById(R.id.tv_dialog_other);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_dialog_base);
		Button btn_dialogclose = (Button) view
				.findViewById(R.id.btn_dialog_close);
		iv_img.setImageResource(R.mipmap.icon_36_bind);
		tv_tip1.setVisibility(View.GONE);
		tv_tips.setVisibility(View.VISIBLE);
		btn_confirm.setVisibility(View.VISIBLE);
		btn_dialogclose.setVisibility(View.GONE);
		btn_confirm.setText("去充值");
		tv_tips.setText("余额不足,请充值");

		// The button closes the dialog and opens RechargeNormalActivity while this screen stays;
		// onRestart refreshes the counts on return.
		btn_confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				jumpToPage(RechargeNormalActivity.class);
			}
		});
		dialog.show();
	}

	private void showExitDialog() {

		final Dialog dialog = new Dialog(ExpressStoreActivity.this,
				R.style.Dialog);
		LayoutInflater inflater = LayoutInflater
				.from(ExpressStoreActivity.this);
		View view = inflater.inflate(R.layout.dialog_base, null);

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back does the same as the button below: clears all saved preferences, opens
				// login with jumpTag 0 and finishes the home screen and this one;
				// HomeActivity.homeActivity is used with no null check.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getRepeatCount() == 0)) {
					dialog.dismiss();
					PreUtils.clear(getApplicationContext());

					Bundle b = new Bundle();
					b.putInt("jumpTag", 0);
					jumpToPage(LoginActivity.class, b);
					HomeActivity.homeActivity.finish();
					finish();

				}
				return false;
			}
		};

		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		dialog.setContentView(view);
		ImageView iv_img = (ImageView) view.findViewById(R.id.iv_dialog_img);
		TextView tv_tip1 = (TextView) view.findViewById(R.id.tv_dialog_base);
		TextView tv_tips = (TextView) view.findViewById(R.id.tv_dialog_other);
		Button btn_confirm = (Button) view.findViewById(R.id.btn_dialog_base);
		Button btn_dialogclose = (Button) view
				.findViewById(R.id.btn_dialog_close);
		iv_img.setImageResource(R.mipmap.icon_36_bind);
		tv_tip1.setVisibility(View.GONE);
		tv_tips.setVisibility(View.VISIBLE);
		btn_confirm.setVisibility(View.VISIBLE);
		btn_dialogclose.setVisibility(View.GONE);
		btn_confirm.setText("重新登录");
		tv_tips.setText("您的账号已在其他终端登录");

		btn_confirm.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				PreUtils.clear(getApplicationContext());

				Bundle b = new Bundle();
				b.putInt("jumpTag", 0);
				jumpToPage(LoginActivity.class, b);
				HomeActivity.homeActivity.finish();
				finish();

			}
		});
		dialog.show();
	}

	/**
	 * Example: "大\n剩余: 3" has length 7; the first style covers index 0, the second covers 2 to 7,
	 * and the newline at index 1 is left unstyled. The text needs at least two characters for the
	 * second range to be valid.
	 */
	private SpannableString showTimeType(String timeDate) {
		SpannableString time = new SpannableString(timeDate);
		time.setSpan(new TextAppearanceSpan(getApplicationContext(),
				R.style.checkBoxTextFirst), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		time.setSpan(new TextAppearanceSpan(getApplicationContext(),
				R.style.checkBoxTextSecond), 2, timeDate.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return time;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (expressStoreActivity == this) {
			expressStoreActivity = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// isScan 0 means a return from another screen such as recharge, so the counts are queried
		// again; 1 means the return from the scanner, which skips the query once and resets the
		// flag.
		if (isScan == 0) {
			System.out.println("ExpresserRestart====>重新进来了");
			try {
				getUsefulBox(unionId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (isScan == 1) {
			isScan = 0;
		}

	}
}
