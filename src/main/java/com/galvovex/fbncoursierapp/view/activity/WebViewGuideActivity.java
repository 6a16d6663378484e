/*
 * Displays a web page whose address and title arrive as Intent extras, and keeps any link the page
 * follows inside the same WebView.
 */
package com.galvovex.fbncoursierapp.view.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.fbncoursierapp.R;

/**
 *
 * 用来显示传入地址的网页
 *
 */
public class WebViewGuideActivity extends BaseActivity {

    private WebView wv_ad;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_view_guide);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        super.findViews();
        wv_ad= (WebView) findViewById(R.id.wv_news_detail);
        wv_ad.getSettings().setJavaScriptEnabled(true);
        wv_ad.getSettings().setBuiltInZoomControls(true);//显示放大缩小 controler
    }

    @Override
    protected void initData() {
        super.initData();
        // getExtras returns null when the Intent carries none, so callers must supply the
        // "imageurl" and "imagetitle" extras.
        Bundle b = getIntent().getExtras();
        String url = b.getString("imageurl");
        title = b.getString("imagetitle");
        wv_ad.loadUrl(url);
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText(title);
        wv_ad.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                wv_ad.loadUrl(url);
                return true;
            }
        });
    }
}
