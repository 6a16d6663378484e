/*
 * Shows a courier's parcel records in two tabs: "cur", chosen by the not-taken button, and "his",
 * chosen by the taken button, whose rows also carry a takeout time. Each tab is backed by a
 * greenDAO table, CurSendInfo or HisSendInfo, that caches the server's list. Loads decide, from
 * timestamps and flags kept in PreUtils and from the network state, whether to read the cached
 * table or to clear it and call the expresser_queryMail endpoint through Volley; a reply with code
 * 161 inserts rows and rebuilds the list adapter. A search text, returned by
 * QueryExpressRecordActivity or produced by scanning a terminal code, filters by phone or by
 * terminal, and the Terminal table turns a terminal name into the id the server takes. The fields
 * type, userPhone, terminalName and terminalNo are shared state that requests and local queries
 * read, and the database is closed in onPause and reopened before later DAO use.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.adapter.ExpressRecordAdapter;
import com.galvovex.fbncoursierapp.adapter.ExpressRecordCurAdapter;
import com.galvovex.fbncoursierapp.adapter.ExpressRecordHisAdapter;
import com.galvovex.fbncoursierapp.entity.ExpressRecodeBean;
import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.greendao.CurSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.DaoMaster;
import com.galvovex.fbncoursierapp.greendao.DaoSession;
import com.galvovex.fbncoursierapp.greendao.HisSendInfo;
import com.galvovex.fbncoursierapp.greendao.HisSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.Terminal;
import com.galvovex.fbncoursierapp.greendao.TerminalDao;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.NetWorkUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.galvovex.fbncoursierapp.view.pulltorefresh.ILoadingLayout;
import com.galvovex.fbncoursierapp.view.pulltorefresh.PullToRefreshBase;
import com.galvovex.fbncoursierapp.view.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Extends BaseActivity, which supplies tv_title, toShowToast, jumpToPage and
 * showPermissionDefindDialog and declares the findViews, setListeners, initData and initView hooks
 * overridden below; each override calls super first.
 */
public class ExpressRecodeActivity extends BaseActivity {

    /**
     * Request code for the scan screen started by scanCode; onActivityResult reads its result as a
     * terminal id, so it must stay different from QUERYTAG, which is 0.
     */
    public static int CODESCANTAG = 7;
    /**
     * Static handle on the live instance, set in onCreate and cleared in onDestroy only when it
     * still points at the instance being destroyed, so destroying an older instance after a newer
     * one was created leaves the newer reference in place.
     */
    public static ExpressRecodeActivity expressRecodeActivity = null;
    ExpressRecordAdapter adapter;
    /**
     * Every list change in this class creates a new one of these adapters and sets it on the list
     * view instead of changing the old adapter's data.
     */
    ExpressRecordCurAdapter curAdapter;
    ExpressRecordHisAdapter hisAdapter;
    private String unionId;
    private String userId;
    private RadioGroup rg_state;
    private View v_istake;
    private View v_nottake;
    private RadioButton rb_nottake;
    private RadioButton rb_istake;
    private AutoLinearLayout ll_all;
    private PullToRefreshListView pulllv;
    private ImageView iv_clear;
    private ImageView iv_scan;
    private TextView tv_query;
    private AutoLinearLayout ll_canclick;
    private Button btn_search;
    private View inc_empty;
    private ArrayList<ExpressRecodeBean.Data> mList;
    /**
     * Each query replaces these lists with the list the DAO returns rather than refilling them;
     * clear() therefore only empties the list object that the current adapter may still hold.
     */
    private ArrayList<CurSendInfo> curList;
    private ArrayList<HisSendInfo> hisList;
    /**
     * Filter state read by every request: userPhone goes out as phone= and terminalNo as
     * terminalId=, while the request always sends terminalName= empty, so terminalName only drives
     * local DAO lookups and the lookup of terminalNo. An empty string means no filter.
     */
    private String terminalName = "";
    private String terminalNo = "";
    private String userPhone = "";
    /**
     * Selected tab, "cur" or "his"; it is sent as type= and every branch picks the matching DAO,
     * list, adapter and refresh flags by comparing with these exact strings.
     */
    private String type = "cur";
    /**
     * Display height and, in keyHeight, a third of it, both set in initData.
     */
    private int mHeight = 0;
    private SQLiteDatabase db;
    private DaoMaster master;
    private DaoSession session;
    private CurSendInfoDao curSendInfoDao;
    private HisSendInfoDao hisSendInfoDao;
    private TerminalDao terminalDao;
    private ArrayList<Terminal> terminalList;
    private int keyHeight = 0;
    private int tag = 0;
    /**
     * The click, clear and refresh handlers act only while this is 0.
     */
    private int clickTag = 0;
    /**
     * Passed to getExpRecord: 0 shows the ProgressB loading dialog and dismisses it when the reply
     * or error arrives, 1 shows none, as used for pull-to-refresh where the list header already
     * shows progress. The tab buttons pass whatever value was set last.
     */
    private int isShowDialog = 1;
    /**
     * Set to 1 by toRefresh after a fetch with a non-empty search, meaning the tab's table holds
     * only filtered rows; the tab buttons and the clear icon then empty it and refetch instead of
     * reading the cache, and set it back to 0. It lives only in memory; the persisted
     * PullToRefresh and PullToRefreshHis flags carry the same meaning into initDataFromDatabase.
     */
    private int HISREFRESHTAG = 0;
    private int CURREFRESHTAG = 0;
    /**
     * Request code 0 for QueryExpressRecordActivity, checked in onActivityResult.
     */
    private int QUERYTAG = 0;
    /**
     * Created by showLodingDialog and dismissed in getExpRecord's reply and error handlers when
     * that call was made with 0.
     */
    private Dialog dialog;
    /**
     * Toast text shown whenever NetWorkUtils reports "NO": no network connection, connect before
     * refreshing.
     */
    private String netWorkTag = "无网络连接,请联网后再刷新数据";
    /**
     * Row counts of both tables, refreshed after fetches and in onPause; onRestart compares them
     * with the live counts to notice changes made while this screen was not in front.
     */
    private Long curCount = 0L;
    private Long hisCount = 0L;

    /**
     * Label proxy for the pull-down header (pull, release and refreshing texts); the release text
     * is updated after each 161 reply.
     */
    private ILoadingLayout iLoadingLayout;

    /**
     * Opens the writable FbnCoursier.db through greenDAO's DevOpenHelper and rebinds master,
     * session and all three DAOs, which is why other code always goes through the fields.
     * DevOpenHelper drops and recreates the tables on a schema change, so the cache must be
     * rebuildable from the server. It is called again after onPause closed db.
     */
    private void openDb() {
        db = new DaoMaster.DevOpenHelper(this, "FbnCoursier.db", null).getWritableDatabase();
        master = new DaoMaster(db);
        session = master.newSession();
        curSendInfoDao = session.getCurSendInfoDao();
        hisSendInfoDao = session.getHisSendInfoDao();
        terminalDao = session.getTerminalDao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup made during the base class's
        // onCreate already finds this layout's views.
        setContentView(R.layout.activity_express_recode);
        super.onCreate(savedInstanceState);
        expressRecodeActivity = this;
    }

    @Override
    protected void findViews() {
        super.findViews();
        rg_state = (RadioGroup) findViewById(R.id.rg_er_list);
        v_istake = findViewById(R.id.v_er_istake);
        v_nottake = findViewById(R.id.v_er_nottake);
        tv_query = (TextView) findViewById(R.id.tv_er_query);
        pulllv = (PullToRefreshListView) findViewById(R.id.pulllv_er_list);
        ll_all = (AutoLinearLayout) findViewById(R.id.ll_exprecord_all);
        ll_canclick = (AutoLinearLayout) findViewById(R.id.ll_er_cantclick);
        btn_search = (Button) findViewById(R.id.btn_er_search);
        inc_empty = findViewById(R.id.inc_er_empty);
        iv_clear = (ImageView) findViewById(R.id.iv_er_clear);
        iv_scan = (ImageView) findViewById(R.id.iv_er_scan);
        rb_istake = (RadioButton) findViewById(R.id.rb_er_istake);
        rb_nottake = (RadioButton) findViewById(R.id.rb_er_nottake);
        // The list, the search button and the clear icon start hidden; the list becomes visible
        // when a load has rows, and the clear icon then follows the query text through
        // querylistener.
        pulllv.setVisibility(View.GONE);
        btn_search.setVisibility(View.GONE);
        iv_clear.setVisibility(View.GONE);
        //数据容器
        mList = new ArrayList<ExpressRecodeBean.Data>();
        curList = new ArrayList<>();
        hisList = new ArrayList<>();
    }
    @Override
    protected void setListeners() {
        super.setListeners();
        // Switches to the cur tab: moves the indicator line and the orange text color, sets type,
        // then loads. With CURREFRESHTAG 0 the cur table holds unfiltered data and callIntertiface
        // decides between cache and server; with 1 it holds rows filtered by an earlier search
        // refresh, so it is emptied and refetched.
        rb_nottake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickTag==0){
                    v_nottake.setVisibility(View.VISIBLE);
                    v_istake.setVisibility(View.INVISIBLE);
                    rb_nottake.setTextColor(getResources().getColor(R.color.oranges));
                    rb_istake.setTextColor(getResources().getColor(R.color.black));
                    type = "cur";
                    if(CURREFRESHTAG==0){
                        callIntertiface();
                    }else if(CURREFRESHTAG==1){
                        if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
                            toShowToast(netWorkTag);
                        }else{
                            // The table is emptied first because getExpRecord only inserts;
                            // without deleteAll the new rows would be listed next to the old
                            // filtered ones. The fetch still uses the current userPhone and
                            // terminalNo.
                            curList.clear();
                            curSendInfoDao.deleteAll();
                            try {
                                getExpRecord(isShowDialog);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Reset only on the online path; offline the flag stays 1 so the next
                            // tab click tries the refetch again.
                            CURREFRESHTAG = 0;
                        }
                    }


                }
            }
        });
        // Same steps as the cur tab handler, for the his tab with HISREFRESHTAG and the his table.
        rb_istake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickTag==0){
                    v_istake.setVisibility(View.VISIBLE);
                    v_nottake.setVisibility(View.INVISIBLE);
                    rb_istake.setTextColor(getResources().getColor(R.color.oranges));
                    rb_nottake.setTextColor(getResources().getColor(R.color.black));
                    type = "his";
                    if(HISREFRESHTAG==0){
                        callIntertiface();
                    }else if(HISREFRESHTAG==1){
                        if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
                            toShowToast(netWorkTag);
                        }else{
                            hisList.clear();
                            hisSendInfoDao.deleteAll();
                            try {
                                getExpRecord(isShowDialog);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            HISREFRESHTAG = 0;
                        }
                    }
                }
            }
        });
        tv_query.addTextChangedListener(querylistener);
        //下拉刷新
        iLoadingLayout = pulllv.getLoadingLayoutProxy(true, false);
        iLoadingLayout.setPullLabel("向下拉刷新...");
        // The release label shows the time of the last 161 reply, stored by getExpRecord under
        // lastRefreshTime, or a plain release-to-load text when no time was stored yet.
        String refreshTag = PreUtils.getString(getApplicationContext(), "lastRefreshTime", null);
        if (FBNCAUtils.isEmpty(refreshTag)){
            refreshTag = "松开加载";
        }else{
            refreshTag = "上次更新于:"+refreshTag;
        }
        iLoadingLayout.setReleaseLabel(refreshTag);
        iLoadingLayout.setRefreshingLabel("正在刷新...");
        pulllv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Offline, timer ends the header after 500 ms and shows the no-network toast; no
                // fetch is attempted.
                if(NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")){
                    timer.start();
                }else{
                    String lastRe = PreUtils.getString(getApplicationContext(), "lastRefreshTime", null);
                    if (!FBNCAUtils.isEmpty(lastRe)){
                        // lastRefreshTime is stored with FBNCAUtils.getNowDateForSm, which
                        // contains '-', ':' and spaces; removing them leaves a digit string that
                        // can be compared with getNowDateFromSmNum as longs, which only works
                        // while both list the same fields in the same order.
                        lastRe = lastRe.replaceAll("-","").replaceAll(":","").replaceAll(" ","");
                        String nowTime = FBNCAUtils.getNowDateFromSmNum();
                        System.out.println("lastRe===>"+lastRe+"<====>"+"nowTime===>"+nowTime);
                        // Example: a stripped stored value ending in ...105 and a current value
                        // ending in ...112 differ by 7, which is under 10, so timer2 ends the pull
                        // without fetching and the header reads that no refresh is needed.
                        if ((Long.parseLong(nowTime) - Long.parseLong(lastRe))<10){
                            //少于十秒 不刷新
                            timer2.start();
                            iLoadingLayout.setRefreshingLabel("无需刷新");
                        }else{
                            iLoadingLayout.setRefreshingLabel("正在刷新...");
                            // Outside that window the pull fetches through toRefresh without the
                            // loading dialog (1), keeping any search text as a filter.
                            if(clickTag==0){
                                isShowDialog = 1;
                                toRefresh(isShowDialog);
                            }

                        }
                    }else {
                        // No stored refresh time yet, so any pull fetches.
                        iLoadingLayout.setRefreshingLabel("正在刷新...");
                        if(clickTag==0){
                            isShowDialog = 1;
                            toRefresh(isShowDialog);
                        }
                    }
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        // Opens ExpressDetailsActivity with jumpTag 2, the row's sendId as an int and the tab name
        // as sendType. The row is cast to the entity class of the current type, which requires the
        // list to be showing that tab's rows.
        pulllv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(clickTag==0){
                    ListView list = (ListView) parent;
                    Bundle b = new Bundle();
                    b.putInt("jumpTag", 2);
                    if ("cur".equals(type)) {
                        CurSendInfo curData = (CurSendInfo) list.getItemAtPosition(position);
                        if (!FBNCAUtils.isEmpty(curData.getSendId())) {
                            // sendId must be numeric or parseInt throws; an empty sendId leaves
                            // only jumpTag in the bundle.
                            b.putInt("sendId", Integer.parseInt(curData.getSendId()));
                            b.putString("sendType", "cur");
                        }

                    } else if ("his".equals(type)) {
                        HisSendInfo hisInfo = (HisSendInfo) list.getItemAtPosition(position);
                        if (!FBNCAUtils.isEmpty(hisInfo.getSendId())) {
                            b.putInt("sendId", Integer.parseInt(hisInfo.getSendId()));
                            b.putString("sendType", "his");
                        }
                    }
                    jumpToPage(ExpressDetailsActivity.class, b);
                }
            }
        });
        // Drops the search text and all three filter fields and loads with the loading dialog (0).
        // With an unfiltered table the cache-or-fetch rules of initDataFromDatabase apply; with a
        // table of filtered rows it is emptied, the persisted flag reset and an unfiltered fetch
        // started.
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_query.setText("");
                userPhone = "";
                terminalNo = "";
                terminalName = "";
                isShowDialog = 0;
                if ("cur".equals(type)) {
                    if(CURREFRESHTAG==0){
                        initDataFromDatabase();
                    }else if(CURREFRESHTAG==1){
                        if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
                            toShowToast(netWorkTag);
                        }else{
                            curList.clear();
                            curSendInfoDao.deleteAll();
                            // The persisted flag is reset too, so a later initDataFromDatabase
                            // does not refetch a second time.
                            PreUtils.putInt(getApplicationContext(),"PullToRefresh",0);
                            try {
                                getExpRecord(isShowDialog);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            CURREFRESHTAG = 0;
                        }
                    }
                } else if ("his".equals(type)) {
                    if(HISREFRESHTAG==0){
                        initDataFromDatabase();
                    }else if(HISREFRESHTAG==1){
                        if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
                            toShowToast(netWorkTag);
                        }else{
                            hisList.clear();
                            hisSendInfoDao.deleteAll();
                            PreUtils.putInt(getApplicationContext(),"PullToRefreshHis",0);
                            try {
                                getExpRecord(isShowDialog);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            HISREFRESHTAG  = 0;
                        }
                    }
                }
            }
        });

        // Scanning needs the camera; getCameraPermission starts scanCode at once or asks for the
        // permission first.
        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCameraPermission();
            }
        });
        // The search text is chosen in QueryExpressRecordActivity, which is told the current tab;
        // its answer comes back to onActivityResult under QUERYTAG.
        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ExpressRecodeActivity.this,QueryExpressRecordActivity.class);
                Bundle b = new Bundle();
                b.putString("type", type);
                i.putExtras(b);
                startActivityForResult(i, QUERYTAG);
            }
        });
    }
    @Override
    protected void initData() {
        super.initData();
        // keyHeight is a third of the display height, for example 1920 px gives 640.
        mHeight = getWindowManager().getDefaultDisplay().getHeight();
        keyHeight = mHeight / 3;
        //获取用户信息
        unionId = PreUtils.getString(getApplicationContext(), "unionId", null);
        userId = Integer.toString(PreUtils.getInt(getApplicationContext(), "userId", 0));
        System.out.println("ExpressRecorduserId====>"+userId);
        // The database must be open before initDataFromDatabase, which counts and queries both
        // tables straight away.
        openDb();
        initDataFromDatabase();
    }
    @Override
    protected void initView() {
        super.initView();
        // Screen title: express records.
        tv_title.setText("快递记录");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, while db may still be closed from onPause, so it
        // reopens it before any DAO query.
        if (!db.isOpen()) {
            openDb();
        }
        // A result delivered without an Intent, as a cancelled screen usually returns, is ignored.
        if (data != null) {
            if (requestCode == QUERYTAG) {
                if (resultCode == RESULT_OK) {
                    // The returned text goes into tv_query and is then classified: text that
                    // FBNCAUtils.isPhone accepts filters by phone, anything else is taken as a
                    // terminal name.
                    String result = data.getExtras().getString("result");
                    System.out.println("returnresult===>" + result);
                    tv_query.setText(result);
                    if (!FBNCAUtils.isEmpty(tv_query.getText().toString())) {
                        if ("cur".equals(type)) {
                            curList.clear();
                            if (FBNCAUtils.isPhone(tv_query.getText().toString())) {
                                userPhone = tv_query.getText().toString();
                                terminalNo = "";
                                // Cache first: matching cur rows are shown newest StoreTime first;
                                // with none, getExpQueryList with tag 1 asks the server by phone
                                // and fills the list when the reply arrives.
                                if (curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.Phone.eq(userPhone)).list().size() > 0) {
                                    curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.Phone.eq(userPhone)).orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                                } else {
                                        int queryTag = 1;
                                        try {
                                            getExpQueryList(queryTag);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                }
                            }else {
                                //为终端名称
                                terminalName = tv_query.getText().toString();
                                userPhone = "";
                                if (curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.TerminalName.eq(terminalName)).list().size() > 0) {
                                    curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.TerminalName.eq(terminalName)).orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                                } else {
                                    int queryTag = 2;
                                    // queryTerminalId uses the terminalName set just above to find
                                    // terminalNo in the Terminal table before it fetches with tag
                                    // 2.
                                    queryTerminalId(queryTag);
                                }
                            }
                            System.out.println("Listcur===>" + curList.toString());
                            System.out.println("Listsize===>" + curList.size());
                            // The adapter is set at once, even when the list is still empty
                            // because a fetch is pending; the reply handler later sets a new
                            // adapter.
                            curAdapter = new ExpressRecordCurAdapter(getApplicationContext(), curList);
                            pulllv.setAdapter(curAdapter);
                            curAdapter.notifyDataSetChanged();
                        } else if ("his".equals(type)) {
                            hisList.clear();
                            if (FBNCAUtils.isPhone(tv_query.getText().toString())) {
                                userPhone = tv_query.getText().toString();
                                terminalNo = "";
                                if (hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.Phone.eq(userPhone)).list().size() > 0) {
                                    hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.Phone.eq(userPhone)).orderDesc(HisSendInfoDao.Properties.TakeoutTime).list();
                                } else {
                                        int queryTag = 1;
                                        try {
                                            getExpQueryList(queryTag);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                }
                            }else {
                                //为终端名称
                                terminalName = tv_query.getText().toString();
                                userPhone = "";
                                if (hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.TerminalName.eq(terminalName)).list().size() > 0) {
                                    hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.TerminalName.eq(terminalName)).orderDesc(HisSendInfoDao.Properties.TakeoutTime).list();
                                } else {
                                    int queryTag = 2;
                                    queryTerminalId(queryTag);
                                }
                            }
                            System.out.println("ListHis===>" + hisList.toString());
                            hisAdapter = new ExpressRecordHisAdapter(getApplicationContext(), hisList);
                            pulllv.setAdapter(hisAdapter);
                            hisAdapter.notifyDataSetChanged();
                        }
                        // Ends any pull-down header that may still be running.
                        pulllv.onRefreshComplete();
                    }
                }
            } else if (requestCode == CODESCANTAG) {
                if (resultCode == RESULT_OK) {
                    // The scanned string is used as a terminal id and must exist in the local
                    // Terminal table; its name then becomes the search text and terminalNo is set
                    // straight from the scan.
                    String terminalId = data.getExtras().getString("result");
                    System.out.println("terminalId===>" + terminalId);
                    ArrayList<Terminal> mycurInfo = new ArrayList<Terminal>();
                    if (terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalId.eq(terminalId)).list().size() > 0) {
                        mycurInfo = (ArrayList<Terminal>) terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalId.eq(terminalId)).list();
                        // If several stored terminals share this id, the first one returned names
                        // the search.
                        terminalName = mycurInfo.get(0).getTerminalName();
                        tv_query.setText(terminalName);
                        terminalNo = terminalId;
                        userPhone = "";
                        if ("cur".equals(type)) {
                            curList.clear();
                            if (curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.TerminalName.eq(terminalName)).list().size() > 0) {
                                curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.TerminalName.eq(terminalName)).orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                            }else {
                                int queryTag = 2;
                                // On a cache miss, queryTerminalId looks the id up again by name
                                // and overwrites terminalNo with the first match before fetching.
                                queryTerminalId(queryTag);
                            }
                            System.out.println("Listcur===>" + curList.toString());
                            System.out.println("Listsize===>" + curList.size());
                            curAdapter = new ExpressRecordCurAdapter(getApplicationContext(), curList);
                            pulllv.setAdapter(curAdapter);
                            curAdapter.notifyDataSetChanged();
                        } else if ("his".equals(type)) {
                            hisList.clear();
                            terminalName = tv_query.getText().toString();
                            if (hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.TerminalName.eq(terminalName)).list().size() > 0) {
                                hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.TerminalName.eq(terminalName)).orderDesc(HisSendInfoDao.Properties.TakeoutTime).list();
                            }else {
                                int queryTag = 2;
                                queryTerminalId(queryTag);
                            }
                            System.out.println("ListHis===>" + hisList.toString());
                            hisAdapter = new ExpressRecordHisAdapter(getApplicationContext(), hisList);
                            pulllv.setAdapter(hisAdapter);
                            hisAdapter.notifyDataSetChanged();
                        }
                        pulllv.onRefreshComplete();
                    } else {
                        toShowToast("无此终端信息");
                    }

                }
            }
        }
    }

    /**
     * Fetches page 1, up to 200 rows, of the current tab's records with the current filters; on
     * success it appends them to that tab's table and shows the whole table. It never clears the
     * table, so every caller here runs deleteAll first to keep old rows out of the result.
     */
    private void getExpRecord(final int isShowDialog) throws UnsupportedEncodingException {

        // Offline it only shows the toast; no dialog is created, so the reply-side dismiss is
        // never reached.
        if (!NetWorkUtils.getNetType(this).equals("NO")) {
            final String netTag = "EXPRESSRECORDLIST";
            // Cancels earlier queued requests with the same tag, which getExpQueryList also uses,
            // so only the newest list request delivers its reply.
            BaseApplication.getHttpQueues().cancelAll(netTag);
            if (isShowDialog == 0) {
                // Only the 0 setting gets a dialog; the reply and error handlers check the same
                // value before dismissing it.
                showLodingDialog(this, netTag);
            }
            // The query string and the array hold the same eight name=value pairs in the same
            // order; the key sent as founderbn is computed from the array, so a change to one must
            // be made to the other. terminalName and sendId are always sent empty.
            String message = "pageNum=1&pageSize=200&type="+type+"&userId="+userId+"&terminalName=&phone="+userPhone+"&terminalId="+terminalNo+"&sendId=";
            String[] arrays = new String[]{"pageNum=1","pageSize=200","type="+type,"userId="+userId,"terminalName=","phone="+userPhone,"terminalId="+terminalNo,"sendId="};
            // The encoded string forms the URL query, while the key is computed from the raw
            // pairs.
            String arguements = FBNCAUtils.toChineseEncode(message);
            String key = FBNCAUtils.encryptionKey(arrays);
            String url = "https://server.example/FBNICMS/wx/expresser_queryMail.action?"+arguements+"&AppTest=angular.callbacks_0&founderbn="+key;
            System.out.println("EXPRESSRECORDLISTurl====>"+url);
            SignJsonRequest request = new SignJsonRequest(Request.Method.GET,
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (isShowDialog == 0) {
                                dialog.dismiss();
                            }
                            String mJson = jsonObject.toString();
                            System.out.println("EXPRESSRECORDLISTmJson====>" + mJson);
                            Gson gson = new Gson();
                            ExpressRecodeBean bean = new ExpressRecodeBean();
                            bean = gson.fromJson(mJson, ExpressRecodeBean.class);
                            int returnCode = bean.returnCode;
                            String returnMsg = bean.returnMsg;
                            switch (returnCode) {
                                // 161 is the only code that changes data; every other reply,
                                // including 162 to 165, just shows returnMsg.
                                case 161:
                                    // The reply can arrive after onPause closed the database, so
                                    // it is reopened before any insert.
                                    if (!db.isOpen()){
                                        openDb();
                                    }
                                    ArrayList<ExpressRecodeBean.Data> infoList = (ArrayList<ExpressRecodeBean.Data>) bean.data;
                                    // An empty data list hides the list and shows the empty view
                                    // but leaves the table as the caller left it, which after a
                                    // deleteAll is empty.
                                    if (infoList.size() > 0){
                                            pulllv.setVisibility(View.VISIBLE);
                                            inc_empty.setVisibility(View.GONE);
                                            if ("his".equals(type)) {
                                                for (int i = 0; i < infoList.size(); i++) {
                                                    ExpressRecodeBean.Data mData = infoList.get(i);
                                                    HisSendInfo hisSendInfo = new HisSendInfo();
                                                    initHisEntity(mData, hisSendInfo);
                                                    hisSendInfoDao.insert(hisSendInfo);
                                                }
                                                // LastHisTime records this fetch in getNowDateForMin
                                                // form; initDataFromDatabase and callIntertiface
                                                // treat the his table as fresh while the difference
                                                // from it is under 20.
                                                PreUtils.putString(getApplicationContext(),"LastHisTime", FBNCAUtils.getNowDateForMin());
                                                hisCount = hisSendInfoDao.count();
                                                System.out.println("ListHisCount===>" + String.valueOf(hisCount));
                                                // After inserting, the whole table is read back
                                                // newest takeout time first, so the order shown
                                                // comes from the database and not from the reply.
                                                hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().orderDesc(HisSendInfoDao.Properties.TakeoutTime).list();
                                                hisAdapter = new ExpressRecordHisAdapter(getApplicationContext(),hisList);
                                                pulllv.setAdapter(hisAdapter);
                                                hisAdapter.notifyDataSetChanged();

                                            } else if ("cur".equals(type)) {
                                                for (int i = 0; i < infoList.size(); i++) {
                                                    ExpressRecodeBean.Data mData = infoList.get(i);
                                                    CurSendInfo curSendInfo = new CurSendInfo();
                                                    initCurEntity(mData, curSendInfo);
                                                    curSendInfoDao.insert(curSendInfo);
                                                }
                                                // LastTime is the cur counterpart of LastHisTime,
                                                // with a freshness window of under 10 in the same
                                                // units.
                                                PreUtils.putString(getApplicationContext(),"LastTime", FBNCAUtils.getNowDateForMin());
                                                curCount = curSendInfoDao.count();
                                                curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                                                System.out.println("ListCurCount===>" + String.valueOf(curCount));

                                                curAdapter = new ExpressRecordCurAdapter(getApplicationContext(),curList);
                                                pulllv.setAdapter(curAdapter);
                                                curAdapter.notifyDataSetChanged();

                                            }
                                    } else{
                                        pulllv.setVisibility(View.GONE);
                                        inc_empty.setVisibility(View.VISIBLE);
                                        toShowToast("无相关记录");

                                    }
                                    // Updated on every 161 reply, even an empty one; the pull
                                    // handler's short-interval check and the release label both
                                    // read it.
                                    PreUtils.putString(getApplicationContext(), "lastRefreshTime", FBNCAUtils.getNowDateForSm());
                                    iLoadingLayout.setReleaseLabel("上次更新于: "+FBNCAUtils.getNowDateForSm());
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
                            // The header is stopped whatever the reply code was.
                            pulllv.onRefreshComplete();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a transport error the dialog (if shown) is closed, the header
                            // stopped and a network-error toast shown; the table is left as it
                            // was.
                            System.out.println("EXPRESSRECORDLISTerror===>" + volleyError.toString());
                            if (isShowDialog == 0) {
                                dialog.dismiss();
                            }
                            pulllv.onRefreshComplete();
                            toShowToast("网络连接异常,请稍后重试");
                        }
                    }
            );
            FBNCAUtils.setGetJsonRequest(request, netTag);
        } else {
            toShowToast(netWorkTag);
        }
    }

    /**
     * Serves a search that found nothing in the cache: same request as getExpRecord but without a
     * dialog and without updating LastTime, LastHisTime or lastRefreshTime. On success the
     * returned rows are added to the tab's table without clearing it, then only rows matching the
     * search are shown, by userPhone for tag 1 or by terminalName for tag 2.
     */
    private void getExpQueryList(final int tag) throws UnsupportedEncodingException {
        final String netTag = "EXPRESSRECORDLIST";
        // Shares its tag with getExpRecord, so starting either cancels a pending reply of the
        // other.
        BaseApplication.getHttpQueues().cancelAll(netTag);
        String message = "pageNum=1&pageSize=200&type="+type+"&userId="+userId+"&terminalName=&phone="+userPhone+"&terminalId="+terminalNo+"&sendId=";
        String[] arrays = new String[]{"pageNum=1","pageSize=200","type="+type,"userId="+userId,"terminalName=","phone="+userPhone,"terminalId="+terminalNo,"sendId="};
        String arguements = FBNCAUtils.toChineseEncode(message);
        String key = FBNCAUtils.encryptionKey(arrays);
        String url = "https://server.example/FBNICMS/wx/expresser_queryMail.action?"+arguements+"&AppTest=angular.callbacks_0&founderbn="+key;
        System.out.println("EXPRESSRECORDLISTurl====>"+url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String mJson = jsonObject.toString();
                        System.out.println("EXPRESSRECORDLISTmJson====>" + mJson);
                        Gson gson = new Gson();
                        ExpressRecodeBean bean = new ExpressRecodeBean();
                        bean = gson.fromJson(mJson, ExpressRecodeBean.class);
                        int returnCode = bean.returnCode;
                        String returnMsg = bean.returnMsg;
                        switch (returnCode) {
                            case 161:
                                if (!db.isOpen()){
                                    openDb();
                                }
                                ArrayList<ExpressRecodeBean.Data> infoList = (ArrayList<ExpressRecodeBean.Data>) bean.data;
                                if (infoList.size() > 0){
                                        pulllv.setVisibility(View.VISIBLE);
                                        inc_empty.setVisibility(View.GONE);
                                        if ("his".equals(type)) {
                                            for (int i = 0; i < infoList.size(); i++) {
                                                ExpressRecodeBean.Data mData = infoList.get(i);
                                                HisSendInfo hisSendInfo = new HisSendInfo();
                                                initHisEntity(mData, hisSendInfo);
                                                hisSendInfoDao.insert(hisSendInfo);
                                            }
                                            hisCount = hisSendInfoDao.count();
                                            System.out.println("ListHisCount===>" + String.valueOf(hisCount));
                                            // The server filtered by phone or terminal id, but the
                                            // display reads back from the table by phone or
                                            // terminal name, so matching rows cached earlier are
                                            // shown too.
                                            if (tag == 1){
                                                if (hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.Phone.eq(userPhone)).orderDesc(HisSendInfoDao.Properties.TakeoutTime).list().size() > 0){
                                                    hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.Phone.eq(userPhone)).orderDesc(HisSendInfoDao.Properties.TakeoutTime).list();
                                                } else {
                                                    // With no match the list field is not replaced; the
                                                    // adapter below gets whatever list it held, and the
                                                    // toast says there are no records.
                                                    toShowToast("没有相关记录");
                                                }
                                            }else if (tag == 2){
                                                if (hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.TerminalName.eq(terminalName)).orderDesc(HisSendInfoDao.Properties.TakeoutTime).list().size() > 0){
                                                    hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.TerminalName.eq(terminalName)).orderDesc(HisSendInfoDao.Properties.TakeoutTime).list();
                                                } else {
                                                    toShowToast("没有相关记录");
                                                }
                                            }

                                            hisAdapter = new ExpressRecordHisAdapter(getApplicationContext(),hisList);
                                            pulllv.setAdapter(hisAdapter);
                                            hisAdapter.notifyDataSetChanged();

                                        } else if ("cur".equals(type)) {
                                            for (int i = 0; i < infoList.size(); i++) {
                                                ExpressRecodeBean.Data mData = infoList.get(i);
                                                CurSendInfo curSendInfo = new CurSendInfo();
                                                initCurEntity(mData, curSendInfo);
                                                curSendInfoDao.insert(curSendInfo);
                                            }
                                            curCount = curSendInfoDao.count();
                                            if (tag == 1){
                                                if (curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.Phone.eq(userPhone)).orderDesc(CurSendInfoDao.Properties.StoreTime).list().size() > 0){
                                                    curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.Phone.eq(userPhone)).orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                                                } else {
                                                    toShowToast("没有相关记录");
                                                }
                                            }else if (tag == 2){
                                                if (curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.TerminalName.eq(terminalName)).orderDesc(CurSendInfoDao.Properties.StoreTime).list().size() > 0){
                                                    curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.TerminalName.eq(terminalName)).orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                                                } else {
                                                    toShowToast("没有相关记录");
                                                }
                                            }

                                            curAdapter = new ExpressRecordCurAdapter(getApplicationContext(),curList);
                                            pulllv.setAdapter(curAdapter);
                                            curAdapter.notifyDataSetChanged();

                                        }
                                } else{
                                    // Empty reply: hide the list, show the empty view and leave
                                    // the list field untouched.
                                    pulllv.setVisibility(View.GONE);
                                    inc_empty.setVisibility(View.VISIBLE);
                                    toShowToast("无相关记录");

                                }
                                break;

                            default:
                                toShowToast(returnMsg);
                                break;
                        }
                        pulllv.onRefreshComplete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        System.out.println("EXPRESSRECORDLISTerror===>" + volleyError.toString());
                        pulllv.onRefreshComplete();
                        toShowToast("网络连接异常,请稍后重试");
                    }
                }
        );
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }

    /**
     * 设置监听器
     */
    TextWatcher querylistener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear icon is visible exactly while tv_query holds text, whether it was set by a
            // query result, a scan or cleared by iv_clear.
            if (FBNCAUtils.isEmpty(tv_query.getText().toString())) {
                iv_clear.setVisibility(View.GONE);
            } else {
                iv_clear.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * One-shot 500 ms timer (interval equal to duration) used for pulls while offline: on finish
     * it stops the pull-down header and shows the no-network toast.
     */
    private CountDownTimer timer = new CountDownTimer(500, 500) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            pulllv.onRefreshComplete();
            toShowToast(netWorkTag);
        }
    };
    /**
     * 确认查询
     *
     * @desc 根据不同的状态，调用不同接口
     */
    private void callIntertiface() {
        // With search text, searches the current tab's table while it is fresh and asks the server
        // only for a search that matches nothing locally; a stale table goes to toRefresh. Empty
        // search text drops all filters and hands over to initDataFromDatabase.
        if (!FBNCAUtils.isEmpty(tv_query.getText().toString())){
            isShowDialog = 0;
            String lastCurTime = PreUtils.getString(getApplicationContext(),"LastTime",null);
            String lastHisTime = PreUtils.getString(getApplicationContext(),"LastHisTime",null);
            String nowTime = FBNCAUtils.getNowDateForMin();
            if ("cur".equals(type)) {
                // Freshness window: LastTime must exist and getNowDateForMin now minus LastTime,
                // both as longs, must be under 10; his below uses 20. Example: stored ...30 and
                // now ...38 differ by 8, so the cache is searched; now ...45 differs by 15, so
                // toRefresh fetches.
                if (lastCurTime != null && Long.parseLong(nowTime) - Long.parseLong(lastCurTime)<10){
                    // With an empty table inside the window nothing is searched or fetched, and
                    // the previous adapter stays on screen.
                    if (curSendInfoDao.count() != 0) {
                        inc_empty.setVisibility(View.GONE);
                        pulllv.setVisibility(View.VISIBLE);
                        if (FBNCAUtils.isPhone(tv_query.getText().toString())) {
                            userPhone = tv_query.getText().toString();
                            terminalNo = "";
                            if (curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.Phone.eq(userPhone)).list().size() > 0) {
                                curList.clear();
                                curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.Phone.eq(userPhone)).orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                            } else {
                                // 直接网络请求
                                if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
                                    toShowToast(netWorkTag);
                                }else{
                                    curList.clear();
                                    int queryTag = 1;
                                    try {
                                        getExpQueryList(queryTag);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            //为终端名称
                            terminalName = tv_query.getText().toString();
                            userPhone = "";
                            if (curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.TerminalName.eq(terminalName)).orderDesc(CurSendInfoDao.Properties.StoreTime).list().size() > 0) {
                                curList.clear();
                                curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.TerminalName.eq(terminalName)).list();
                            } else {
                                // 直接网络请求
                                if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
                                    toShowToast(netWorkTag);
                                }else{
                                    curList.clear();
                                    int queryTag = 2;
                                    queryTerminalId(queryTag);
                                }
                            }
                        }
                        System.out.println("Listcur===>" + curList.toString());
                        System.out.println("Listsize===>" + curList.size());
                        curAdapter = new ExpressRecordCurAdapter(getApplicationContext(), curList);
                        pulllv.setAdapter(curAdapter);
                        curAdapter.notifyDataSetChanged();
                    }
                }else{
                    //刷新数据请调用接口
                    isShowDialog = 1;
                    toRefresh(isShowDialog);
                }

            } else if ("his".equals(type)) {
                // Example for the 20 window: stored ...30 and now ...45 differ by 15, so the his
                // cache is still searched.
                if (lastHisTime != null && Long.parseLong(nowTime) - Long.parseLong(lastHisTime)<20){
                    if (hisSendInfoDao.count() != 0) {
                        inc_empty.setVisibility(View.GONE);
                        pulllv.setVisibility(View.VISIBLE);
                        if (FBNCAUtils.isPhone(tv_query.getText().toString())) {
                            userPhone = tv_query.getText().toString();
                            terminalNo = "";
                            if (hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.Phone.eq(userPhone)).list().size() > 0) {
                                hisList.clear();
                                hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.Phone.eq(userPhone)).orderDesc(HisSendInfoDao.Properties.TakeoutTime).list();
                            } else {
                                if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
                                    toShowToast(netWorkTag);
                                }else{
                                    hisList.clear();
                                    // 直接网络请求
                                    int queryTag = 1;
                                    try {
                                        getExpQueryList(queryTag);
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            //为终端名称
                            terminalName = tv_query.getText().toString();
                            userPhone = "";
                            if (hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.TerminalName.eq(terminalName)).list().size() > 0) {
                                hisList.clear();
                                hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().where(HisSendInfoDao.Properties.TerminalName.eq(terminalName)).orderDesc(HisSendInfoDao.Properties.TakeoutTime).list();
                            } else {
                                if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
                                    toShowToast(netWorkTag);
                                }else{
                                    hisList.clear();
                                    int queryTag = 2;
                                    queryTerminalId(queryTag);
                                }
                            }
                        }
                        System.out.println("ListHis===>" + hisList.toString());
                        hisAdapter = new ExpressRecordHisAdapter(getApplicationContext(), hisList);
                        pulllv.setAdapter(hisAdapter);
                        hisAdapter.notifyDataSetChanged();
                    }
                }else{
                    isShowDialog = 1;
                    toRefresh(isShowDialog);
                }
            }
            pulllv.onRefreshComplete();
        }else{
            // Filters are cleared before initDataFromDatabase, because its fetches read these
            // fields.
            userPhone = "";
            terminalNo = "";
            terminalName = "";
            initDataFromDatabase();
        }
    }

    private void initDataFromDatabase(){
        // Loads the current tab without a search. A persisted PullToRefresh (or PullToRefreshHis)
        // flag of 1 means the table holds filtered rows, so they are dropped and the list
        // refetched; with 0, offline shows whatever is cached, and online shows the cache inside
        // the freshness window or else empties the table and fetches with the dialog (0). Every
        // caller empties the filter fields first.
        curCount = curSendInfoDao.count();
        hisCount = hisSendInfoDao.count();
        String lastCurTime = PreUtils.getString(getApplicationContext(),"LastTime",null);
        String lastHisTime = PreUtils.getString(getApplicationContext(),"LastHisTime",null);
        String nowTime = FBNCAUtils.getNowDateForMin();
        if ("cur".equals(type)){
            curList.clear();
            int curPullToRefresh = PreUtils.getInt(getApplicationContext(),"PullToRefresh",0);
            if (curPullToRefresh == 0){
                if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")){
                    // Offline, a table is shown only if it was filled at least once (LastTime
                    // stored) and still has rows; otherwise the screen keeps its current state.
                    if (lastCurTime != null && curCount!=0){
                        inc_empty.setVisibility(View.GONE);
                        pulllv.setVisibility(View.VISIBLE);
                        curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                        System.out.println("ListInitCurList==>"+curList.size());
                        curAdapter = new ExpressRecordCurAdapter(getApplicationContext(),curList);
                        pulllv.setAdapter(curAdapter);
                        curAdapter.notifyDataSetChanged();
                    }
                }else{
                    // Example: LastTime ...50 and now ...57 differ by 7, under 10, so cached rows
                    // are shown without a request.
                    if (lastCurTime!=null && Long.parseLong(nowTime)-Long.parseLong(lastCurTime)<10 ){
                        if (curCount!=0){
                            inc_empty.setVisibility(View.GONE);
                            pulllv.setVisibility(View.VISIBLE);
                            curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                            System.out.println("ListInitCurList==>"+curList.size());
                            curAdapter = new ExpressRecordCurAdapter(getApplicationContext(),curList);
                            pulllv.setAdapter(curAdapter);
                            curAdapter.notifyDataSetChanged();
                        }

                    } else {
                        //刷新数据请调用接口
                        isShowDialog = 0;
                        // deleteAll comes first because getExpRecord only appends.
                        curSendInfoDao.deleteAll();
                        try {
                            getExpRecord(isShowDialog);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else if (curPullToRefresh == 1){
                if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
                    toShowToast(netWorkTag);
                }else{
                    isShowDialog = 0;
                    curSendInfoDao.deleteAll();
                    // The flag is reset before the fetch so the next call goes back to the cache
                    // rules.
                    PreUtils.putInt(getApplicationContext(),"PullToRefresh",0);
                    try {
                        getExpRecord(isShowDialog);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }

        } else if ("his".equals(type)){
            hisList.clear();
            System.out.println("lastHisTime===>"+lastHisTime+"<====>"+"nowTime===>"+nowTime);
            int hisPullToRefresh = PreUtils.getInt(getApplicationContext(),"PullToRefreshHis",0);
            if (hisPullToRefresh == 0){
                if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")){
                    if (lastHisTime!=null && hisCount!=0){
                        inc_empty.setVisibility(View.GONE);
                        pulllv.setVisibility(View.VISIBLE);
                        hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().orderDesc(HisSendInfoDao.Properties.TakeoutTime).list();
                        System.out.println("ListInitHisList===>"+hisList.size());
                        hisAdapter = new ExpressRecordHisAdapter(getApplicationContext(),hisList);
                        pulllv.setAdapter(hisAdapter);
                        hisAdapter.notifyDataSetInvalidated();
                    }
                }else{
                    // Same rule with a window under 20; for example a difference of 15 still shows
                    // the cached his rows.
                    if(lastHisTime!=null && Long.parseLong(nowTime) - Long.parseLong(lastHisTime)<20 ){
                        if (hisCount!=0){
                            inc_empty.setVisibility(View.GONE);
                            pulllv.setVisibility(View.VISIBLE);
                            hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().orderDesc(HisSendInfoDao.Properties.TakeoutTime).list();
                            System.out.println("ListInitHisList===>"+hisList.size());
                            hisAdapter = new ExpressRecordHisAdapter(getApplicationContext(),hisList);
                            pulllv.setAdapter(hisAdapter);
                            hisAdapter.notifyDataSetInvalidated();
                        }

                    }else{
                        // 直接网络请求
                        isShowDialog = 0;
                        hisSendInfoDao.deleteAll();
                        try {
                            getExpRecord(isShowDialog);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else if (hisPullToRefresh == 1) {
                if (NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
                    toShowToast(netWorkTag);
                } else {
                    isShowDialog = 0;
                    hisSendInfoDao.deleteAll();
                    PreUtils.putInt(getApplicationContext(),"PullToRefreshHis",0);
                    try {
                        getExpRecord(isShowDialog);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Stops the header in every branch, including those that only read the cache.
        pulllv.onRefreshComplete();
    }



    //根据搜索内容调用接口刷新数据
    private void toRefresh(int isShow){
        // Forces a server fetch for the current tab after emptying its table. Search text is first
        // turned into filters: a phone into userPhone, anything else into a terminal name resolved
        // to terminalNo through the Terminal table; the tab is then marked as holding filtered
        // rows in both the in-memory tag and the persisted flag.
        if (!NetWorkUtils.getNetType(ExpressRecodeActivity.this).equals("NO")) {
            if (!FBNCAUtils.isEmpty(tv_query.getText().toString())) {
                if (FBNCAUtils.isPhone(tv_query.getText().toString())) {
                    userPhone = tv_query.getText().toString();
                    terminalNo = "";
                    //请求网络时请求第1页，pagesize 200
                } else {
                    //为终端名称
                    terminalName = tv_query.getText().toString();
                    userPhone = "";
                    // The first stored terminal with this name supplies terminalNo.
                    if (terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalName.eq(terminalName)).list().size() > 0) {
                        terminalList = (ArrayList<Terminal>) terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalName.eq(terminalName)).list();
                        Terminal terminal = new Terminal();
                        terminal = terminalList.get(0);
                        terminalNo = terminal.getTerminalId();
                    } else {
                        terminalNo = "";
                        toShowToast("无此终端");
                    }
                }
                if ("cur".equals(type)) {
                    curList.clear();
                    curSendInfoDao.deleteAll();
                    CURREFRESHTAG = 1;
                    // Persisted so that initDataFromDatabase, which runs without a search, knows
                    // to discard these filtered rows.
                    PreUtils.putInt(getApplicationContext(),"PullToRefresh",1);
                } else if ("his".equals(type)){
                    hisList.clear();
                    hisSendInfoDao.deleteAll();
                    HISREFRESHTAG = 1;
                    PreUtils.putInt(getApplicationContext(),"PullToRefreshHis",1);
                }
                try {
                    getExpRecord(isShow);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {
                //为空，刷新此状态第一页列表数据
                userPhone = "";
                terminalNo = "";
                terminalName = "";
                // Empty search text: fetch the tab with no phone or terminal filter.
                if ("cur".equals(type)) {
                    curList.clear();
                    curSendInfoDao.deleteAll();
                    // Only the in-memory tag is reset here; the persisted flag keeps its earlier
                    // value.
                    CURREFRESHTAG = 0;
                } else if ("his".equals(type)){
                    hisList.clear();
                    hisSendInfoDao.deleteAll();
                    HISREFRESHTAG = 0;
                }
                try {
                    getExpRecord(isShow);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            toShowToast(netWorkTag);
        }
    }

    /**
     * Copies one reply row into a new cur entity; several server fields go under different entity
     * names (sendInforStat, strBoxNo, tackBackStatus).
     */
    private void initCurEntity(ExpressRecodeBean.Data mData, CurSendInfo curSendInfo) {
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

    /**
     * Same mapping as initCurEntity plus takeOutTime, which the his queries sort by.
     */
    private void initHisEntity(ExpressRecodeBean.Data mData, HisSendInfo hisSendInfo) {
        hisSendInfo.setOrderNum(mData.orderNum);
        hisSendInfo.setPhone(mData.phone);
        hisSendInfo.setSendId(mData.sendId);
        hisSendInfo.setSendInformationSattus(mData.sendInforStat);
        hisSendInfo.setStorageGridId(mData.strBoxNo);
        hisSendInfo.setStoreTime(mData.storeTime);
        hisSendInfo.setTakeBackStatus(mData.tackBackStatus);
        hisSendInfo.setOrderNum(mData.orderNum);
        hisSendInfo.setTerminalId(mData.terminalId);
        hisSendInfo.setTerminalName(mData.terminalName);
        hisSendInfo.setTakeoutTime(mData.takeOutTime);
        hisSendInfo.setIsChange(mData.isChange);
    }

    /**
     * Resolves terminalName through the local Terminal table, using the first match, then searches
     * the server with getExpQueryList and the given tag. An unknown name stops here with an empty
     * terminalNo and a toast, so nothing is fetched.
     */
    private void queryTerminalId(int queryTag){
        if (terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalName.eq(terminalName)).list().size() > 0){
            terminalList = (ArrayList<Terminal>) terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalName.eq(terminalName)).list();
            Terminal terminal = new Terminal();
            terminal = terminalList.get(0);
            terminalNo = terminal.getTerminalId();
            try {
                getExpQueryList(queryTag);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            terminalNo = "";
            toShowToast("无此终端");
        }
    }
    //跳转到扫描二维码页面
    private void scanCode() {
        // Starts CaptureActivity with scancode 1 and isrecycle "querycode" and waits for a result
        // under CODESCANTAG, which onActivityResult reads as a terminal id.
        Intent i = new Intent(ExpressRecodeActivity.this,CaptureActivity.class);
        Bundle b = new Bundle();
        b.putInt("scancode", 1);
        b.putString("isrecycle", "querycode");
        i.putExtras(b);
        startActivityForResult(i, CODESCANTAG);
    }
    /**
     * Creates and shows a ProgressB into the dialog field; touches outside do not close it, so it
     * stays until getExpRecord's reply or error handler dismisses it.
     */
    private void showLodingDialog(Context mContext, final String netTag) {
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
            dialog.show();

    }
    /**
     * 以下方法是关于android6.0以上，关于动态获取权限的处理
     */
    private void getCameraPermission() {
        // Below API level M the camera permission is granted at install, so scanning starts at
        // once; from M on it is checked at runtime and requested with code 105, answered in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            scanCode();
        } else {
            //判断相机权限有没有被授权
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 105);
            } else {
                scanCode();
            }
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 105 is the camera request from getCameraPermission: granted starts scanCode, denied
        // shows showPermissionDefindDialog with a camera-denied text, and an empty result array,
        // as when the request is interrupted, does nothing. Other codes go to the superclass.
        String tips = "";
        switch (requestCode) {
            case 105:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        tips = "相机权限已被您禁止";
                        showPermissionDefindDialog(tips);
                    } else {
                        scanCode();
                    }
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs before onResume, so it reopens the database that onPause closed; onResume
        // then finds it open and skips.
        openDb();
        if ("cur".equals(type)) {
            // The count saved in onPause differs from the live one only if the table changed while
            // another screen was in front; in that case the tab is reloaded through
            // callIntertiface.
            if (curCount!=curSendInfoDao.count()){
                callIntertiface();
            }
        } else if ("his".equals(type)){
            if (hisCount!=hisSendInfoDao.count()){
                callIntertiface();
            }
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Counts are taken before closing db so onRestart can compare them; any DAO use after this
        // needs db reopened first.
        curCount = curSendInfoDao.count();
        hisCount = hisSendInfoDao.count();
        db.close();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reopens only if nothing earlier in the resume path (onRestart or onActivityResult)
        // already did.
        if (!db.isOpen()) {
            openDb();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only when it still refers to this instance.
        if (expressRecodeActivity == this) {
            expressRecodeActivity = null;
        }
    }

    /**
     * One-shot 500 ms timer for a pull that came too soon after the last fetch: it only stops the
     * header, which shows the no-refresh-needed label while it runs.
     */
    private CountDownTimer timer2 = new CountDownTimer(500, 500) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            pulllv.onRefreshComplete();
        }
    };


}
