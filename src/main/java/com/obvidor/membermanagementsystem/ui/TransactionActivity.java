/*
 * Shows a paged list of transfer records in an XRecyclerView with pull-to-refresh and load-more,
 * filtered by the "status" string passed in the intent. onCreate builds the list over the shared
 * transactionlist and its adapter, then requests page 1. The refresh listener resets p to 1 and
 * the load-more listener increments it, and both call getTransactionList. That method sends an
 * authorized GET for ten records of the given page. Page 1 replaces the list and later pages
 * append to it. onFinished then ends whichever animation isRefresh or isLoading flagged.
 */
package com.obvidor.membermanagementsystem.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.Log;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.NewsResponse;
import com.obvidor.membermanagementsystem.Response.TransactionResponse;
import com.obvidor.membermanagementsystem.adapter.TransactionAdapter;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TransactionActivity extends BaseAty {
    private XRecyclerView mRecyclerView;
    /**
     * Backing list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter always reads this same instance.
     */
    private List<TransactionResponse> transactionlist = new ArrayList<>();
    private TransactionAdapter mAdapter;
    /**
     * Current page, starting at 1; moved by the listeners below and stepped back by onError when a
     * later page fails.
     */
    private int p = 1;
    boolean isRefresh = false;//是否刷新
    boolean isLoading = false;//是否加载
    /**
     * Sent as the state query parameter; the transfer screen passes "3" to list transfers.
     */
    private String status = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        x.view().inject(this);
        initToolBar(true, "交易明细");
        status = getIntent().getStringExtra("status");
        mRecyclerView = (XRecyclerView) findViewById(R.id.transactionrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
//设置布局管理器
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        //设置刷新样式
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        //设置下拉箭头图片
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        //设置是否允许加载更多
        mRecyclerView.setLoadingMoreEnabled(true);


        // Item clicks are accepted but do nothing.
        mAdapter = new TransactionAdapter(transactionlist, mContext, new XRecyclerView.onItemClickListener() {
            @Override
            public void itemClickListener(int position) {

            }
        });

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts from page 1, which makes the success handler clear the
                // list before refilling it.
                p = 1;
                isRefresh = true;
                getTransactionList(p);
            }

            @Override
            public void onLoadMore() {
                // Advances before the request; if the request fails, onError undoes this so the
                // same page is asked for again.
                p++;
                isLoading = true;
                getTransactionList(p);
            }
        });
        // First load uses p = 1, so the blocking loading dialog is shown.
        getTransactionList(p);
    }

    private void getTransactionList(final int page) {
        // Only page 1 (initial load and pull-to-refresh) gets the modal dialog; load-more relies
        // on the list footer instead.
        if (page == 1) {
            LoadDialog.show(mContext);
        }
        Log.d("xxxxxxxxxxx", "当前页数 = " + page+"当前数组长度" + transactionlist.size());
        RequestParams params = new RequestParams("https://api.members.example/api/Transfer/TransferList?pageindex=" + page + "&pagesize=10&" + "state=" + status);
        params.setMultipart(true);
        // Token is read from SPUtils under "token" (empty default) and sent as "BasicAuth
        // <token>".
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "交易明细数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Flag 10000 is treated as success; any other flag on a later page is reported
                    // as the end of the data.
                    if (baseResponse.getFlag() == 10000) {
                        if (page == 1) {
                            transactionlist.clear();
                        }
                        // An empty list takes the page directly; otherwise a later page is
                        // appended only if it has entries, else the user is told there are no more
                        // records.
                        if (transactionlist.size() == 0) {
                            transactionlist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), TransactionResponse.class));
                        } else {
                            if (page != 1) {
                                List<NewsResponse> newsResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), NewsResponse.class);
                                if (newsResponses.size() == 0) {
                                    NToast.shortToast(mContext, "暂无更多交易明细");
                                } else {
                                    transactionlist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), TransactionResponse.class));
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        if (page != 1) {
                            NToast.shortToast(mContext, "暂无更多交易明细");
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (HttpException e) {
                    e.printStackTrace();
                    NToast.shortToast(mContext, "网络较差，请稍候重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
                if (page != 1) {
                    // Example: load-more moved p from 1 to 2 and the request failed; p returns to
                    // 1, so the next pull-up requests page 2 again.
                    p--;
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
                if (isRefresh) {
                    isRefresh = false;
                    mRecyclerView.refreshComplete();
                }
                if (isLoading) {
                    isLoading = false;
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }
}
