/*
 * Shows a paged list of news items in a pull-to-refresh XRecyclerView and opens a detail screen
 * for a tapped item. Refresh resets the page counter p to 1 and load-more advances it, and both
 * then call getNews. getNews fetches one page of ten with the stored token, then replaces or
 * extends newslist and notifies the adapter. The isRefresh and isLoading flags record which
 * gesture started a request so its completion callback can stop the matching indicator.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.NewsResponse;
import com.obvidor.membermanagementsystem.adapter.NewsAdapter;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NewsActivity extends BaseAty {
    private NewsAdapter mAdapter;
    private XRecyclerView mRecyclerView;
    /**
     * Backing list shared with NewsAdapter; it is only cleared and appended in place, so the
     * adapter keeps seeing the same instance.
     */
    private List<NewsResponse> newslist = new ArrayList<NewsResponse>();
    /**
     * Page most recently requested, starting at 1; load-more bumps it before sending and a failed
     * load-more may bring it back.
     */
    private int p =1;
    boolean isRefresh = false;
    boolean isLoading = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        initToolBar(true, getString(R.string.new_title_list));
        mRecyclerView = findViewById(R.id.orderrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        mRecyclerView.setLoadingMoreEnabled(true);
        //通过接口，传入id,到一级列表，添加点击事件
        mAdapter = new NewsAdapter(newslist, mContext, new XRecyclerView.onItemClickListener() {
            @Override
            public void itemClickListener(int adapterposition) {
                Intent intent = new Intent(mContext, NewContentActivity.class);
                // Adapter positions run one ahead of list indexes here: a tap at position 1 reads
                // newslist.get(0), and its id goes on as a string extra.
                intent.putExtra("nid",String.valueOf(newslist.get(adapterposition - 1).getId()));
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                p = 1;
                isRefresh = true;
                getNews(p);
            }
            @Override
            public void onLoadMore() {
                // The counter moves before the request is sent; if page 3 fails, onError puts p
                // back to 2 so the next load-more asks for page 3 again.
                p = p + 1;
                isLoading = true;
                getNews(p);
            }
        });
        getNews(p);
    }

    //得到新闻
    private void getNews(final int page) {
        // Only first-page loads (initial or refresh) show the blocking dialog; onFinished
        // dismisses it under the same test.
        if (page == 1) {
            LoadDialog.show(mContext);
        }
        RequestParams params = new RequestParams("https://website.api.membersystem.example/api/News/GetAllnews" + "?title=&type=&pageindex=" + page + "&pagesize=10");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "新闻列表数据: " + result);

                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Any flag other than 10000 leaves the list unchanged, though the adapter is
                    // still notified below.
                    if (baseResponse.getFlag() == 10000) {
                        // Page 1 replaces the whole list, so a refresh drops earlier pages; an
                        // empty first page shows a no-news toast.
                        if (page==1){
                            newslist.clear();
                            newslist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), NewsResponse.class));
                            if (newslist.size() == 0) {
                                NToast.shortToast(mContext, "暂无新闻");
                            }

                        }else {
                            newslist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), NewsResponse.class));
                            // The data is parsed a second time only to see whether this page was
                            // empty, which marks the end of the list.
                            if (JsonMananger.jsonToList(baseResponse.getDataContent(), NewsResponse.class).size() == 0) {
                                NToast.shortToast(mContext, "暂无更多新闻");
                            }

                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
                // The page == p check skips the rollback when p has since moved, e.g. a refresh
                // reset it to 1 before a page-3 failure arrived.
                if (page > 1 && page == p) {
                    p = p - 1;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (page == 1) {
                    LoadDialog.dismiss(mContext);
                }
                // onFinished runs after success or error, so each indicator is stopped and its
                // flag cleared whatever the outcome.
                if (isRefresh) {
                    mRecyclerView.refreshComplete();
                    isRefresh = false;
                }
                if (isLoading) {
                    mRecyclerView.loadMoreComplete();
                    isLoading = false;
                }
            }
        });
    }

}
