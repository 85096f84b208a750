/*
 * Shows the on-site photo HTML that the product detail screen passes in the "content" extra, in a
 * zoomable WebView under a "现场图片" toolbar set up by BaseAty.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvidor.membermanagementsystem.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_web)
public class ProductPicActivity extends BaseAty implements View.OnClickListener {

    @ViewInject(R.id.webview)
    private WebView mWebView;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mContext = this;
        initToolBar(true, "现场图片");
        // Single-column layout with overview mode fits the HTML to the screen width, and pinch
        // zoom works while the on-screen zoom buttons stay hidden.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true); //支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true); // 启用内置缩放装置
        mWebView.getSettings().setDisplayZoomControls(false); //隐藏缩放控件
        mWebView.getSettings().setDefaultTextEncodingName("utf-8"); //设置字符编码
        // Relative image paths resolve against the server base URL. A missing extra concatenates
        // as the text "null" before the style rule.
        mWebView.loadDataWithBaseURL("http://api.memberapp.example/", getIntent().getStringExtra("content") + "<style>img{width:100%;height:auto;}</stye>", "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {

    }
}
