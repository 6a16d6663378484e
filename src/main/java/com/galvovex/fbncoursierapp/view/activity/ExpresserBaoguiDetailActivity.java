/*
 * Shows a list of detail records for the user whose unionId is stored in preferences. initData
 * reads that id and, only if it is non-empty, calls getBaoGuiDetails, which opens a blocking
 * progress dialog and sends a signed GET request tagged for cancellation. The response callback
 * parses the JSON with Gson and either fills the ListView through BaoGuiDetailsAdapter or keeps
 * the empty view, while other return codes and network errors show a toast. Both callbacks dismiss
 * the dialog stored in the shared field, so it must be created before the request is queued.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.adapter.BaoGuiDetailsAdapter;
import com.galvovex.fbncoursierapp.entity.BaoGuiDatailsBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.galvovex.fbncoursierapp.utils.PreUtils;
import com.galvovex.fbncoursierapp.utils.SignJsonRequest;
import com.galvovex.fbncoursierapp.view.custom.ProgressB;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class ExpresserBaoguiDetailActivity extends BaseActivity {

    /**
     * Placeholder view that is visible whenever there are no records to show, and swapped with
     * lv_list when data arrives.
     */
    private View inc_empty;
    private ListView lv_list;
    private String unionId;
    /**
     * Set by showLodingDialog and dismissed by both response callbacks, so the dialog shown last
     * is the one they close.
     */
    private ProgressB dialog;
    private ArrayList<BaoGuiDatailsBean.Data> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews looks up views in this layout, so the layout must be set before those lookups
        // run.
        setContentView(R.layout.activity_expresser_baogui_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        super.findViews();
        inc_empty = findViewById(R.id.inc_ebd_empty);
        lv_list = (ListView) findViewById(R.id.lv_ebd_list);
        lv_list.setDivider(null);
        // The screen starts in the empty state and leaves it only when a non-empty list is
        // returned.
        inc_empty.setVisibility(View.VISIBLE);
        lv_list.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing id gives null, so no request is sent and the empty view stays visible.
        unionId = PreUtils.getString(getApplicationContext(), "unionId", null);
        if (!FBNCAUtils.isEmpty(unionId)) {
            try {
                getBaoGuiDetails();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("包柜明细");
    }

    private void getBaoGuiDetails() throws UnsupportedEncodingException {
        final String netTag = "BAOGUIRECORDDETAILS";
        // Cancels any request still pending under the same tag, so repeated loads do not deliver
        // stacked responses.
        BaseApplication.getHttpQueues().cancelAll(netTag);
        showLodingDialog(this);
        String arguements = "unionId=" + unionId;
        String[] args = new String[]{"unionId=" + unionId };
        // The signature is computed from the same unionId argument that goes into the query
        // string, so the two must change together.
        String encryptionKey = FBNCAUtils.encryptionKey(args);
        String url = "https://api.lockers.example/FBNICMS/wx/wxLockersRent_forRentConsumeDetail.action?" + arguements + "&AppTest=angular.callbacks_0" + "&founderbn=" + encryptionKey;
        System.out.println("BAOGUIRECORDDETAILSurl====>" + url);
        //网络请求
        SignJsonRequest request = new SignJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String mJson = response.toString();
                        System.out.println("BAOGUIRECORDDETAILSmJson=====>" + mJson);
                        // The dialog is dismissed before parsing, so it closes even if the return
                        // code turns out to be an error.
                        dialog.dismiss();
                        BaoGuiDatailsBean baoGuiDatailsBean = new BaoGuiDatailsBean();
                        Gson gson = new Gson();
                        baoGuiDatailsBean = gson.fromJson(mJson, BaoGuiDatailsBean.class);
                        int returnCode = baoGuiDatailsBean.returnCode;
                        String returnMsg = baoGuiDatailsBean.returnMsg;
                        // Only 1000 updates the list; 9000 and every other code just show the
                        // server's returnMsg, leaving the current view unchanged.
                        switch (returnCode) {
                            case 1000:
                                // Null data on a success code leaves the view in whatever state it
                                // already had.
                                if (baoGuiDatailsBean.data != null) {
                                    mList = (ArrayList<BaoGuiDatailsBean.Data>) baoGuiDatailsBean.data;
                                    if (mList.size() == 0) {
                                        inc_empty.setVisibility(View.VISIBLE);
                                        lv_list.setVisibility(View.GONE);
                                    } else {
                                        inc_empty.setVisibility(View.GONE);
                                        lv_list.setVisibility(View.VISIBLE);
                                        BaoGuiDetailsAdapter adapter = new BaoGuiDetailsAdapter(getApplicationContext(), mList);
                                        lv_list.setAdapter(adapter);
                                    }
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed on failure too, since its back key is blocked
                        // and touches outside it are ignored.
                        dialog.dismiss();
                        System.out.println("BAOGUIRECORDDETAILSerror====>" + error.toString());
                        toShowToast("网络连接异常,请稍后重试");
                    }
                });
        FBNCAUtils.setGetJsonRequest(request, netTag);
    }

    //显示加载框 屏蔽返回键
    private void showLodingDialog(Context mContext) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes back-key events that are not repeats, so an ordinary press cannot close
                // the dialog, while events from a held key with a repeat count above zero pass
                // through.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        dialog = new ProgressB(ExpresserBaoguiDetailActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }
}
