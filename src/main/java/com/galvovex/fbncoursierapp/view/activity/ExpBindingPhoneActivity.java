/*
 * Binds a phone number and six-digit SMS code, along with social-login profile values read from
 * preferences, to a courier account on the server. Two text watchers control whether the code
 * field can take focus and how the next button looks. The code button starts a 60-second countdown
 * and sends a signed GET asking for an SMS code. The next button sends a signed bind request
 * carrying the phone, the code, the profile fields and a device id that initData keeps in a file
 * on external storage. The bind response either saves the returned account fields and opens
 * registration, offers phone login through a dialog, or toasts the server message.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.ExpPhoneBindBean;
import com.galvovex.fbncoursierapp.entity.GetAuthCodeBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SDFileHelper;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 绑定手机
 *
 */
public class ExpBindingPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_ebp_auth;
    private EditText et_ebp_phone;
    private Button btn_ebp_auth;
    private Button btn_ebp_next;
    /**
     * Loading dialog that showLodingDialog replaces before each bind request and that both bind
     * callbacks dismiss.
     */
    private ProgressB dialog;
    /**
     * Profile values loaded from preferences in initData and copied into the bind request; a
     * missing key leaves null, which string concatenation turns into the text "null" in the URL.
     */
    private String unionId;
    private String headImgUrl;
    private String nickname;
    private String sex;
    private String openId;
    /**
     * Code typed by the user, captured on the next click only after its length is checked.
     */
    private String authCode;
    /**
     * Re-read from the phone field on every button click, then used by getAuthcode and
     * bindingPhone to build their URLs.
     */
    private String phone;
    /**
     * Device id from the file handled in initData, sent as lastLoginDevice.
     */
    private String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_exp_binding_phone);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        super.findViews();
        et_ebp_auth= (EditText) findViewById(R.id.et_ebp_authcode);
        et_ebp_phone= (EditText) findViewById(R.id.et_ebp_phone);
        btn_ebp_auth= (Button) findViewById(R.id.btn_ebp_authcode);
        btn_ebp_next= (Button) findViewById(R.id.btn_ebp_next);
    }


    @Override
    protected void setListeners() {
        super.setListeners();
        btn_ebp_auth.setOnClickListener(this);
        btn_ebp_next.setOnClickListener(this);
        // The phone watcher decides whether the code field can be focused, and the code watcher
        // restyles the next button.
        et_ebp_phone.addTextChangedListener(phonelistener);
        et_ebp_auth.addTextChangedListener(authcodelistener);
    }

    /**
     * 手机号输入监听
     */
    TextWatcher phonelistener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit. While the text fails FBNCAUtils.isPhone, the code field
            // cannot take focus by touch. Once the number passes, focus moves straight into the
            // code field.
            boolean phone= FBNCAUtils.isPhone(et_ebp_phone.getText().toString());
            if(phone){
                et_ebp_auth.setFocusable(true);
                et_ebp_auth.setFocusableInTouchMode(true);
                et_ebp_auth.requestFocus();
            }else{
                et_ebp_auth.setFocusable(false);
                et_ebp_auth.setFocusableInTouchMode(false);
            }
        }
    };

    /**
     * 验证码输入监听
     */
    TextWatcher authcodelistener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Spaces are stripped and the length is counted in bytes of the default charset, so
            // "123 456" counts as 6. A non-ASCII character counts as several bytes.
            String inputauthcode = et_ebp_auth.getText().toString().replace(" ", "");
            // Six bytes gives the active drawable and closes the keyboard, and anything else gives
            // the inactive drawable.
            if (inputauthcode.getBytes().length == 6) {
                btn_ebp_next.setEnabled(true);
                btn_ebp_next.setClickable(true);
                btn_ebp_next.setBackgroundResource(R.drawable.doublebutton);
                hideSoftInputFromWindow(et_ebp_auth);
            } else {
                btn_ebp_next.setEnabled(true);
                btn_ebp_next.setClickable(true);
                btn_ebp_next.setBackgroundResource(R.drawable.cantclickbtn);
            }
        }
    };

    /**
     * 验证码倒计时
     */
    private CountDownTimer timingtime = new CountDownTimer(60000, 1000) {
        @Override
        public void onFinish() {
            btn_ebp_auth.setEnabled(true);
            btn_ebp_auth.setBackgroundResource(R.drawable.btn_authcode_on);
            btn_ebp_auth.setTextColor(getApplicationContext().getResources().getColor(R.color.oranges));
            btn_ebp_auth.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the button and greys it out, so it cannot be pressed again during
            // the countdown.
            btn_ebp_auth.setEnabled(false);
            btn_ebp_auth.setBackgroundResource(R.drawable.btn_authcode_off);
            btn_ebp_auth.setTextColor(getApplicationContext().getResources().getColor(R.color.grary666));
            // The remaining milliseconds are divided down to whole seconds: 45500 ms shows
            // "45秒后重发".
            btn_ebp_auth.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    };
    @Override
    protected void initData() {
        super.initData();
        // These keys are overwritten by a successful bind (case 211), so a later visit reads the
        // server's unionId and openId.
        unionId = PreUtils.getString(getApplicationContext(),"unionId",null);
        openId =PreUtils.getString(getApplicationContext(),"openId",null);
        headImgUrl = PreUtils.getString(getApplicationContext(),"headimgurl",null);
        nickname= PreUtils.getString(getApplicationContext(),"nickname",null);
        sex= PreUtils.getString(getApplicationContext(),"sex",null);
        getIntent().getExtras();
        SDFileHelper sdFileHelper = new SDFileHelper(getApplicationContext());
        // Whether this file exists, and its length, decide where the device id comes from. If it
        // is absent, a new random UUID is created and written. If it is empty, a new UUID is
        // written. Otherwise the stored text is read back, so the same id is reused across
        // launches.
        File file = new File(Environment.getExternalStorageDirectory().getPath()+ "//MoFangExpresserSigns.txt");
        if (!file.exists()) {
            try{
                // If createSDFile throws, the UUID line is skipped and uuid stays null for this
                // session.
                sdFileHelper.createSDFile("MoFangExpresserSigns.txt");
                uuid = UUID.randomUUID().toString();
                System.out.println("UUID====>"+uuid);
                sdFileHelper.writeSDFile(uuid, "MoFangExpresserSigns.txt");
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            System.out.println("UUIDFilelength===>"+file.length());
            if(file.length()==0){
                uuid = UUID.randomUUID().toString();
                sdFileHelper.writeSDFile(uuid, "MoFangExpresserSigns.txt");
            }else{
                uuid = sdFileHelper.readSDFile("MoFangExpresserSigns.txt");
                System.out.println("UUIDLoginActivity====>"+uuid);
            }
        }
    }
    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("绑定手机");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ebp_authcode:
                phone = et_ebp_phone.getText().toString();
                // The countdown starts before the request is queued and does not depend on the
                // result, so the button stays locked for 60 seconds even if the request fails.
                if(FBNCAUtils.isPhone(phone)){
                    timingtime.start();
                    try {
                        getAuthcode();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else{
                    toShowToast("请输入正确的手机号");
                }
                break;
            case R.id.btn_ebp_next:
                phone = et_ebp_phone.getText().toString();
                if(FBNCAUtils.isPhone(phone)){
                    // Here length counts characters, including any spaces, whereas the watcher
                    // counts bytes after removing spaces.
                    if(et_ebp_auth.length()==6){
                        // The code is not checked locally. The server checks it when it receives
                        // the bind request.
                        authCode = et_ebp_auth.getText().toString(); //随绑定请求发给服务器核对
                        try {
                            bindingPhone();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }else{
                        toShowToast("请输入6位验证码");
                    }
                }else{
                    toShowToast("请输入正确的手机号");
                }
                break;
        }
    }
    /*
    弹出登录框
     */
    private void  showConfirmDialog(final String expphone,final String unionId,final int userId){
        // This local dialog shadows the loading-dialog field, so showing or dismissing it leaves
        // the loading dialog untouched.
        final Dialog dialog=new Dialog(ExpBindingPhoneActivity.this, R.style.Dialog);
        LayoutInflater inflater= LayoutInflater.from(ExpBindingPhoneActivity.this);
        View v=inflater.inflate(R.layout.dialog_base, null);
        dialog.setContentView(v);
        ImageView iv_img= (ImageView) v.findViewById(R.id.iv_dialog_img);
        TextView tv_tip1 = (TextView) v.findViewById(R.id.tv_dialog_base);
        TextView tv_tips = (TextView) v.findViewById(R.id.tv_dialog_other);
        Button btn_confirm = (Button) v.findViewById(R.id.btn_dialog_base);
        Button btn_dialogclose= (Button) v.findViewById(R.id.btn_dialog_close);
        iv_img.setImageResource(R.mipmap.icon_36_bind);
        tv_tip1.setVisibility(View.GONE);
        tv_tips.setVisibility(View.VISIBLE);
        tv_tips.setText("该手机号已绑定其他账号\n请用手机号登录");
        btn_confirm.setText("确定");
        btn_dialogclose.setText("取消");
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming hands the bound phone, unionId and userId to LoginActivity with
                // jumpTag 1, closes this activity and then dismisses the dialog. Cancel only
                // dismisses it.
                Bundle b = new Bundle();
                b.putInt("jumpTag", 1);
                b.putString("phone", expphone);
                b.putString("unionId",unionId);
                b.putInt("userId",userId);
                jumpToPage(LoginActivity.class, b);
                ExpBindingPhoneActivity.this.finish();
                dialog.dismiss();
            }
        });
        btn_dialogclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * 向用户发送验证码。
     * **/
    private void getAuthcode() throws UnsupportedEncodingException {
        String netTag = "SENDMESSAGE";
        // Cancelling by tag drops any send-code request still pending in the shared queue, so only
        // the newest request delivers a response.
        BaseApplication.getHttpQueues().cancelAll(netTag);
        String[] arrays = new String[]{"mobile="+phone};
        // The signature is computed over the same "name=value" pair that goes into the query
        // string and is appended as founderbn.
        String key =FBNCAUtils.encryptionKey(arrays);
        String url = "https://api.courier.example/FBNICMS/wx/user_sendMessage.action?mobile="+phone+"&AppTest=angular.callbacks_0&founderbn="+key;
        System.out.println("SENDMESSAGEurl===>"+url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String mJson = response.toString();
                System.out.println("SENDMESSAGEmyJson===>"+mJson);
                GetAuthCodeBean bean = new GetAuthCodeBean();
                Gson gson= new Gson();
                bean=gson.fromJson(mJson,GetAuthCodeBean.class);
                int returnCode= bean.returnCode;
                String returnMsg= bean.returnMsg;
                // Every returnCode branch, including default, shows the server's returnMsg, so the
                // user sees the outcome worded by the server.
                switch(returnCode){
                    case 111:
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure, a generic toast is shown and the countdown keeps running.
                toShowToast("网络连接异常,请稍后重试");
                System.out.println("SENDMESSAGEerror===>"+error.toString());
            }
        });
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }
    /**
     * 绑定手机
     * **/
    private void bindingPhone() throws UnsupportedEncodingException {
        String netTag = "BINDINDPHONE";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        // The loading dialog is shown before the request is queued. Both the response and error
        // callbacks dismiss it.
        showLodingDialog(ExpBindingPhoneActivity.this);
        // Only the URL carries the encoded nickname. The signing array below uses the raw
        // nickname.
        String name = FBNCAUtils.toChineseEncode(nickname);
        // user_stat is always 3. The parameters appear in the same order as in the signing array.
        String arguements = "phone="+phone+"&authCode="+authCode+"&openId="+openId+"&unionId="+unionId+"&user_stat=3"+"&headImgUrl="+headImgUrl+"&nickname="+name+"&sex="+sex+"&lastLoginDevice="+uuid;
        String[] arrays = new String[]{"phone="+phone,"authCode="+authCode,"openId="+openId,"unionId="+unionId,"user_stat=3","headImgUrl="+headImgUrl,"nickname="+nickname,"sex="+sex,"lastLoginDevice="+uuid};
        String key = FBNCAUtils.encryptionKey(arrays);
        String url = "https://api.courier.example/FBNICMS/wx/expresser_courierInformation.action?"+arguements+"&AppTest=angular.callbacks_0&founderbn="+key;
        System.out.println("BINDINDPHONEurl===>"+url);
        System.out.println("BINDINDPHONEnikename===>"+nickname);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String mJson = response.toString();
                System.out.println("BINDINDPHONEmJson===>"+mJson);
                ExpPhoneBindBean bean = new ExpPhoneBindBean();
                bean=JSON.parseObject(mJson,ExpPhoneBindBean.class);
                int returnCode= bean.returnCode;
                String returnMsg= bean.returnMsg;
                // The dialog is dismissed before branching, so the spinner is gone whatever code
                // came back.
                dialog.dismiss();
                switch(returnCode){
                    case 211:
                        // Case 211 records the current time under loginTag before the data check,
                        // so the time is saved even when data is null.
                        PreUtils.putString(getApplicationContext(),"loginTag",FBNCAUtils.getNowDateStr());
                        ExpPhoneBindBean.Data data = bean.data;
                        if(data!=null){
                            String phone  = data.phone;
                            int userId = data.userId;
                            String unionId = data.unionid;
                            String openId  = data.openid;
                            String userStat  = data.userStat;
                            // The returned account fields replace the stored expPhone, userId,
                            // unionId, openId and userStat values.
                            PreUtils.putString(getApplicationContext(),"expPhone",phone);
                            PreUtils.putInt(getApplicationContext(),"userId",userId);
                            PreUtils.putString(getApplicationContext(),"unionId",unionId);
                            PreUtils.putString(getApplicationContext(),"openId",openId);
                            // userStat arrives as a string and is parsed here. A non-numeric value
                            // throws NumberFormatException before the jump to registration.
                            PreUtils.putInt(getApplicationContext(),"userStat",Integer.parseInt(userStat));
                            Bundle b = new Bundle();
                            // jumpTag 0 is passed to the registration page, and this activity is
                            // finished so the back button does not return here.
                            b.putInt("jumpTag", 0);
                            jumpToPage(ExpresserRegisterActivity.class, b);
                            ExpBindingPhoneActivity.this.finish();
                        }
                        break;
                    case 212:
                        toShowToast(returnMsg);
                        break;
                    case 213:

                        // Case 213 matches the dialog text "该手机号已绑定其他账号": the number is already
                        // bound to another account. Only phone, unionid and userId from the
                        // returned data go to the dialog.
                        ExpPhoneBindBean.Data data1 = bean.data;
                        if(data1!=null){
                            String phone  = data1.phone;
                            String unionid = data1.unionid;
                            String openid = data1.openid;
                            int userId = data1.userId;
                            String userStat = data1.userStat;
                            String headImgUrl = data1.headImgUrl;
                            showConfirmDialog(phone,unionid, userId);
                        }
                        break;
                    case 123:
                        toShowToast(returnMsg);
                        break;
                    default:
                        toShowToast(returnMsg);
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("BINDINDPHONEerror===>"+error);
                // On error, a toast is shown and the loading dialog is closed, so the screen is
                // not left blocked.
                toShowToast("网络连接异常,请稍后重试");
                dialog.dismiss();
            }
        });
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }
    /*
  加载对话框
   */
    private void showLodingDialog(Context mContext){
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The first press of the back key is consumed so the user cannot close the
                // spinner. Other keys, and repeat events of a held key, go to the default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        };
        // A new ProgressB is created on every call and stored in the field, which is the instance
        // the bind callbacks dismiss.
        dialog=new ProgressB(ExpBindingPhoneActivity.this);
        // Touches outside the spinner do not cancel it. Combined with the key listener, only the
        // bind callbacks close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops onTick and onFinish from touching the button after the
        // activity is destroyed.
        timingtime.cancel();
    }
}
