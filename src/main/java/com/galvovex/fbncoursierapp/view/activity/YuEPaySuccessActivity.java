/*
 * Shows the result of a successful payment. initData reads a relet mode and a list of rent-time
 * entries from the Intent, and initView sets the heading by mode and fills a ListView through
 * BaoGuiPaySuccessAdapter. The confirm button closes this screen and, in mode 0, the terminal
 * query screen as well.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.adapter.BaoGuiPaySuccessAdapter;
import com.galvovex.fbncoursierapp.entity.BaoGuiYuePayBean;

import java.util.ArrayList;

public class YuEPaySuccessActivity extends BaseActivity {
    private TextView tv_tips;
    private TextView tv_tips1;
    private TextView tv_tips2;
    private Button btn_confirm;
    private ListView lv_tips;
    private ArrayList<BaoGuiYuePayBean.Data> mList=new ArrayList<>();
    private int compensateTime;
    private String rentEndTime;
    /**
     * Starts at 3, but initData replaces it. getInt yields 0 when the extra is absent, which
     * selects the mode-0 path.
     */
    private int relet=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_yu_epay_success);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        super.findViews();
        tv_tips= (TextView) findViewById(R.id.tv_yuepay_tips);
        tv_tips1= (TextView) findViewById(R.id.tv_yuepay_tips1);
        tv_tips2= (TextView) findViewById(R.id.tv_yuepay_tips2);
        btn_confirm= (Button) findViewById(R.id.btn_yuepay_confirm);
        lv_tips= (ListView) findViewById(R.id.lv_yuepay_tips);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relet==0){
                    // Finishes the instance held in QueryAllTerminalActivity's static field, so
                    // that field must be set whenever relet is 0.
                    QueryAllTerminalActivity.queryAllTerminalActivity.finish();
                }
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        Bundle b= getIntent().getExtras();
        relet = b.getInt("relet");
        // The "rentTime" extra must be present, because initView calls size on mList.
        mList = (ArrayList<BaoGuiYuePayBean.Data>) b.getSerializable("rentTime");
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("支付成功");
        // With an empty list, the heading and the list keep their layout state. Relet values other
        // than 0 and 1 show the list without changing the heading.
        if (mList.size()>0){
            if (relet==0){
                tv_tips.setText("包柜成功");
            }else if (relet==1){
                tv_tips.setText("续租成功");
            }
            lv_tips.setVisibility(View.VISIBLE);
            BaoGuiPaySuccessAdapter adapter = new BaoGuiPaySuccessAdapter(getApplicationContext(),mList);
            lv_tips.setAdapter(adapter);
        }
    }
}
