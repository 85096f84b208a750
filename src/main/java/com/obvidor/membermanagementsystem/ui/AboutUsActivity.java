/*
 * Shows the about-us page: on creation the activity requests HTML content from the server with the
 * stored token, and on a success flag configures the web view and renders that HTML inside it. A
 * loading dialog covers the request and is closed when the callback finishes, and a network error
 * only shows a toast.
 */
package com.obvidor.membermanagementsystem.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.network.Constants;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AboutUsActivity extends BaseAty {
    private static final String TAG = "AboutUsActivity";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        mWebView = (WebView) findViewById(R.id.webview);
        initToolBar(true, getString(R.string.aboutus_title));
        // Runs after the web view is looked up, because the success callback writes into mWebView.
        getNewContent();

    }

    private void getNewContent() {
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams(Constants.HOST + "api/SysMsg/AboutUs");
        params.setMultipart(true);
        params.setConnectTimeout(5 * 1000);
        // The token saved under "token" is sent as the Authorization header; when none is stored,
        // the header holds just the prefix followed by an empty value.
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").
                toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "关于我们: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    Log.d(TAG, "关于我们: " + baseResponse.getDataContent());
                    // 10000 is the server's success flag.
                    if (baseResponse.getFlag() == 10000) {
                        // Settings are applied only when content arrives, just before loading it;
                        // any other flag leaves the view blank with no message.
                        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        mWebView.getSettings().setLoadWithOverviewMode(true);
                        mWebView.getSettings().setSupportZoom(true);
                        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
                        mWebView.getSettings().setJavaScriptEnabled(true); //支持js
                        // setMixedContentMode exists only from API 21, so older devices skip this
                        // call.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                        }
                        // HOST is the base URL so that relative links and images in the returned
                        // HTML resolve against the server; the appended style scales every img to
                        // the view width with a proportional height.
                        mWebView.loadDataWithBaseURL(Constants.HOST, baseResponse.getDataContent() + "<style>img{width:100%;height:auto;}</stye>", "text/html", "utf-8", null);
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }
}
