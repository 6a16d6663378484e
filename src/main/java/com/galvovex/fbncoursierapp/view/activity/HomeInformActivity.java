package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.adapter.HomeInformAdapter;
import com.galvovex.fbncoursierapp.entity.BaseEntityBean;
import com.galvovex.fbncoursierapp.entity.HomeInformBean;
import com.galvovex.fbncoursierapp.entity.HomeInformDetailsBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;
import com.zhy.autolayout.AutoLinearLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息通知
 */
public class HomeInformActivity extends BaseActivity {

	private ListView lv_homeinfo;
	private View inc_empty;
	private ArrayList<HomeInformBean.Data> mList;
	HomeInformAdapter adapter;
	private int userId;
	private int noReadInform = 0; // 未读消息
	private ProgressB dialog;
	private AutoLinearLayout ll_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_home_inform);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		super.findViews();
		inc_empty = findViewById(R.id.inc_homeinfo_empty);
		lv_homeinfo = (ListView) findViewById(R.id.lv_homeinfo);
		ll_tips = (AutoLinearLayout) findViewById(R.id.ll_homeinfo_tips);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		lv_homeinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv_tips = (TextView) view.findViewById(R.id.tv_item_inform_title);
				ListView list = (ListView) parent;
				HomeInformBean.Data data = (HomeInformBean.Data) list
						.getItemAtPosition(position);
				String messageId = data.getId();

				// 点击消息
				try {
					getMessageDetails(tv_tips, messageId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		tv_title_tips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 标记已读
				if (lv_homeinfo.getCount() > 0) {
					String mesgIds = "";
					ArrayList<String> itemIdList = new ArrayList<>();
					System.out.println("count===>" + lv_homeinfo.getCount());
					// 收集未读消息的id
					for (int i = 0; i < lv_homeinfo.getCount(); i++) {
						HomeInformBean.Data data = (HomeInformBean.Data) lv_homeinfo.getItemAtPosition(i);
						int state = data.getMessageState();
						String messageId = data.getId();
						System.out.println("countstate===>" + state + "<===>id===>" + messageId);
						if (state == 0) {
							itemIdList.add(messageId);
							if (FBNCAUtils.isEmpty(mesgIds)) {
								mesgIds = messageId;
							} else {
								mesgIds = mesgIds + "/" + messageId;
							}
						}
					}
					System.out.println("countmesgIds===>" + mesgIds);
					if (!FBNCAUtils.isEmpty(mesgIds)) {
						try {
							readAllMessage(itemIdList, mesgIds);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						toShowToast("无未读消息");
					}
				} else {
					toShowToast("无未读消息");
				}
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		userId = PreUtils.getInt(getApplicationContext(), "userId", 0);
		try {
			getMessageList();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("消息通知");
		tv_title_tips.setVisibility(View.VISIBLE);
	}

	/**
	 * 消息列表
	 */
	private void getMessageList() throws UnsupportedEncodingException {
		String netTag = "MESSAGELIST";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this, netTag); // 加载进度条
		/*get请求方式*/
		String arguements = "userId="+userId;
		// 获取加密串
		String key = FBNCAUtils.encryptionArrayKey(arguements);
		String url = "https://api.example/FBNICMS/app/message_list.action?" + arguements +"&founderbn="+ key ;
		// 连接
		System.out.println("MESSAGELISTurl===>"+url);
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				String mJson = jsonObject.toString();
				System.out.println("MESSAGELISTmJson====>"+mJson);
				//解析json
				HomeInformBean bean = new HomeInformBean();
				Gson gson = new Gson();
				bean = gson.fromJson(mJson, HomeInformBean.class);
				int returnCode = bean.returnCode;
				String returnMsg = bean.returnMsg;
				dialog.dismiss(); // 解析json完成,则隐藏进度条
				switch (returnCode) {
					case 1000:
						mList = (ArrayList<HomeInformBean.Data>) bean.data;
						if (mList.size() == 0) {
							inc_empty.setVisibility(View.VISIBLE);
							lv_homeinfo.setVisibility(View.GONE);
						} else {
							inc_empty.setVisibility(View.GONE);
							adapter = new HomeInformAdapter(getApplicationContext(), mList);
							lv_homeinfo.setAdapter(adapter);
							for (int i = 0; i < mList.size(); i++) {
								int messageState = mList.get(i).getMessageState();
								System.out.println("遍历获取状态inform====>" + messageState);
								if (messageState == 0) {
									noReadInform++;
								}
							}
							if (noReadInform == 0) {
								ll_tips.setVisibility(View.VISIBLE);
							} else if (noReadInform >= 1) {
								ll_tips.setVisibility(View.GONE);
							}
							lv_homeinfo.setVisibility(View.VISIBLE);
						}
						break;
					case 9000:
						toShowToast("获取数据" + returnMsg);
						break;
					default:toShowToast(returnMsg);
						break;
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dialog.dismiss();
					toShowToast("网络连接异常,请稍后重试");
				System.out.println("MESSAGELISTerror===>"+volleyError.toString());
			}
		});

		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	/**
	 * 消息详情
	 */
	private void getMessageDetails(final TextView tv_tips, final String messageId) throws UnsupportedEncodingException {
		String netTag = "MESSAGEDETAILS";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this, netTag); // 加载进度条
		/*get请求方式*/
		String arguements = "userId="+ userId +"&messageId="+messageId;
		String[] arrays = new String[]{"userId=" + userId, "messageId=" + messageId};
		// 获取加密串
		String key =FBNCAUtils.encryptionKey(arrays);
		String url = "https://api.example/FBNICMS/app/message_forMessageInfo.action?" + arguements +"&founderbn="+ key ;
		// 连接
		System.out.println("MESSAGEDETAILSurl====>"+url);
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				String mJson = jsonObject.toString();
				System.out.println("MESSAGEDETAILSmJson====>"+mJson);
				dialog.dismiss(); // 解析json完成,则隐藏进度条
				//解析json
				HomeInformDetailsBean bean = new HomeInformDetailsBean();
				Gson gson = new Gson();
				bean = gson.fromJson(mJson,HomeInformDetailsBean.class);
				int returnCode = bean.returnCode;
				String returnMsg = bean.returnMsg;
				switch (returnCode) {
					case 1000:
						HomeInformDetailsBean.Data data = bean.data;
						if (data != null) {
							String msgUrl = data.messageUrl;
							Bundle b = new Bundle();
							b.putString("imageurl", msgUrl);
							b.putString("imagetitle", "消息详情");
							tv_tips.setTextColor(Color.BLACK);
							if (mList.size() > 0) {
								for (int i = 0; i < mList.size(); i++) {
									if (messageId.equals(mList.get(i).id) && mList.get(i).messageState == 0) {
										if (noReadInform > 0) {
											noReadInform--;
										}
										mList.get(i).setMessageState(1);
									}
								}
							}
							jumpToPage(WebViewGuideActivity.class, b);
						}
						break;
					case 150:// 删除
						toShowToast(returnMsg);
						if (mList.size() > 0) {
							for (int i = 0; i < mList.size(); i++) {
								if (messageId.equals(mList.get(i).id)) {
									if (mList.get(i).messageState == 0) {
										if (noReadInform > 0) {
											noReadInform--;
										}
									}
									mList.remove(i);
								}
							}
							adapter.notifyDataSetChanged();
							// 根据未读数量切换提示的显示
							if (noReadInform == 0) {
								ll_tips.setVisibility(View.VISIBLE);
							} else {
								ll_tips.setVisibility(View.GONE);
							}
						}
						break;
					case 9000:
						toShowToast("查询" + returnMsg);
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
				toShowToast("网络连接异常,请稍后重试");
				System.out.println("MESSAGEDETAILSerror===>"+volleyError.toString());
			}
		});

		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	/**
	 * 标记全部已读
	 */
	private void readAllMessage(final ArrayList<String> itemId, String messageId) throws UnsupportedEncodingException {
		String netTag = "READALLMESSAGE";
		BaseApplication.getHttpQueues().cancelAll(netTag);
		showLodingDialog(this, netTag); // 加载进度条
		/*get请求方式*/
		String arguements = "userId="+ userId +"&messageId="+messageId;
		String[] arrays = new String[]{"userId=" + userId, "messageId=" + messageId};
		// 获取加密串
		String key =FBNCAUtils.encryptionKey(arrays);
		String url = "https://api.example/FBNICMS/app/message_readAllMessage.action?" + arguements +"&founderbn="+ key ;
		// 连接
		System.out.println("READALLMESSAGEurl====>"+url);
		SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				String mJson = jsonObject.toString();
				if (!FBNCAUtils.isEmpty(mJson)) {
					System.out.println("READALLMESSAGEmJson===>" + mJson);
					//解析json
					BaseEntityBean bean = new BaseEntityBean();
					Gson gson = new Gson();
					bean = gson.fromJson(mJson, BaseEntityBean.class);
					int returnCode = bean.returnCode;
					String returnMsg = bean.returnMsg;
					switch (returnCode) {
						case 1000:
							if (itemId.size() > 0) {
								for (int i = 0; i < itemId.size(); i++) {
									String msgId = itemId.get(i);
									System.out.println("countitemList===>" + itemId.size() + "<====>id=====>" + msgId);
									if (mList.size() > 0) {
										for (int j = 0; j < mList.size(); j++) {
											if (msgId.equals(mList.get(j).id)) {
												mList.get(j).setMessageState(1);
												System.out.println("countmList====>" + mList.size() + "<===>state===>" + mList.get(j).getMessageState() + "<====>j===>" + j + "<===>id===>" + mList.get(j).getId());
											}
										}
									}
								}
								noReadInform = 0;
								adapter = new HomeInformAdapter(getApplicationContext(), mList);
								lv_homeinfo.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								ll_tips.setVisibility(View.VISIBLE);
							}
							dialog.dismiss();
							break;
						case 100:
							toShowToast(returnMsg);
							dialog.dismiss(); // 解析json完成,则隐藏进度条
							break;
						case 9000:
							toShowToast("标记已读" + returnMsg);
							dialog.dismiss(); // 解析json完成,则隐藏进度条
							break;
						default:
							toShowToast(returnMsg);
							dialog.dismiss();
							break;
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dialog.dismiss();
				System.out.println("READALLMESSAGEerror====>" + volleyError.toString());
				toShowToast("网络连接异常,请稍后重试");
			}
		});

		FBNCAUtils.setGetJsonRequest(request, netTag);
	}

	/**
	 * 显示进度条
	 */
	private void showLodingDialog(Context mContext, final String netTag) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					/*根据NetTag解除网络请求监听*/
					BaseApplication.getHttpQueues().cancelAll(netTag);
					dialog.dismiss();
				}
				return false;
			}
		};
		dialog = new ProgressB(this);
		dialog.setCanceledOnTouchOutside(false); // 设置点击空白处是否清除页面
		dialog.setOnKeyListener(keyListener); // 设置按键监听事件
		dialog.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (noReadInform == 0) {
			ll_tips.setVisibility(View.VISIBLE);
		} else {
			ll_tips.setVisibility(View.GONE);
		}
	}
}
