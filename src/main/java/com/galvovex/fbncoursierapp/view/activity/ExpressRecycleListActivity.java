/*
 * Shows one terminal's parcels that a courier can take back, and sends a take-back request for a
 * tapped parcel. initData reads the stored user identifiers and the terminal id from the intent,
 * opens the local database, then initExpressListFromDatabase either reuses rows cached in the
 * CurSendInfo table or calls getExpressList, which replaces that table with the server's rows and
 * rebuilds the list through initExpressList. Tapping a row calls recycleExp: on success the row
 * leaves unnormalList and the table and is copied into HisSendInfo; on failure it gets take-back
 * status "2" and moves to the end. isFailed tracks how many listed rows have status "2", and
 * comparing it with the list size decides whether the continue button shows. Pull-to-refresh is
 * throttled against the stored last refresh time.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.adapter.ExpressRecycleAdapter;
import com.galvovex.fbncoursierapp.entity.ExpressRecodeBean;
import com.galvovex.fbncoursierapp.entity.RecycleExpBean;
import com.galvovex.fbncoursierapp.entity.RecycleExpressBean;
import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.greendao.CurSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.DaoMaster;
import com.galvovex.fbncoursierapp.greendao.DaoSession;
import com.galvovex.fbncoursierapp.greendao.HisSendInfo;
import com.galvovex.fbncoursierapp.greendao.HisSendInfoDao;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.NetWorkUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.galvovex.fbncoursierapp.view.pulltorefresh.ILoadingLayout;
import com.galvovex.fbncoursierapp.view.pulltorefresh.PullToRefreshBase;
import com.galvovex.fbncoursierapp.view.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ExpressRecycleListActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this instance, so
     * destroying an older instance never clears a newer one.
     */
    public static ExpressRecycleListActivity expressRecycleListActivity = null;
    private ExpandableListView el_home_explist;
    private View inc_empty;
    private PullToRefreshListView pulllv;
    private TextView tv_contact;
    /**
     * No-network toast text, shown by timer and by initExpressListFromDatabase when there is no
     * connection.
     */
    private String netWorkTag = "无网络连接,请联网后再刷新数据";
    private String unionId;
    private int userId;
    private String expPhone;

    private ProgressB dialog;
    private String terminalName;
    private ILoadingLayout iLoadingLayout;
    /**
     * Number of rows in unnormalList whose take-back status is "2". initExpressList recounts it
     * from scratch and recycleExp adjusts it by one. When it equals unnormalList.size(),
     * btn_continue is shown.
     */
    private int isFailed = 0;
    /**
     * Set to "2" in initData; initExpressList builds the list only while this equals "2".
     */
    private String tag = "";
    /**
     * Row count of the CurSendInfo table after the last successful fetch.
     */
    private Long curCount = 0L;
    private String terminaId;
    private DaoSession session;
    private SQLiteDatabase db;
    private DaoMaster master;
    private CurSendInfoDao curSendInfoDao;
    private HisSendInfoDao hisSendInfoDao;
    private Button btn_continue;

    private ArrayList<RecycleExpressBean.Data> mList;
    private ArrayList<CurSendInfo> normalList = new ArrayList<>();
    /**
     * Backing list of the adapter. In-place edits followed by notifyDataSetChanged update the
     * screen. initExpressList replaces the reference and builds a new adapter around it.
     */
    private ArrayList<CurSendInfo> unnormalList = new ArrayList<>();

    ExpressRecycleAdapter adapter;
    /**
     * One-shot 500 ms timer used when a pull happens without network: it ends the refresh
     * animation, then shows the no-network toast.
     */
    private CountDownTimer timer = new CountDownTimer(500, 500) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            pulllv.onRefreshComplete();
            toShowToast(netWorkTag);
        }
    };
    /**
     * Same half-second delay, used when a pull is throttled; it only ends the refresh animation.
     */
    private CountDownTimer timer2 = new CountDownTimer(500, 500) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            pulllv.onRefreshComplete();
        }
    };


    /**
     * 数据库开启
     **/
    private void openDb() {
        // Opens or creates the greenDAO database and its two DAOs; every query below needs these
        // fields set. The response callbacks call this again if onDestroy has already closed db.
        db = new DaoMaster.DevOpenHelper(this, "FbnCoursier.db", null).getWritableDatabase();
        master = new DaoMaster(db);
        session = master.newSession();
        curSendInfoDao = session.getCurSendInfoDao();
        hisSendInfoDao = session.getHisSendInfoDao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_express_recycle_list);
        super.onCreate(savedInstanceState);
        expressRecycleListActivity = this;

    }

    @Override
    protected void findViews() {
        super.findViews();
        el_home_explist = (ExpandableListView) findViewById(R.id.el_home_explist);
        inc_empty = findViewById(R.id.inc_home_empty);
        pulllv = (PullToRefreshListView) findViewById(R.id.pulllv_home_list);
        tv_contact = (TextView) findViewById(R.id.tv_contact_service);
        btn_continue = (Button) findViewById(R.id.btn_continuestore);
        // Both start hidden: the scroll listener reveals the contact link, and recycleExp reveals
        // the continue button.
        tv_contact.setVisibility(View.GONE);
        btn_continue.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // The proxy covers only the pull-down header (start = true, end = false), because only
        // onPullDownToRefresh does anything.
        iLoadingLayout = pulllv.getLoadingLayoutProxy(true, false);
        iLoadingLayout.setPullLabel("向下拉刷新...");

        // getExpressList writes lastRefreshTime after a successful fetch. Without it, the release
        // label keeps its default text instead of the last update time.
        String refreshTag = PreUtils.getString(getApplicationContext(), "lastRefreshTime", null);
        if (FBNCAUtils.isEmpty(refreshTag)) {
            refreshTag = "松开加载";
        } else {
            refreshTag = "上次更新于:" + refreshTag;
        }
        iLoadingLayout.setReleaseLabel(refreshTag);
        iLoadingLayout.setRefreshingLabel("正在刷新...");

        pulllv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When NetWorkUtils reports "NO", no request is sent; timer closes the spinner
                // half a second later and shows the no-network toast.
                if (NetWorkUtils.getNetType(ExpressRecycleListActivity.this).equals("NO")) {
                    timer.start();
                } else {
                    String lastRe = PreUtils.getString(getApplicationContext(), "lastRefreshTime", null);
                    if (!FBNCAUtils.isEmpty(lastRe)) {
                        // Separators are stripped so the stored time and getNowDateFromSmNum can
                        // both be parsed as plain numbers. The check compares those numbers, not
                        // durations: for example, 105 against 100 differs by 5, below 10, so
                        // timer2 ends the spinner and no request is sent.
                        lastRe = lastRe.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
                        String nowTime = FBNCAUtils.getNowDateFromSmNum();
                        System.out.println("lastRe===>" + lastRe + "<====>nowTime===>" + nowTime);
                        if ((Long.parseLong(nowTime) - Long.parseLong(lastRe)) < 10) {
                            timer2.start();
                            iLoadingLayout.setRefreshingLabel("无需刷新");
                        } else {
                            iLoadingLayout.setRefreshingLabel("正在刷新...");
                            try {
                                getExpressList();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Without a stored refresh time there is nothing to throttle against, so
                        // the list is always fetched.
                        iLoadingLayout.setRefreshingLabel("正在刷新...");
                        try {
                            getExpressList();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        pulllv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override // 监听滚动的状态
            //SCROLL_STATE_TOUCH_SCROLL 手指触摸滚动
            //SCROLL_STATE_FLING 手指快速滚动抬起
            //SCROLL_STATE_IDLE 滚动停止
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // The contact link appears only when scrolling stops with the last row
                        // visible and at least one take-back has failed; any touch scroll or fling
                        // hides it again.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && isFailed > 0) {
                            tv_contact.setVisibility(View.VISIBLE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        tv_contact.setVisibility(View.GONE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        tv_contact.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override //分别是第一次可见的条目的下标，一个页面的条目总数
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        pulllv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView list = (ListView) parent;
                // Rows come from unnormalList through the adapter. A row without a sendId is
                // ignored; otherwise its terminal and send ids are sent to recycleExp.
                CurSendInfo curData = (CurSendInfo) list.getItemAtPosition(position);
                String terminalId;
                String sendId;
                if (!FBNCAUtils.isEmpty(curData.getSendId())) {
                    terminalId = curData.getTerminalId();
                    sendId = curData.getSendId();
                    String terminalName2 = curData.getTerminalName();
                    try {
                        recycleExp(terminalId, sendId);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        //继续寄件
        btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to ExpressStoreActivity with storeJumpTag 1, the terminal id and unionId,
                // then closes this screen; recycleExp builds the same bundle when the list
                // empties.
                Bundle b = new Bundle();
                b.putInt("storeJumpTag", 1);
                b.putString("terminalNo", terminaId);
                b.putString("unionId", unionId);
                jumpToPage(ExpressStoreActivity.class, b);
                finish();
            }
        });

        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // A call is started only when the SIM is ready; ACTION_CALL needs the CALL_PHONE
                // permission. An absent SIM and every other SIM state each get their own toast.
                int sim_state = tm.getSimState();
                if (sim_state == TelephonyManager.SIM_STATE_READY) {
                    Intent snIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                    snIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(snIntent);

                } else if (sim_state == TelephonyManager.SIM_STATE_ABSENT) {
                    toShowToast("请插入SIM卡");
                } else {
                    toShowToast("无法读取SIM卡");
                }
            }
        });


    }

    @Override
    protected void initData() {
        super.initData();
        // userId defaults to 0 when it was never stored. The starting intent must carry extras
        // holding "terminalId", because getExtras() is dereferenced directly.
        unionId = PreUtils.getString(getApplicationContext(), "unionId", null);
        userId = PreUtils.getInt(getApplicationContext(), "userId", 0);
        expPhone = PreUtils.getString(getApplicationContext(), "expPhone", null);
        terminaId = getIntent().getExtras().getString("terminalId");


        // The database must be open before initExpressListFromDatabase, which queries
        // curSendInfoDao straight away.
        openDb();

        // Must be set before initExpressListFromDatabase, or initExpressList would build nothing.
        tag = "2";
        initExpressListFromDatabase();
    }

    @Override
    protected void initView() {
        super.initView();

        tv_title.setText("回收列表");
        el_home_explist.setGroupIndicator(null);
        // Only styled here; the list that actually holds rows is pulllv.
        el_home_explist.setDivider(null);
    }


    /**
     * 网络请求
     **/
    private void getExpressList() throws UnsupportedEncodingException {
        // Cancelling by this tag drops any list request still pending, so only the newest response
        // rewrites the table.
        final String netTag = "HOMEEXPRESSRECORDLIST";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        showLodingDialog(ExpressRecycleListActivity.this);
        // The same parameters appear twice: message becomes the encoded query string, and arrays
        // feeds encryptionKey to produce the founderbn value. Any parameter added or changed must
        // go into both. Only page 1 of up to 200 rows is requested, filtered only by userId.
        String message = "pageNum=1&pageSize=200&type=cur&userId=" + userId + "&terminalName=&phone=&terminalId=&sendId=";
        String[] arrays = {"pageNum=1", "pageSize=200", "type=cur", "userId=" + userId, "terminalName=", "phone=", "terminalId=", "sendId="};
        String arguements = FBNCAUtils.toChineseEncode(message);
        String key = FBNCAUtils.encryptionKey(arrays);
        String url = "https://courier-api.example/FBNICMS/wx/expresser_queryMail.action" + "?" + arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
        System.out.println("HOMEEXPRESSRECORDLISTurl====>" + url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                System.out.println("HOMEEXPRESSRECORDLISTmJson====>" + jsonObject.toString());
                String mJson = jsonObject.toString();
                Gson gson = new Gson();
                ExpressRecodeBean bean = new ExpressRecodeBean();
                bean = gson.fromJson(mJson, ExpressRecodeBean.class);
                int returnCode = bean.returnCode;
                String returnMsg = bean.returnMsg;
                // The loading dialog is dismissed before any return code is handled, so every
                // branch below leaves it closed.
                dialog.dismiss();
                switch (returnCode) {
                    case 161:
                        if (!db.isOpen()) {
                            openDb();
                        }
                        // The whole table is cleared before inserting, so it mirrors this
                        // response. Rows for every terminal are stored; initExpressList filters
                        // them by terminaId later.
                        curSendInfoDao.deleteAll();
                        ArrayList<ExpressRecodeBean.Data> infoList = (ArrayList<ExpressRecodeBean.Data>) bean.data;

                        if (infoList.size() > 0) {
                            pulllv.setVisibility(View.VISIBLE);
                            inc_empty.setVisibility(View.GONE);

                            for (int i = 0; i < infoList.size(); i++) {
                                CurSendInfo curSendInfo = new CurSendInfo();
                                ExpressRecodeBean.Data mData = infoList.get(i);
                                System.out.println("RECYCLEEXP===>" + mData.terminalName);
                                initCurEntity(mData, curSendInfo);
                                curSendInfoDao.insert(curSendInfo);
                            }

                            curCount = curSendInfoDao.count();
                            String lastTime = FBNCAUtils.getNowDateForMin();

                            // LastTime (minute form) decides cache freshness in
                            // initExpressListFromDatabase. lastRefreshTime drives the pull
                            // throttle and the release label.
                            PreUtils.putString(getApplicationContext(), "LastTime", lastTime);
                            PreUtils.putString(getApplicationContext(), "lastRefreshTime", FBNCAUtils.getNowDateForSm());
                            iLoadingLayout.setReleaseLabel("上次更新于: " + FBNCAUtils.getNowDateForSm());
                            initExpressList();


                        } else {
                            // An empty response leaves the table empty, empties the visible list,
                            // resets the failure count and shows the empty view.
                            isFailed = 0;
                            unnormalList.clear();
                            inc_empty.setVisibility(View.VISIBLE);
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }

                        break;

                    case 162:
                        toShowToast(returnMsg);
                        break;

                    case 163:
                        toShowToast(returnMsg);
                        break;
                    case 164:
                        toShowToast(returnMsg);
                        break;
                    case 165:
                        toShowToast(returnMsg);
                        break;

                    default:
                        toShowToast(returnMsg);
                        break;
                }
                // Runs after every return code, so the pull header never stays stuck in the
                // refreshing state.
                pulllv.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a transport error only the dialog, a toast and the refresh state change; the
                // table and list keep their contents.
                dialog.dismiss();
                toShowToast("网络连接异常,请稍后重试");
                pulllv.onRefreshComplete();
            }
        });

        FBNCAUtils.setGetJsonRequest(request, netTag);
    }

    private void recycleExp(String terminalId, final String sendId) throws UnsupportedEncodingException {
        String netTag = "RECYCLEEXP";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        showLodingDialog(ExpressRecycleListActivity.this);
        // Signed the same way as getExpressList: both parameters go into the query string and into
        // the array that encryptionKey signs.
        String arguement = "terminalId=" + terminalId + "&sendId=" + sendId;
        String[] arrays = {"terminalId=" + terminalId, "sendId=" + sendId};
        System.out.println("terminalId===========>" + terminalId + "sendId=========>" + sendId);
        String encryptionKey = FBNCAUtils.encryptionKey(arrays);
        final String url = "https://courier-api.example/FBNICMS/wx/wxsendInfo_tackBack.action" + "?" + arguement + "&AppTest=angular.callbacks_0&founderbn=" + encryptionKey;
        System.out.println("RECYCLEEXPurl===>" + url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String mJson = jsonObject.toString();
                System.out.println("RECYCLEEXPmJson====>" + mJson);
                Gson gson = new Gson();
                RecycleExpBean bean = new RecycleExpBean();
                bean = gson.fromJson(mJson, RecycleExpBean.class);
                int returnCode = bean.returnCode;
                String returnMsg = bean.returnMsg;
                String onlineStatus = bean.onlineStatus;
                dialog.dismiss();
                // The response can arrive after onDestroy closed db, so it is reopened before the
                // DAOs are used.
                if (!db.isOpen()) {
                    openDb();
                }

                switch (returnCode) {
                    case 351:
                        toshowCustomToast("回收成功", R.mipmap.toast01);

                        // Removes the recycled row from the visible list. If it had failed before
                        // (status "2"), isFailed drops by one, so the count stays equal to the
                        // number of "2" rows left.
                        if (unnormalList.size() > 0) {
                            for (int i = 0; i < unnormalList.size(); i++) {
                                if (sendId.equals(unnormalList.get(i).getSendId())) {
                                    if ("2".equals(unnormalList.get(i).getTakeBackStatus())) {
                                        isFailed--;
                                    }
                                    unnormalList.remove(i);
                                }

                            }
                            adapter.notifyDataSetChanged();
                        }
                        if (unnormalList.size() > 0) {
                            // initExpressList blanks the name on every row after the first, so the
                            // first remaining row gets the terminal name back to keep it shown
                            // once.
                            unnormalList.get(0).setTerminalName(terminalName);
                            adapter.notifyDataSetChanged();
                        }
                        CurSendInfo curInfo = null;

                        // The row is moved only when exactly one row has this sendId; the size
                        // check keeps unique() from being called on several matches.
                        if (curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.SendId.eq(sendId)).list().size() == 1)
                            curInfo = curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.SendId.eq(sendId)).unique();

                        if (curInfo != null) {
                            if (curSendInfoDao.count() > 0) {
                                curSendInfoDao.delete(curInfo);
                            }

                            // The history record copies the parcel's fields, marks take-back
                            // status "1" and stamps the current time as the takeout time. The
                            // status copied from curInfo is then overwritten with 4.
                            HisSendInfo hisInfo = new HisSendInfo();
                            hisInfo.setSendInformationSattus(curInfo.getSendInformationSattus());

                            hisInfo.setTakeoutTime(FBNCAUtils.getNowDateForSm());
                            hisInfo.setTakeBackStatus("1");
                            hisInfo.setTerminalName(terminalName);
                            hisInfo.setOrderNum(curInfo.getOrderNum());
                            hisInfo.setPhone(curInfo.getPhone());
                            hisInfo.setSendId(curInfo.getSendId());
                            hisInfo.setStorageGridId(curInfo.getStorageGridId());

                            hisInfo.setSendInformationSattus(4);
                            hisInfo.setStoreTime(curInfo.getStoreTime());
                            hisInfo.setTerminalId(curInfo.getTerminalId());
                            hisSendInfoDao.insert(hisInfo);
                            /**
                             * 将数据放入历史记录数据库
                             */
                        }
                        System.out.println("isFailed===>" + isFailed + "<===>list===>" + unnormalList.size());
                        // An empty list leads back to the store screen. Example: rows A, B and C
                        // with only C failed (isFailed 1); recycling A leaves 2 rows, so the
                        // button stays hidden; recycling B leaves 1 row equal to isFailed, so the
                        // button shows.
                        if (unnormalList.size() == 0) {
                            Bundle b = new Bundle();
                            b.putInt("storeJumpTag", 1);
                            b.putString("terminalNo", terminaId);
                            b.putString("unionId", unionId);
                            ExpressRecycleListActivity.this.jumpToPage(ExpressStoreActivity.class, b);
                            finish();
                        } else if (isFailed == unnormalList.size()) {
                            btn_continue.setVisibility(View.VISIBLE);
                        } else {
                            btn_continue.setVisibility(View.GONE);
                        }
                        break;

                    // Codes 352 to 354 only show a toast; the table, list and counters are
                    // unchanged.
                    case 352:
                        toshowCustomToast("终端离线,请稍后重试", R.mipmap.toast02);
                        break;
                    case 353:
                        toshowCustomToast("终端离线,请稍后重试", R.mipmap.toast02);
                        break;
                    case 354:
                        toshowCustomToast("网络消息接收超时,请稍后重试", R.mipmap.toast02);
                        break;
                    case 355:
                    case 356:
                        toshowCustomToast("回收失败", R.mipmap.toast02);
                        // The stored row is marked "2" only the first time it fails, so isFailed
                        // counts each row once however often it is retried. The terminal name is
                        // saved with it.
                        CurSendInfo curSendInfo = new CurSendInfo();
                        curSendInfo = curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.SendId.eq(sendId)).unique();
                        if (curSendInfo != null) {
                            System.out.println("isFailed====>" + curSendInfo.getTakeBackStatus());
                            if (!"2".equals(curSendInfo.getTakeBackStatus())) {
                                isFailed++;
                                curSendInfo.setTakeBackStatus("2");
                            }
                            curSendInfo.setTerminalName(terminalName);
                            System.out.println("RECYCLEEXPterminalname===>" + curSendInfo.getTerminalName() + "terminalId===>" + curSendInfo.getTerminalId());
                            curSendInfoDao.update(curSendInfo);
                            CurSendInfo curSendInfo1 = curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.SendId.eq(sendId)).unique();
                            System.out.println("RECYCLEEXPterminalname===>" + curSendInfo1.getTerminalName());
                            System.out.println("curSendInfo====>" + curSendInfo.getTakeBackStatus());
                        }
                        // Moves the failed row to the end and blanks the trailing row's name.
                        // Tracing rows A, B, C with A failing: the list ends as B, C, A, A's name
                        // is empty, and B then receives terminalName.
                        if (unnormalList.size() > 0) {
                            for (int i = 0; i < unnormalList.size(); i++) {
                                if (sendId.equals(unnormalList.get(i).getSendId())) {
                                    unnormalList.add(unnormalList.size(), unnormalList.get(i));
                                    unnormalList.remove(i);
                                }
                                if (i >= 1) {
                                    unnormalList.get(unnormalList.size() - 1).setTerminalName("");
                                }
                            }
                            unnormalList.get(0).setTerminalName(terminalName);
                            adapter.notifyDataSetChanged();
                        }
                        System.out.println("isFailedfail===>" + isFailed + "<===>list===>" + unnormalList.size());
                        // The continue button shows only when every row still listed has failed.
                        if (isFailed == unnormalList.size()) {
                            btn_continue.setVisibility(View.VISIBLE);
                        } else {
                            btn_continue.setVisibility(View.GONE);
                        }
                        break;


                    default:
                        toShowToast(returnMsg);
                        break;
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a transport error nothing is changed except a toast and closing the dialog.
                System.out.println("RECYCLEEXPerror===>" + volleyError.toString());
                toShowToast("网络连接异常,请稍后重试");
                dialog.dismiss();
            }
        });
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }

    //初始化快递列表(从数据库读取)
    private void initExpressListFromDatabase() {
        String nowTime = FBNCAUtils.getNowDateForMin();
        String lastTime = PreUtils.getString(getApplicationContext(), "LastTime", null);
        if (NetWorkUtils.getNetType(this).equals("NO")) {
            netWorkInvaild();
            toShowToast(netWorkTag);
        } else {

            if (!FBNCAUtils.isEmpty(lastTime)) {
                // Only '-' is removed before parsing, and the threshold applies to the resulting
                // numbers. For example, numbers 10 apart still reuse the cache, while 11 apart
                // cause a fetch.
                Long nowTimes = Long.parseLong(nowTime.replace("-", ""));
                Long lastTimes = Long.parseLong(lastTime.replace("-", ""));

                System.out.println("Time====>" + nowTimes + "<===>" + lastTimes + "<===>" + (nowTimes - lastTimes));
                if ((nowTimes - lastTimes) <= 10) {
                    pulllv.setVisibility(View.VISIBLE);
                    inc_empty.setVisibility(View.GONE);
                    if (curSendInfoDao.count() > 0) {
                        if (curSendInfoDao.queryBuilder().whereOr(
                                CurSendInfoDao.Properties.SendInformationSattus.eq(0),
                                CurSendInfoDao.Properties.SendInformationSattus.eq(2))
                                .where(CurSendInfoDao.Properties.TerminalId.eq(terminaId))
                                .orderDesc(CurSendInfoDao.Properties.StoreTime).list().size() > 0) {
                            initExpressList();
                            pulllv.onRefreshComplete();
                        } else {
                            try {
                                getExpressList();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            getExpressList();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    try {
                        getExpressList();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            } else if (FBNCAUtils.isEmpty(lastTime)) {
                try {
                    getExpressList();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Rebuilds unnormalList from the table and recounts isFailed. Kept rows belong to terminaId
     * and either have take-back status "2" or a status other than 1. They are sorted by take-back
     * status ascending, then newest store time first.
     */
    private void initExpressList() {
        isFailed = 0;

        if (curSendInfoDao.count() > 0 && "2".equals(tag)) {
            unnormalList.clear();
            // This first query only checks whether any row matches; its ordering has no effect on
            // the list built below.
            if (curSendInfoDao.queryBuilder().whereOr(
                    CurSendInfoDao.Properties.TakeBackStatus.eq("2"),
                    CurSendInfoDao.Properties.SendInformationSattus.notEq(1)
            ).where(CurSendInfoDao.Properties.TerminalId.eq(terminaId)).orderDesc(CurSendInfoDao.Properties.StoreTime).list().size() > 0) {
                unnormalList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().whereOr(
                        CurSendInfoDao.Properties.TakeBackStatus.eq("2"),
                        CurSendInfoDao.Properties.SendInformationSattus.notEq(1)
                ).where(CurSendInfoDao.Properties.TerminalId.eq(terminaId)).orderAsc(CurSendInfoDao.Properties.TakeBackStatus).orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                for (int i = 0; i < unnormalList.size(); i++) {
                    // Read before the name is blanked below, so terminalName ends holding the
                    // original name of the last row. recycleExp uses it to restore the name on the
                    // first row.
                    terminalName = unnormalList.get(i).getTerminalName();
                    System.out.println("HOMEEXPRESSRECORDLISTbianli===>" + unnormalList.get(i).getTerminalName());
                    if ("2".equals(unnormalList.get(i).getTakeBackStatus())) {
                        isFailed++;
                    }
                    // A row repeating the previous row's terminal id gets an empty name, so the
                    // adapter shows the name once per terminal. Since every row here shares
                    // terminaId, only the first keeps it.
                    if (i >= 1) {
                        String lastTerminalId = unnormalList.get(i - 1).getTerminalId();
                        String terminalId = unnormalList.get(i).getTerminalId();
                        if (terminalId.equals(lastTerminalId)) {
                            unnormalList.get(i).setTerminalName("");
                        }
                    }
                }
            }


            System.out.println("HOMEEXPRESSRECORDLISTlistsize===>" + unnormalList.size());
            // A new adapter is created on each rebuild, because unnormalList was replaced by a new
            // list object.
            adapter = new ExpressRecycleAdapter(ExpressRecycleListActivity.this.getApplicationContext(), unnormalList);

            pulllv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            System.out.println("isFailedinit====>" + isFailed);
        }

    }

    /**
     * 无网络时执行
     */
    private void netWorkInvaild() {
        // Shows cached rows only when a fetch has succeeded at least once (LastTime stored) and
        // the table is not empty; otherwise the screen stays as it is.
        String lastTime = PreUtils.getString(getApplicationContext(), "LastTime", null);
        if (!FBNCAUtils.isEmpty(lastTime)) {
            pulllv.setVisibility(View.VISIBLE);
            inc_empty.setVisibility(View.GONE);
            if (curSendInfoDao.count() > 0) {
                initExpressList();
                pulllv.onRefreshComplete();
            }
        }


    }

    private void initCurEntity(ExpressRecodeBean.Data mData, CurSendInfo curSendInfo) {

        // Maps the server record onto the table row. Field names differ: sendInforStat goes to
        // SendInformationSattus, strBoxNo to StorageGridId, and tackBackStatus to TakeBackStatus.
        curSendInfo.setOrderNum(mData.orderNum);
        curSendInfo.setPhone(mData.phone);
        curSendInfo.setSendId(mData.sendId);
        curSendInfo.setSendInformationSattus(mData.sendInforStat);
        curSendInfo.setStorageGridId(mData.strBoxNo);
        curSendInfo.setStoreTime(mData.storeTime);
        curSendInfo.setTakeBackStatus(mData.tackBackStatus);
        curSendInfo.setOrderNum(mData.orderNum);
        curSendInfo.setTerminalId(mData.terminalId);
        curSendInfo.setTerminalName(mData.terminalName);
        curSendInfo.setIsChange(mData.isChange);
    }


    private void showLodingDialog(Context mContext) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallows back-key events with no repeat, so the dialog cannot be closed by back
                // or by an outside touch. Only the dismiss calls in the request callbacks close
                // it.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        };
        // Each call creates a new dialog and stores it in the field that the response listeners
        // dismiss.
        dialog = new ProgressB(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);//监听返回键
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Response callbacks that arrive after this point reopen the database through openDb
        // before using it.
        db.close();
        if (expressRecycleListActivity == this) {
            expressRecycleListActivity = null;
        }
    }

}
