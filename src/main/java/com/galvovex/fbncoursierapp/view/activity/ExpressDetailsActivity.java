/*
 * Shows one parcel record read from the local greenDAO database, using the current or history
 * table as the intent's sendType selects, and lets the courier start a recycle or change the
 * recipient's phone. setListeners reads the intent extras, opens the database and fills the views
 * from the matching row. The recycle buttons go through a camera permission check before opening
 * CaptureActivity with the parcel's identifiers. The phone-change dialog runs a blacklist request
 * while the number is typed; on confirm it sends a signed GET request, and on success writes the
 * new phone and an isChange of "0" back to the current-table row. The loader, the button handlers
 * and the network callbacks share fields such as tackBackStatus, sendStatus, isChange and
 * terminalId.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.BaseEntityBean;
import com.galvovex.fbncoursierapp.entity.ExpressDetailsBean;
import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.greendao.CurSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.DaoMaster;
import com.galvovex.fbncoursierapp.greendao.DaoSession;
import com.galvovex.fbncoursierapp.greendao.HisSendInfo;
import com.galvovex.fbncoursierapp.greendao.HisSendInfoDao;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 快件详情界面，若为当前件，可进行回收操作
 */

public class ExpressDetailsActivity extends BaseActivity {
    /**
     * Public static handle to the most recently created instance; onDestroy clears it only while
     * it still points at this instance, so a newer instance's reference survives an older one
     * being destroyed.
     */
    public static ExpressDetailsActivity expressDetailsActivity = null;
    private AutoRelativeLayout rl_ed_takeouttime;
    private TextView tv_ed_expnum; //快件号
    private TextView tv_ed_receiverum;//快件手机号码
    private TextView tv_ed_storetime;//快件存贮时间
    private TextView tv_ed_address;  //快件地址
    private TextView tv_ed_boxnum;   //快件存贮快递柜子编号
    private TextView tv_ed_expstate; //快件取件状态
    private TextView tv_ed_takeouttime;//快件取出时间
    private Button btn_ed_recycle;   //回收按钮
    private Button btn_ed_recycles;  //回收s按钮
    private String expPhone;
    /**
     * Read from the intent extras; it is the key for both table queries and is sent in every
     * request and in the scanner bundle.
     */
    private int sendId; //待检索id
    /**
     * "cur" selects the current table and "his" the history table; an empty value skips loading
     * entirely, leaving every view empty.
     */
    private String sendType = "";  //记录件类型
    private AutoLinearLayout ll_ed_showbutton;//包含快件改手机号和快件放行的视图
    private Button btn_ed_changephone;//快件改手机号按钮
    private Button btn_confirm, btn_cancel;
    private Dialog cpDialog;
    private EditText et_change, et_confirm;
    private TextView tv_tips1, tv_tips3;//tips1提示黑名单，tips3提示手机号校验结果
    private String phone;
    /**
     * Set to 1 only when the blacklist check returns code 2, which blocks the confirm button; it
     * is reset to 0 each time the dialog is built and on every edit of the first phone field.
     */
    private int ISBLACKMENU = 0;//默认不在黑名单中
    /**
     * Filled from the database row, or from the server response in getExpressDetails; it is passed
     * to the scanner and used as the terminalno parameter of the blacklist check.
     */
    private String terminalId = ""; //终端编号
    private ProgressB dialog;
    private DaoSession session;
    private DaoMaster master;
    private SQLiteDatabase db;
    private CurSendInfoDao curSendInfoDao;
    private HisSendInfoDao hisSendInfoDao;
    private CurSendInfo curInfo;
    private HisSendInfo hisInfo;
    /**
     * Empty means the parcel has not been taken back; otherwise it holds a numeric string, which
     * the current-parcel branch parses with Integer.parseInt.
     */
    private String tackBackStatus = ""; //当前件回收标志
    /**
     * "1" lets the change-phone handler open the dialog and "0" refuses it; a successful change
     * sets it to "0" here and in the stored row.
     */
    private String isChange;//改派标制
    /**
     * For current parcels the display logic treats 0 as awaiting confirmation, 1 as normal and 2
     * as overdue; history parcels are labelled by pickup type for values 3 to 8.
     */
    int sendStatus;//快件取件状态
    private String orderNum, storeTime, takeOutTime;
    private String terminalName, strBoxNo;
    /**
     * Read from the intent and passed through unchanged to the scanner page.
     */
    private int jumpTag;//跳转标志


    //打开数据库
    private void openDb(){
        // DevOpenHelper opens, or creates, FbnCoursier.db; both DAOs come from one session on this
        // writable connection, which onDestroy closes and the phone-change success path reopens if
        // needed.
        db = new DaoMaster.DevOpenHelper(this, "FbnCoursier.db", null).getWritableDatabase();
        master = new DaoMaster(db);
        session = master.newSession();
        curSendInfoDao = session.getCurSendInfoDao();
        hisSendInfoDao = session.getHisSendInfoDao();
        System.out.println("ListCursize===>"+curSendInfoDao.count());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place whenever the base
        // class's onCreate runs.
        setContentView(R.layout.activity_express_details);
        super.onCreate(savedInstanceState);
        expressDetailsActivity = this;
    }

    @Override
    protected void findViews() {
        super.findViews();
        tv_ed_expnum = (TextView) findViewById(R.id.tv_ed_expnum);
        tv_ed_receiverum = (TextView) findViewById(R.id.tv_ed_receiverum);
        tv_ed_storetime = (TextView) findViewById(R.id.tv_ed_storetime);
        tv_ed_address = (TextView) findViewById(R.id.tv_ed_address);
        tv_ed_boxnum = (TextView) findViewById(R.id.tv_ed_boxnum);
        tv_ed_expstate = (TextView) findViewById(R.id.tv_ed_expstate);
        tv_ed_takeouttime = (TextView) findViewById(R.id.tv_ed_takeouttime);
        btn_ed_recycle = (Button) findViewById(R.id.btn_ed_recycle);
        btn_ed_recycles = (Button) findViewById(R.id.btn_ed_recycles);
        btn_ed_changephone = (Button) findViewById(R.id.btn_ed_changephone);
        ll_ed_showbutton = (AutoLinearLayout) findViewById(R.id.ll_ed_showbutton);
        rl_ed_takeouttime = (AutoRelativeLayout) findViewById(R.id.rl_ed_takeouttime);
        // The take-out time row starts hidden; only the history branch of initDataFromDatabase
        // makes it visible.
        rl_ed_takeouttime.setVisibility(View.GONE);

    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // When the intent carries no extras, getExtras returns null and the next line throws, so
        // callers must always supply this bundle.
        Bundle b = this.getIntent().getExtras();
        // getInt returns 0 for a missing key, so a missing sendId queries for id 0 and normally
        // ends in the "no record" toast.
        sendId = b.getInt("sendId");
        jumpTag = b.getInt("jumpTag");
        sendType = b.getString("sendType");
        // Falls back to the literal "default" when the preference is unset; only getExpressDetails
        // reads it.
        expPhone = PreUtils.getString(getApplicationContext(), "expPhone", "default");
        System.out.println("ExpressDatailsActivity=====>sendId====>" + sendId);
        // openDb must run before initDataFromDatabase, which uses the DAO fields that openDb
        // assigns.
        openDb();
        initDataFromDatabase();
        // The two recycle buttons are shown in different states but both go through the same
        // permission check and scanner launch.
        btn_ed_recycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCameraPermission();
            }
        });
        btn_ed_recycles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCameraPermission();
            }
        });
        btn_ed_changephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when isChange is "1", tackBackStatus is empty and
                // sendStatus is 1; any other isChange value besides "0", including null, makes the
                // tap do nothing.
                if ("1".equals(isChange)) {
                    if (FBNCAUtils.isEmpty(tackBackStatus)) {
                        if(String.valueOf(sendStatus)!=null) {
                            if (sendStatus == 1) {
                                showChangePhoneDialog();
                            } else {
                                toShowToast("只能修改正常件的手机号");
                            }
                        }
                    } else {
                        toShowToast("只能修改正常件的手机号");
                    }
                } else if ("0".equals(isChange)) {
                    toShowToast("不能修改手机号");
                }
            }
        });
    }
    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void initView() {
        super.initView();
        // tv_title belongs to the base class; this only sets its text.
        tv_title.setText("快件详情");
    }

    /**
     * Builds the scanner bundle: scancode 1 and isrecycle "yes" mark a recycle scan, while phone
     * and orderNo are taken from what the views currently show.
     */
    private void getCamera(){
        Bundle b = new Bundle();
        b.putInt("scancode", 1);
        b.putString("isrecycle","yes");
        b.putInt("sendId",sendId);
        b.putInt("jumpTag",jumpTag);
        // With an empty terminalId only a toast is shown; the scanner still opens, with no
        // terminalId key in the bundle.
        if(!FBNCAUtils.isEmpty(terminalId)) {
            b.putString("terminalId", terminalId);
        }else{
            toShowToast("无终端信息");
        }
        // Read from the displayed text rather than the field, so a number changed successfully on
        // this page is the one passed on.
        b.putString("phone", tv_ed_receiverum.getText().toString());
        b.putString("orderNo", tv_ed_expnum.getText().toString());
        jumpToPage(CaptureActivity.class, b);
    }
    /**
     * Runtime permission checks exist only from API 23; on earlier versions the manifest
     * permission is granted at install, so the scanner opens at once.
     */
    private void getCameraPermission()   {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 106 is matched in onRequestPermissionsResult, which opens the
                // scanner once permission is granted.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 106);
            } else {//已经开启了权限,执行正常相关操作
                getCamera();
            }
        } else {//小于23版本号，直接执行正常相关操作
            getCamera();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 106:
                // An empty result array, as when the request is interrupted, does nothing; the
                // user has to tap recycle again.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        getCamera();

                    } else {
                        String tips = "相机权限已被您禁止";
                        // On denial the base class's dialog shows the message instead of opening
                        // the scanner.
                        showPermissionDefindDialog(tips);
                    }
                }

                break;
            default:
                // Any other request code is left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * 从数据库中取出相关数据
     */
    private void initDataFromDatabase(){
       /**
        * 根据记录件类型，从对应数据库表查询快件信息
        * 若为历史件，则显示取出时间
        */

        if(!FBNCAUtils.isEmpty(sendType)){
            // Current parcel: the query must match exactly one row; zero rows or duplicate rows
            // lead to the "no record" toast and finish.
            if (sendType.equals("cur")) {
                rl_ed_takeouttime.setVisibility(View.GONE);
                // The same query runs twice, once to count and once with unique(); the size check
                // means unique() only ever sees a single row here.
                if (curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.SendId.eq(sendId)).list().size() == 1) {
                    curInfo = curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.SendId.eq(sendId)).unique();
                    if (curInfo != null) {
                        orderNum = curInfo.getOrderNum();
                        phone = curInfo.getPhone();
                        storeTime = curInfo.getStoreTime();
                        terminalName = curInfo.getTerminalName();
                        strBoxNo = curInfo.getStorageGridId();
                        tackBackStatus = curInfo.getTakeBackStatus();
                        sendStatus = curInfo.getSendInformationSattus();
                        terminalId = curInfo.getTerminalId();
                        isChange = curInfo.getIsChange();
                        System.out.println("ListCur====>"+tackBackStatus+"<====>sendStatus===>"+sendStatus);
                        // First pass at button visibility; the status switch further down sets the
                        // same views again for current parcels and has the final say.
                        if (FBNCAUtils.isEmpty(tackBackStatus)) {
                            if (sendStatus == 1) {
                                //若为正常件，则显示回收件，并显示关键两个button：回收和改手机号
                                btn_ed_recycles.setVisibility(View.GONE);
                                ll_ed_showbutton.setVisibility(View.VISIBLE);
                            } else {
                                btn_ed_recycles.setVisibility(View.VISIBLE);
                                ll_ed_showbutton.setVisibility(View.GONE);
                            }
                        } else {
                            btn_ed_recycles.setVisibility(View.VISIBLE);
                            ll_ed_showbutton.setVisibility(View.GONE);
                        }

                    }
                } else {
                    // finish does not return from this method, so the view filling below still
                    // runs with any fields that are still null, and those setText calls show empty
                    // text.
                    toShowToast("无该快件记录");
                    finish();
                }

            } else if (sendType.equals("his")) {
                // History parcel: the same exactly-one rule applies; the take-out row is shown and
                // both action areas are hidden, since a history parcel cannot be recycled or
                // changed.
                if (hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.SendId.eq(sendId)).list().size() == 1) {
                    hisInfo = hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.SendId.eq(sendId)).unique();
                    if (hisInfo != null) {
                        rl_ed_takeouttime.setVisibility(View.VISIBLE);
                        btn_ed_recycles.setVisibility(View.GONE);
                        ll_ed_showbutton.setVisibility(View.GONE);
                        orderNum = hisInfo.getOrderNum();
                        phone = hisInfo.getPhone();
                        storeTime = hisInfo.getStoreTime();
                        takeOutTime = hisInfo.getTakeoutTime();
                        terminalName = hisInfo.getTerminalName();
                        strBoxNo = hisInfo.getStorageGridId();
                        tackBackStatus = hisInfo.getTakeBackStatus();
                        sendStatus = hisInfo.getSendInformationSattus();
                        terminalId = hisInfo.getTerminalId();
                    }
                } else {
                    toShowToast("无该快件记录");
                    finish();
                }
            }
            // takeOutTime is assigned only in the history branch, so for current parcels the
            // take-out text is left untouched.
            if (!FBNCAUtils.isEmpty(takeOutTime)) {
                tv_ed_takeouttime.setText(takeOutTime);
            }
            tv_ed_expnum.setText(orderNum);
            tv_ed_receiverum.setText(phone);
            tv_ed_storetime.setText(storeTime);
            tv_ed_address.setText(terminalName);
            // A three-character box number gets a leading zero, for example "105" becomes "0105";
            // numbers of any other length, such as "7" or "0105", are shown as they are.
            if (strBoxNo != null && strBoxNo.length() == 3) {
                strBoxNo = "0" + strBoxNo;
            }

            tv_ed_boxnum.setText(strBoxNo);
            // History labels cover statuses 3 to 8; any other value leaves the state text blank.
            if ("his".equals(sendType)) {
                ll_ed_showbutton.setVisibility(View.GONE);
                if(String.valueOf(sendStatus)!=null) {
                    switch (sendStatus) {
                        case 3:
                            tv_ed_expstate.setText("用户取件");
                            break;
                        case 4:
                            tv_ed_expstate.setText("快递员取出");
                            break;
                        case 5:
                            tv_ed_expstate.setText("管理员取出");
                            break;
                        case 6:
                            tv_ed_expstate.setText("应急取件");
                            break;
                        case 7:
                            tv_ed_expstate.setText("授权取件");
                            break;
                        case 8:
                            tv_ed_expstate.setText("取件码取件");
                            break;
                    }
                }
            } else if ("cur".equals(sendType)) {
                // With no take-back status, sendStatus alone decides the label, which recycle
                // control is shown, and whether the change-phone button is greyed.
                if (FBNCAUtils.isEmpty(tackBackStatus)) {
                    if(String.valueOf(sendStatus)!=null) {
                        switch (sendStatus) {
                            case 0:
                                tv_ed_expstate.setText("待确认件");
                                btn_ed_recycles.setVisibility(View.VISIBLE);
                                ll_ed_showbutton.setVisibility(View.GONE);
                                // The grey background is only visual; the click handler repeats
                                // its own checks on isChange, tackBackStatus and sendStatus.
                                btn_ed_changephone.setBackgroundResource(R.drawable.btn_gray);
                                break;
                            case 1:
                                tv_ed_expstate.setText("正常件");
                                btn_ed_recycles.setVisibility(View.GONE);
                                ll_ed_showbutton.setVisibility(View.VISIBLE);
                                // A normal parcel whose phone was already changed keeps the button
                                // row but shows the change button greyed.
                                if ("0".equals(isChange)) {
                                    btn_ed_changephone.setBackgroundResource(R.drawable.btn_gray);
                                }
                                break;
                            case 2:
                                btn_ed_recycles.setVisibility(View.VISIBLE);
                                ll_ed_showbutton.setVisibility(View.GONE);
                                tv_ed_expstate.setTextColor(getResources().getColor(R.color.oranges));
                                tv_ed_expstate.setText("超时件");
                                btn_ed_changephone.setBackgroundResource(R.drawable.btn_gray);
                                break;
                            // An unknown status gets no label but still offers the standalone
                            // recycle button.
                            default:
                                btn_ed_recycles.setVisibility(View.VISIBLE);
                                ll_ed_showbutton.setVisibility(View.GONE);
                                btn_ed_changephone.setBackgroundResource(R.drawable.btn_gray);
                                break;
                        }
                    }
                } else {
                    btn_ed_recycles.setVisibility(View.VISIBLE);
                    ll_ed_showbutton.setVisibility(View.GONE);
                    // tackBackStatus is non-empty here; a non-numeric value makes parseInt throw
                    // NumberFormatException.
                    int intStatus = Integer.parseInt(tackBackStatus);
                    // Only 2 has a label, recycle failed; with isChange "1" the change button gets
                    // a plain line colour instead of a drawable, and any other value leaves the
                    // state text blank.
                    switch (intStatus) {
                        case 2:
                            tv_ed_expstate.setText("回收失败");
                            if ("1".equals(isChange)) {
                                btn_ed_changephone.setBackgroundColor(getResources().getColor(R.color.graryline));
                            }
                            break;
                    }
                }
            }
        }
    }

    //修改取件人手机号
    private void changeReceverPhone(final String phone) throws UnsupportedEncodingException {
        final String url;
        String netTag = "CHANGERECEVERPHONE";
        // Cancelling by tag drops any pending request of the same kind, so only the latest
        // submission's response is handled.
        BaseApplication.getHttpQueues().cancelAll(netTag);
        // The signing input joins the parameters with no separator, unlike the query string; for
        // phone 13800000000 and sendId 42 it is "phone=13800000000sendId=42" against
        // "phone=13800000000&sendId=42" in the URL.
        String message = "phone="+phone+"sendId="+sendId;
        String arguements = "phone="+phone+"&sendId="+sendId;
        //对参数进行加密
        String key = FBNCAUtils.encryptionArrayKey(message);
        System.out.println("CHANGERECEVERPHONE=====>" + message);
        // The computed key travels as the founderbn parameter next to the plain parameters, with a
        // fixed AppTest value.
        url = "https://api.example/FBNICMS/wx/user_changeReceiverPhone.action?" + arguements + "&AppTest=angular.callbacks_0&founderbn="+key;
        System.out.println("CHANGERECEVERPHONEurl====>" + url);
        // A GET with no body; Volley delivers both listeners on the main thread, so they can touch
        // views directly.
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String mJson = jsonObject.toString();
                        System.out.println("CHANGERECEVERPHONE===>" + mJson);
                        BaseEntityBean bean = new BaseEntityBean();
                        Gson gson = new Gson();
                        bean = gson.fromJson(mJson, BaseEntityBean.class);
                        String returnMsg = bean.returnMsg;
                        int returnCode = bean.returnCode;
                        // 101 is the only success code; 102 shows a failure toast, and 100, 103
                        // and every other code show the server's message while leaving the dialog
                        // open.
                        switch (returnCode) {
                            case 100:
                                toShowToast(returnMsg);
                                break;
                            case 101:
                                // curInfo is null when the page was opened for a history parcel;
                                // in that case only the UI updates happen and nothing is written
                                // to the database.
                                if(curInfo!=null){
                                    curInfo.setPhone(phone);
                                    // Setting isChange to "0" in memory and in the row makes the
                                    // change-phone handler refuse any further change for this
                                    // parcel.
                                    isChange = "0";
                                    curInfo.setIsChange("0");
                                    // The connection is reopened if it has been closed; openDb
                                    // also replaces the session and both DAOs.
                                    if (!db.isOpen()) {
                                        openDb();
                                    }
                                    curSendInfoDao.update(curInfo);
                                }
                                // The confirm button is greyed, the dialog is closed and the shown
                                // number is replaced, so a later recycle scan sends the new phone.
                                btn_confirm.setBackgroundResource(R.drawable.cantclickbtn);
                                btn_ed_changephone.setBackgroundResource(R.drawable.btn_gray);
                                cpDialog.cancel();
                                toshowCustomToast("发送成功", R.mipmap.toast01);
                                tv_ed_receiverum.setText(phone);
                                break;
                            case 102:
                                toshowCustomToast("发送失败", R.mipmap.toast02);
                                break;
                            case 103:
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
                    public void onErrorResponse(VolleyError volleyError) {
                        System.out.println("CHANGERECEVERPHONEerror===>"+volleyError.toString());
                        // A network failure only shows a toast; the dialog stays open so the user
                        // can confirm again.
                        toShowToast("网络连接异常,请稍后重试");

                    }
                });
        // 设置tag标签并将请求添加到请求队列中
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }


    //检测用户是否处于黑名单
    private void isBlackListUser(final String phone) throws UnsupportedEncodingException {
        final String url;
        String netTag = "WXUSERCHECKUSER";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        // The loading dialog blocks the back key until one of the two listeners dismisses it.
        showLodingDialog(this);
        String arguements = "terminalno="+terminalId+"&mobile="+phone;
        // This endpoint is signed from an array of parameter strings through encryptionKey, not
        // from one joined string through encryptionArrayKey as the other two requests are.
        String strs[] = {"terminalno="+terminalId,"mobile="+phone};
        //对参数进行加密
        String key = FBNCAUtils.encryptionKey(strs);

        url = "https://api.example/FBNICMS/wx/user_checkUser.action?" + arguements + "&AppTest=angular.callbacks_0&founderbn="+key;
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
                        // Dismissed before the code is examined, so every parsed response,
                        // whatever its code, clears the loading dialog.
                        dialog.dismiss();
                        switch (returnCode) {
                            // Only -1 and 2 are handled; any other code leaves ISBLACKMENU at 0,
                            // which lets the confirm step proceed.
                            case -1:
                                toShowToast("参数错误");
                                break;

                            case 2:
                                // Code 2 shows the blacklist tip and disables the confirm field;
                                // editing the first field again clears both.
                                ISBLACKMENU = 1; //在黑名单中
                                tv_tips1.setVisibility(View.VISIBLE);
                                et_confirm.setEnabled(false);
                                break;
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        System.out.println("WXUSERCHECKUSERerror===>"+volleyError.toString());
                        toShowToast("网络连接异常,请稍后重试");

                    }
                });

        FBNCAUtils.setGetJsonRequest(request, netTag);
    }
    private void showChangePhoneDialog(){
        // Every call builds a new Dialog and rebinds the dialog field references, so the blacklist
        // flag is reset to match the fresh views.
        ISBLACKMENU = 0;//默认不在黑名单中
        cpDialog = new Dialog(this, R.style.Dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_changereceverphone, null);
        // Touching outside does not close the dialog; only cancel or a successful change closes
        // it.
        cpDialog.setCanceledOnTouchOutside(false);
        cpDialog.setContentView(view);
        btn_confirm = (Button) view.findViewById(R.id.btn_changephone_confirm);
        btn_cancel = (Button) view.findViewById(R.id.btn_changephone_cancel);
        et_change = (EditText) view.findViewById(R.id.et_changephone_new);
        et_confirm = (EditText) view.findViewById(R.id.et_changephone_confirm);
        tv_tips1 = (TextView) view.findViewById(R.id.tv_changephone_tips1);
        tv_tips3 = (TextView) view.findViewById(R.id.tv_changephone_tips3);
        tv_tips1.setVisibility(View.GONE);//默认不显示黑名单
        tv_tips3.setText("保存后将自动发送短信");
        tv_tips3.setTextColor(getResources().getColor(R.color.grary999));
        et_confirm.setEnabled(true);//确认框默认给用户点击

        //第一次输入框监听
        et_change.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Every edit first clears the blacklist state and the tip; once the text is a valid
            // phone different from the displayed one, the keyboard is hidden and a blacklist check
            // is sent, and any pending check is cancelled by its tag.
            @Override
            public void afterTextChanged(Editable s) {
                tv_tips1.setVisibility(View.GONE);//默认不显示黑名单
                ISBLACKMENU = 0;
                et_confirm.setEnabled(true);//确认框默认给用户点击
                tv_tips3.setText("保存后将自动发送短信");
                tv_tips3.setTextColor(getResources().getColor(R.color.grary999));
                if (!FBNCAUtils.isEmpty(et_change.getText().toString()) && FBNCAUtils.isPhone(et_change.getText().toString())) {
                    if (!et_change.getText().toString().equals(tv_ed_receiverum.getText().toString())) {
                        tv_tips3.setText("保存后将自动发送短信");
                        tv_tips3.setTextColor(getResources().getColor(R.color.grary999));
                        hideSoftInputFromWindow(et_change);
                        try {
                            isBlackListUser(et_change.getText().toString());
                        }catch (UnsupportedEncodingException e){
                            e.printStackTrace();
                        }
                    } else {
                        // Re-entering the current number shows an orange warning and a toast, and
                        // no blacklist request is sent.
                        tv_tips3.setText("手机号与当前一致,请更换");
                        tv_tips3.setTextColor(getResources().getColor(R.color.orgf01));
                        toShowToast("手机号与当前一致，请更换手机号");
                    }

                }
            }
        });


        //第二次输入框监听
        et_confirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            // The second field only compares numbers and shows tips, and only while the number is
            // not blacklisted; it never sends a request.
            @Override
            public void afterTextChanged(Editable s) {
                tv_tips3.setText("保存后将自动发送短信");
                tv_tips3.setTextColor(getResources().getColor(R.color.grary999));
                if (ISBLACKMENU == 0) {
                    et_confirm.setEnabled(true);
                    if (!FBNCAUtils.isEmpty(et_confirm.getText().toString()) && FBNCAUtils.isPhone(et_confirm.getText().toString())) {
                        // Equal entries that match the current number give a toast; equal entries
                        // that differ from it hide the keyboard; different entries show a mismatch
                        // tip.
                        if (et_confirm.getText().toString().equals(et_change.getText().toString())) {
                            if (et_confirm.getText().toString().equals(tv_ed_receiverum.getText().toString())) {
                                toShowToast("手机号与当前一致，请更换手机号");
                            } else {
                                //输入的手机号不同于原有接收者号码
                                hideSoftInputFromWindow(et_confirm);
                                tv_tips3.setText("保存后将自动发送短信");
                                tv_tips3.setTextColor(getResources().getColor(R.color.grary999));
                            }
                        } else {
                            tv_tips3.setText("两次输入不一致");
                            tv_tips3.setTextColor(getResources().getColor(R.color.orgf01));
                        }
                    }
                }
            }
        });
        // The checks run in order: not blacklisted, first field non-empty, second field non-empty,
        // first field a valid phone, both equal, and different from the shown number. Only the
        // first field's format is tested, because equality carries it to the second.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**
                 * 在黑名单中或输入不合法，则不执行改接口
                 * 否则执行，同时更改该接收件改派信息
                 */
                if (ISBLACKMENU == 0) {
                    if (!FBNCAUtils.isEmpty(et_change.getText().toString())) {
                        if (!FBNCAUtils.isEmpty(et_confirm.getText().toString())) {
                            if (FBNCAUtils.isPhone(et_change.getText().toString())) {
                                if (et_change.getText().toString().equals(et_confirm.getText().toString())) {
                                    if (!et_change.getText().toString().equals(tv_ed_receiverum.getText().toString())) {
                                        try {
                                            changeReceverPhone(et_change.getText().toString());
                                        }catch (UnsupportedEncodingException e){
                                            e.printStackTrace();
                                        }
                                    } else {
                                        toShowToast("修改的手机号不能与原手机号一致");
                                    }
                                } else {
                                    toShowToast("两次输入的号码不一致");
                                }
                            } else {
                                toShowToast("请输入正确格式的手机号");
                            }
                        } else {
                            toShowToast("请输入确认号码");
                        }
                    } else {
                        toShowToast("请输入新的手机号");
                    }
                } else {
                    // Reached only after the blacklist check returned code 2 for the number in the
                    // first field.
                    toShowToast("该用户要求送货上门");
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog and sends nothing; opening it again rebuilds it from
                // scratch.
                cpDialog.dismiss();
            }
        });
        cpDialog.show();
    }


    /**
     * Replaces the shared dialog field with a new ProgressB; the key listener consumes the first
     * back press, which has repeat count 0, so the back key cannot dismiss it, and returns false
     * for other keys.
     */
    private void showLodingDialog(Context mContext){
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        };
        dialog = new ProgressB(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }
    /**
     * Loads the same parcel from the server by expPhone and sendId, and fills the same views as
     * the database loader, using btn_ed_recycle for the recycle control.
     */
    private void getExpressDetails() throws UnsupportedEncodingException {
        final String url;
        String netTag = "expressdatails";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        showLodingDialog(this);
        // Signed the same way as the phone change, with the parameters joined with no separator
        // for the key and with "&" in the query string.
        String  message = "phone="+expPhone+"sendId="+sendId;
        //对参数进行加密
        String key = FBNCAUtils.encryptionArrayKey(message);
        String  arguements = "phone="+expPhone+"&sendId="+sendId;
        System.out.println("expressdetail=====>" + message);
        url = "https://api.example/FBNICMS/wx/wxsendInfo_forSendInfoBySendId.action?" + arguements + "&AppTest=angular.callbacks_0&founderbn="+key;
        System.out.println("EXPRESSINFODETAILSurl====>" + url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String mJson = jsonObject.toString();
                        System.out.println("EXPRESSINFODETAILSmJson====>" + mJson);
                        dialog.dismiss();
                        ExpressDetailsBean bean = new ExpressDetailsBean();
                        Gson gson = new Gson();
                        bean = gson.fromJson(mJson, ExpressDetailsBean.class);
                        String returnCode =  bean.returnCode;
                        String returnMsg = bean.returnMsg;
                        // returnCode comes back as a string and is parsed here; 511 is the only
                        // success code, and every other code shows the server's message.
                        switch(Integer.parseInt(returnCode)){
                            case 511:
                               ExpressDetailsBean.Data data = bean.data;
                                if(data!=null){
                                   String orderNum =  data.orderNum;
                                   String phone = data.phone;
                                   String storeTime = data.storeTime; //快件入柜时间
                                   // Only terminalId is written to the field, because the other
                                   // values are locals; the server's terminal therefore becomes
                                   // the one passed to the scanner and to the blacklist check.
                                   terminalId = data.terminalId;  //终端id
                                   String terminalName = data.terminalName; //终端名称
                                   String strBoxNo = data.strBoxNo; //仓门id
                                   String tackBackStatus = data.tackBackStatus;
                                   String sendStatus = data.sendStatus;
                                   String takeOutTime = data.takeOutTime;
                                    System.out.println(orderNum+phone+storeTime+terminalId);
                                    // A null take-out time means the parcel is still in the
                                    // locker, so the recycle button is shown; the status switches
                                    // below can still change that.
                                    if(takeOutTime==null){
                                        rl_ed_takeouttime.setVisibility(View.GONE);
                                        btn_ed_recycle.setVisibility(View.VISIBLE);
                                    }else{
                                        //已取出，不需要回收
                                        rl_ed_takeouttime.setVisibility(View.VISIBLE);
                                        tv_ed_takeouttime.setText(takeOutTime);
                                        btn_ed_recycle.setVisibility(View.GONE);
                                    }
                                    tv_ed_expnum.setText(orderNum);
                                    tv_ed_receiverum.setText(phone);
                                    tv_ed_storetime.setText(storeTime);
                                    tv_ed_address.setText(terminalName);
                                    tv_ed_boxnum.setText(strBoxNo);
                                    // A null take-back status means sendStatus decides: 0 to 2
                                    // keep the recycle button, 3 to 6 hide it, and any other value
                                    // leaves the visibility set by the take-out check.
                                    if(tackBackStatus==null){
                                        //表示非回收件，为正常件
                                        if(sendStatus!=null){
                                            int intSendStatus = Integer.parseInt(sendStatus);
                                            switch(intSendStatus){
                                                case 0:
                                                    tv_ed_expstate.setText("待确认件");
                                                    btn_ed_recycle.setVisibility(View.VISIBLE);
                                                    break;
                                                case 1:
                                                    tv_ed_expstate.setText("正常件");
                                                    btn_ed_recycle.setVisibility(View.VISIBLE);
                                                    break;
                                                case 2:
                                                    tv_ed_expstate.setTextColor(getResources().getColor(R.color.oranges));
                                                    tv_ed_expstate.setText("超时件");
                                                    btn_ed_recycle.setVisibility(View.VISIBLE);
                                                    break;
                                                case 3:
                                                    tv_ed_expstate.setText("用户取件");
                                                    btn_ed_recycle.setVisibility(View.GONE);
                                                    break;
                                                case 4:
                                                    tv_ed_expstate.setText("快递员取出");
                                                    btn_ed_recycle.setVisibility(View.GONE);
                                                    break;
                                                case 5:
                                                    tv_ed_expstate.setText("管理员取出");
                                                    btn_ed_recycle.setVisibility(View.GONE);
                                                    break;
                                                case 6:
                                                    tv_ed_expstate.setText("应急取件");
                                                    btn_ed_recycle.setVisibility(View.GONE);
                                                    break;
                                            }
                                        }
                                    }else{
                                        // 1 means recycled, so the button is hidden; 2 means
                                        // recycle failed, so it is shown for a retry; any other
                                        // value leaves the label unchanged.
                                        int intStatus = Integer.parseInt(tackBackStatus);
                                        switch(intStatus){
                                            case 1:
                                                tv_ed_expstate.setText("回收成功");
                                                btn_ed_recycle.setVisibility(View.GONE);
                                                break;
                                            case 2:
                                                tv_ed_expstate.setText("回收失败");
                                                btn_ed_recycle.setVisibility(View.VISIBLE);
                                                break;
                                        }
                                    }

                                }

                                break;
                            default:
                                toShowToast(returnMsg);
                                break;

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        System.out.println(volleyError.toString());
                        toShowToast("网络连接异常,请稍后重试");
                        dialog.dismiss();
                    }
                });

        FBNCAUtils.setGetJsonRequest(request, netTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection that setListeners opened; the DAO fields still refer to it
        // afterwards.
        db.close();
        // Cleared only if no newer instance has replaced the static reference since this one was
        // created.
        if (expressDetailsActivity == this) {
            expressDetailsActivity = null;
        }
    }
}
