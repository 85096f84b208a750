/*
 * Shows one news article and lets the user share it. onCreate injects the views, which in xUtils
 * also applies the @ContentView layout, then sets up a toolbar with back and share actions, reads
 * the "nid" extra and fetches the article. getNewContent takes the first element of the parsed
 * list and stores it in newsResponse and its image files in fileResponses. The share menu reads
 * both fields later and does nothing while newsResponse is still null. The article HTML is
 * rendered in a WebView with an appended style block that scales images.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.FileResponse;
import com.obvidor.membermanagementsystem.Response.NewsContentResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 最新资讯内容
 */

@ContentView(R.layout.activity_newscontent)
public class NewContentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate; used for the dialog, toasts, Glide and the share panel.
     */
    private Context mContext;
    private BaseResponse baseResponse;
    /**
     * Null until a successful load; the share menu checks it before calling showShare.
     */
    private NewsContentResponse newsResponse;
    /**
     * May be null or empty; both the image load and showShare check for these cases.
     */
    private List<NewsContentResponse.NavmapFilesBean> fileResponses;

    @ViewInject(R.id.news_title)
    private TextView mNewsTitle;

    @ViewInject(R.id.news_time)
    private TextView mNewsTime;
    @ViewInject(R.id.news_auth)
    private TextView mNewsAuth;

    @ViewInject(R.id.news_content)
    private WebView mNewsContent;

    @ViewInject(R.id.iv_image)
    private ImageView mIvImage;
    /**
     * Article id from the "nid" extra; used both in the request path and in the shared link.
     */
    private String nid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initToolBar because the toolbar and title lookups need the layout that
        // injection sets.
        x.view().inject(this);
        mContext = this;
        initToolBar();
        nid = getIntent().getStringExtra("nid");
        getNewContent(nid);
        Log.d("当前NID", "onCreate: " + getIntent().getStringExtra("nid"));
    }

    @Override
    public void onClick(View v) {

    }

    private void initToolBar() {
        // On API 21 and above the layout extends under a status bar made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // The layout's own Toolbar carries the back button and share menu, while the support
        // action bar is hidden.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.product_title);
        title.setText(R.string.new_title_info);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.top_navigation_share_btn);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A tap before the article has loaded, or after a failed load, is ignored and
                // returns false.
                if (newsResponse == null) {
                    return false;
                }
                NToast.shortToast(mContext, "分享");
                showShare();    //最新信息分享
                return false;
            }
        });
    }

    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(newsResponse.getTitle());
        oks.setText(newsResponse.getIntroduction());
        // Falls back to a fixed icon when there are no files or the first URL is null, for example
        // an empty list.
        if (fileResponses == null || fileResponses.isEmpty() || fileResponses.get(0).getUrl() == null) {
            oks.setImageUrl("http://api.chargehub.example/images/Android/120.png");
        } else {
            oks.setImageUrl(fileResponses.get(0).getUrl());
        }
        // Shared link is built from the same nid used for the request.
        oks.setUrl("http://website.api.chargehub.example/api/News/GetArticle/"+nid);
        oks.show(mContext);    //分享面板
    }


    private void getNewContent(String nid) {
        // Shown here and dismissed in onFinished whatever the outcome.
        LoadDialog.show(mContext);  //进度条
        RequestParams params = new RequestParams("https://website.api.chargehub.example/api/News/GetArticle/" + nid);
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "最新资讯内容数据: " + result);

                try {
                    baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);

                    if (baseResponse.getFlag() == 10000) {

                        // The data content is a JSON array; only its first element is displayed.
                        List<NewsContentResponse> newsContentResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), NewsContentResponse.class);
                        newsResponse = newsContentResponses.get(0);
                        fileResponses = newsResponse.getNavmapFiles();

                        // Glide gets null when there are no files, so the default picture
                        // placeholder or error image is shown.
                        Glide.with(mContext).load(fileResponses == null || fileResponses.isEmpty() ? null : fileResponses.get(0).getUrl())
                                .placeholder(R.mipmap.defult_pic).error(R.mipmap.defult_pic).into(mIvImage);
                        mNewsTitle.setText(newsResponse.getTitle());
                        mNewsAuth.setText(newsResponse.getAuthor());
                        mNewsTime.setText(newsResponse.getCreateTime());
                        //网页自适应手机屏幕
                        mNewsContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        mNewsContent.getSettings().setLoadWithOverviewMode(true);
                        mNewsContent.getSettings().setSupportZoom(true);
                        //设置WebView的默认文本编码
                        mNewsContent.getSettings().setDefaultTextEncodingName("utf-8");
                        //加载文本
                        mNewsContent.loadDataWithBaseURL("http://website.api.chargehub.example/", newsResponse.getArticle()+"<style>img{width:100%;height:auto;}</stye>", "text/html", "utf-8", null);
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the views keep their layout defaults, and newsResponse stays null, so
                // sharing remains disabled.
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Called after success, error or cancel, closing the dialog opened at the start of
                // getNewContent.
                LoadDialog.dismiss(mContext);   //加载框消失
            }
        });
    }

}
