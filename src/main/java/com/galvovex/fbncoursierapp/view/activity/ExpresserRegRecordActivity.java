/*
 * Pages through the recharge records for the saved unionId, 20 per request, in a pull-to-refresh
 * list. The pagerNo field carries the page between calls: pull-down resets it to "1", pull-up
 * increments it, getVoucherRecord sends it, and the error handler rewinds it. A page-1 response
 * clears mList and attaches a new adapter over it; later pages append to mList and notify the
 * existing adapter.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.adapter.ExpresserRegRecordAdapter;
import com.galvovex.fbncoursierapp.entity.ExpresserRegRecordBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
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

public class ExpresserRegRecordActivity extends BaseActivity {
	private PullToRefreshListView lv_record;
	private View inc_empty;
	private String unionId;
	private ArrayList<ExpresserRegRecordBean.Data> mList;
	ExpresserRegRecordAdapter adapter;
	/**
	 * Page number kept as a decimal string, starting at "1".
	 */
	private String pagerNo = "1";
	private ProgressB dialog;
	private int jumpTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_expresser_reg_record);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		super.findViews();
		lv_record = (PullToRefreshListView) findViewById(R.id.lv_err_list);
		inc_empty = findViewById(R.id.inc_err_empty);
		lv_record.setVisibility(View.GONE);
		// Created once and shared by every adapter built on page 1, so clearing or appending
		// followed by notifyDataSetChanged updates the list.
		mList = new ArrayList<ExpresserRegRecordBean.Data>();
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		// The arguments select the end loading layout, so these labels apply to the pull-up "load
		// more" gesture.
		ILoadingLayout iLoadingLayout = lv_record.getLoadingLayoutProxy(false, true);
		iLoadingLayout.setPullLabel("向上拉加载更多");
		iLoadingLayout.setReleaseLabel("松开加载");
		iLoadingLayout.setRefreshingLabel("正在加载...");
		lv_record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pagerNo = "1";
				try {
					getVoucherRecord();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// For example "3" is parsed, raised to 4 and stored back as "4" before the
				// request.
				int page = Integer.parseInt(pagerNo);
				page++;
				pagerNo = page + "";
				Log.e("page", pagerNo);
				System.out.println("onPullUpToRefresh====>"+pagerNo);
				try {
					getVoucherRecord();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		
		// A missing unionId is null and concatenates into the query as "unionId=null".
		unionId = PreUtils.getString(getApplicationContext(), "unionId", null);
		try {
			getVoucherRecord();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("充值记录");
	}

	/**
	 * Cancels any pending "VOUCHERRECORD" request so a new pull replaces an older one, then shows
	 * the blocking dialog and signs the same three pairs that form the query string; the two must
	 * stay in step.
	 */
	private void getVoucherRecord() throws UnsupportedEncodingException {
		String netTag = "VOUCHERRECORD";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this);
		String arguements = "unionId=" + unionId + "&" + "pageSize=20" + "&" + "currentPage=" + pagerNo;
		String[] arrays = { "unionId=" + unionId, "pageSize=20", "currentPage=" + pagerNo };
		String key = FBNCAUtils.encryptionKey(arrays);
		final String url = "https://api.courier.example/FBNICMS/wx/detailed_rechargeDetails.action?" + arguements + "&AppTest=angular.callbacks_0" + "&founderbn=" + key;
		System.out.println("VOUCHERRECORDurl====>"+url);
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String mJson = response.toString();
						System.out.println("VOUCHERRECORDmJson====> "+mJson);
						dialog.dismiss();
						ExpresserRegRecordBean expresserRegRecordBean = new ExpresserRegRecordBean();
						Gson gson = new Gson();
						expresserRegRecordBean = gson.fromJson(mJson, ExpresserRegRecordBean.class);
						int returnCode = expresserRegRecordBean.returnCode;
						String returnMsg = expresserRegRecordBean.returnMsg;
						switch (returnCode) {
						case 124:
							lv_record.setVisibility(View.VISIBLE);
							inc_empty.setVisibility(View.GONE);
							ArrayList<ExpresserRegRecordBean.Data> list = (ArrayList<ExpresserRegRecordBean.Data>) expresserRegRecordBean.data;
							if ("1".equals(pagerNo)) {
								mList.clear();  //刷新成功后才清空旧记录
							}
							// An empty page only shows a toast and leaves pagerNo advanced, so the
							// next pull-up asks for the page after it.
							if (list.size() == 0){
								toShowToast("没有更多内容了");
							}
							for (int i = 0; i < list.size(); i++) {
								mList.add(list.get(i));
							}
							// Only page 1 creates the adapter; later pages rely on the one already
							// attached.
							if ("1".equals(pagerNo)) {
								adapter = new ExpresserRegRecordAdapter(getApplicationContext(), mList);
								lv_record.setAdapter(adapter);
							}
							adapter.notifyDataSetChanged();

							break;
						case 125:
							toShowToast("查询" + returnMsg);
							break;
						default:
							toShowToast(returnMsg);
							break;
						}
						// Called for every return code so the pull indicator always resets.
						lv_record.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("VOUCHERRECORDerror====>"+error.toString());
						toShowToast("网络连接异常,请稍后重试");
						// Example: 45 shown records give (45 + 19) / 20 = 3, so pagerNo becomes
						// "3" and the next pull-up asks for page 4; with no records max keeps it
						// at "1".
						pagerNo = Math.max(1, (mList.size() + 19) / 20) + "";  //页码回到已显示的最后一页
						dialog.dismiss();
						lv_record.onRefreshComplete();

					}
				});
		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	private void getRewardDetails() {

	}

	/**
	 * @Description:显示加载提示框
	 */
	private void showLodingDialog(Context mContext) {
		// 监听Backkey按键事件
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back presses with repeat count 0 are consumed so Back cannot close the dialog
				// while loading.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					return true;
				} else {
					return false;
				}
			}
		};
		// Each call creates a new dialog in the dialog field, which both request callbacks
		// dismiss.
		dialog = new ProgressB(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(keyListener);
		dialog.show();
	}
}
