/*
 * Lets the user choose a terminal name or a phone number from parcel send records, filtering
 * candidates as they type, and returns the choice to the caller as the "result" extra with
 * RESULT_OK. initData reads the "type" extra, opens the greenDAO database and loads deduplicated,
 * non-empty terminal names and phone numbers from either the current or the history table. Each
 * text change picks one of the two lists by the input's first character, rebuilds the adapter from
 * it and narrows it with filterData. A scanned terminal id is looked up in the Terminal table and
 * its name is written into the search box. The database opened in initData is closed in onDestroy.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.greendao.CurSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.DaoMaster;
import com.galvovex.fbncoursierapp.greendao.DaoSession;
import com.galvovex.fbncoursierapp.greendao.HisSendInfo;
import com.galvovex.fbncoursierapp.greendao.HisSendInfoDao;
import com.galvovex.fbncoursierapp.greendao.Terminal;
import com.galvovex.fbncoursierapp.greendao.TerminalDao;
import com.galvovex.fbncoursierapp.terminal.CharacterParser;
import com.galvovex.fbncoursierapp.terminal.ClearEditText;
import com.galvovex.fbncoursierapp.terminal.PinyinComparator;
import com.galvovex.fbncoursierapp.terminal.SideBar;
import com.galvovex.fbncoursierapp.terminal.SortModel;
import com.galvovex.fbncoursierapp.terminal.SortSecondAdapter;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 快递记录终端查询页面
 *
 * */
public class QueryExpressRecordActivity extends BaseActivity {
    private ListView sortListView;
    private SideBar sideBar;
    private TextView dialog;
    private SortSecondAdapter adapter;
    private ClearEditText mClearEditText;
    private ImageButton ib_qt_scan;
    private TextView tv_confirm;

    /**
     * Filled once in initTerminalListData from the table chosen by type, then deduplicated and
     * stripped of empty entries; it is the source list whenever the input does not start with a
     * digit.
     */
    private ArrayList<String> dataList = new ArrayList<String>();//存放输入框输入的匹配信息的List(终端信息)
    /**
     * Built the same way as dataList from the records' phone field; it is the source list when the
     * input starts with a digit.
     */
    private ArrayList<String> phoneList = new ArrayList<String>();//存放输入框输入的匹配信息的List(手机号)
    /**
     * Written in onTextChanged: 1 when the first typed character is a digit, 2 otherwise.
     */
    private int inputType = 0;//搜索框内消息类型；1、电话；2、终端信息

    private CharacterParser characterParser;
    /**
     * Rebuilt from phoneList or dataList on every text change by initAdapter; filterData always
     * narrows this list, never the raw string lists.
     */
    private List<SortModel> SourceDateList;//中英文拼音信息存放容器List

    private PinyinComparator pinyinComparator;

    private CurSendInfoDao curSendInfoDao;//当前记录数据库操作Dao类
    private HisSendInfoDao hisSendInfoDao;//历史记录库操作Dao类
    private TerminalDao terminalDao;//终端信息数据库操作Dao类
    private SQLiteDatabase db;
    private DaoMaster master;
    private DaoSession session;
    private CurSendInfo curInfo;
    /**
     * Reassigned by both initTerminalListData and initPhoneList, so after initData it holds the
     * rows from the later query.
     */
    private ArrayList<CurSendInfo> curList;//头版本当前数据数据库容器List
    private HisSendInfo hisInfo;
    private ArrayList<HisSendInfo> hisList;//头版本历史记录数据库容器List
    /**
     * "cur" selects the CurSendInfo table and "his" the HisSendInfo table; any other value leaves
     * both candidate lists empty.
     */
    private String type;
    private ArrayList<Terminal> terminalArrayList;

    /**
     * Request code passed to startActivityForResult in scanCode and matched again in
     * onActivityResult.
     */
    public static int CODESCANTAG = 0x07;

    //打开数据库，实例化各个操作数据库
    private void openDb() {
        // DevOpenHelper creates or opens FbnCoursier.db; the session and the three DAOs below all
        // use this one connection, which onDestroy closes.
        db = new DaoMaster.DevOpenHelper(this, "FbnCoursier.db", null).getWritableDatabase();
        master = new DaoMaster(db);
        session = master.newSession();
        curSendInfoDao = session.getCurSendInfoDao();
        hisSendInfoDao = session.getHisSendInfoDao();
        terminalDao = session.getTerminalDao();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 软键盘遮挡输入框
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_query_express_record);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        super.findViews();
        sideBar = (SideBar) findViewById(R.id.sidrbar_second);
        sortListView = (ListView) findViewById(R.id.lv_qt_terminal_second);
        dialog = (TextView) findViewById(R.id.tv_qt_dialog_second);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit_second);
        ib_qt_scan = (ImageButton) findViewById(R.id.ib_qt_scan_second);
        tv_confirm = (TextView) findViewById(R.id.tv_search_confirm);
        sideBar.setTextView(dialog);
        // Both stay hidden until the user types; onTextChanged shows the list for non-empty input.
        sortListView.setVisibility(View.GONE);
        ib_qt_scan.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        ib_qt_scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 点击列表项返回选中结果
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter is replaced on each text change, so position indexes the filtered
                // list last passed to updateListView; the tapped name is returned under "result"
                // and the page closes.
                String myValue = ((SortModel) adapter.getItem(position)).getName().toString();
                System.out.println("queryAllCompanymyValue===>" + myValue);
                Intent intent = new Intent();
                Bundle bundle1 = new Bundle();
                bundle1.putString("result", myValue);
                intent.putExtras(bundle1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框输入值改变时
                if (mClearEditText.length() > 0) {

                    String s1 = String.valueOf(mClearEditText.getText().toString().charAt(0));
                    if (s1.matches("[0-9]")) {
                        inputType = 1;//1为电话号码
                        initAdapter(phoneList);
                    } else {
                        inputType = 2;//2为终端信息
                        initAdapter(dataList);
                    }
                    sortListView.setVisibility(View.VISIBLE);
                    // 过滤匹配信息未作特殊处理
                    filterData(s.toString());
                } else {
                    sortListView.setVisibility(View.GONE);
                    tv_confirm.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //确认搜索按钮点击事件
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Empty input does nothing. A value FBNCAUtils.isPhone accepts is returned as
                // typed; anything else must equal a stored TerminalName exactly, otherwise a toast
                // reports that the terminal is unknown and the page stays open.
                String myValue = mClearEditText.getText().toString();
                if (!FBNCAUtils.isEmpty(myValue)) {
                    if (FBNCAUtils.isPhone(myValue)) {//验证是否电话号码
                        Intent intent = new Intent();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("result", myValue);
                        intent.putExtras(bundle1);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        ArrayList<Terminal> mycurInfo = new ArrayList<>();
                        // eq requires a full, exact match, so a partial name such as the first
                        // character of a terminal name finds nothing here even if the list showed
                        // matches.
                        mycurInfo = (ArrayList<Terminal>) terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalName.eq(myValue)).list();
                        if (mycurInfo.size() > 0) {
                            mycurInfo = (ArrayList<Terminal>) terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalName.eq(myValue)).list();
                            myValue = mycurInfo.get(0).getTerminalName();

                            Intent intent = new Intent();
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("result", myValue);
                            intent.putExtras(bundle1);
                            setResult(RESULT_OK, intent);
                            finish();

                        } else {
                            toShowToast("无此终端信息");
                        }
                    }
                }

            }
        });

    }

    @Override
    protected void initData() {
        super.initData();

        // 实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        // "cur" reads current send records, "his" history records; the value decides which DAO the
        // two init methods query.
        type = getIntent().getExtras().getString("type");//cur为头版本当前数据;his为头版本历史记录数据;
        System.out.println("coursier==type===>" + type);

        // The DAOs are created in openDb, so it has to run before the two list loaders that query
        // them.
        openDb();//启动的时候在这里就打开数据库
        initTerminalListData();//初始化数据源
        initPhoneList();//初始化phone数据源
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("快递记录");
    }

    /**
     * 为ListView填充中英文拼音信息存放容器SourceDateList(侧边栏使用)
     *
     * @param date
     * @return
     */
    private List<SortModel> filledData(ArrayList<String> date) {
        // Each string becomes a SortModel whose sort letter is the uppercased first character of
        // characterParser's spelling. When that character is not A–Z, the sort letter is "#". For
        // example, a phone number such as "13800001111" starts with "1" and gets "#". The init
        // methods strip empty strings beforehand, so substring(0, 1) does not see an empty input
        // string from these lists.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.size(); i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date.get(i));
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(date.get(i));
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // With an empty filter the result is SourceDateList itself, not a copy, so the sort below
        // reorders that list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = SourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : SourceDateList) {
                String name = sortModel.getName();
                // A model matches if the filter occurs anywhere in the name or is a prefix of the
                // name's converted spelling. For example, filter "138" matches "13800001111"
                // through the substring test.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
        // The confirm button appears only when nothing matches, which gives a way to submit a
        // typed phone number or exact terminal name that is not in the list.
        if (filterDateList.size() <= 0) {
            tv_confirm.setVisibility(View.VISIBLE);
        } else {
            tv_confirm.setVisibility(View.GONE);
        }
    }

    /*初始化终端信息数据源*/
    private void initTerminalListData() {
        // Takes TerminalName from every row of the chosen table, so a terminal appears once per
        // record until removeRepeatData collapses the duplicates.
        if ("cur".equals(type)) {
            if (curSendInfoDao.count() != 0) {
                curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().list();
                System.out.println("ListInitCurList==>" + (curList.size()));
                if (curList.size() > 0) {
                    for (int k = 0; k < curList.size(); k++) {
                        String myData = curList.get(k).getTerminalName();
                        dataList.add(myData);
                    }
                }
            }
        } else if ("his".equals(type)) {
            if (hisSendInfoDao.count() != 0) {
                hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().list();
                System.out.println("ListInitHisList==>" + (hisList.size()));
                if (hisList.size() > 0) {
                    for (int k = 0; k < hisList.size(); k++) {
                        String myData = hisList.get(k).getTerminalName();
                        dataList.add(myData);
                    }
                }
            }
        }

        // Duplicates are dropped with first-occurrence order kept, e.g. [A, B, A] becomes [A, B].
        dataList = removeRepeatData(dataList);
        System.out.println("dataList===>" + dataList.toString());

        if (dataList.size() > 0) {//去空值
            for (int i = 0; i < dataList.size(); i++) {
                if (FBNCAUtils.isEmpty(dataList.get(i))) {
                    // Stepping i back after a removal re-checks the element that shifted into slot
                    // i, so consecutive empties such as ["", "", "X"] are all removed, leaving
                    // ["X"].
                    dataList.remove(i--);
                }
            }
        }
        System.out.println("dataList===>" + dataList.toString());
    }

    /**
     * Mirrors initTerminalListData, using each record's phone field and re-querying the same
     * table.
     */
    private void initPhoneList() {
        if ("cur".equals(type)) {
            if (curSendInfoDao.count() != 0) {
                curList = (ArrayList<CurSendInfo>) curSendInfoDao.queryBuilder().list();
                System.out.println("ListInitCurList==>" + (curList.size()));
                if (curList.size() > 0) {
                    for (int k = 0; k < curList.size(); k++) {
                        String myData = curList.get(k).getPhone();
                        phoneList.add(myData);
                    }
                }
            }
        } else if ("his".equals(type)) {
            if (hisSendInfoDao.count() != 0) {
                hisList = (ArrayList<HisSendInfo>) hisSendInfoDao.queryBuilder().list();
                System.out.println("ListInitHisList==>" + (hisList.size()));
                if (hisList.size() > 0) {
                    for (int k = 0; k < hisList.size(); k++) {
                        String myData = hisList.get(k).getPhone();
                        phoneList.add(myData);
                    }
                }
            }
        }

        phoneList = removeRepeatData(phoneList);
        System.out.println("phoneList===>" + phoneList.toString());

        if (phoneList.size() > 0) {//去空值
            for (int i = 0; i < phoneList.size(); i++) {
                if (FBNCAUtils.isEmpty(phoneList.get(i))) {
                    phoneList.remove(i--);
                }
            }
        }
        System.out.println("phoneList===>" + phoneList.toString());
    }

    /**
     * The parameter hides the field of the same name and may be either phoneList or dataList. Each
     * call builds a new sorted SourceDateList and a new adapter, and the item-click listener reads
     * whichever adapter was set last.
     */
    private void initAdapter(ArrayList<String> dataList) {
        System.out.println("dataList===>" + dataList.toString());
        SourceDateList = filledData(dataList);
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new SortSecondAdapter(SourceDateList);
        System.out.println("CompanyList.size()::::::" + dataList.size());
        sortListView.setAdapter(adapter);
    }

    /**
     * 调用扫描方法并附带扫描返回码
     */
    private void scanCode() {
        // Opens CaptureActivity with the extras scancode=1 and isrecycle="querycode"; its reply
        // arrives in onActivityResult under CODESCANTAG.
        Intent i = new Intent(this, CaptureActivity.class);
        Bundle b = new Bundle();
        b.putInt("scancode", 1);
        b.putString("isrecycle", "querycode");
        i.putExtras(b);
        startActivityForResult(i, CODESCANTAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == CODESCANTAG && resultCode == RESULT_OK) {
                // Gives the list an adapter built from terminal names before any text is written
                // into the search box.
                initAdapter(dataList);
                // 扫描二维码/条码回传
                if (requestCode == CODESCANTAG && resultCode == RESULT_OK) {
                    // The scanned value is treated as a TerminalId, not a name. On a hit, the
                    // terminal's name is written into the search box, which fires onTextChanged
                    // and filters the list. On a miss, a toast is shown, the list is hidden and
                    // any text is cleared.
                    String myValue = data.getExtras().getString("result");
                    System.out.println("terminalId===>" + myValue);

                    ArrayList<Terminal> mycurInfo = new ArrayList<>();
                    if (terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalId.eq(myValue)).list().size() > 0) {
                        mycurInfo = (ArrayList<Terminal>) terminalDao.queryBuilder().where(TerminalDao.Properties.TerminalId.eq(myValue)).list();
                        myValue = mycurInfo.get(0).getTerminalName();
                        mClearEditText.setText(myValue);
                        sortListView.setVisibility(View.VISIBLE);
                    } else {
                        toShowToast("无此终端信息");
                        sortListView.setVisibility(View.GONE);
                        if (mClearEditText.length() != 0) {
                            mClearEditText.setText("");
                        }
                    }
                }
            }
        }
    }

    //移除重复数据
    private ArrayList<String> removeRepeatData(ArrayList<String> list) {
        // list 里面的为待去重的 ArrayList
        Set set = new LinkedHashSet<String>();// 要去重后的string
        // The LinkedHashSet keeps insertion order. The given list is cleared and refilled in place
        // and the same object is returned, so callers assigning the result keep the same list.
        set.addAll(list);// 将处理的 arraylist 添加到 set
        list.clear();
        list.addAll(set); // set 赋值给 ArrayList
        return list;
    }

    //调用相机的权限
    private void getCameraPermission() {
        // Below API 23 the camera permission is granted at install, so scanning starts directly.
        // From API 23 on, it is requested at runtime under code 105 unless it is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 105);
            } else {
                scanCode();
            }
        } else {
            scanCode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 105:

                // An empty grantResults, which happens when the request is interrupted, falls
                // through to break and does nothing. A denial shows a dialog instead of starting
                // the scan.
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        scanCode();
                    } else {
                        String str = "相机权限已被您禁止";
                        showPermissionDefindDialog(str);
                    }
                    return;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the DAOs from openDb are tied to a closed connection and must not be used.
        db.close();
    }
}
