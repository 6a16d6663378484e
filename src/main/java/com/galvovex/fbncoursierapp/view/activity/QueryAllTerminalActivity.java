/*
 * Shows a screen for picking either an express company (jumpTag 0) or a locker terminal (jumpTag
 * 1) from a list sorted by pinyin, with a letter side bar, a filter box and, for terminals, a QR
 * scan button. The chosen loader fetches the list over Volley, adds each name to dataList and
 * stores each id/name pair in the local SQLite table companytable. The tap handler and the
 * scan-result handler both search that table to turn a name into its id, or an id into its name.
 * onDestroy empties the table, so the data lasts only as long as this instance.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.BaoGuiTerminalBean;
import com.galvovex.fbncoursierapp.entity.CompanyInfoBean;
import com.galvovex.fbncoursierapp.terminal.CharacterParser;
import com.galvovex.fbncoursierapp.terminal.ClearEditText;
import com.galvovex.fbncoursierapp.terminal.PinyinComparator;
import com.galvovex.fbncoursierapp.terminal.SideBar;
import com.galvovex.fbncoursierapp.terminal.SortAdapter;
import com.galvovex.fbncoursierapp.terminal.SortModel;
import com.galvovex.fbncoursierapp.utils.EncryptUtils;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.MySQLiteOpenHelper;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class QueryAllTerminalActivity extends BaseActivity{
	
	/**
	 * Writable handle opened in onCreate and used by both loaders, the tap handler, the scan
	 * handler and onDestroy; they all work on the same companytable rows.
	 */
	private SQLiteDatabase db;
	/**
	 * Holds the latest created instance, until it is destroyed, so that other screens can reach it.
	 */
	public static QueryAllTerminalActivity queryAllTerminalActivity = null;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private ImageButton ib_qt_scan;

	private ProgressB lodingDialog;
	private int jumpTag;//跳转tag:0为选择快递公司；1为选择终端
	public static int CODESCANTAG = 0X00000007;//二维码扫描tag

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	private ListView sortListView;
	/**
	 * Names in server order, appended by whichever loader runs and then turned into SourceDateList
	 * by filledData.
	 */
	private ArrayList<String> dataList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//软键盘弹出时平移窗口内容
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_query_all_terminal);
		super.onCreate(savedInstanceState);
		
		// Each instance opens the database named localCompany_db; the rows it reads back are the
		// ones the loaders inserted.
		MySQLiteOpenHelper mySQLiteOpenHelper = new MySQLiteOpenHelper(getApplicationContext(), "localCompany_db");
		db = mySQLiteOpenHelper.getWritableDatabase();
		
		queryAllTerminalActivity = this;
	}

	@Override
	protected void findViews() {
		super.findViews();
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sortListView = (ListView) findViewById(R.id.lv_qt_terminal);
		dialog = (TextView) findViewById(R.id.tv_qt_dialog);
		mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		ib_qt_scan = (ImageButton) findViewById(R.id.ib_qt_scan);
		sideBar.setTextView(dialog);
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		ib_qt_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//扫码获取终端id
				getCameraPermission();
			}

		});

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// A position of -1 is skipped, so the list is not moved when the touched letter
				// has no entry.
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//这里要利用adapter.getItem(position)来获取当前position所对应的对象
				String myValue = ((SortModel)adapter.getItem(position)).getName().toString();
				System.out.println("queryAllCompanymyValue===>"+myValue);
				String myKey="";
				String queryAllCompany = "select*from companytable";
				Cursor cursor = db.rawQuery(queryAllCompany, null);
				cursor.moveToFirst();
				// Walks the rows in query order and stops at the first name match; if two rows
				// share a name, the earlier row's key is used.
				while(!cursor.isAfterLast())
				{
					myKey  = cursor.getString(cursor.getColumnIndex("myKey"));
					String mymyValue = cursor.getString(cursor.getColumnIndex("myValue"));
					System.out.println("mykey======>"+myKey+"<======myValue====>"+mymyValue);
					if (mymyValue.equals(myValue)) {
						// In company mode the name and key go back to the caller as the result and
						// the screen closes; in terminal mode the key opens RechargeBaoguiActivity
						// with relet set to 0 and this screen stays open.
						if (jumpTag == 0) {
							Intent intent = new Intent();
							//下面的是通过跳转并进行数据传送
							Bundle b = new Bundle();
							b.putString("companyname", myValue);
							b.putString("companyNum", myKey);
							System.out.println("finallymykey======>"+myKey+"<======finallymyValue====>"+mymyValue);
							intent.putExtras(b);
							setResult(RESULT_OK, intent);
							finish();
						}else if (jumpTag == 1) {
							Bundle bundle = new Bundle();
							bundle.putString("terminalId", myKey);
							bundle.putInt("relet", 0);
							jumpToPage(RechargeBaoguiActivity.class, bundle);
						}
						break;
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		});

		//根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected void initData() {
		super.initData();
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		// The launching intent must carry extras with jumpTag; any value other than 0 or 1 loads
		// nothing and leaves the title unchanged.
		jumpTag = getIntent().getExtras().getInt("jumpTag");

		if (jumpTag == 0) {
			getCompanyList();
		}else if (jumpTag == 1) {
			try {
				// getBaoGuiTerminal declares UnsupportedEncodingException because of the key
				// encryption; if it is thrown, the list stays empty.
				getBaoGuiTerminal();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected void initView() {
		super.initView();
		// The scan button is shown only in terminal mode, since a scan yields a terminal id.
		if (jumpTag == 0) {
			tv_title.setText("选择快递公司");
			ib_qt_scan.setVisibility(View.GONE);
		}else if (jumpTag == 1) {
			tv_title.setText("选择终端");
			ib_qt_scan.setVisibility(View.VISIBLE);
		}
	}
	
	private void scanCode() {
		Bundle bundle_qt = new Bundle();
		bundle_qt.putInt("scancode", 1);
		bundle_qt.putString("isrecycle", "nono");
		jumpToPage(CaptureActivity.class, bundle_qt);
	}
	/**
	 * 申请摄像头权限
	 * */
	private void getCameraPermission() {
		// Runtime permission checks apply from API 23; below that the camera permission is granted
		// at install, so the scanner opens at once.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
			int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
			if(cameraPermission != PackageManager.PERMISSION_GRANTED){
				//权限还没有授予，需要在这里写申请权限的代码
				requestPermissions(new String[]{
						Manifest.permission.CAMERA}, 105);
			}else{
				//权限已经被授予，在这里直接写要执行的相应方法即可
				scanCode();
			}
		}else{
			scanCode();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		// 105 matches the request code used in getCameraPermission.
		case 105:
			//如果用户同意权限，执行我们的操作
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					scanCode();
				}else{
					String tip = "相机权限已被您禁止";
					showPermissionDefindDialog(tip);
				}
			}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	/**
	 * 为ListView填充数据
	 */
	private List<SortModel> filledData(ArrayList<String> date) {
		// Each name becomes a SortModel whose sort letter is the upper-cased first character of
		// its spelling from characterParser, or "#" when that character is not A to Z.
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date.get(i));
			//汉字转换成拼音
			String pinyin = characterParser.getSelling(date.get(i));
			// For example, a spelling beginning "shun" gives "S", while a name starting with the
			// digit 1 gives "1", which fails the regex and becomes "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			//正则表达式，判断首字母是否是英文字母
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
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();
		// An empty filter reuses SourceDateList itself, not a copy, so the sort below also
		// reorders the source list in place.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			for (SortModel sortModel : SourceDateList) {
				String name = sortModel.getName();
				// A row matches if the typed text appears anywhere in its name or if its spelling
				// starts with the text; for example "zh" keeps names whose spelling begins "zh".
				if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}

		//根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		adapter.updateListView(filterDateList);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理扫描结果（在界面上显示）
		if (data!=null&&resultCode==Activity.RESULT_OK&&requestCode==CODESCANTAG) {
			Bundle bundle_ir = data.getExtras();
			String myKey_ir = bundle_ir.getString("result");//myKey_ir二维码得到的终端id
			System.out.println("capturereturn====>"+myKey_ir);

			// Clearing the box first means that when no row matches, the box stays empty and the
			// check below shows the warning.
			mClearEditText.setText("");
			String myValue="";
			String queryAllCompany = "select*from companytable";
			Cursor cursor = db.rawQuery(queryAllCompany, null);
			cursor.moveToFirst();
			and:
				while(!cursor.isAfterLast())
				{
					String mymyKey  = cursor.getString(cursor.getColumnIndex("myKey"));
					 myValue = cursor.getString(cursor.getColumnIndex("myValue"));
					System.out.println("mykey======>"+mymyKey+"<======myValue====>"+myValue);
					// Setting the box to the matching name fires the TextWatcher, which filters
					// the list down to that terminal.
					if (mymyKey.equals(myKey_ir)) {
						mClearEditText.setText(myValue);
						// The label lets this break leave the labelled while loop; the cursor is
						// then closed below.
						break and;
					}
					cursor.moveToNext();
				}
			cursor.close();
			if (FBNCAUtils.isEmpty(mClearEditText.getText().toString())) {
				toShowToast("该终端不是包柜终端");
			}
			return;
		}
	}
	private void getCompanyList() {
		String tag_json_obj_GETEXPCOMPANY = "GETEXPCOMPANY";
		// Cancels any queued request with the same tag, so a repeat call does not leave two loads
		// running.
		BaseApplication.getHttpQueues().cancelAll(tag_json_obj_GETEXPCOMPANY);
		showLodingDialog(QueryAllTerminalActivity.this);
		String GETEXPCOMPANY_GETargument = "";
		// The sign is computed over the empty argument string.
		String expurl = EncryptUtils.getFounderbnSign(GETEXPCOMPANY_GETargument);
		// A literal "+" in a query string is decoded as a space, so it is escaped as %2B to keep
		// the sign intact.
		String replaceU2B = expurl.replace("+", "%2B");
		String llUrl_GETEXPCOMPANY = "https://api.example/FBNICMS/wx/expresserApproved_forLocationDropDownList.action?" + GETEXPCOMPANY_GETargument + "&AppTest=angular.callbacks_0&founderbn=" + replaceU2B;
		System.out.println("GETEXPCOMPANYurl====>"+llUrl_GETEXPCOMPANY);
		SignJsonRequest GETEXPCOMPANYjsonObjectRequest = new SignJsonRequest(Request.Method.GET, llUrl_GETEXPCOMPANY, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String mJson = response.toString();
				System.out.println("GETEXPCOMPANYmJson===>"+mJson);
				CompanyInfoBean GETEXPCOMPANYbean = new CompanyInfoBean();
				Gson gson = new Gson();
				GETEXPCOMPANYbean = gson.fromJson(mJson, CompanyInfoBean.class);
				int returnCode = GETEXPCOMPANYbean.returnCode;
				String returnMsg = GETEXPCOMPANYbean.returnMsg;
				CompanyInfoBean.Company myData;
				switch (returnCode) {
				// For this endpoint 401 is the branch that loads data; every other code only
				// closes the loading dialog and leaves the list empty.
				case 401:
					List<CompanyInfoBean.Company> dataArraylist;
					dataArraylist = GETEXPCOMPANYbean.data;
					for (int i = 0; i < dataArraylist.size(); i++) {
						myData = dataArraylist.get(i);
						// Each company is added both to the list data and to companytable, so a
						// later tap can map its name back to myKey.
						dataList.add(myData.myValue);
						ContentValues values = new ContentValues();
						values.put("myKey",myData.myKey);
						values.put("myValue", myData.myValue);
						db.insert("companytable", null, values);
					}

					SourceDateList = filledData(dataList);

					Collections.sort(SourceDateList, pinyinComparator);
					// The adapter is created only here, after the data arrives.
					adapter = new SortAdapter(SourceDateList);
					System.out.println("CompanyList.size()::::::"+(dataList.size()));
					sortListView.setAdapter(adapter);
					lodingDialog.dismiss();
					break;
				case 402:
					
					lodingDialog.dismiss();
					break;
				default:
					lodingDialog.dismiss();
					break;
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("GETEXPCOMPANYerror====>"+error.toString());
				toShowToast("网络连接异常,请稍后重试");
				lodingDialog.dismiss();
			}
		});

		FBNCAUtils.setGetJsonRequest(GETEXPCOMPANYjsonObjectRequest, tag_json_obj_GETEXPCOMPANY);
	
	}
	private void getBaoGuiTerminal() throws UnsupportedEncodingException {
		String tag_json_obj_BAOGUITERMINAL = "BAOGUITERMINAL";
		BaseApplication.getHttpQueues().cancelAll(tag_json_obj_BAOGUITERMINAL);
		showLodingDialog(QueryAllTerminalActivity.this);
		String BAOGUITERMINAL_GETargument = "";

		String BAOGUITERMINALkey = FBNCAUtils.encryptionArrayKey(BAOGUITERMINAL_GETargument);
		String llUrl_BAOGUITERMINAL = "https://api.example/FBNICMS/wx/wxLockersRent_forTerInfo.action?" + "&AppTest=angular.callbacks_0&founderbn="+BAOGUITERMINALkey;
		System.out.println("BAOGUITERMINALurl====>"+llUrl_BAOGUITERMINAL);
		SignJsonRequest BAOGUITERMINALjsonObjectRequest = new SignJsonRequest(Request.Method.GET, llUrl_BAOGUITERMINAL, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String mJson = response.toString();
				System.out.println("BAOGUITERMINALmJson===>"+mJson);
				BaoGuiTerminalBean BAOGUITERMINALbean = new BaoGuiTerminalBean();
				Gson gson = new Gson();
				BAOGUITERMINALbean = gson.fromJson(mJson, BaoGuiTerminalBean.class);
				int returnCode = BAOGUITERMINALbean.returnCode;
				String returnMsg = BAOGUITERMINALbean.returnMsg;
				BaoGuiTerminalBean.Data myData;
				switch (returnCode) {
				// For this endpoint 1000 is the success code; rows map terminalId to myKey and
				// terminalName to myValue, matching what the scan handler looks up.
				case 1000:
					List<BaoGuiTerminalBean.Data> dataArraylist;
					dataArraylist = BAOGUITERMINALbean.data;
					for (int i = 0; i < dataArraylist.size(); i++) {
						myData = dataArraylist.get(i);
						dataList.add(myData.terminalName);
						ContentValues values = new ContentValues();
						values.put("myKey",myData.terminalId);
						values.put("myValue", myData.terminalName);
						db.insert("companytable", null, values);
					}

					SourceDateList = filledData(dataList);

					Collections.sort(SourceDateList, pinyinComparator);
					adapter = new SortAdapter(SourceDateList);
					System.out.println("CompanyList.size()::::::"+(dataList.size()));
					sortListView.setAdapter(adapter);
					lodingDialog.dismiss();
					break;
				// On 9000 or any other code the server message is shown and the screen closes.
				case 9000:
					lodingDialog.dismiss();
					toShowToast(returnMsg);
					finish();
					break;
				default:
					lodingDialog.dismiss();
					toShowToast(returnMsg);
					finish();
					break;
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error keeps the screen open with an empty list, unlike the non-success
				// codes above.
				lodingDialog.dismiss();
				toShowToast("网络连接异常,请稍后重试");
				System.out.println("BAOGUITERMINALerror====>"+error.toString());
			}
		});

		FBNCAUtils.setGetJsonRequest(BAOGUITERMINALjsonObjectRequest, tag_json_obj_BAOGUITERMINAL);
	
	}
	/**
	 * Builds a new modal progress dialog on each call and stores it in lodingDialog, which the
	 * response and error handlers dismiss.
	 */
	private void showLodingDialog(Context context) {
		//屏蔽返回键，防止加载框被关闭
		DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consumes the first back-key event so the dialog cannot be closed while a request
				// is pending; outside touches are blocked below.
				if(keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0){
					return true;
				}
				return false;
			}

		};
		lodingDialog = new ProgressB(QueryAllTerminalActivity.this);
		lodingDialog.setCanceledOnTouchOutside(false);
		lodingDialog.setOnKeyListener(keylistener);
		lodingDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes every row so the next instance starts with an empty table and its loader's
		// inserts are the only rows found.
		db.execSQL("DELETE FROM companytable");
		// Clears the static reference only if it still points to this instance, so a newer
		// instance created before this one is destroyed is not lost.
		if (queryAllTerminalActivity == this) {
			queryAllTerminalActivity = null;
		}
	}

}
