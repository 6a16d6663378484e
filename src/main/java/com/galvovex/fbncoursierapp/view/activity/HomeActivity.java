/*
 * Drives the courier home screen by checking the device sign file and the stored login state, then
 * asking the server for the account state (userStat). Most taps are gated on that state: a value
 * of 1 opens the requested page, and other values re-query the account so the user sees the
 * server's reaction. Current deliveries are fetched with Volley into the greenDAO CurSendInfo
 * table, and the pull-to-refresh list is rebuilt from that table and split into two views by the
 * tag field. Terminals are synced the same way into the Terminal table. The database opens in
 * findViews, closes in onPause and reopens in onResume, onRestart and the write callbacks. A
 * version check can start an FTP download on a worker thread, which reports through
 * myProgressHandler.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.adapter.ExpressRecordHomeAdapter;
import com.galvovex.fbncoursierapp.adapter.PagerOverTimeAdapter;
import com.galvovex.fbncoursierapp.entity.AllTerminalListBean;
import com.galvovex.fbncoursierapp.entity.ExpressRecodeBean;
import com.galvovex.fbncoursierapp.entity.ExpresserPersonInfoBean;
import com.galvovex.fbncoursierapp.entity.HomeInformBean;
import com.galvovex.fbncoursierapp.entity.RecycleExpressBean;
import com.galvovex.fbncoursierapp.entity.UpdateAppVersionBean;
import com.galvovex.fbncoursierapp.entity.ViewpagerBean;
import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.greendao.CurSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.DaoMaster;
import com.galvovex.fbncoursierapp.greendao.DaoSession;
import com.galvovex.fbncoursierapp.greendao.HisSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.Terminal;
import com.galvovex.fbncoursierapp.greendao.TerminalDao;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.FTP;
import com.galvovex.fbncoursierapp.utils.NetWorkUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SDFileHelper;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.circlelibrary.ImageCycleView;
import com.galvovex.fbncoursierapp.view.circlelibrary.ImageLoaderHelper;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.galvovex.fbncoursierapp.view.fragment.ContentFragment;
import com.galvovex.fbncoursierapp.view.pulltorefresh.ILoadingLayout;
import com.galvovex.fbncoursierapp.view.pulltorefresh.PullToRefreshBase;
import com.galvovex.fbncoursierapp.view.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.SlidingMenu;
import com.zhy.autolayout.AutoRelativeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Home screen of the courier app: banner, delivery lists and entry points to the other pages.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag under which initFragment puts ContentFragment into the sliding menu container, so each
     * replace targets the same slot.
     */
    private static final String TAG_CONTENT = "TAG_CONTENT";
    /**
     * The three values below are the only Message.what codes the download thread sends to
     * myProgressHandler, and handleMessage switches on them.
     */
    protected static final int FTP_DOWNLOAD_SUCCESS = 0;
    protected static final int FTP_DOWNLOAD_FAILED = 1;
    protected static final int FTP_DOWNLOAD_ING = 2;
    private ImageCycleView imageCycleView;
    private RadioGroup rg_home;
    /**
     * Home entry buttons and the two list tabs; rb_unusual's checked state is read again in
     * onRestart to restore tag.
     */
    private RadioButton rb_rechage, rb_baogui, rb_consume, rb_exprecode, rb_usual, rb_unusual;
    private SlidingMenu menu;
    /**
     * Underline views under the two list tabs; the radio group listener makes the checked tab's
     * view visible and hides the other.
     */
    private View v_home_usual, v_home_unusual;
    private TextView tv_scan;
    /**
     * Loading dialog shared by getExpressList, getPersonInfo and getFirstExpList. showLodingDialog
     * replaces it on each call, and every response or error callback of those requests dismisses
     * whichever instance is current.
     */
    private ProgressB dialog;
    private TerminalDao terminalDao;
    /**
     * Banner records from the last successful getImageUrl response. The carousel click handler
     * indexes into it by position, so its order must match urlList.
     */
    private List<ViewpagerBean.Data> data;
    private ArrayList<String> urlList;
    /**
     * Selects which cached rows initExpressList shows. Only "1" and "2" have a branch; it starts
     * at "2", which is also the value initData sets for an approved account. getFirstExpList sends
     * it as sendType.
     */
    private String tag = "2";
    private RadioGroup rg_expresslist;
    private ILoadingLayout iLoadingLayout;
    private PullToRefreshListView pulllv;
    /**
     * Grouped take-back records from getFirstExpList; its child click handler reads sendList
     * entries from this list by group and child position.
     */
    private ArrayList<RecycleExpressBean.Data> mList;
    private ExpandableListView el_home_explist;
    /**
     * Writable database opened by openDb and closed in onPause. Every DAO field comes from the
     * session built on it, so openDb replaces them together.
     */
    private SQLiteDatabase db;
    private DaoMaster master;
    private View inc_empty;
    private AutoRelativeLayout rl_home_all;
    private DaoSession session;
    private HisSendInfoDao hisSendInfoDao;
    private String terminalName;
    /**
     * Number of cached current rows, recorded after each successful list fetch.
     */
    private Long curCount = 0L;
    /**
     * Read from preferences in initData and sent as userId in the list and message queries.
     * getPersonInfo stores a new value in preferences, but this field keeps the old one.
     */
    private int userId;
    /**
     * Backing lists for the two list views. initExpressList clears one and then reassigns it to a
     * fresh query result, so an adapter from an earlier call keeps its own list.
     */
    private ArrayList<CurSendInfo> normalList = new ArrayList<>();
    private ArrayList<CurSendInfo> unnormalList = new ArrayList<>();
    ExpressRecordHomeAdapter adapter;
    private ProgressBar pb_upapp;
    private Button btn_confirmUpdate;
    private String uuid;
    /**
     * Account state from preferences, overwritten by the info responses. The comments next to the
     * switches read 1 as approved, 0 as rejected, 2 as under review, 3 as not registered and 4 as
     * forbidden; 1234 is the default when nothing is stored.
     */
    private int userStat;
    private Dialog upProDialog;
    /**
     * Time in milliseconds of the last back press that only showed the exit toast; exitApp
     * compares the next press against it.
     */
    private long extiTime = 0L;
    /**
     * Stored login day string parsed by isLoginOverTime; when it is null that method stores the
     * current value instead.
     */
    private String loginTag;
    /**
     * Sent as the unionId parameter in both account info requests.
     */
    private String unionId;
    private CurSendInfoDao curSendInfoDao;
    private String finalPath;//directory of the update package on the FTP server
    private String fileName;//file name of the update package
    /**
     * Set to the current instance in onCreate, so other classes can reach the live home screen
     * through it.
     */
    public static HomeActivity homeActivity = null;
    private String TAG = "AppUpdate";
    /**
     * File name of the finished download; the listener sets it before posting
     * FTP_DOWNLOAD_SUCCESS, and the handler builds the install path from it.
     */
    private String localPath = null;
    private ArrayList<Terminal> terminalArrayList = new ArrayList<>();
    /**
     * Latest download percent from the FTP listener. It is written on the worker thread and read
     * by the handler when an FTP_DOWNLOAD_ING message arrives.
     */
    private Long intCounter;
    /**
     * Kept so the handler can interrupt the worker once success or failure is reported.
     */
    private Thread downloadThread;//downloads the update package
    private String expPhone;
    /**
     * Message shown wherever the network type check returns "NO".
     */
    private String netWorkTag = "\u65e0\u7f51\u7edc\u8fde\u63a5,\u8bf7\u8054\u7f51\u540e\u5237\u65b0\u6570\u636e";

    // ends the pull-to-refresh when there is no network
    private CountDownTimer timer = new CountDownTimer(500L, 500L) {
        @Override
        public void onFinish() {
            // Runs once 500 ms after start(); the tick interval equals the whole duration, so
            // onTick has no work to do.
            pulllv.onRefreshComplete();
            toShowToast(netWorkTag);
        }

        @Override
        public void onTick(long l) {
        }
    };

    // ends the pull-to-refresh when the last refresh is too recent
    private CountDownTimer timer2 = new CountDownTimer(500L, 500L) {
        @Override
        public void onFinish() {
            // Same 500 ms one-shot as timer, but it ends the refresh without a toast;
            // onPullDownToRefresh uses it when a refresh is skipped as too recent.
            pulllv.onRefreshComplete();
        }

        @Override
        public void onTick(long l) {
        }
    };

    /**
     * Opens or creates the local database and rebuilds the session and the three DAOs from it.
     * Every call replaces all of these fields, so references held from an earlier call point at
     * the old session.
     */
    private void openDb() {
        db = new DaoMaster.DevOpenHelper(HomeActivity.this, "FbnCoursier.db", null).getWritableDatabase();
        master = new DaoMaster(db);
        session = master.newSession();
        curSendInfoDao = session.getCurSendInfoDao();
        hisSendInfoDao = session.getHisSendInfoDao();
        terminalDao = session.getTerminalDao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The uuid read from the external file is the device sign that both account info responses
        // compare with lastLoginDevice. When the file is missing or empty, preferences are cleared
        // and login opens with jumpTag 0.
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);
        homeActivity = this;
        SDFileHelper helper = new SDFileHelper(getApplicationContext());
        // The file sits directly under the external storage root, and its name is the one passed
        // to readSDFile below.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "//MoFangExpresserSigns.txt");
        if (file.exists()) {
            // A present but zero-length file counts as an invalid login, just like a missing one.
            if (file.length() != 0) {
                uuid = helper.readSDFile("MoFangExpresserSigns.txt");
                System.out.println("UUIDHomeActivity===>" + file.length());
            } else {
                // Clearing preferences removes loginTag, userStat and the cached times, so the
                // next start behaves like a first run.
                toShowToast("\u767b\u5f55\u5931\u6548,\u8bf7\u91cd\u65b0\u767b\u5f55");
                PreUtils.clear(getApplicationContext());
                Bundle b = new Bundle();
                b.putInt("jumpTag", 0);
                jumpToPage(LoginActivity.class, b);
                finish();
            }
        } else {
            toShowToast("\u767b\u5f55\u5931\u6548,\u8bf7\u91cd\u65b0\u767b\u5f55");
            PreUtils.clear(getApplicationContext());
            Bundle b = new Bundle();
            b.putInt("jumpTag", 0);
            jumpToPage(LoginActivity.class, b);
            finish();
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Plain view lookups; the title bar views used in initView and setListeners come from
        // BaseActivity.
        imageCycleView = (ImageCycleView) findViewById(R.id.cycleView);
        rg_home = (RadioGroup) findViewById(R.id.rg_home);
        rg_expresslist = (RadioGroup) findViewById(R.id.rg_expresslist);
        v_home_unusual = findViewById(R.id.v_home_unusual);
        v_home_usual = findViewById(R.id.v_home_usual);
        tv_scan = (TextView) findViewById(R.id.tv_home_scan);
        rl_home_all = (AutoRelativeLayout) findViewById(R.id.rl_home_all);
        rb_rechage = (RadioButton) findViewById(R.id.rb_home_recharge);
        rb_baogui = (RadioButton) findViewById(R.id.rb_home_baogui);
        rb_consume = (RadioButton) findViewById(R.id.rb_home_consume);
        rb_usual = (RadioButton) findViewById(R.id.rb_home_usual);
        rb_unusual = (RadioButton) findViewById(R.id.rb_home_unusual);
        rb_exprecode = (RadioButton) findViewById(R.id.rb_home_recode);
        el_home_explist = (ExpandableListView) findViewById(R.id.el_home_explist);
        inc_empty = findViewById(R.id.inc_home_empty);
        pulllv = (PullToRefreshListView) findViewById(R.id.pulllv_home_list);
        // Screen width is read from the default display to size the menu's offset below.
        Display display = getWindowManager().getDefaultDisplay();
        // The menu starts with sliding disabled, so it cannot be swiped open. The person icon
        // enables sliding when it opens the menu, and the close listener disables it again.
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setSlidingEnabled(false);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        //the menu covers three quarters of the screen width
        menu.setBehindOffset((int) (display.getWidth() * 0.25));
        menu.setFadeDegree(0.35f);
        // SLIDING_CONTENT attaches the menu so that only the content area slides, and
        // leftmenu_person becomes the layout behind it.
        menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        menu.setMenu(R.layout.leftmenu_person);
        // The banner request needs only the network, so it is started before the database is
        // opened.
        try {
            getImageUrl();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // initData, the list methods and the lifecycle callbacks use the DAO fields set here, so
        // they depend on this call having already run.
        this.openDb();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        iv_person.setOnClickListener(this);
        iv_info_title.setOnClickListener(this);
        tv_scan.setOnClickListener(this);
        rb_rechage.setOnClickListener(this);
        rb_baogui.setOnClickListener(this);
        rb_consume.setOnClickListener(this);
        rb_exprecode.setOnClickListener(this);
        // Only the header at the list start is configured (true, false). Its release label shows
        // the last refresh time stored by getExpressList, or a default text when none is stored.
        iLoadingLayout = pulllv.getLoadingLayoutProxy(true, false);
        iLoadingLayout.setPullLabel("\u5411\u4e0b\u62c9\u5237\u65b0...");
        String refreshTag = PreUtils.getString(getApplicationContext(), "lastRefreshTime", null);
        if (!FBNCAUtils.isEmpty(refreshTag)) {
            refreshTag = "\u4e0a\u6b21\u66f4\u65b0\u4e8e:" + refreshTag;
        } else {
            refreshTag = "\u677e\u5f00\u52a0\u8f7d";
        }
        iLoadingLayout.setReleaseLabel(refreshTag);
        iLoadingLayout.setRefreshingLabel("\u6b63\u5728\u5237\u65b0...");
        // A pull down either ends at once through a timer or starts getExpressList, which ends the
        // refresh itself when its response or error arrives.
        pulllv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no network, timer ends the header after 500 ms and shows netWorkTag; no
                // request is sent.
                if (NetWorkUtils.getNetType(HomeActivity.this).equals("NO")) {
                    timer.start();
                } else {
                    String lastRe = PreUtils.getString(getApplicationContext(), "lastRefreshTime", null);
                    if (!FBNCAUtils.isEmpty(lastRe)) {
                        // lastRe and nowTime are only printed; the throttle below parses the
                        // stored text again.
                        lastRe = lastRe.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
                        String nowTime = FBNCAUtils.getNowDateFromSmNum();
                        System.out.println("lastRe===>" + lastRe + "<====>nowTime===>" + nowTime);
                        // Timestamp.valueOf needs the stored lastRefreshTime in the JDBC
                        // year-month-day hours:minutes:seconds form and throws
                        // IllegalArgumentException otherwise. A pull within 10000 ms of the last
                        // successful fetch is skipped: for a time stored 4 seconds ago, the
                        // difference is about 4000, which is below 10000, so timer2 ends the
                        // header.
                        if (System.currentTimeMillis() - java.sql.Timestamp.valueOf(PreUtils.getString(getApplicationContext(), "lastRefreshTime", null)).getTime() < 10000) {
                            timer2.start();
                            iLoadingLayout.setRefreshingLabel("\u65e0\u9700\u5237\u65b0");
                        } else {
                            iLoadingLayout.setRefreshingLabel("\u6b63\u5728\u5237\u65b0...");
                            try {
                                getExpressList();
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // No stored refresh time means no successful fetch yet, so the list is
                        // fetched without a throttle.
                        iLoadingLayout.setRefreshingLabel("\u6b63\u5728\u5237\u65b0...");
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
        pulllv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from ExpressRecordHomeAdapter over CurSendInfo, so the item at the
                // position is cast to that type.
                ListView list = (ListView) parent;
                Bundle b = new Bundle();
                b.putInt("jumpTag", 1);
                CurSendInfo curData = (CurSendInfo) list.getItemAtPosition(position);
                // Integer.parseInt throws NumberFormatException for a non-numeric sendId. With an
                // empty sendId, the detail page opens with jumpTag 1 only.
                if (!FBNCAUtils.isEmpty(curData.getSendId())) {
                    b.putInt("sendId", Integer.parseInt(curData.getSendId()));
                    b.putString("sendType", "cur");
                }
                jumpToPage(ExpressDetailsActivity.class, b);
            }
        });
        // Both tabs share one pattern: the underline follows the checked button, state 1 sets tag
        // and rebuilds the list, and states 0, 2, 3 and 4 call getPersonInfo so the server's state
        // reaction is shown. Any other userStat value does nothing here because the inner switches
        // have no default.
        rg_expresslist.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_home_unusual:
                        v_home_usual.setVisibility(View.INVISIBLE);
                        v_home_unusual.setVisibility(View.VISIBLE);
                        switch (userStat) {
                            case 1://approved
                                // terminalName is reset on each switch; getFirstExpList sends it
                                // as the terminal filter.
                                tag = "2";
                                terminalName = "";
                                initExpressListFromDatabase();
                                break;
                            case 0://rejected
                                try {
                                    getPersonInfo();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2://under review
                                try {
                                    getPersonInfo();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3://not registered
                                try {
                                    getPersonInfo();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4://forbidden
                                try {
                                    getPersonInfo();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        break;
                    case R.id.rb_home_usual:
                        v_home_usual.setVisibility(View.VISIBLE);
                        v_home_unusual.setVisibility(View.INVISIBLE);
                        switch (userStat) {
                            case 1://approved
                                // tag "1" selects the rows initExpressList filters for the normal
                                // view.
                                tag = "1";
                                terminalName = "";
                                initExpressListFromDatabase();
                                break;
                            case 0://rejected
                                try {
                                    getPersonInfo();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 2://under review
                                try {
                                    getPersonInfo();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3://not registered
                                try {
                                    getPersonInfo();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 4://forbidden
                                try {
                                    getPersonInfo();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                        break;
                }
            }
        });
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // Closing disables sliding again, so after any close only the person icon can
                // reopen the menu.
                menu.setSlidingEnabled(false);
                // rl_home_all is shown only while the menu is open, as the open listener below
                // sets.
                rl_home_all.setVisibility(View.GONE);
            }
        });
        menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                rl_home_all.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Login day, union id, state and user id are all read from preferences before any request
        // uses them.
        loginTag = PreUtils.getString(getApplicationContext(), "loginTag", null);
        unionId = PreUtils.getString(getApplicationContext(), "unionId", null);
        // 1234 means no state was ever stored; the switch below sends that case to phone binding.
        userStat = PreUtils.getInt(getApplicationContext(), "userStat", 1234);
        userId = PreUtils.getInt(getApplicationContext(), "userId", 0);
        // This call may finish the activity when the stored login is too old, and the isFinishing
        // check then skips the rest of setup.
        this.isLoginOverTime();
        if (isFinishing()) {
            return;
        }
        // The call permission is asked up front so the forbid dialog can place a call without
        // asking again.
        getCallPhonePermission();
        try {
            // Runs for every state. Its response can overwrite userStat after the switch below has
            // already branched on the stored value.
            this.getExpressInfo();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("initDatauserStat===>" + userStat);
        switch (userStat) {
            case 1://approved
                expPhone = PreUtils.getString(getApplicationContext(), "expPhone", null);
                terminalName = "";
                // tag "2" matches the second list tab, so the first list shown for an approved
                // account is the one built for tag "2".
                tag = "2";
                this.initExpressListFromDatabase();
                try {
                    getMessageList();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    getNewVersion();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The terminal table is refreshed when no sync time is stored, or when the current
                // minute stamp exceeds the stored one by more than 60 once both are parsed as
                // longs. With no stored time, the table is also cleared here, while the request
                // still sends the stored allTerminalId as lastId.
                String lastTerminalTime = PreUtils.getString(getApplicationContext(), "LastTerminalTime", null);
                String nowTerminalTime = FBNCAUtils.getNowDateForMin();
                if (FBNCAUtils.isEmpty(lastTerminalTime)) {
                    terminalDao.deleteAll();
                    try {
                        getAllTerminalList();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Long.parseLong throws NumberFormatException when either stamp holds anything
                    // other than digits.
                    if (Long.parseLong(nowTerminalTime) - Long.parseLong(lastTerminalTime) > 60) {
                        try {
                            getAllTerminalList();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // States 0, 2 and 3 load only notices and the version check; they get no delivery list
            // or terminal sync.
            case 0://rejected, the profile has to be completed again
                try {
                    getMessageList();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    getNewVersion();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 2://under review
                try {
                    getMessageList();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    getNewVersion();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 3://not registered
                try {
                    getMessageList();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    getNewVersion();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 1234://no stored state yet: the phone number has to be bound first
                // No stored state means the phone number was never bound, so the binding page
                // replaces this screen.
                jumpToPage(ExpBindingPhoneActivity.class);
                finish();
                break;
            case 4://forbidden
                // Nothing is loaded for state 4; the getExpressInfo response started above shows
                // the forbid dialog in that case.
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // The shared title bar hides back and shows the person and notice icons, which
        // setListeners wires to onClick.
        iv_back.setVisibility(View.GONE);
        iv_person.setVisibility(View.VISIBLE);
        tv_title.setText("\u9b54\u65b9\u667a\u80fd\u67dc");
        iv_info_title.setVisibility(View.VISIBLE);
        iv_info_title.setImageResource(R.mipmap.icon_09_home);
        el_home_explist.setGroupIndicator(null);//no group indicator icon
        el_home_explist.setDivider(null);//no divider
    }

    @Override
    public void onClick(View view) {
        // Each entry point follows one gate: state 1 opens the page, while states 0 to 4 and any
        // unknown value (through default) call getPersonInfo. That call shows a loading dialog and
        // reacts to the state the server returns.
        switch (view.getId()) {
            case R.id.rb_home_recharge:
                switch (userStat) {
                    case 1://approved
                        jumpToPage(RechargeNormalActivity.class);
                        break;
                    case 0://rejected
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://under review
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3://not registered
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4://forbidden
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                }
                break;
            case R.id.rb_home_baogui:
                switch (userStat) {
                    case 1://approved
                        // jumpTag 1 tells the terminal query page how it was opened.
                        Bundle b = new Bundle();
                        b.putInt("jumpTag", 1);
                        jumpToPage(QueryAllTerminalActivity.class, b);
                        break;
                    case 0://rejected
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://under review
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3://not registered
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4://forbidden
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                }
                break;
            case R.id.rb_home_consume:
                switch (userStat) {
                    case 1://approved
                        jumpToPage(ExpresserConsumeDetailActivity.class);
                        break;
                    case 0://rejected
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://under review
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3://not registered
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4://forbidden
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                }
                break;
            case R.id.rb_home_recode:
                switch (userStat) {
                    case 1://approved
                        jumpToPage(ExpressRecodeActivity.class);
                        break;
                    case 0://rejected
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://under review
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3://not registered
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4://forbidden
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                }
                break;
            case R.id.tv_home_scan:
                switch (userStat) {
                    case 1://approved
                        // Scanning goes through the camera permission check, which opens the
                        // scanner only once access is granted.
                        getCameraPermission();
                        break;
                    case 0://rejected
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2://under review
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3://not registered
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4://forbidden
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                }
                break;
            case R.id.iv_person:
                switch (userStat) {
                    case 1://approved
                        // initFragment replaces the menu content on every tap, so a fresh
                        // ContentFragment is built each time the icon is pressed.
                        initFragment();
                        // showMenu(false) opens without animation when the menu view is already
                        // shown, and showMenu(true) animates otherwise. Both enable sliding so the
                        // open menu can be swiped shut.
                        if (menu.isShown()) {
                            menu.showMenu(false);
                            menu.setSlidingEnabled(true);
                        } else {
                            menu.showMenu(true);
                            menu.setSlidingEnabled(true);
                        }
                        break;
                    case 0://rejected
                        initFragment();
                        if (menu.isShown()) {
                            menu.showMenu(false);
                            menu.setSlidingEnabled(true);
                        } else {
                            menu.showMenu(true);
                            menu.setSlidingEnabled(true);
                        }
                        break;
                    case 2://under review
                        initFragment();
                        if (menu.isShown()) {
                            menu.showMenu(false);
                            menu.setSlidingEnabled(true);
                        } else {
                            menu.showMenu(true);
                            menu.setSlidingEnabled(true);
                        }
                        break;
                    case 3://not registered
                        initFragment();
                        if (menu.isShown()) {
                            menu.showMenu(false);
                            menu.setSlidingEnabled(true);
                        } else {
                            menu.showMenu(true);
                            menu.setSlidingEnabled(true);
                        }
                        break;
                    // Unlike the feature buttons, the menu opens for states 0 to 3 and is refused
                    // only for state 4 and unknown values.
                    case 4://forbidden
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                }
                break;
            case R.id.iv_info_title:
                switch (userStat) {
                    case 1://approved
                        // Notices open for states 0 to 3; only state 4 and unknown values re-query
                        // the account.
                        jumpToPage(HomeInformActivity.class);
                        break;
                    case 0://rejected
                        jumpToPage(HomeInformActivity.class);
                        break;
                    case 2://under review
                        jumpToPage(HomeInformActivity.class);
                        break;
                    case 3://not registered
                        jumpToPage(HomeInformActivity.class);
                        break;
                    case 4://forbidden
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        try {
                            getPersonInfo();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Puts the content fragment into the sliding menu.
     */
    private void initFragment() {
        // replace swaps any earlier ContentFragment in R.id.ll_slidingmenu under TAG_CONTENT.
        // commit is asynchronous, so the fragment attaches shortly after this method returns.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.ll_slidingmenu, new ContentFragment(), TAG_CONTENT);
        transaction.commit();
    }

    /**
     * Loads the banner images of the home page.
     */
    private void getImageUrl() throws UnsupportedEncodingException {
        // cancelAll drops banner requests still queued under this tag, and setGetJsonRequest
        // receives the same tag, so a second call replaces the first.
        final String netTag = "CYCLEVIEW";
        String type = "1";
        String params = "userType=" + type;
        BaseApplication.getHttpQueues().cancelAll(netTag);
        // The signature is computed from the plain parameter string and sent as founderbn next to
        // the parameters.
        String replace = FBNCAUtils.encryptionArrayKey(params);//request signature
        String url = "https://courier-api.example/FBNICMS/wx/courier_slider.action?" + params + "&AppTest=angular.callbacks_0&founderbn=" + replace;
        System.out.println("CYCLEVIEWurl===>" + url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String mJson = jsonObject.toString();
                        System.out.println("CYCLEVIEWmJson===>" + mJson);
                        ViewpagerBean mEntity = new ViewpagerBean();
                        Gson gson = new Gson();
                        mEntity = gson.fromJson(mJson, mEntity.getClass());
                        int returnCode = mEntity.returnCode;
                        String returnMsg = mEntity.returnMsg;
                        // Code 231 carries banner data, and 232 shows the server's message; any
                        // other code is ignored.
                        switch (returnCode) {
                            case 231:
                                data = mEntity.data;
                                if (data != null) {
                                    urlList = new ArrayList<>();
                                    // Collects one image address per record in response order, so
                                    // position i in the carousel maps to data.get(i).
                                    for (int i = 0; i < data.size(); i++) {
                                        String requestUrl = data.get(i).imagadd;
                                        urlList.add(requestUrl);
                                    }
                                    // The description list stays empty; only the URLs drive the
                                    // carousel.
                                    ArrayList<String> imageDescList = new ArrayList<>();
                                    initCarsuelView(imageDescList, urlList);
                                    System.out.println("requestList=====================================>" + String.valueOf(urlList));
                                }
                                break;
                            case 232:
                                toShowToast(returnMsg);
                                break;
                            default:
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only printed, so the carousel is not started.
                System.out.println("CYCLEVIEWvolleyError===>" + volleyError.toString());
            }
        });
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }

    /**
     * Fetches the current deliveries and replaces the whole cached table with them when the
     * request succeeds.
     */
    private void getExpressList() throws UnsupportedEncodingException {
        if (!(NetWorkUtils.getNetType(this).equals("NO"))) {
            final String netTag = "HOMEEXPRESSRECORDLIST";
            BaseApplication.getHttpQueues().cancelAll(netTag);
            showLodingDialog(this, netTag);
            // One request for page 1 with up to 200 records; no later pages are requested, so the
            // cache holds at most what this page returns.
            int pageNum = 1;
            int pageSize = 200;
            String useType = "cur";
            String phone = "";
            String terminalId = "";
            String sendId = "";
            String terminal = "";
            String userStrId = "userId=" + userId;
            // The full query goes into the URL after toChineseEncode, while the signature is built
            // from the unencoded key=value pieces in the array below, in the same order as the
            // query.
            String message = "pageNum=" + pageNum + "&" + "pageSize=" + pageSize + "&" + "type=" + useType + "&" + userStrId + "&" + "terminalName=" + terminal + "&" + "phone=" + phone + "&" + "terminalId=" + terminalId + "&" + "sendId=" + sendId;
            String pageNumKey = "pageNum=" + pageNum;
            String pageSizeKey = "pageSize=" + pageSize;
            String useTypeKey = "type=" + useType;
            String terminalKey = "terminalName=" + terminal;
            String phoneKey = "phone=" + phone;
            String terminalIdKey = "terminalId=" + terminalId;
            String sendIdKey = "sendId=" + sendId;
            String arguements = FBNCAUtils.toChineseEncode(message);
            String[] arrays = {pageNumKey, pageSizeKey, useTypeKey, userStrId, terminalKey, phoneKey, terminalIdKey, sendIdKey};
            String key = FBNCAUtils.encryptionKey(arrays);
            String url = "https://courier-api.example/FBNICMS/wx/expresser_queryMail.action?" + arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
            System.out.println("HOMEEXPRESSRECORDLISTurl====>" + url);
            SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            System.out.println("HOMEEXPRESSRECORDLISTmJson====>" + jsonObject.toString());
                            String mJson = jsonObject.toString();
                            Gson gson = new Gson();
                            ExpressRecodeBean mEntity = new ExpressRecodeBean();
                            mEntity = gson.fromJson(mJson, mEntity.getClass());
                            int returnCode = mEntity.returnCode;
                            String returnMsg = mEntity.returnMsg;
                            // The loading dialog is closed before the code is checked, so every
                            // branch, including the login redirect, leaves it closed.
                            dialog.dismiss();
                            switch (returnCode) {
                                case 161:
                                    // The response can arrive after onPause closed the database,
                                    // so it is reopened before any write.
                                    if (!db.isOpen()) {
                                        openDb();
                                    }
                                    // The old cache is cleared before new rows are inserted, so an
                                    // empty result also leaves the table empty.
                                    curSendInfoDao.deleteAll();
                                    ArrayList<ExpressRecodeBean.Data> infoList = (ArrayList<ExpressRecodeBean.Data>) mEntity.data;
                                    if (infoList.size() > 0) {
                                        pulllv.setVisibility(View.VISIBLE);
                                        inc_empty.setVisibility(View.GONE);
                                        for (int i = 0; i < infoList.size(); i++) {
                                            ExpressRecodeBean.Data mData = infoList.get(i);
                                            CurSendInfo curSendInfo = new CurSendInfo();
                                            initCurEntity(mData, curSendInfo);
                                            curSendInfoDao.insert(curSendInfo);
                                        }
                                        // LastTime (minute stamp) drives the cache freshness check
                                        // in initExpressListFromDatabase. lastRefreshTime drives
                                        // the 10 second pull throttle and the header label.
                                        curCount = curSendInfoDao.count();
                                        String lastTime = FBNCAUtils.getNowDateForMin();
                                        PreUtils.putString(getApplicationContext(), "LastTime", lastTime);
                                        PreUtils.putString(getApplicationContext(), "lastRefreshTime", FBNCAUtils.getNowDateForSm());
                                        iLoadingLayout.setReleaseLabel("\u4e0a\u6b21\u66f4\u65b0\u4e8e: " + FBNCAUtils.getNowDateForSm());
                                        initExpressList();
                                    } else {
                                        // An empty result removes the adapter and shows the empty
                                        // view instead.
                                        pulllv.setAdapter(null);
                                        inc_empty.setVisibility(View.VISIBLE);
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
                                    // Code 165 ends the session: preferences are cleared, login
                                    // opens with jumpTag 0 and this screen finishes.
                                    toShowToast(returnMsg);
                                    PreUtils.clear(getApplicationContext());
                                    Bundle b = new Bundle();
                                    b.putInt("jumpTag", 0);
                                    jumpToPage(LoginActivity.class, b);
                                    finish();
                                    break;
                                default:
                                    toShowToast(returnMsg);
                            }
                            // Reached for every code, so the pull header never stays in its
                            // refreshing state after a response.
                            pulllv.onRefreshComplete();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors close the dialog, show a toast and end the pull header, but they
                    // leave the cached rows and the list untouched.
                    dialog.dismiss();
                    toShowToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                    System.out.println("HOMEEXPRESSRECORDLISTerror===>" + volleyError.toString());
                    pulllv.onRefreshComplete();
                }
            });
            FBNCAUtils.setGetJsonRequest(request, netTag);
        } else {
            // No network: the pull header ends at once, and no loading dialog was opened.
            toShowToast(netWorkTag);
            pulllv.onRefreshComplete();
        }
    }

    /**
     * Chooses between cached rows and a fetch. With no network, the cache is shown through
     * netWorkInvalid. A stored PullToRefresh of 1 forces one fetch; with 0, the cache is reused
     * when LastTime is recent and rows exist. Any other PullToRefresh value leads to neither path.
     */
    private void initExpressListFromDatabase() {
        String nowTime = FBNCAUtils.getNowDateForMin();
        String lastTime = PreUtils.getString(getApplicationContext(), "LastTime", null);
        int pullToRefresh = PreUtils.getInt(getApplicationContext(), "PullToRefresh", 0);
        if (NetWorkUtils.getNetType(this).equals("NO")) {
            toShowToast(netWorkTag);
            netWorkInvalid();
        } else {
            if (pullToRefresh == 0) {
                if (!FBNCAUtils.isEmpty(lastTime)) {
                    // Dashes are removed and both stamps are compared as numbers. If they differ
                    // by 7 the cache is used, and a difference of 11 triggers a fetch; how long
                    // one unit is depends on what getNowDateForMin returns.
                    Long nowTimes = Long.parseLong(nowTime.replace("-", ""));
                    Long lastTimes = Long.parseLong(lastTime.replace("-", ""));
                    System.out.println("Time====>" + nowTimes + "<===>" + lastTimes);
                    if ((nowTimes - lastTimes) <= 10) {
                        pulllv.setVisibility(View.VISIBLE);
                        inc_empty.setVisibility(View.GONE);
                        // A recent stamp with an empty table still triggers a fetch, so an empty
                        // cache is never shown as fresh data.
                        if (curSendInfoDao.count() > 0) {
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
                    // No stored LastTime means no fetch has succeeded yet, so one is made.
                    if (FBNCAUtils.isEmpty(lastTime)) {
                        try {
                            getExpressList();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (pullToRefresh == 1) {
                // The flag is reset before the fetch, so the forced refresh happens once even when
                // the request fails.
                PreUtils.putInt(getApplicationContext(), "PullToRefresh", 0);
                try {
                    getExpressList();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the visible list from curSendInfoDao for the current tag and attaches a new
     * adapter. With an empty table, or a tag other than "1" or "2", the list keeps its previous
     * adapter.
     */
    private void initExpressList() {
        if (curSendInfoDao.count() > 0) {
            if ("1".equals(tag)) {
                normalList.clear();
                // Normal view: rows with no take-back status (null or empty) and
                // SendInformationSattus equal to 1, since whereOr and where are joined by AND.
                // Rows are sorted by TerminalId ascending, then StoreTime descending, so each
                // terminal's rows sit together with the newest first. The query runs once for the
                // size check and again for the list.
                if (curSendInfoDao.queryBuilder().whereOr(CurSendInfoDao.Properties.TakeBackStatus.isNull(), CurSendInfoDao.Properties.TakeBackStatus.eq("")).where(CurSendInfoDao.Properties.SendInformationSattus.eq(1)).orderAsc(CurSendInfoDao.Properties.TerminalId).
                        orderDesc(CurSendInfoDao.Properties.StoreTime).list().size() > 0) {
                    normalList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().whereOr(CurSendInfoDao.Properties.TakeBackStatus.isNull(), CurSendInfoDao.Properties.TakeBackStatus.eq("")).where(CurSendInfoDao.Properties.SendInformationSattus.eq(1)).
                            orderAsc(CurSendInfoDao.Properties.TerminalId).orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                    // Blanks the terminal name on each row whose terminal id repeats the row
                    // before, so the name shows only at the start of a group. For example, ids A,
                    // A, B keep their names on rows 0 and 2. A null terminal id throws on equals.
                    for (int i = 0; i < normalList.size(); i++) {
                        if (i >= 1) {
                            String lastTerminalId = normalList.get(i - 1).getTerminalId();
                            String terminalId = normalList.get(i).getTerminalId();
                            if (terminalId.equals(lastTerminalId)) {
                                normalList.get(i).setTerminalName("");
                            }
                        }
                    }
                }
                // When nothing matches, normalList was just cleared, so the new adapter shows an
                // empty list.
                adapter = new ExpressRecordHomeAdapter(getApplicationContext(), normalList);
                pulllv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if ("2".equals(tag)) {
                unnormalList.clear();
                // Second view: rows with TakeBackStatus "2" or with any SendInformationSattus
                // other than 1, in the same order and with the same terminal name blanking as the
                // normal view.
                if (curSendInfoDao.queryBuilder().whereOr(CurSendInfoDao.Properties.TakeBackStatus.eq("2"), CurSendInfoDao.Properties.SendInformationSattus.notEq(1)).orderAsc(CurSendInfoDao.Properties.TerminalId).
                        orderDesc(CurSendInfoDao.Properties.StoreTime).list().size() > 0) {
                    unnormalList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().whereOr(CurSendInfoDao.Properties.TakeBackStatus.eq("2"), CurSendInfoDao.Properties.SendInformationSattus.notEq(1)).
                            orderAsc(CurSendInfoDao.Properties.TerminalId).orderDesc(CurSendInfoDao.Properties.StoreTime).list();
                    for (int i = 0; i < unnormalList.size(); i++) {
                        System.out.println("HOMEEXPRESSRECORDLISTbianli===>" + unnormalList.get(i).getTerminalName());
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
                // A new adapter is set on each call instead of refreshing the old one, so
                // notifyDataSetChanged only repeats what setAdapter already triggers.
                adapter = new ExpressRecordHomeAdapter(getApplicationContext(), unnormalList);
                pulllv.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Offline path: cached rows are shown only when an earlier fetch stored LastTime and the table
     * still has rows; otherwise the list stays as it was.
     */
    private void netWorkInvalid() {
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

    /**
     * Copies a record from the server response into a database entity.
     *
     * @param mData
     * @param curSendInfo
     */
    private void initCurEntity(ExpressRecodeBean.Data mData, CurSendInfo curSendInfo) {
        // Server field names differ from the entity's: sendInforStat becomes
        // SendInformationSattus, tackBackStatus becomes TakeBackStatus and strBoxNo becomes
        // StorageGridId. The two status fields feed the filters in initExpressList.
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
     * Sets up the banner carousel.
     *
     * @param imageDescList
     * @param urlList
     */
    public void initCarsuelView(ArrayList<String> imageDescList, ArrayList<String> urlList) {
        // Clicks open the guide page with the record at the same position in data, which
        // getImageUrl filled alongside urlList.
        ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
            @Override
            public void onImageClick(int position, View imageView) {
                Bundle b = new Bundle();
                b.putString("imagetitle", "\u7528\u6237\u6307\u5357");
                b.putString("imageurl", data.get(position).adtadd);
                jumpToPage(WebViewGuideActivity.class, b);
            }

            @Override
            public void displayImage(String imageURL, ImageView imageView) {
                // Image loading is delegated to ImageLoaderHelper, so the carousel itself only
                // supplies URL and view.
                ImageLoaderHelper.getInstance().loadImage(imageURL, imageView);
            }

        };
        imageCycleView.setImageResources(imageDescList, urlList, mAdCycleViewListener);
        // Cycling starts right after the resources are set; every successful banner response
        // repeats both steps.
        imageCycleView.startImageCycle();
    }

    /**
     * Loads the courier's personal info and reacts to the account state.
     */
    public void getPersonInfo() throws UnsupportedEncodingException {
        final String netTag = "EXPRESSERPERSONINFO";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        // Unlike getExpressInfo, this shows the cancellable loading dialog, whose back key also
        // finishes the activity.
        showLodingDialog(this, netTag);
        String unionId1 = "unionId=" + unionId;
        String[] array = {unionId1};
        String key = FBNCAUtils.encryptionKey(array);
        String url = "https://courier-api.example/FBNICMS/wx/wxexpresser_expresserInfo.action?" + unionId1 + "&AppTest=angular.callbacks_0&founderbn=" + key;
        Log.e("EXPRESSERPERSONINFOurl", url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String mJson = jsonObject.toString();
                        Log.e("EXPRESSERPERSONINFOmJso", mJson);
                        dialog.dismiss();
                        ExpresserPersonInfoBean mEntity = new ExpresserPersonInfoBean();
                        Gson mGson = new Gson();
                        mEntity = mGson.fromJson(mJson, mEntity.getClass());
                        int code = mEntity.returnCode;
                        String returnMsg = mEntity.returnMsg;
                        switch (code) {
                            case 1000:
                                ExpresserPersonInfoBean.Data data = mEntity.data;
                                if (data != null) {
                                    // userStat is updated in memory before the device check, so
                                    // the early return below still leaves the new state in the
                                    // field. Only a matching device writes it to preferences.
                                    userStat = data.userstat;
                                    int newUserId = data.userId;
                                    String lastLoginDevice = data.lastLoginDevice;
                                    // An empty server device or an empty local uuid ends the
                                    // handling quietly, with no toast and no redirect.
                                    if (FBNCAUtils.isEmpty(lastLoginDevice) || FBNCAUtils.isEmpty(uuid)) {
                                        return;
                                    } else {
                                        // Matching device: state and user id are persisted, then
                                        // the branch reacts to the state.
                                        if (lastLoginDevice.equals(uuid)) {
                                            PreUtils.putInt(getApplicationContext(), "userStat", userStat);
                                            PreUtils.putInt(getApplicationContext(), "userId", newUserId);
                                            switch (userStat) {
                                                case 1://approved
                                                    int account = data.account;//account balance
                                                    String headimgurl = data.headImgUrl;
                                                    String userName = data.courierName;
                                                    String express = data.data_value;
                                                    String expressNum = data.express;
                                                    expPhone = data.phone;
                                                    String identityImg = data.identityImg;
                                                    String identitycard = data.identitycard;
                                                    // The identity image path is stored with a fixed
                                                    // base address in front, so readers get a complete
                                                    // address.
                                                    PreUtils.putString(getApplicationContext(), "identityImg", "http://images.example/" + identityImg);
                                                    PreUtils.putString(getApplicationContext(), "identityCard", identitycard);
                                                    PreUtils.putInt(getApplicationContext(), "account", account);
                                                    PreUtils.putString(getApplicationContext(), "userName", userName);
                                                    PreUtils.putString(getApplicationContext(), "headimgurl", headimgurl);
                                                    PreUtils.putString(getApplicationContext(), "express", express);
                                                    PreUtils.putString(getApplicationContext(), "expPhone", expPhone);
                                                    PreUtils.putString(getApplicationContext(), "expressNum", expressNum);
                                                    break;
                                                // A rejected account stores the same profile fields
                                                // as an approved one and then opens registration
                                                // with jumpTag 1 so the data can be entered again.
                                                case 0://rejected
                                                    toShowToast("\u5ba1\u6838\u62d2\u7edd,\u8bf7\u91cd\u65b0\u8ba4\u8bc1");
                                                    int account1 = data.account;
                                                    String imgUrl = data.headImgUrl;
                                                    String userName1 = data.courierName;
                                                    String expressName1 = data.data_value;
                                                    String expressNum1 = data.express;
                                                    expPhone = data.phone;
                                                    String identityImg1 = data.identityImg;
                                                    String identitycard1 = data.identitycard;
                                                    PreUtils.putString(getApplicationContext(), "identityImg", "http://images.example/" + identityImg1);
                                                    PreUtils.putString(getApplicationContext(), "identityCard", identitycard1);
                                                    PreUtils.putInt(getApplicationContext(), "account", account1);
                                                    PreUtils.putString(getApplicationContext(), "userName", userName1);
                                                    PreUtils.putString(getApplicationContext(), "headimgurl", imgUrl);
                                                    PreUtils.putString(getApplicationContext(), "express", expressName1);
                                                    PreUtils.putString(getApplicationContext(), "expPhone", expPhone);
                                                    PreUtils.putString(getApplicationContext(), "expressNum", expressNum1);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("jumpTag", 1);
                                                    jumpToPage(ExpresserRegisterActivity.class, bundle);
                                                    break;
                                                case 2://under review
                                                    toShowToast("\u6b63\u5728\u5ba1\u6838,\u8bf7\u8010\u5fc3\u7b49\u5f85");
                                                    break;
                                                case 3://not registered
                                                    toShowToast("\u5c1a\u672a\u6ce8\u518c,\u8bf7\u5148\u524d\u5f80\u6ce8\u518c");
                                                    Bundle b = new Bundle();
                                                    b.putInt("jumpTag", 1);
                                                    jumpToPage(ExpresserRegisterActivity.class, b);
                                                    break;
                                                case 4://forbidden
                                                    // State 4 shows the forbid dialog, whose back key
                                                    // finishes this screen.
                                                    showIsForbidDialog();
                                                    break;
                                            }
                                            // This break leaves the outer switch on the response
                                            // code.
                                            break;
                                        } else {
                                            // The server records a different last device, so this
                                            // session is dropped and login opens.
                                            toShowToast("\u60a8\u7684\u8d26\u53f7\u5df2\u7ecf\u5728\u5176\u4ed6\u5730\u65b9\u767b\u5f55,\u8bf7\u91cd\u65b0\u767b\u5f55");
                                            PreUtils.clear(getApplicationContext());
                                            Bundle b = new Bundle();
                                            b.putInt("jumpTag", 0);
                                            jumpToPage(LoginActivity.class, b);
                                            finish();
                                        }
                                    }
                                } else {
                                    // Code 1000 without data is handled like an unknown user: the
                                    // session is cleared and login opens.
                                    toShowToast("\u7528\u6237\u4e0d\u5b58\u5728,\u8bf7\u91cd\u65b0\u767b\u5f55");
                                    PreUtils.clear(getApplicationContext());
                                    Bundle b = new Bundle();
                                    b.putInt("jumpTag", 0);
                                    jumpToPage(LoginActivity.class, b);
                                    finish();
                                }
                                break;
                            case 4000:
                                toShowToast(returnMsg);
                                break;
                            case 9000:
                                // Code 9000 also clears the session and opens login.
                                toShowToast("\u7528\u6237\u4e0d\u5b58\u5728,\u8bf7\u91cd\u65b0\u767b\u5f55");
                                PreUtils.clear(getApplicationContext());
                                Bundle b = new Bundle();
                                b.putInt("jumpTag", 0);
                                jumpToPage(LoginActivity.class, b);
                                finish();
                                break;
                            default:
                                toShowToast(returnMsg);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("EXPRESSERPERSONINFOerror===>" + volleyError.toString());
                toShowToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                // On failure the dialog is closed only after the toast; the state stays as it was.
                dialog.dismiss();
            }
        });
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }

    /**
     * Loads the courier's personal info in the background and stores it.
     */
    private void getExpressInfo() throws UnsupportedEncodingException {
        // Same account request as getPersonInfo, without the loading dialog and without opening
        // registration. It stores the profile for states 1 and 0, hides el_home_explist for states
        // 0, 2 and 3, and shows the forbid dialog for state 4. It navigates only on a device
        // mismatch or an unknown user.
        final String netTag = "EXPPERSONINFO";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        String unionId1 = "unionId=" + unionId;
        String[] array = {unionId1};
        String key = FBNCAUtils.encryptionKey(array);
        String url = "https://courier-api.example/FBNICMS/wx/wxexpresser_expresserInfo.action?" + unionId1 + "&AppTest=angular.callbacks_0&founderbn=" + key;
        System.out.println("EXPPERSONINFOOurl===>" + url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String mJson = jsonObject.toString();
                        System.out.println("EXPPERSONINFOmJson===>" + mJson);
                        ExpresserPersonInfoBean mEntity = new ExpresserPersonInfoBean();
                        Gson mGson = new Gson();
                        mEntity = mGson.fromJson(mJson, mEntity.getClass());
                        int code = mEntity.returnCode;
                        String returnMsg = mEntity.returnMsg;
                        switch (code) {
                            case 1000:
                                ExpresserPersonInfoBean.Data data = mEntity.data;
                                if (data != null) {
                                    // As in getPersonInfo, the field changes before the device
                                    // check, so an early return still leaves the server value in
                                    // memory.
                                    userStat = data.userstat;
                                    int newUserId = data.userId;
                                    String lastLoginDevice = data.lastLoginDevice;
                                    System.out.println("UUIDlastLoginDevice===>" + lastLoginDevice);
                                    if (FBNCAUtils.isEmpty(lastLoginDevice) || FBNCAUtils.isEmpty(uuid)) {
                                        return;
                                    } else {
                                        // A device mismatch clears preferences, opens login and
                                        // finishes this screen.
                                        if (!lastLoginDevice.equals(uuid)) {
                                            toShowToast("\u60a8\u7684\u8d26\u53f7\u5df2\u7ecf\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u5f55,\u8bf7\u91cd\u65b0\u767b\u5f55");
                                            PreUtils.clear(getApplicationContext());
                                            Bundle b = new Bundle();
                                            b.putInt("jumpTag", 0);
                                            jumpToPage(LoginActivity.class, b);
                                            finish();
                                        } else {
                                            PreUtils.putInt(getApplicationContext(), "userStat", userStat);
                                            PreUtils.putInt(getApplicationContext(), "userId", newUserId);
                                            switch (userStat) {
                                                case 1://approved
                                                    int account = data.account;//account balance
                                                    String headimgurl = data.headImgUrl;
                                                    String userName = data.courierName;
                                                    String express = data.data_value;
                                                    String expressNum = data.express;
                                                    expPhone = data.phone;
                                                    String identityImg = data.identityImg;
                                                    String identitycard = data.identitycard;
                                                    PreUtils.putString(getApplicationContext(), "identityImg", "http://images.example/" + identityImg);
                                                    PreUtils.putString(getApplicationContext(), "identityCard", identitycard);
                                                    PreUtils.putInt(getApplicationContext(), "account", account);
                                                    PreUtils.putString(getApplicationContext(), "userName", userName);
                                                    PreUtils.putString(getApplicationContext(), "headimgurl", headimgurl);
                                                    PreUtils.putString(getApplicationContext(), "express", express);
                                                    PreUtils.putString(getApplicationContext(), "expPhone", expPhone);
                                                    PreUtils.putString(getApplicationContext(), "expressNum", expressNum);
                                                    break;
                                                case 0://rejected
                                                    int account1 = data.account;
                                                    String imgUrl = data.headImgUrl;
                                                    String userName1 = data.courierName;
                                                    String expressName1 = data.data_value;
                                                    String expressNum1 = data.express;
                                                    expPhone = data.phone;
                                                    String identityImg1 = data.identityImg;
                                                    String identitycard1 = data.identitycard;
                                                    PreUtils.putString(getApplicationContext(), "identityImg", "http://images.example/" + identityImg1);
                                                    PreUtils.putString(getApplicationContext(), "identityCard", identitycard1);
                                                    PreUtils.putInt(getApplicationContext(), "account", account1);
                                                    PreUtils.putString(getApplicationContext(), "userName", userName1);
                                                    PreUtils.putString(getApplicationContext(), "headimgurl", imgUrl);
                                                    PreUtils.putString(getApplicationContext(), "express", expressName1);
                                                    PreUtils.putString(getApplicationContext(), "expPhone", expPhone);
                                                    PreUtils.putString(getApplicationContext(), "expressNum", expressNum1);
                                                    // Rejected accounts keep their profile data but lose
                                                    // the take-back list view.
                                                    el_home_explist.setVisibility(View.GONE);
                                                    break;
                                                case 2://under review
                                                    el_home_explist.setVisibility(View.GONE);
                                                    break;
                                                case 3://not registered
                                                    el_home_explist.setVisibility(View.GONE);
                                                    break;
                                                case 4://forbidden
                                                    showIsForbidDialog();
                                                    break;
                                            }
                                        }
                                    }
                                } else {
                                    toShowToast("\u7528\u6237\u4e0d\u5b58\u5728,\u8bf7\u91cd\u65b0\u767b\u5f55");
                                    PreUtils.clear(getApplicationContext());
                                    Bundle b = new Bundle();
                                    b.putInt("jumpTag", 0);
                                    jumpToPage(LoginActivity.class, b);
                                    finish();
                                }
                                break;
                            case 4000:
                                toShowToast(returnMsg);
                                break;
                            case 9000:
                                toShowToast("\u7528\u6237\u4e0d\u5b58\u5728,\u8bf7\u91cd\u65b0\u767b\u5f55");
                                PreUtils.clear(getApplicationContext());
                                Bundle b = new Bundle();
                                b.putInt("jumpTag", 0);
                                jumpToPage(LoginActivity.class, b);
                                finish();
                                break;
                            default:
                                toShowToast(returnMsg);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("EXPPERSONINFOerror===>" + volleyError.toString());
                toShowToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }
        });
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }

    /**
     * Checks the server for a newer app version.
     */
    private void getNewVersion() throws UnsupportedEncodingException {
        if (!(NetWorkUtils.getNetType(this).equals("NO"))) {
            final String netTag = "UPDATEVERSION";
            BaseApplication.getHttpQueues().cancelAll(netTag);
            // appType 2 and os 1 are sent as type and os and signed in that order.
            int appType = 2;
            int os = 1;
            String type = "type=" + appType;
            String osType = "os=" + os;
            String[] array = {type, osType};
            String key = FBNCAUtils.encryptionKey(array);
            String url = "https://courier-api.example/FBNICMS/app/comm_getCurrentVersion.action?" + type + "&" + osType + "&founderbn=" + key;
            System.out.println("UPDATEVERSIONurl===>" + url);
            SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            String mJson = jsonObject.toString();
                            System.out.println("UPDATEVERSIONmJson====>" + mJson);
                            UpdateAppVersionBean mEntity = new UpdateAppVersionBean();
                            Gson gson = new Gson();
                            mEntity = gson.fromJson(mJson, mEntity.getClass());
                            int mCode = mEntity.returnCode;
                            String mMsg = mEntity.returnMsg;
                            switch (mCode) {
                                case 100:
                                    UpdateAppVersionBean.Data data = mEntity.data;
                                    if (data != null) {
                                        int flag = data.flag;
                                        String filePath = data.filepath;
                                        String version = data.version;
                                        String descripe = data.description;
                                        String mVersion = null;
                                        try {
                                            mVersion = getVersionName();
                                            System.out.println("mVersion===>" + mVersion);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // Any difference between the installed version name and
                                        // the server's counts as an update, whether the server
                                        // version is older or newer. A null file path skips the
                                        // dialog.
                                        if (!mVersion.equals(version) && filePath != null) {
                                            // The path must contain a slash: for "dir/app.apk",
                                            // finalPath becomes "dir" and fileName "app.apk".
                                            // Parts after the second slash are ignored, and a path
                                            // with no slash gets only a toast.
                                            String[] array = filePath.split("/");
                                            if (array.length > 1 && array[1] != null) {
                                                fileName = array[1];
                                                finalPath = array[0];
                                                System.out.println("appDownLoadPath===>" + fileName + "array[0]==========>" + array[0]);
                                                showUpdateAppVersion(flag, descripe);
                                            } else {
                                                toShowToast("\u65e0\u6cd5\u83b7\u53d6\u4e0b\u8f7d\u8def\u5f84");
                                            }
                                        }
                                    }
                                    break;
                                case 401:
                                    toShowToast(mMsg);
                                    break;
                                default:
                                    toShowToast(mMsg);
                                    break;
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    System.out.println("UPDATEVERSIONerror===>" + volleyError.toString());
                    toShowToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                }
            });
            FBNCAUtils.setGetJsonRequest(request, netTag);
        } else {
            toShowToast(netWorkTag);
        }
    }

    /**
     * Loads the notifications and marks the title icon when one is unread.
     */
    private void getMessageList() throws UnsupportedEncodingException {
        final String netTag = "MESSAGELIST";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        String userId1 = "userId=" + userId;
        // A single parameter is signed with encryptionArrayKey, while multi-parameter requests in
        // this class use encryptionKey on an array.
        String key = FBNCAUtils.encryptionArrayKey(userId1);
        String url = "https://courier-api.example/FBNICMS/app/message_list.action?" + userId1 + "&founderbn=" + key;
        System.out.println("MESSAGELISTurl===>" + url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String mJson = jsonObject.toString();
                System.out.println("MESSAGELISTmJson====>" + mJson);
                HomeInformBean mEntity = new HomeInformBean();
                Gson gson = new Gson();
                mEntity = gson.fromJson(mJson, mEntity.getClass());
                int code = mEntity.returnCode;
                String returnMsg = mEntity.returnMsg;
                switch (code) {
                    case 1000:
                        if (mEntity.data != null) {
                            // Any notice with messageState 0 switches the title icon to the marked
                            // one. For states 1, 0, 1, stateTag becomes 1 and icon_09_1_home is
                            // set; if no notice has state 0, the plain icon is restored.
                            int stateTag = 0;
                            ArrayList<HomeInformBean.Data> informList = (ArrayList<HomeInformBean.Data>) mEntity.data;
                            for (int i = 0; i < informList.size(); i++) {
                                int messageState = informList.get(i).messageState;
                                System.out.println("\u904d\u5386\u83b7\u53d6\u72b6\u6001====>" + messageState);
                                if (messageState == 0) {
                                    stateTag = 1;
                                }
                            }
                            if (stateTag == 0) {
                                iv_info_title.setImageResource(R.mipmap.icon_09_home);
                            } else {
                                iv_info_title.setImageResource(R.mipmap.icon_09_1_home);
                            }
                        }
                        break;
                    case 9000:
                        toShowToast("\u83b7\u53d6\u6570\u636e" + returnMsg);
                        break;
                    default:
                        toShowToast(returnMsg);
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toShowToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                System.out.println("MESSAGELISTerror===>" + volleyError.toString());
            }
        });
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }

    /**
     * Downloads the terminal list after the last stored id into the database.
     */
    private void getAllTerminalList() throws UnsupportedEncodingException {
        // Incremental sync: allTerminalId holds the server order id of the last stored terminal
        // and is sent as lastId. The value 0 means nothing has been synced, so the table is
        // cleared first and refilled in full.
        int allTerminalID = PreUtils.getInt(getApplicationContext(), "allTerminalId", 0);
        System.out.println("QUERYALLTERMINAL===>lastid====>" + allTerminalID + "<===>count===>" + terminalDao.count());
        if (allTerminalID == 0) {
            terminalDao.deleteAll();
        }
        String lastId = "lastId=" + allTerminalID;
        String[] arrays = {lastId};
        String key = FBNCAUtils.encryptionKey(arrays);
        String url = "https://courier-api.example/FBNICMS/app/terminal_queryTerminal.action?" + lastId + "&founderbn=" + key;
        System.out.println("QUERYALLTERMINALurl===>" + url);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String mJson = jsonObject.toString();
                System.out.println("QUERYALLTERMINALmJson===>" + mJson);
                AllTerminalListBean mEntity = new AllTerminalListBean();
                Gson gson = new Gson();
                mEntity = gson.fromJson(mJson, mEntity.getClass());
                int code = mEntity.returnCode;
                String returnMsg = mEntity.returnMsg;
                switch (code) {
                    case 111://success
                        // The response can arrive after onPause closed the database, so it is
                        // reopened before inserting.
                        if (!db.isOpen()) {
                            openDb();
                        }
                        if (mEntity.data != null) {
                            ArrayList<AllTerminalListBean.Data.TerminalList> infoLists = mEntity.data.terminalList;
                            System.out.println("QUERYALLTERMINALinfoLists===>" + infoLists.size());
                            if (infoLists.size() > 0) {
                                for (int i = 0; i < infoLists.size(); i++) {
                                    AllTerminalListBean.Data.TerminalList data = infoLists.get(i);
                                    Terminal terminal = new Terminal();
                                    terminal.setOrderId(data.id);
                                    terminal.setTerminalId(data.terminalId);
                                    terminal.setTerminalName(data.terminalName);
                                    terminalDao.insert(terminal);
                                }
                                // Finds the newest row as the one whose local Id equals the row
                                // count, which depends on auto ids running from 1 with no gaps.
                                // After 120 rows are inserted into an empty table, row 120
                                // supplies the order id saved for the next lastId. unique()
                                // returns null when no row has that Id.
                                Terminal t = terminalDao.queryBuilder().where(TerminalDao.Properties.Id.eq(terminalDao.count())).unique();
                                System.out.println("QUERYALLTERMINALorderid===>" + t.getOrderId() + "<====>count====>" + terminalDao.count());
                                PreUtils.putInt(getApplicationContext(), "allTerminalId", t.getOrderId());
                                String nowTime = FBNCAUtils.getNowDateForMin();
                                // LastTerminalTime is stored only when rows arrived, so an empty
                                // result leaves the next launch free to sync again.
                                PreUtils.putString(getApplicationContext(), "LastTerminalTime", nowTime);
                            }
                        } else {
                            return;
                        }
                        break;
                    case 112:
                        System.out.println("QUERYALLTERMINALcode===>" + code + ":<====>" + returnMsg);
                        break;
                    default:
                        System.out.println("QUERYALLTERMINALcode===>" + code + ":<====>" + returnMsg);
                        break;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                toShowToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                System.out.println("QUERYALLTERMINALerror===>" + volleyError.toString());
            }
        });
        // The request is queued under "QUERYALLTERMINAL", and this method cancels nothing first,
        // so overlapping calls can both insert rows.
        FBNCAUtils.setGetJsonRequest(request, "QUERYALLTERMINAL");
    }

    /**
     * Shows the dialog for a forbidden account.
     */
    private void showIsForbidDialog() {
        // Back finishes the activity as well as closing the dialog, and touches outside are
        // ignored, so leaving the dialog also leaves the home screen.
        final Dialog dialog = new Dialog(HomeActivity.this, R.style.Dialog);
        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_homeforbid, null);
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    finish();
                    dialog.dismiss();
                    return true;
                }
                return false;
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        dialog.setContentView(view);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_dialog_hf_phone);
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                // A call is placed only with a ready SIM. A missing SIM and any other state close
                // the dialog with different toasts.
                int state = tm.getSimState();
                if (state == TelephonyManager.SIM_STATE_READY) {
                    // ACTION_CALL needs CALL_PHONE granted; without it the permission is asked
                    // again, and the tap has to be repeated after it is granted.
                    if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        getCallPhonePermission();//refused at startup: ask again, a refusal shows the denied dialog
                        return;
                    }
                    Intent snIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                    startActivity(snIntent);
                } else if (state == TelephonyManager.SIM_STATE_ABSENT) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "\u8bf7\u63d2\u5165SIM\u5361", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "\u65e0\u6cd5\u8bfb\u53d6SIM\u5361", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Requests the phone call permission.
     */
    private void getCallPhonePermission() {
        // Runtime permissions exist only from API 23. Below that nothing is asked, and request
        // code 100 is matched in onRequestPermissionsResult.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);
            }
        }
    }

    /**
     * Requests the camera permission needed for scanning, then opens the scanner.
     */
    private void getCameraPermission() {
        // Request code 101 is matched in onRequestPermissionsResult, which opens the scanner once
        // access is granted. If access is already granted, or on API below 23, the scanner opens
        // directly.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 101);
            } else {
                getCamera();
            }
        } else {
            getCamera();
        }
    }

    /**
     * Permission result callback.
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, which comes back when the request was interrupted, does
        // nothing for either code. A refused call permission only shows the denied dialog, and a
        // granted camera permission opens the scanner.
        switch (requestCode) {
            case 100:
                if (!(grantResults.length > 0)) {

                } else if (!(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    String tips = "\u6253\u7535\u8bdd\u6743\u9650\u5df2\u88ab\u60a8\u7981\u6b62";
                    showPermissionDefindDialog(tips);
                }
                break;
            case 101:
                if (!(grantResults.length > 0)) {

                } else if (!(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    String tips = "\u8c03\u7528\u6444\u50cf\u5934\u6743\u9650\u5df2\u88ab\u60a8\u7981\u6b62";
                    showPermissionDefindDialog(tips);
                } else {
                    getCamera();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Same SIM check as the forbid dialog's phone handler, but without a permission check; the
     * given dialog is closed when no usable SIM is found.
     */
    private void callPhone(Dialog dialog) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getSimState();
        if (state == TelephonyManager.SIM_STATE_READY) {
            Intent snIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
            startActivity(snIntent);
        } else if (state == TelephonyManager.SIM_STATE_ABSENT) {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "\u8bf7\u63d2\u5165SIM\u5361", Toast.LENGTH_LONG).show();
        } else {
            dialog.dismiss();
            Toast.makeText(getApplicationContext(), "\u65e0\u6cd5\u8bfb\u53d6SIM\u5361", Toast.LENGTH_LONG).show();
        }
    }

    private void getCamera() {
        // scancode 1 and isrecycle "no" tell CaptureActivity which scan mode it was opened for.
        Bundle b = new Bundle();
        b.putInt("scancode", 1);
        b.putString("isrecycle", "no");
        jumpToPage(CaptureActivity.class, b);
    }

    /**
     * Shows the loading dialog; back cancels the request and closes the page.
     *
     * @param mContext
     */
    private void showLodingDialog(Context mContext, final String netTag) {
        // mContext is not read; the dialog is built on this activity. Back cancels every request
        // under netTag, closes the dialog and finishes the activity, so the callbacks of that
        // request do not run.
        dialog = new ProgressB(this);
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    BaseApplication.getHttpQueues().cancelAll(netTag);  //cancel the pending request
                    dialog.dismiss();
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        };
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    //downloads the update package from FTP on a worker thread
    private void downloadFromFtp() {
        // Runs the FTP download on a worker thread. The listener is called there, so it only
        // stores intCounter and localPath and posts messages for myProgressHandler. The remote
        // path is "/" + finalPath + "/" + fileName, and the file is saved under the external
        // storage root with the same name.
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FTP ftpUpAndDown = new FTP();
                    ftpUpAndDown.downloadSingleFile(
                            "/" + finalPath + "/" + fileName, Environment.getExternalStorageDirectory().getAbsolutePath() + "/",
                            fileName, new FTP.DownLoadProgressListener() {

                                @Override
                                public void onDownLoadProgress(String currentStep,
                                                               long downProcess, File file) {
                                    Log.d(TAG, currentStep);
                                    // Step texts are compared exactly. In this branch localPath
                                    // and the localPath preference get the file name and
                                    // downloadTag is set to 0 before the success message is
                                    // posted.
                                    if (currentStep.equals("ftp\u6587\u4ef6\u4e0b\u8f7d\u6210\u529f")) {
                                        Log.d(TAG, "-----xiazai--successful");
                                        Log.d("localPath",
                                                "file://"
                                                        + Environment.getExternalStorageDirectory()
                                                        .getAbsolutePath() + "/" + fileName);
                                        localPath = fileName;
                                        // remember the finished download
                                        PreUtils.putString(getApplicationContext(), "localPath", fileName);
                                        PreUtils.putInt(getApplicationContext(), "downloadTag", 0);
                                        Message m = new Message();
                                        m.what = FTP_DOWNLOAD_SUCCESS;
                                        myProgressHandler.sendMessage(m);
                                    } else if (currentStep.equals("ftp\u6587\u4ef6\u6b63\u5728\u4e0b\u8f7d")) {
                                        Log.d(TAG, "-----xiazai---" + downProcess
                                                + "%");
                                        // The percent is stored before the message is posted, so
                                        // the handler reads a value at least as new as this step.
                                        intCounter = downProcess;

                                        Message m = new Message();
                                        m.what = FTP_DOWNLOAD_ING;
                                        myProgressHandler.sendMessage(m);

                                    } else if (currentStep.equals("ftp\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25")) {
                                        Log.d(TAG, "-----xiazai---fail");
                                        // downloadTag 1 records the failure before the handler
                                        // closes the progress dialog.
                                        PreUtils.putInt(getApplicationContext(), "downloadTag", 1);
                                        Message m = new Message();
                                        m.what = FTP_DOWNLOAD_FAILED;
                                        myProgressHandler.sendMessage(m);
                                    }
                                }
                            });
                } catch (Exception e) {
                    // An exception thrown by downloadSingleFile is only printed; this catch posts
                    // no message.
                    e.printStackTrace();
                }
            }
        });
        downloadThread.start();
    }

    /**
     * Shows the app update dialog; with flag 1 the update is mandatory.
     */
    private void showUpdateAppVersion(final int flag, String descripe) {
        // Flag 1 makes the update mandatory: the close icon is hidden, and back closes the dialog
        // and finishes the activity. For other flags back returns false, so the dialog's default
        // back handling applies.
        final Dialog upDateDialog = new Dialog(HomeActivity.this, R.style.UpdateDialog);
        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_appupdate, null);
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (flag == 1) {
                        upDateDialog.dismiss();
                        finish();
                        return true;
                    } else {
                        return false;
                    }

                }
                return false;
            }
        };
        upDateDialog.setOnKeyListener(keyListener);
        upDateDialog.setCanceledOnTouchOutside(false);
        upDateDialog.setContentView(view);
        // The button is kept in a field; the click handler below starts the download from it.
        btn_confirmUpdate = (Button) view.findViewById(R.id.btn_dialog_updateapp);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_updatedialog_close);
        if (flag == 1) {
            iv_close.setVisibility(View.GONE);
        } else {
            iv_close.setVisibility(View.VISIBLE);
        }
        TextView tv_descripe = (TextView) view.findViewById(R.id.tv_updatedialog_tips);
        // Turns literal backslash-n pairs from the server text into line breaks.
        String descriptionText = descripe.replace("\\n", "\n");
        tv_descripe.setText(descriptionText);
        btn_confirmUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String localPath = PreUtils.getString(getApplicationContext(), "localPath", null);
                int downLoadTag = PreUtils.getInt(getApplicationContext(), "downloadTag", -1);
                // The download starts, then this dialog is swapped for the progress dialog. Both
                // happen on the main thread before any posted message can be handled, so
                // upProDialog and pb_upapp exist when the handler runs.
                downloadFromFtp();
                upDateDialog.dismiss();
                showUpdateAppProgress(flag);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDateDialog.dismiss();
            }
        });

        upDateDialog.show();
    }

    private void showUpdateAppProgress(final int flag) {
        // Back is swallowed and outside touches are ignored, so only myProgressHandler closes this
        // dialog, on success or failure.
        upProDialog = new Dialog(HomeActivity.this, R.style.UpdateDialog);
        View view = LayoutInflater.from(HomeActivity.this).inflate(R.layout.dialog_appup_progress, null);
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        };
        upProDialog.setOnKeyListener(keyListener);
        upProDialog.setCanceledOnTouchOutside(false);
        upProDialog.setContentView(view);
        pb_upapp = (ProgressBar) view.findViewById(R.id.pb_dialog_update);
        // Range 0 to 100 matches the percent the FTP listener reports through intCounter.
        pb_upapp.setProgress(0);
        pb_upapp.setMax(100);
        upProDialog.show();
    }

    // handles the download results
    Handler myProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            System.out.println("msg.what====>" + msg.what);
            switch (msg.what) {
                case FTP_DOWNLOAD_SUCCESS:
                    System.out.println("\u8fd0\u884c\u7ec8\u6b62\u4e86,\u4e0b\u8f7d\u6210\u529f");
                    upProDialog.dismiss();
                    // The worker is interrupted once the result is in; the dialog is closed first.
                    downloadThread.interrupt();
                    // download finished: start installing the package
                    if (localPath != null) {
                        File file = new File(
                                Environment.getExternalStorageDirectory().getAbsolutePath(),
                                localPath);
                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setDataAndType(Uri.fromFile(file),
                                "application/vnd.android.package-archive");
                        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(install);
                    }
                    break;
                case FTP_DOWNLOAD_FAILED:
                    System.out.println("\u8fd0\u884c\u7ec8\u6b62\u4e86,\u4e0b\u8f7d\u5931\u8d25");
                    upProDialog.dismiss();
                    downloadThread.interrupt();
                    break;
                case FTP_DOWNLOAD_ING:
                    System.out.println("\u6b63\u5728\u8fd0\u884c\u4e2d===>" + String.valueOf(intCounter));
                    // intCounter is a Long turned into an int through its text; a percent fits, so
                    // parseInt succeeds.
                    pb_upapp.setProgress(Integer.parseInt(String
                            .valueOf(intCounter)));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Intercepts the back key so that it has to be pressed twice to exit.
     *
     * @param event event
     * @return whether the event was handled
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back event, down and up, is consumed here. Only the first down without repeats
        // reaches exitApp, and all other keys follow the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                int repeatCount = event.getRepeatCount();
                if (repeatCount == 0) {
                    exitApp();
                }
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            // The account state is checked again whenever the screen comes back; its response may
            // update userStat after the checks below.
            this.getExpressInfo();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        System.out.println("onRestartActivity=========");
        if (userStat == 1) {
            expPhone = PreUtils.getString(getApplicationContext(), "expPhone", null);
            terminalName = "";
            // tag is restored from the tab that is still checked, so the list matches the visible
            // tab.
            if (rb_unusual.isChecked()) {
                tag = "2";
            } else {
                tag = "1";
            }
            // openDb runs unconditionally here and replaces the session before the cached list is
            // read.
            this.openDb();
            this.initExpressListFromDatabase();
            String lastTerminalTime = PreUtils.getString(getApplicationContext(), "LastTerminalTime", null);
            String nowTerminalTime = FBNCAUtils.getNowDateForMin();
            // Same terminal sync rule as initData, except that the table is not cleared here when
            // no sync time is stored.
            if (FBNCAUtils.isEmpty(lastTerminalTime)) {
                try {
                    getAllTerminalList();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                if (Long.parseLong(nowTerminalTime) - Long.parseLong(lastTerminalTime) > 60) {
                    try {
                        getAllTerminalList();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // The login age is checked after the requests above were already sent; when it finishes
        // the screen, their callbacks may still run.
        isLoginOverTime();
        if (userStat == 0 || userStat == 1 || userStat == 2 || userStat == 3) {
            try {
                this.getMessageList();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // The version check repeats on every return to the screen, so a pending update dialog can
        // appear again.
        try {
            getNewVersion();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //logs out when the last login is more than 15 days old
    private void isLoginOverTime() {
        // Approximates days as month times 30 plus day, and adds 365 or 366 (by oldYear % 4) when
        // the year has changed. Both strings need the same layout (year in 0 to 4, month in 4 to
        // 6, day from 6), because the day substring of loginTag uses nowTime's length.
        int oldDate, nowDate, oldYear, nowYear;
        String nowTime = FBNCAUtils.getNowDateStr();
        System.out.println("nowTime===>" + nowTime + "<======>oldTime====>" + loginTag);
        if (loginTag != null) {
            oldYear = Integer.parseInt(loginTag.substring(0, 4));
            nowYear = Integer.parseInt(nowTime.substring(0, 4));
            if (nowYear > oldYear) {
                // Year change example: old month 12, day 25 gives 385. Now month 1, day 5 with a
                // non-leap old year gives 30 + 365 + 5 = 400, a difference of 15, which is not
                // over 15.
                oldDate = Integer.parseInt(loginTag.substring(4, 6)) * 30 + Integer.parseInt(loginTag.substring(6, nowTime.length()));
                if (oldYear % 4 == 0) {
                    nowDate = Integer.parseInt(nowTime.substring(4, 6)) * 30 + 366 + Integer.parseInt(nowTime.substring(6, nowTime.length()));
                } else {
                    nowDate = Integer.parseInt(nowTime.substring(4, 6)) * 30 + 365 + Integer.parseInt(nowTime.substring(6, nowTime.length()));
                }
            } else {
                // Same year example: old month 3, day 20 gives 110, and now month 4, day 10 gives
                // 130. The difference of 20 is over 15, so the user is logged out.
                nowDate = Integer.parseInt(nowTime.substring(4, 6)) * 30 + Integer.parseInt(nowTime.substring(6, nowTime.length()));
                oldDate = Integer.parseInt(loginTag.substring(4, 6)) * 30 + Integer.parseInt(loginTag.substring(6, nowTime.length()));
            }
            System.out.println("oldyear===>" + oldYear + "<====>nowYear====>" + nowYear + "<====>oldDate====>" + oldDate + "<====>nowDate====>" + nowDate);
            if (nowDate - oldDate > 15) {
                toShowToast("\u767b\u5f55\u8d85\u8fc715\u5929,\u8bf7\u91cd\u65b0\u767b\u5f55");
                PreUtils.clear(getApplicationContext());
                Bundle b = new Bundle();
                b.putInt("jumpTag", 0);
                jumpToPage(LoginActivity.class, b);
                finish();
            }
        } else {
            // With no stored login day, today is stored, so the 15 day count starts from the first
            // run after login.
            PreUtils.putString(getApplicationContext(), "loginTag", FBNCAUtils.getNowDateStr());
            System.out.println("loginTagHomeActivity====>" + FBNCAUtils.getNowDateStr());
        }
    }

    /**
     * Exits on the second back press within two seconds.
     */
    private void exitApp() {
        // The first press shows the toast and records the time; a second press within 2000 ms
        // finishes. A press 2500 ms later counts as a new first press.
        if ((System.currentTimeMillis() - extiTime) > 2000) {
            Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
            extiTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //a pause without a stop (a permission dialog) skips onRestart: reopen what onPause closed
        if (!db.isOpen()) {
            openDb();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The database is closed on each pause. onResume, onRestart and the write callbacks reopen
        // it through openDb before using the DAOs.
        db.close();//close the database
    }

    /**
     * Fetches take-back records grouped by terminal into el_home_explist. The userId parameter
     * carries expPhone, sendType carries tag, and terminalName carries the terminalName field.
     */
    private void getFirstExpList() throws UnsupportedEncodingException {
        final String netTag = "TAKEBACKLISTINFO";
        BaseApplication.getHttpQueues().cancelAll(netTag);
        showLodingDialog(this, netTag);
        String beginTime = "";
        String endTime = "";
        String phone = "";
        String terminalName1 = terminalName;
        String sendId = "";
        String userId1 = "userId=" + expPhone;
        String sendType = "sendType=" + tag;
        String beginTime1 = "beginTime=" + beginTime;
        String endTime1 = "endTime=" + endTime;
        String phone1 = "phone=" + phone;
        String terminalName11 = "terminalName=" + terminalName1;
        String sendId1 = "sendId=" + sendId;
        String arguements = userId1 + "&" + sendType + "&" + beginTime1 + "&" + endTime1 + "&" + phone1 + "&" + terminalName11 + "&" + sendId1;
        String[] array = {userId1, sendType, beginTime1, endTime1, phone1, terminalName11, sendId1};
        String key = FBNCAUtils.encryptionKey(array);
        String url = "https://courier-api.example/FBNICMS/wx/wxsendInfo_tackBackInfo.action?" + arguements + "&AppTest=angular.callbacks_0&founderbn=" + key;
        System.out.println("TAKEBACKLISTINFOurl====>" + url);
        System.out.println("expPhone===>" + expPhone + "<======>sendType======>" + tag + "<======>key====>" + key);
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        String mJson = jsonObject.toString();
                        System.out.println("TAKEBACKLISTINFOmJson====>" + mJson);
                        dialog.dismiss();
                        RecycleExpressBean mEntity = new RecycleExpressBean();
                        Gson gson = new Gson();
                        mEntity = gson.fromJson(mJson, mEntity.getClass());
                        int returnCode = mEntity.returnCode;
                        String returnMsg = mEntity.returnMsg;
                        switch (returnCode) {
                            case 1000:
                                mList = mEntity.data;
                                // A null data list shows the empty view instead of the grouped
                                // list.
                                if (mList == null) {
                                    inc_empty.setVisibility(View.VISIBLE);
                                    el_home_explist.setVisibility(View.GONE);
                                    return;
                                } else {
                                    inc_empty.setVisibility(View.GONE);
                                    el_home_explist.setVisibility(View.VISIBLE);
                                    PagerOverTimeAdapter adapter = new PagerOverTimeAdapter(getApplicationContext(), mList);
                                    el_home_explist.setAdapter(adapter);
                                    // Right after setAdapter every group is collapsed, so getCount
                                    // equals the group count. It is read once before the loop, so
                                    // expanding groups does not change how many are expanded.
                                    int groupCount = el_home_explist.getCount();
                                    for (int i = 0; i < groupCount; i++) {
                                        el_home_explist.expandGroup(i);
                                    }
                                    String mLists = mList.toString();
                                    System.out.println("TAKEBACKLISTINFOmLists============" + mLists);
                                    el_home_explist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                        @Override
                                        public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                                            // Returning true consumes group clicks, so groups stay
                                            // expanded.
                                            return true;
                                        }
                                    });
                                    //child item click
                                    el_home_explist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                        @Override
                                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                            // Reads the child record from mList at the clicked
                                            // group and child, so mList must still match the
                                            // adapter's data.
                                            RecycleExpressBean.Data.SendList list = mList.get(groupPosition).sendList.get(childPosition);
                                            int sendId = list.sendId;
                                            System.out.println("HomeAtivity=====>sendId====>" + sendId);
                                            Bundle b = new Bundle();
                                            b.putInt("jumpTag", 1);
                                            b.putInt("sendId", sendId);
                                            jumpToPage(ExpressDetailsActivity.class, b);
                                            return true;
                                        }
                                    });
                                }
                                break;
                            case 9000:
                                toShowToast(returnMsg);
                                break;
                            default:
                                toShowToast(returnMsg);
                                break;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                System.out.println(volleyError.toString());
                toShowToast("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                // On error the list view stays visible with whatever it showed before.
                inc_empty.setVisibility(View.GONE);
                el_home_explist.setVisibility(View.VISIBLE);
            }
        });
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }
}
