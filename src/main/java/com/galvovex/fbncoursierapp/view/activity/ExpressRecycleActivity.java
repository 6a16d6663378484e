/*
 * Shows the result of asking a parcel locker to give back one stored parcel, and keeps the local
 * greenDAO tables in step with that result. The overridden setup hooks wire views and listeners,
 * then initData reads the intent extras, picks which buttons to show and starts the network call
 * through recycleExp. The Volley response or error callback then fills the screen and, on success,
 * moves the parcel record from the current table to the history table. The buttons close this
 * screen and, through static instance fields of other activities, the screens that led here; the
 * database opened in onCreate is closed in onDestroy.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.RecycleExpBean;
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

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

/**
 * 快递回收类
 */

public class ExpressRecycleActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_info_tips;
	private TextView tv_info_phone;
	private TextView tv_info_menu;
	private TextView tv_info_boxnum;
	private TextView tv_info_contact;
	private ImageView iv_info_img;
	private AutoLinearLayout ll_info_twobtn;
	private AutoLinearLayout ll_info_info;
	private AutoLinearLayout ll_info_contact;
	private Button btn_info_recycle;
	private Button btn_info_continue;
	private Button btn_info_confirm;
	private String terminalId;
	private String phone;
	private String orderNo;
	private String unionId;
	
	//标识,决定按钮的显示及回收结果的处理
	private int jumpTag;
	//点击确定时需要关闭的页面标识,2关闭ExpressRecodeActivity,3关闭ExpressRecycleListActivity
	private int whereRecycle;
	//回收成功返回时进行页面跳转的标识
	private int resultTag = 0;
	
	/**
	 * Shared by both DAOs; opened by openDb and closed in onDestroy.
	 */
	private SQLiteDatabase db;
	private DaoMaster master;
	private DaoSession session;
	private CurSendInfoDao curSendInfoDao;
	private HisSendInfoDao hisSendInfoDao;
	private ProgressB dialog;
	
	private void openDb(){
		//db数据库建立在手机自身
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this,"FbnCoursier.db", null);
		db = helper.getWritableDatabase();
		master = new DaoMaster(db);
		session = master.newSession();
		// The DAOs are used only inside the response callback of recycleExp, once the reply comes
		// in.
		curSendInfoDao = session.getCurSendInfoDao();
		hisSendInfoDao = session.getHisSendInfoDao();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_express_recycle);
		super.onCreate(savedInstanceState);
		// 打开数据库
		openDb();
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		tv_info_tips = (TextView)findViewById(R.id.tv_expinfo_tips);
		tv_info_phone =(TextView)findViewById(R.id.tv_expinfo_phone);
		tv_info_menu =(TextView)findViewById(R.id.tv_expinfo_menu);
		tv_info_boxnum =(TextView)findViewById(R.id.tv_expinfo_boxnum);
		tv_info_contact =(TextView)findViewById(R.id.tv_expinfo_contact);
		
		iv_info_img =(ImageView)findViewById(R.id.iv_expinfo_img);
		
		ll_info_twobtn =(AutoLinearLayout)findViewById(R.id.ll_expsto_ok);
		ll_info_info =(AutoLinearLayout)findViewById(R.id.ll_expinfo_info);
		ll_info_contact =(AutoLinearLayout)findViewById(R.id.ll_expinfo_contact);
		btn_info_recycle =(Button)findViewById(R.id.btn_expinfo_recycle);
		btn_info_continue =(Button)findViewById(R.id.btn_expinfo_reelest);
		btn_info_confirm =(Button)findViewById(R.id.btn_expinfo_confirm);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		btn_info_confirm.setOnClickListener(this);
		btn_info_continue.setOnClickListener(this);
		tv_info_contact.setOnClickListener(this);
		btn_info_recycle.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		super.initData();
		// Stays null when the preference was never saved; it is only passed on to the store page.
		unionId =PreUtils.getString(getApplicationContext(), "unionId", null);
		Bundle b =getIntent().getExtras();
		// getInt returns 0 when the extra is missing, which matches neither branch below.
		jumpTag =b.getInt("jumpTag");
		if(jumpTag ==1){
			btn_info_continue.setVisibility(View.GONE);
			btn_info_confirm.setVisibility(View.GONE);
			btn_info_recycle.setVisibility(View.VISIBLE);
		}else if(jumpTag ==2){
		  whereRecycle =b.getInt("whereRecycle");
		  // whereRecycle 1 shows only the confirm button; 2 or 3 also show the keep-recycling
		  // button, and the confirm handler later uses the same value.
		  if(whereRecycle ==1){
			 btn_info_continue.setVisibility(View.GONE);
			 btn_info_confirm.setVisibility(View.VISIBLE); 
			 btn_info_recycle.setVisibility(View.GONE);
		  }else{
			 btn_info_continue.setVisibility(View.VISIBLE);
			 btn_info_confirm.setVisibility(View.VISIBLE); 
			 btn_info_recycle.setVisibility(View.GONE);
		  }
		}
			
		terminalId =b.getString("terminalId");
		// A missing sendId reads as 0 and is sent to the server as is.
		int sendId =b.getInt("sendId");
		phone =b.getString("phone");
		orderNo =b.getString("orderNo");
		try {
			recycleExp(terminalId, sendId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("快件回收");
		btn_info_continue.setText("继续回收");
		btn_info_recycle.setText("继续存件");
		btn_info_confirm.setText("确定");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_expinfo_contact://咨询客服
			TelephonyManager tm = (TelephonyManager)
					getSystemService(Context.TELEPHONY_SERVICE); 
			int state =tm.getSimState();

			if(state == TelephonyManager.SIM_STATE_READY){
				//拨打客服电话
				Intent snIntent = new Intent(Intent.
						ACTION_CALL, Uri.parse("tel:4000000000")); 
						startActivity(snIntent);
			}else if(state == TelephonyManager.SIM_STATE_ABSENT){
				//没有sim卡
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "请插入SIM卡", Toast.LENGTH_LONG).show();

			}else{
				//sim卡状态未知
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "无法读取SIM卡", Toast.LENGTH_LONG).show();
			}                 
			break;
		case R.id.btn_expinfo_recycle://继续存件
			// Without a successful recycle the button just closes this screen.
			if(resultTag ==1){
				Bundle b = new Bundle();
				b.putInt("storeJumpTag", 1);
				b.putString("terminalNo", terminalId);
				b.putString("unionId", unionId);
				jumpToPage(ExpressStoreActivity.class, b);
			}
			finish();
			break;
		case R.id.btn_expinfo_reelest:
			//关闭详情界面
			ExpressDetailsActivity.expressDetailsActivity.finish();
			finish();
			break;
		case R.id.btn_expinfo_confirm://关闭之前的页面
			// 2 also closes the record screen and 3 the recycle list; the details screen and this
			// one are always closed.
			if (whereRecycle == 2) {
				ExpressRecodeActivity.expressRecodeActivity.finish();
			}else if (whereRecycle ==3) {
				ExpressRecycleListActivity.expressRecycleListActivity.finish();
			}
			ExpressDetailsActivity.expressDetailsActivity.finish();
			finish();
			break;
		}
	}
	
	/**
	 * 快递回收
	 * @throws UnsupportedEncodingException 
	 */
	private void recycleExp(String terminalId,final int sendId) throws UnsupportedEncodingException{
		String netTag ="RECYCLEEXP";
		// Cancels any pending request with the same tag, so a new call replaces one still in
		// flight.
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(ExpressRecycleActivity.this);
    
		String arguement = "terminalId=" + terminalId + "&sendId=" + sendId ;
		// The same pairs as the query string go to encryptionKey; for terminalId "T1" and sendId 7
		// the query is "terminalId=T1&sendId=7" and the array is {"terminalId=T1", "sendId=7"}.
		String[] arrays = new String[] { "terminalId=" + terminalId, "sendId=" + sendId};
        System.out.println("terminalId===========>" + terminalId + "sendId=========>" + sendId);
		String encryptionKey = FBNCAUtils.encryptionKey(arrays);
		// The computed key goes in the founderbn parameter, after the query pairs.
		String url ="https://service.example/FBNICMS/wx/wxsendInfo_tackBack.action" 
				+ "?" + arguement
				+ "&AppTest=angular.callbacks_0"
				+ "&founderbn=" + encryptionKey;
        System.out.println("RECYCLEEXPurl===>" + url);
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				String mJson =jsonObject.toString();
				System.out.println("RECYCLEEXPmJson====>"+mJson);
				RecycleExpBean rExp = new RecycleExpBean();
				Gson gson =new Gson();
				// Gson maps the reply onto RecycleExpBean; returnCode picks the branch below.
				RecycleExpBean beanExp =gson.fromJson(mJson,RecycleExpBean.class);
				int returnCode = beanExp.returnCode;
				String returnMsg =beanExp.returnMsg;
				String onlineStatus =beanExp.onlineStatus;
				// Dismissed before the switch so every reply code closes the loading dialog.
				dialog.dismiss();
				switch (returnCode) {
				case 351://回收成功,柜门弹开
					CurSendInfo curInfo ;
					curInfo = null;
					List<CurSendInfo> list;
					// The single record is fetched only when exactly one row matches; no match or
					// several matches skip the move to history.
					list = curSendInfoDao.queryBuilder().where(CurSendInfoDao.Properties.SendId.eq(sendId)).list();
					if(list.size() ==1){
						curInfo= curSendInfoDao.queryBuilder().
								where(CurSendInfoDao.Properties.SendId.eq(sendId)).unique();
					}
					if (curInfo != null) {
						if (curSendInfoDao.count() >0) {
							// The row is deleted before the copy is built, but curInfo still holds
							// its values in memory, so the getters below keep working.
							curSendInfoDao.delete(curInfo);
						}
						HisSendInfo hisInfo =new HisSendInfo();
						hisInfo.setSendInformationSattus(curInfo.getSendInformationSattus());
						hisInfo.setTakeoutTime(FBNCAUtils.getNowDateForSm());
						hisInfo.setTakeBackStatus("1");
						hisInfo.setTerminalName(curInfo.getTerminalName());
						hisInfo.setOrderNum(curInfo.getOrderNum());
						hisInfo.setPhone(curInfo.getPhone());
						hisInfo.setSendId(curInfo.getSendId());
						hisInfo.setStorageGridId(curInfo.getStorageGridId());
						// This later call overwrites the status copied a few lines above, so the
						// history row is stored with status 4.
						hisInfo.setSendInformationSattus(4);
						hisInfo.setStoreTime(curInfo.getStoreTime());
						hisInfo.setTerminalId(curInfo.getTerminalId());
						hisSendInfoDao.insert(hisInfo);
					}
					
					if(jumpTag ==1){
						btn_info_recycle.setText("继续存件");
						resultTag = 1;
					}
					tv_info_tips.setText("柜门已弹开,请取走快递关好柜门!");
					tv_info_tips.setTextColor(getResources().getColor(R.color.grary666));
					RecycleExpBean.Data data =beanExp.data;
					// Without a data block the tip text changes but the detail layout stays as it
					// was.
					if (data != null) {
						String strBoxNo =data.strBoxNo;
						String terminalId =data.terminalId;
						RecycleExpBean.Data.Grid grid =data.grid;
						String bigBoxNum =grid.bigBoxNum;
						String midBoxNum =grid.midBoxNum;
						String smBoxNum =grid.smBoxNum;
						//显示布局
						ll_info_info.setVisibility(View.VISIBLE);
						ll_info_contact.setVisibility(View.GONE);
					    tv_info_phone.setText(phone);
						tv_info_menu.setText(orderNo);
						// Phone and order number come from the intent extras, only the box number
						// from the reply.
						tv_info_boxnum.setText(strBoxNo);
					}
					break;
				case 352:
					if(jumpTag ==1){
						btn_info_recycle.setText("确定");
					}
					tv_info_tips.setText(returnMsg);
					tv_info_tips.setTextColor(getResources().getColor(R.color.oranges));
					ll_info_info.setVisibility(View.GONE);
					ll_info_contact.setVisibility(View.VISIBLE);
					System.out.println("RECYCLERETURN===>"+returnMsg+"==="+returnCode);
					break;
				case 353:
					if(jumpTag ==1){
						btn_info_recycle.setText("确定");
					}
					tv_info_tips.setText(returnMsg);
					tv_info_tips.setTextColor(getResources().getColor(R.color.oranges));
					ll_info_info.setVisibility(View.GONE);
					ll_info_contact.setVisibility(View.VISIBLE);
					break;
				case 355:
					CurSendInfo curSendInfo =new CurSendInfo();
					curSendInfo = curSendInfoDao.queryBuilder()
						.where(CurSendInfoDao.Properties.SendId.eq(sendId)).unique();
					// Both 355 and 356 keep the record in the current table and only mark its
					// takeBackStatus as "2".
					if (curSendInfo != null) {
						//将回收状态存入数据库
						curSendInfo.setTakeBackStatus("2");
						curSendInfoDao.update(curSendInfo);
						System.out.println("curSendInfo====>"+curSendInfo.getTakeBackStatus());
					}
					if(jumpTag ==1){
						btn_info_recycle.setText("确定");
					}
					toShowToast("回收失败,"+returnMsg);
					tv_info_tips.setText("回收失败,请联系客服!");
					tv_info_tips.setTextColor(getResources().getColor(R.color.oranges));
					ll_info_info.setVisibility(View.GONE);
					ll_info_contact.setVisibility(View.VISIBLE);
					break;
				case 356:
					curSendInfo =new CurSendInfo();
					curSendInfo = curSendInfoDao.queryBuilder()
						.where(CurSendInfoDao.Properties.SendId.eq(sendId)).unique();
					if (curSendInfo != null) {
						//将回收状态存入数据库
						curSendInfo.setTakeBackStatus("2");
						curSendInfoDao.update(curSendInfo);
						System.out.println("curSendInfo====>"+curSendInfo.getTakeBackStatus());
					}
					if(jumpTag ==1){
						btn_info_recycle.setText("确定");
					}
					toShowToast("回收失败,"+returnMsg);
					tv_info_tips.setText("回收失败,请联系客服!");
					tv_info_tips.setTextColor(getResources().getColor(R.color.oranges));
					ll_info_info.setVisibility(View.GONE);
					ll_info_contact.setVisibility(View.VISIBLE);
					break;
				// Any unlisted code shows the server message and the contact-support layout, as
				// 352 and 353 do.
				default:
					if(jumpTag ==1){
						btn_info_recycle.setText("确定");
					}
					tv_info_tips.setText(returnMsg);
					tv_info_tips.setTextColor(getResources().getColor(R.color.oranges));
					ll_info_info.setVisibility(View.GONE);
					ll_info_contact.setVisibility(View.VISIBLE);
					System.out.println("RECYCLERETURN===>"+returnMsg+"==="+returnCode);
					break;
				}			
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network failure shows the same contact layout as a failed reply, and the
				// button becomes a plain confirm.
				if(jumpTag ==1){
					btn_info_recycle.setText("确定");
				}
				System.out.println("RECYCLEEXPerror===>"+volleyError.toString());
				toShowToast("网络连接异常,请稍后重试");
				dialog.dismiss();
				tv_info_tips.setTextColor(getResources().getColor(R.color.oranges));
				tv_info_tips.setText("网络连接异常,请稍后重试");
				ll_info_info.setVisibility(View.GONE);
				ll_info_contact.setVisibility(View.VISIBLE);
			}
		});
		// The tag given here is the one cancelled at the top of the next call.
		FBNCAUtils.setGetJsonRequest(request, netTag);
	}
	/**
	 * 加载进度框
	 */
	private void showLodingDialog(Context mContext){
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first back-key event is consumed; repeat events return false and get
				// the default handling.
				if (keyCode ==KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0) {
					return true;
				}
				return false;
			}
		};
		// Replaces the dialog field each time, so dismiss calls reach the newest dialog.
		dialog = new ProgressB(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);   
        dialog.show();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database that openDb opened.
		db.close();
	}
	
}
