/*
 * Offers a screen of buttons, each of which opens another activity through jumpToPage, some with a
 * Bundle of start-up flags. The layout is set before super.onCreate so that findViews can look up
 * its views. findViews fills the button fields, setListeners makes this activity the click
 * listener for all eight buttons, and onClick dispatches on the clicked view's id.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galvovex.fbncoursierapp.R;

public class TemporaryActivity extends BaseActivity implements View.OnClickListener{
    private Button btn_scan;
    private Button btn_details;
    private Button btn_recharge;
    private Button btn_recBao;
    private Button btn_terminal;
    private Button btn_login;
    private EditText et_init;
    private Button btn_register;
    private Button btn_binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_temporary);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        // The base implementation runs first, and then this screen's own views are looked up. Each
        // id must exist in activity_temporary, or its field is left null.
        super.findViews();
        btn_scan = (Button) findViewById(R.id.btn_scan);
        btn_details = (Button) findViewById(R.id.btn_details);
        btn_recharge = (Button) findViewById(R.id.btn_recharge);
        btn_recBao = (Button) findViewById(R.id.btn_recbao);
        btn_terminal = (Button) findViewById(R.id.btn_terminal);
        btn_login = (Button) findViewById(R.id.btn_login);
        et_init = (EditText) findViewById(R.id.et_init);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_binding = (Button) findViewById(R.id.btn_binding);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        // Every button shares this one listener, so a new button needs both a call here and a case
        // in onClick.
        btn_scan.setOnClickListener(this);
        btn_details.setOnClickListener(this);
        btn_recharge.setOnClickListener(this);
        btn_recBao.setOnClickListener(this);
        btn_terminal.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        btn_binding.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();

    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onClick(View view) {
        // A new Bundle is made for each click. Only the scan and login cases put a value in it,
        // and the other cases call the one-argument jumpToPage without it. An id with no matching
        // case does nothing.
        Bundle b=new Bundle();
        switch (view.getId()){
            case R.id.btn_scan:
                b.putInt("storeJumpTag",1);
                jumpToPage(ExpressStoreActivity.class,b);
                break;
            case R.id.btn_details:
               jumpToPage(ExpressDetailsActivity.class);
                break;
            case R.id.btn_recharge:
                jumpToPage(RechargeNormalActivity.class);
                break;
            case R.id.btn_recbao:
                jumpToPage(RechargeBaoguiActivity.class);

                break;
            case R.id.btn_terminal:
                jumpToPage(QueryAllTerminalActivity.class);
                break;
            case R.id.btn_login:
                // jumpTag 0 is the same value SplashActivity sends when it opens LoginActivity.
                b.putInt("jumpTag",0);
                jumpToPage(LoginActivity.class,b);
                break;
            case R.id.btn_register:
                jumpToPage(ExpresserRegisterActivity.class);
                break;
            case R.id.btn_binding:
                jumpToPage(ExpBindingPhoneActivity.class);
                break;
        }
    }
}
