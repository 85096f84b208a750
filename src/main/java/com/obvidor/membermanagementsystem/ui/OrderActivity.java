/*
 * Shows the user's orders in a paged pull-to-refresh list filtered by a status chosen from three
 * tabs, and opens an order's detail screen on tap. Tab positions 0, 1 and 2 set status to 1, 0 and
 * -1 and restart at page 1, while refresh and load-more move the page counter p. getOrderList
 * sends page, page size 10 and status with the stored token, then rebuilds or extends orderlist
 * from the response. The isRefresh and isLoading flags tell onFinished which list indicator to
 * stop.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.NewsResponse;
import com.obvidor.membermanagementsystem.Response.OrderListResponse;
import com.obvidor.membermanagementsystem.adapter.OrderListAdapter;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderActivity extends BaseAty {
    private static final String TAG = "OrderActivity";

    private OrderListAdapter mAdapter;
    private XRecyclerView mRecyclerView;

    private List<OrderListResponse> orderlist = new ArrayList<OrderListResponse>();
    private int p =1;
    boolean isRefresh = false;
    boolean isLoading = false;
    private TabLayout mTabLayout;
    /**
     * Status sent with each request; it starts at 1 to match the first tab, so the first load
     * agrees with the tab on screen.
     */
    private int status = 1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initToolBar(true,getString(R.string.order_title_list));
        mTabLayout = findViewById(R.id.tablayout);
        mTabLayout.addTab(mTabLayout.newTab().setText("已完成"));
        mTabLayout.addTab(mTabLayout.newTab().setText("待付款"));
        mTabLayout.addTab(mTabLayout.newTab().setText("已失效"));

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tab resets p to 1, so the page-1 branch of getOrderList clears the
                // previous status's orders before filling in the new ones.
                if (tab.getPosition()==0){
                    status = 1;
                }else if (tab.getPosition()==1){
                    status = 0;
                }else  if (tab.getPosition()==2){
                    status = -1;
                }
                p =1;
                getOrderList(p);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


            // The list view and adapter must exist before the first request, since its callbacks
            // use mAdapter and mRecyclerView. The tabs were added before the listener was
            // registered, so this call, with status 1, makes the initial load.
            inieRecylerView();
            getOrderList(p);
    }

    //初始化订单列表的布局
    private void inieRecylerView(){
        mRecyclerView = findViewById(R.id.orderrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        mRecyclerView.setLoadingMoreEnabled(true);
        //通过接口，传入id,到一级列表，添加点击事件
        mAdapter = new OrderListAdapter(orderlist, mContext, new XRecyclerView.onItemClickListener() {
            @Override
            public void itemClickListener(int adapterposition) {
                Intent intent = new Intent(mContext, OrderInfoActivity.class);
                // Position 1 reads orderlist.get(0): adapter positions run one ahead of list
                // indexes, and the order id goes on as a string extra.
                intent.putExtra("oid",String.valueOf(orderlist.get(adapterposition - 1).getOID()));
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                p = 1;
                isRefresh = true;
                getOrderList(p);
            }
            @Override
            public void onLoadMore() {
                p = p + 1;
                isLoading = true;
                getOrderList(p);
            }
        });
    }
    //得到订单列表
    private void getOrderList(final int page) {
        if (page == 1) {
            LoadDialog.show(mContext);
        }

        RequestParams params = new RequestParams("https://api.membersystem.example/api/Order/GetOrderList");
        // Page, size and status go as body parameters, and the token from SPUtils goes in the
        // Authorization header.
        params.addBodyParameter("pageindex", ""+page);
        params.addBodyParameter("pagesize", "10");
        params.addBodyParameter("Status", ""+status);

        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "我的订单数据: " + result);

                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        // For page 1 the list is cleared first, so the empty-list branch below
                        // always refills it with the parsed orders.
                        if (page==1){
                            orderlist.clear();
                        }
                        // A later page also takes this branch while the list is still empty, e.g.
                        // page 2 after an empty page 1, and its orders are added without a toast.
                        if (orderlist.size() == 0) {
                            orderlist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(),OrderListResponse.class));

                            if (orderlist.size() == 0) {
                            }
                        } else {
                            if (page != 1) {
                                // Only the size of this parse is used: an empty page shows a
                                // no-more-orders toast and leaves the list as it is; otherwise the
                                // orders are parsed again and appended.
                                if (JsonMananger.jsonToList(baseResponse.getDataContent(),NewsResponse.class).size() == 0) {
                                    NToast.shortToast(mContext, "暂无更多订单");
                                } else {
                                    orderlist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(),OrderListResponse.class));
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A flag other than 10000 on a later page is treated as the end of the
                        // list; on page 1 it leaves the list unchanged without a message.
                        if (page != 1) {
                            NToast.shortToast(mContext, "暂无更多订单");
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
                // Any failed page after the first steps p back one, so a load-more after a failed
                // page 2 asks for page 2 again.
                if (page != 1) {
                    p--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after both success and error: the dialog closes for first-page loads, and
                // whichever indicator the gesture started is stopped and its flag cleared.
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
