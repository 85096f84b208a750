/*
 * Lists one pile's electricity usage records page by page in an XRecyclerView. getChargeInfo(page)
 * asks for pages of 10 for the pid extra; page 1 replaces the list, and later pages append to it.
 * Pull-to-refresh resets p to 1, and load-more increments it. The isRefresh and isLoading flags
 * tell onFinished which XRecyclerView completion call to make. Every successful response also
 * rebuilds the header with the product name and serial number.
 */
package com.obvidor.membermanagementsystem.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.ChargeIncomeResponse;
import com.obvidor.membermanagementsystem.Response.ChargeUseResponse;
import com.obvidor.membermanagementsystem.adapter.ChargeUseAdapter;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChargeUseActivity extends BaseAty {
    private static final String TAG = "ChargeIncomeActivity";
    private ChargeIncomeResponse chargeIncomeResponse;
    private XRecyclerView mRecyclerView;
    private String year;
    /**
     * 1-based page of the last request. A failed load-more rolls it back; for example, p goes from
     * 3 to 2, so the next load-more asks for 3 again.
     */
    private int p = 1;
    /**
     * Set by the pull-to-refresh callback and cleared in onFinished after refreshComplete.
     */
    boolean isRefresh = false;
    /**
     * Set by the load-more callback and cleared in onFinished after loadMoreComplete.
     */
    boolean isLoading = false;
    /**
     * Shared with ChargeUseAdapter, so it is always modified in place and then followed by
     * notifyDataSetChanged.
     */
    private List<ChargeUseResponse.ObjBean> chargeUseList = new ArrayList<>();
    private ChargeUseAdapter mAdapter;
    private String pid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_income);
        x.view().inject(this);
        initToolBar(true, "用电明细");
        pid = getIntent().getStringExtra("pid");
        getChargeInfo(p);
        mRecyclerView = (XRecyclerView) findViewById(R.id.chargeincomerecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                p = 1;
                isRefresh = true;
                getChargeInfo(p);
            }

            @Override
            public void onLoadMore() {
                p = p + 1;
                isLoading = true;
                getChargeInfo(p);
            }
        });
        mAdapter = new ChargeUseAdapter(chargeUseList, mContext);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 获得充电桩用电明细
     *
     * @param page
     */
    private void getChargeInfo(final int page) {
        // The blocking dialog appears only for page 1, which covers both the first load and a
        // pull-to-refresh; load-more relies on the list footer instead.
        if (page == 1) {
            LoadDialog.show(mContext);
        }
        Log.d(TAG, "当前页数 " + page);
        RequestParams params = new RequestParams("https://api.member-system.example/api/Product/GetUseingDetails");
        params.addBodyParameter("pid", pid);
        params.addBodyParameter("pageindex", page + "");
        // The page size is fixed at 10, so pageindex 3 asks for records 21 to 30.
        params.addBodyParameter("pagesize", "10");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "我的充电桩用电明细数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        final ChargeUseResponse chargeUseResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), ChargeUseResponse.class);
                        // The header is inflated against the content view only for layout
                        // parameters and is not attached there; the adapter receives a fresh
                        // header on every successful page.
                        View header = LayoutInflater.from(mContext).inflate(R.layout.layout_header_charge_use, (ViewGroup) findViewById(android.R.id.content), false);
                        TextView tvName = (TextView) header.findViewById(R.id.charge_name);
                        TextView tvNum = (TextView) header.findViewById(R.id.charge_num);
                        tvName.setText(chargeUseResponse.getProductName());
                        tvNum.setText("电桩编号:" + chargeUseResponse.getSerialNumber());
                        mAdapter.setHeaderView(header);
                        // Page 1 replaces the list, and an empty result there means the pile has
                        // no records. Later pages append, and an empty page only toasts: p is not
                        // rolled back, so the next load-more asks for p + 1.
                        if (page == 1) {
                            chargeUseList.clear();
                            chargeUseList.addAll(chargeUseResponse.getObj());
                            if (chargeUseList.size() == 0) {
                                NToast.shortToast(mContext, "暂无充电桩用电明细");
                            }
                        } else {
                            chargeUseList.addAll(chargeUseResponse.getObj());
                            if (chargeUseResponse.getObj().size() == 0) {
                                NToast.shortToast(mContext, "暂无更多充电桩用电明细");
                            }
                        }
                        mAdapter.notifyDataSetChanged();

                    } else if (baseResponse.getFlag() == -1000) {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    }
                    mAdapter.notifyDataSetChanged();
                    Log.d(TAG, "当前页数 " + chargeUseList.size());
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only load-more pages are rolled back; a failed page 1 keeps p at 1.
                if (page > 1) {
                    p = p - 1;
                }
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // This runs after success, error or cancel, so the dialog and the refresh or
                // load-more indicators are always released.
                if (page == 1) {
                    LoadDialog.dismiss(mContext);
                }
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
