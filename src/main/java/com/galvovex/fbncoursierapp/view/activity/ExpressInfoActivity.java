/*
 * Shows a parcel that has just been given a locker cell and drives what happens next: confirming
 * the door is closed, asking the server for another cell, or switching to recycling the parcel.
 * initData reads the launch extras, looks up the terminal name in the local greenDAO database and
 * inserts a record of the parcel with status 0. The three network methods later update that record
 * (new cell, or status 1 once closed) or delete it (cell exchange). Each request first shows a
 * blocking loading dialog kept in the shared dialog field, which its response and error callbacks
 * dismiss. jumpTag picks the screen mode and what the recycle button does, while reSelectTime and
 * flag count failed reassignments and failed closures, each stopping at three. openDb must run
 * before any DAO use, and onDestroy closes the database it opened.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.AssignBoxBean;
import com.galvovex.fbncoursierapp.entity.BaseEntityBean;
import com.galvovex.fbncoursierapp.entity.IsBoxClosing;
import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.greendao.CurSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.DaoMaster;
import com.galvovex.fbncoursierapp.greendao.DaoSession;
import com.galvovex.fbncoursierapp.greendao.Terminal;
import com.galvovex.fbncoursierapp.greendao.TerminalDao;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

/**
 * 快件信息
 */

public class ExpressInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_info_tips, tv_info_phone, tv_info_menu, tv_info_boxnum;
    private ImageView iv_info_img;
    private AutoLinearLayout ll_info_ok;
    private Button btn_info_recycle, btn_info_reelest, btn_info_confirm;
    /**
     * reSelectTime counts failed reassignment responses (code 222) and flag counts failed closure
     * checks (codes 191, 193, 195). Both start at 0, and 3 is the stop value at which onClick
     * shows a dialog instead of sending another request. flag is also sent to the server as a
     * parameter of the closure check.
     */
    private int reSelectTime = 0, flag = 0;
    /**
     * Screen mode from the extras: 1 shows the door-opened layout with the confirm buttons, 2
     * shows the reassign button. The code sets it to 3 after three closure failures, which turns
     * the recycle button into the entry to the recycling flow.
     */
    private int jumpTag;
    /**
     * Boxed Long so it can take data.sendId from a reassignment response. It is written to the
     * local record as a String and put into the recycle bundle as an int.
     */
    private Long sendId;
    /**
     * Only strBoxNo (and sendId above) are replaced when the server assigns a new cell; the other
     * values stay as received in initData.
     */
    private String strBoxNo, unionId, terminalNo, phone, orderNo, strBoxNoType;
    /**
     * Holds the loading dialog from the latest showLodingDialog call. Every response and error
     * callback dismisses this field, so each request method calls showLodingDialog before sending.
     */
    private ProgressB dialog;
    private SQLiteDatabase db;
    private TerminalDao terminalDao;
    private DaoMaster master;
    private DaoSession session;
    private CurSendInfoDao curSendInfoDao;
    /**
     * The single local record for this parcel. It is inserted in initData and later updated or
     * deleted through this same object, since greenDAO's update and delete find the row by the key
     * that insert leaves on the entity.
     */
    private CurSendInfo curSendInfo = new CurSendInfo();

    /**
     * Opens the FbnCoursier.db database through greenDAO's DevOpenHelper, creating it if needed,
     * and builds one session from which both DAOs come. initData calls it before the terminal
     * lookup, and onDestroy closes the writable database it opens.
     */
    private void openDb() {
        db = new DaoMaster.DevOpenHelper(this, "FbnCoursier.db", null).getWritableDatabase();
        master = new DaoMaster(db);
        session = master.newSession();
        curSendInfoDao = session.getCurSendInfoDao();
        terminalDao = session.getTerminalDao();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_express_info);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void findViews() {
        super.findViews();
        tv_info_tips = (TextView) findViewById(R.id.tv_expinfo_tips);  //提示信息
        tv_info_phone = (TextView) findViewById(R.id.tv_expinfo_phone); //手机号码
        tv_info_menu = (TextView) findViewById(R.id.tv_expinfo_menu);   //取件码
        tv_info_boxnum = (TextView) findViewById(R.id.tv_expinfo_boxnum);   //盒子编号
        iv_info_img = (ImageView) findViewById(R.id.iv_expinfo_img);    //图片状态
        ll_info_ok = (AutoLinearLayout) findViewById(R.id.ll_expsto_ok);//确认布局
        btn_info_recycle = (Button) findViewById(R.id.btn_expinfo_recycle); //重新分配
        btn_info_reelest = (Button) findViewById(R.id.btn_expinfo_reelest); //换个格口
        btn_info_confirm = (Button) findViewById(R.id.btn_expinfo_confirm); //确认按钮

    }

    @Override
    protected void setListeners() {
        super.setListeners();
        btn_info_recycle.setOnClickListener(this);
        btn_info_confirm.setOnClickListener(this);
        btn_info_reelest.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        // getExtras returns null when the screen is started without extras, and b.getInt would
        // then throw. Missing int and long keys read as 0, missing strings as null.
        Bundle b = this.getIntent().getExtras();        //接收页面参数
        jumpTag = b.getInt("jumpTag");                  //跳转类型
        sendId = b.getLong("sendId");                   //sendId
        strBoxNo = b.getString("strBoxNo");             //快件柜编号
        unionId = b.getString("unionId");               //unionid
        terminalNo = b.getString("terminalNo");         //终端编号
        phone = b.getString("phone");                   //手机号码
        orderNo = b.getString("orderNo");               //取件码
        strBoxNoType = b.getString("strBoxNoType");     //快件柜大小类型

        System.out.println("terminalNo====>" + terminalNo);
        openDb();
        // Resolves a display name for the stored record. With no match terminalName stays empty,
        // with several rows the first is taken, and with exactly one unique() is used. The query
        // may run twice because each branch queries again.
        List<Terminal> terminalList = terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalId.eq(terminalNo)).list();   //查询终端编号对应的名字
        System.out.println("terminalList===>" + terminalList.size());
        String terminalName = "";
        if (terminalList.size() > 0) {
            Terminal terminal = new Terminal();
            if (terminalList.size() > 1) {
                terminal = terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalId.eq(terminalNo)).list().get(0);

            } else {
                // Reached only when the first query found exactly one row; greenDAO's unique()
                // throws if more than one row matches.
                terminal = terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalId.eq(terminalNo)).unique();
            }
            if (terminal != null) {
                terminalName = terminal.getTerminalName();
            }
        }
        /*以下是保存 关闭的快件信息  sendInformationSattus则是快件的关闭状态*/
        curSendInfo.setTerminalName(terminalName);
        // Status 0 means the parcel is placed but the door is not yet confirmed closed; code 192
        // in confirmGridClose changes it to 1.
        curSendInfo.setSendInformationSattus(0);
        curSendInfo.setOrderNum(orderNo);
        curSendInfo.setPhone(phone);
        curSendInfo.setSendId(String.valueOf(sendId));
        curSendInfo.setStorageGridId(strBoxNo);
        curSendInfo.setStoreTime(FBNCAUtils.getNowDateForSm());
        curSendInfo.setTerminalId(terminalNo);
        curSendInfo.setIsChange("1");
        // Runs on every initData, so each creation of this screen adds a new row. The shown code
        // only updates or deletes it afterwards.
        curSendInfoDao.insert(curSendInfo);

        System.out.println("insertInfo===>" + curSendInfo.toString());


    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("快件信息");    //标题名称
        tv_info_phone.setText(phone);   //手机号码
        tv_info_boxnum.setText(strBoxNo);   //盒子编号
        tv_info_menu.setText(orderNo);  //取件码
        // Mode 1 shows the confirm layout and hides the recycle button; mode 2 shows that button
        // labelled for reassignment and hides the confirm layout. Any other value leaves the
        // layout defaults.
        if (jumpTag == 1) {
            tv_info_tips.setText("柜门已弹开,为了您的存件安全,存件后请关闭柜门");    //提示信息
            tv_info_tips.setTextColor(getResources().getColor(R.color.grary666));
            btn_info_recycle.setVisibility(View.GONE);  //回收快件按钮
            ll_info_ok.setVisibility(View.VISIBLE);     //确认布局
            iv_info_img.setImageResource(R.mipmap.chahua2);

        } else if (jumpTag == 2) {  //柜门未弹开
            tv_info_tips.setText("柜门未弹开,请点击按钮重新分配格口");
            tv_info_tips.setTextColor(getResources().getColor(R.color.oranges));
            btn_info_recycle.setVisibility(View.VISIBLE);
            btn_info_recycle.setText("重新分配格口");
            ll_info_ok.setVisibility(View.GONE);
            iv_info_img.setImageResource(R.mipmap.chahua);
        }
    }

    @Override
    public void onClick(View view) {
        // The recycle button has two roles chosen by jumpTag: in mode 2 it requests a new cell,
        // and in mode 3 it opens the recycling screen.
        switch (view.getId()) {
            case R.id.btn_expinfo_recycle:
                if (jumpTag == 2) {
                    // Allows requests while fewer than three failures are counted; at 3 only the
                    // give-up dialog appears. A successful reassignment (code 221) also forces the
                    // counter to 3.
                    if (reSelectTime < 3) {
                        System.out.println("reSelectTime===>" + reSelectTime);
                        try {
                            reSelectGird();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else if (reSelectTime == 3) {
                        String tips = "重新分配三次失败,请重新操作";
                        showDefaultDialog(tips);
                    }
                } else if (jumpTag == 3) {
                    /*   进入回收快件流程   */
                    Bundle b = new Bundle();
                    b.putInt("jumpTag", 1);
                    // sendId goes from Long to String to Integer, e.g. 12345L becomes "12345" and
                    // then 12345. A value outside the int range makes Integer.valueOf throw
                    // NumberFormatException. Note the terminal number is passed under the key
                    // terminalId here.
                    b.putInt("sendId", Integer.valueOf(String.valueOf(sendId)));
                    b.putString("terminalId", terminalNo);
                    b.putString("phone", phone);
                    b.putString("orderNo", orderNo);
                    jumpToPage(ExpressRecycleActivity.class, b);
                    // Finishing removes this screen from the back stack, so returning from
                    // recycling does not land here again.
                    finish();

                }
                break;
            case R.id.btn_expinfo_reelest: //重新选择格口
                try {
                    exChangeBox();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_expinfo_confirm: //确认  可继续存件按钮
                // While flag is below 3 each tap asks the server again. Once three failures are
                // recorded it only sets mode 3 and reopens the failure dialog.
                if (flag < 3) {
                    try {
                        confirmGridClose();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (flag == 3) {
                    jumpTag = 3;
                    failedToCloseDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重新选择格口
     */
    private void reSelectGird() throws UnsupportedEncodingException {

        // Asks the server for a new cell of the same size type for this order. Code 221 moves the
        // screen to the door-opened layout, 222 counts a failure, and other codes only show the
        // server message.
        String netTag = "RESELECTGRID";
        // Cancels any queued request with the same tag, so repeated taps leave only the newest
        // request in flight; the same tag is passed to setGetJsonRequest at the end.
        BaseApplication.getHttpQueues().cancelAll(netTag);
        showLodingDialog(this);         //请求数据中...动画效果
        String arguements = "strBoxNoType=" + strBoxNoType + "&unionId=" + unionId + "&terminalNo=" + terminalNo + "&orderNo="
                + orderNo + "&phone=" + phone;
        // These pairs must match the query string above in content and order, because
        // encryptionKey is computed over them and sent as the founderbn parameter.
        String[] arrays = {"strBoxNoType=" + strBoxNoType, "unionId=" + unionId, "terminalNo=" + terminalNo, "orderNo=" + orderNo, "phone=" + phone};
        String key = FBNCAUtils.encryptionKey(arrays);
        String url = "https://api.lockerservice.example/FBNICMS/wx/express_reSelectGrid.action?" + arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
        System.out.println("RESELECTGRIDurl====>" + url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String mJson = jsonObject.toString();
                        System.out.println("RESELECTGRIDmJson====>" + mJson);
                        System.out.println(mJson);
//                      json解析
                        AssignBoxBean assignBoxBean = new AssignBoxBean();
                        Gson gson = new Gson();
                        // Gson maps the whole response onto AssignBoxBean; returnCode, returnMsg
                        // and data are read from its fields.
                        assignBoxBean = gson.fromJson(mJson, AssignBoxBean.class);
                        int returnCode = assignBoxBean.returnCode;
                        String returnMsg = assignBoxBean.returnMsg;
                        AssignBoxBean.Data data = assignBoxBean.data;
                        // The loading dialog is dismissed before branching, so it closes whatever
                        // code comes back.
                        dialog.dismiss();
                        switch (returnCode) {
                            case 221://221 = 分配快递格口成功。,
                                // Setting the counter to 3 stops further reassignment requests
                                // from onClick. With data present, the new cell and sendId go into
                                // both the screen and the local record, and the layout switches to
                                // door-opened with the confirm buttons. If data is null, only the
                                // counter changes.
                                reSelectTime = 3;

                                if (data != null) {
                                    toShowToast(returnMsg);
                                    strBoxNo = data.strBoxNo;              //快件编号
                                    sendId = data.sendId;                  //sendid
                                    curSendInfo.setStorageGridId(strBoxNo);
                                    curSendInfo.setSendId(String.valueOf(sendId));
                                    curSendInfoDao.update(curSendInfo);
                                    tv_info_boxnum.setText(strBoxNo);
                                    iv_info_img.setImageResource(R.mipmap.chahua2);
                                    tv_info_tips.setText("柜门已弹开,为了您的存件安全,存件后请关闭柜门");
                                    tv_info_tips.setTextColor(getResources().getColor(R.color.oranges));
                                    btn_info_recycle.setVisibility(View.GONE);  //回收快件按钮
                                    ll_info_ok.setVisibility(View.VISIBLE);     //确认布局
                                }
                                break;
                            case 222://222 = 分配快递格口失败。,
                                // Trace: a first failure takes the counter from 0 to 1 and a
                                // second from 1 to 2. Both stay on the reassign button, showing
                                // the server's suggested cell if data came back. A third failure
                                // (2 to 3) shows the give-up dialog.
                                reSelectTime++;
                                if (reSelectTime < 3) {
                                    if (data != null) {
                                        strBoxNo = data.strBoxNo;              //快件编号
                                        sendId = data.sendId;                  //sendid
                                        curSendInfo.setStorageGridId(strBoxNo);
                                        curSendInfo.setSendId(String.valueOf(sendId));
                                        curSendInfoDao.update(curSendInfo);
                                        tv_info_boxnum.setText(strBoxNo);
                                    } else {
                                        toShowToast(returnMsg);
                                    }
                                } else {
                                    String tips = "重新分配三次失败,请重新操作";
                                    showDefaultDialog(tips);
                                }


                                break;
                            // Codes 223 to 225 and unknown codes only show the server message and
                            // leave the counter unchanged.
                            case 223:
                                toShowToast(returnMsg);
                                break;
                            case 224:
                                toShowToast(returnMsg);
                                break;
                            case 225:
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
                        // Network errors do not count toward the three-attempt limit; the user may
                        // simply tap again.
                        dialog.dismiss();
                        toShowToast("网络连接异常,请稍后重试");
                        System.out.println("RESELECTGRIDerror===>" + volleyError.toString());
                    }
                });

        FBNCAUtils.setGetJsonRequest(request, netTag);
    }


    /**
     * 快件信息页面确认格口关闭接口
     */

    private void confirmGridClose() throws UnsupportedEncodingException {
        // Asks the server whether the door of cell strBoxNo has been closed, sending the current
        // failure count as flag. Code 192 confirms closure, codes 191, 193 and 195 count a
        // failure, and the rest only show the message.
        String netTag = "CONFIRMGRIDCLOSE";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        showLodingDialog(this);         //请求数据中...动画效果
        String arguements = "unionId=" + unionId + "&sendId=" + sendId + "&flag=" + flag + "&strBoxNo=" + strBoxNo + "&terminalNo=" + terminalNo;
        // Must list the same pairs in the same order as the query string, since the key sent as
        // founderbn is derived from them.
        String[] arrays = {"unionId=" + unionId, "sendId=" + sendId, "flag=" + flag, "strBoxNo=" + strBoxNo, "terminalNo=" + terminalNo};
        String key = FBNCAUtils.encryptionKey(arrays);
        String url = "https://api.lockerservice.example/FBNICMS/wx/express_confirmGrid.action?" + arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
        System.out.println("CONFIRMGRIDCLOSEurl====>" + url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String mJson = jsonObject.toString();
                        System.out.println("CONFIRMGRIDCLOSEmJson=====>" + mJson);
//                                json解析
                        IsBoxClosing isBoxClosing = new IsBoxClosing();
                        Gson gson = new Gson();
                        isBoxClosing = gson.fromJson(mJson, IsBoxClosing.class);
                        int returnCode = isBoxClosing.returnCode;
                        String returnMsg = isBoxClosing.returnMsg;
                        dialog.dismiss();
                        switch (returnCode) {
                            // Codes 191, 193 and 195 are handled identically. Trace: flag 0 to 1
                            // and 1 to 2 just toast, while 2 to 3 switches to mode 3 and opens the
                            // failure dialog.
                            case 191:
                                flag++;
                                if (flag < 3) {
                                    toShowToast(returnMsg);
                                } else {
                                    jumpTag = 3;
                                    failedToCloseDialog();
                                }
                                break;
                            case 192:
                                //关闭后 sendInformationSattus 设置成1
                                curSendInfo.setSendInformationSattus(1);
                                curSendInfo.setStoreTime(FBNCAUtils.getNowDateForSm());
                                curSendInfoDao.update(curSendInfo);
                                showConfirmDialog();
                                break;
                            case 193:
                                flag++;
                                if (flag < 3) {
                                    toShowToast(returnMsg);
                                } else {
                                    jumpTag = 3;
                                    failedToCloseDialog();
                                }
                                break;
                            // Code 194 shows the message without counting a failure.
                            case 194:
                                toShowToast(returnMsg);
                                break;
                            case 195:
                                flag++;
                                if (flag < 3) {
                                    toShowToast(returnMsg);
                                } else {
                                    jumpTag = 3;
                                    failedToCloseDialog();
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
                        dialog.dismiss();
                        toShowToast("网络连接异常,请稍后重试");
                        System.out.println("CONFIRMGRIDCLOSEerror====>" + volleyError.toString());
                    }
                });

        FBNCAUtils.setGetJsonRequest(request, netTag);

    }


    /**
     * 请求换格口url
     */
    private void exChangeBox() throws UnsupportedEncodingException {

        // Asks the server to exchange the parcel's cell, identified only by sendId. Only code 611
        // leaves this screen; 612, 613 and others show fixed texts rather than the server message.
        String netTag = "EXCHANGEBOX";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        showLodingDialog(this);         //请求数据中...动画效果
        String arguement = "sendId=" + sendId;
        System.out.println("sendId3===>" + arguement);
        String[] arrays = {"sendId=" + sendId};
        String key = FBNCAUtils.encryptionKey(arrays);
        String url = "https://api.lockerservice.example/FBNICMS/wx/express_exchangeStrBox.action?" + arguement + "&AppTest=angular.callbacks_0&founderbn=" + key;
        System.out.println("EXCHANGEBOXurl====>" + url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String mJson = jsonObject.toString();
                        System.out.println("EXCHANGEBOXmJson===>" + mJson);
                        BaseEntityBean baseEntityBean = new BaseEntityBean();
                        Gson gson = new Gson();
                        baseEntityBean = gson.fromJson(mJson, BaseEntityBean.class);
                        int returnCode = baseEntityBean.returnCode;
                        dialog.dismiss();
                        switch (returnCode) {
                            case 611:    //分配格口成功
                                // The local record is deleted before moving on, and
                                // ExpressStoreActivity gets storeJumpTag 2 with the phone, order
                                // number, size type and terminal. This screen then finishes.
                                curSendInfoDao.delete(curSendInfo);
                                Bundle b = new Bundle();
                                b.putInt("storeJumpTag", 2);    //1取件码存件  2  格口存件
                                b.putString("phone", phone);    //加密手机号
                                b.putString("orderNo", orderNo);       //密文取件码
                                b.putString("strBoxNoType", strBoxNoType);   //格口大小
                                b.putString("terminalNo", terminalNo);     //终端Id

                                jumpToPage(ExpressStoreActivity.class, b);
                                finish();
                                break;
                            case 612://重新分配格口失败
                                toShowToast("重新分配格口失败");
                                break;
                            case 613://参数错误
                                toShowToast("参数错误");
                                break;
                            default:
                                toShowToast("未知错误");

                                break;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dialog.dismiss();
                        toShowToast("网络连接异常,请稍后重试");
                        System.out.println("EXCHANGEBOXError====>" + volleyError.toString());
                    }
                });
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }


    /**
     * 关闭门弹窗   确认
     */
    private void showConfirmDialog() {
        // This local dialog shadows the loading-dialog field, so the dismiss calls in this method
        // affect only this popup.
        final Dialog dialog = new Dialog(this, R.style.Dialog);     //更改dialog的样式
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_base, null);
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                // The first back press finishes the activity and closes the popup, and touching
                // outside does nothing. Both buttons also end this screen; confirm first opens
                // ExpressStoreActivity with storeJumpTag 1, unionId and terminalNo to store
                // another parcel.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0) {
                    finish();
                    dialogInterface.dismiss();
                    return true;
                }
                return false;
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        dialog.setContentView(view);
        Button btn_confirm = (Button) view.findViewById(R.id.btn_dialog_base);      //确认按钮
        Button btn_dialogclose = (Button) view.findViewById(R.id.btn_dialog_close);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bun = new Bundle();
                bun.putInt("storeJumpTag", 1);  //storeJumpTag为1则继续存件
                bun.putString("unionId", unionId);  //unionId
                bun.putString("terminalNo", terminalNo);    //终端编号
                System.out.println("Store==terminalId===>" + terminalNo);
                jumpToPage(ExpressStoreActivity.class, bun);
                finish();
                dialog.dismiss();
            }
        });
        btn_dialogclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * 重新分配弹窗
     */
    private void showDefaultDialog(String tips) {
        // Shown when the reassignment limit is reached. Confirm opens ExpressStoreActivity with
        // storeJumpTag 2 and the same data as the exchange path, then finishes. Cancel only closes
        // the popup and leaves the counter at 3, so the next tap on the button shows it again.
        final Dialog dialog = new Dialog(this, R.style.Dialog);     //更改dialog的样式
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_base, null);
        dialog.setContentView(view);

        ImageView iv_dialog = (ImageView) view.findViewById(R.id.iv_dialog_img);    //图片
        Button btn_confirm = (Button) view.findViewById(R.id.btn_dialog_base);      //确认按钮
        Button btn_dialogclose = (Button) view.findViewById(R.id.btn_dialog_close);  //取消 按钮
        TextView tv_dialog = (TextView) view.findViewById(R.id.tv_dialog_base);     //弹窗文字
        tv_dialog.setText(tips);                //设置文字
        tv_dialog.setTextSize(28);
        iv_dialog.setImageResource(R.mipmap.icon_36_bind);   //设置图片
        btn_confirm.setText("确定");      //设置按钮文字
        btn_dialogclose.setText("取消");


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bun = new Bundle();
                bun.putInt("storeJumpTag", 2);  //storeJumpTag为2则重新分配
                bun.putString("phone", phone);  //手机号加密
                bun.putString("orderNo", orderNo);  //取件码
                bun.putString("strBoxNoType", strBoxNoType);    //格口大小
                bun.putString("terminalNo", terminalNo);    //终端号
                jumpToPage(ExpressStoreActivity.class, bun);
                finish();
                dialog.dismiss();
            }
        });
        btn_dialogclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 关门失败dialog 默认
     */
    private void failedToCloseDialog() {
        // Callers set jumpTag to 3 before opening this. Confirm switches the screen to the recycle
        // layout, whose button now opens ExpressRecycleActivity. Cancel leaves the layout as it
        // was, but flag stays at 3, so the confirm button reopens this popup.
        final Dialog dialog = new Dialog(this, R.style.Dialog);     //更改dialog的样式
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_base, null);
        dialog.setContentView(view);

        ImageView iv_dialog = (ImageView) view.findViewById(R.id.iv_dialog_img);    //图片
        Button btn_confirm = (Button) view.findViewById(R.id.btn_dialog_base);      //确认按钮
        Button btn_dialogclose = (Button) view.findViewById(R.id.btn_dialog_close);  //取消 按钮
        TextView tv_dialog = (TextView) view.findViewById(R.id.tv_dialog_base);     //弹窗文字
        tv_dialog.setText("柜门关闭三次失败,请回收快件");
        tv_dialog.setTextSize(28);
        iv_dialog.setImageResource(R.mipmap.icon_36_bind);   //设置图片
        btn_confirm.setText("确定");      //设置按钮文字
        btn_dialogclose.setText("取消");


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_info_tips.setText("存件失败,请回收快件,重新存件");
                tv_info_tips.setTextColor(getResources().getColor(R.color.oranges));
                btn_info_recycle.setVisibility(View.VISIBLE);  //回收快件按钮
                btn_info_recycle.setText("回收快件");  //回收快件按钮
                ll_info_ok.setVisibility(View.GONE);     //确认布局
                iv_info_img.setImageResource(R.mipmap.chahua);
                dialog.dismiss();
            }
        });
        btn_dialogclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 请求数据中动画
     */
    private void showLodingDialog(Context mContext) {
        // The loading dialog swallows the back key and ignores outside touches, so only the
        // request callbacks close it. Each call creates a new ProgressB and overwrites the field.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in openDb after the base class has done its own teardown.
        db.close();
    }
}
