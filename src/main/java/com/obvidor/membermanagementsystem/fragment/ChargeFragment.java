/*
 * Shows a paged list of the user's charging piles, split across two tabs that map to a status code
 * (5 for under construction, 3 for in operation). onActivityCreated builds the tabs, list and
 * listeners, then loads page 1. Tab switches, pull-to-refresh and load-more all go through
 * getChargeList, and share pageIndex, status and the isRefresh/isLoading flags with it. A flag of
 * 10000 fills or extends the list, while -1000 sends the user to the login screen and clears saved
 * preferences.
 */
package com.obvidor.membermanagementsystem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.ChargeListResponse;
import com.obvidor.membermanagementsystem.adapter.ChargeListAdapter;
import com.obvidor.membermanagementsystem.ui.ChargeInfoActivity;
import com.obvidor.membermanagementsystem.ui.ChargeUseIncomeActivity;
import com.obvidor.membermanagementsystem.ui.LoginActivity;
import com.obvidor.membermanagementsystem.ui.MainActivity;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_charge)
public class ChargeFragment extends Fragment {
    public static final String TAG = "ChargeFragment";
    private static ChargeFragment instance = null;
    @ViewInject(R.id.tablayout)
    private TabLayout mTabLayout;
    @ViewInject(R.id.charge_back)
    private ImageView mChargeBack;
    @ViewInject(R.id.income_btn)
    private TextView mChargeIncome;
    /**
     * Looked up in onActivityCreated instead of injected, so it is null until that method runs.
     */
    private XRecyclerView mRecyclerView;
    private ChargeListAdapter mAdapter;
    /**
     * Mutated in place and never reassigned; the adapter is told to redraw after each change.
     */
    private List<ChargeListResponse> chargelist = new ArrayList<>();
    /**
     * The 1-based page being requested: page 1 replaces the list and higher pages append to it.
     */
    private int pageIndex = 1;
    /**
     * Set by pull-to-refresh and load-more so that onFinished knows which animation to stop.
     */
    boolean isRefresh = false;
    boolean isLoading = false;
    private int status = 5; //  5 建设中  3运营中

    public ChargeFragment() {
    }

    //单例获取
    public static ChargeFragment getInstance() {
        // The cached instance is created lazily and reused; onActivityCreated starts its page and
        // status again to match the fresh tabs.
        if (instance == null) {
            instance = new ChargeFragment();
        }
        return instance;
    }

    //初始化，注入相关
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTabLayout.addTab(mTabLayout.newTab().setText("建设中"));
        mTabLayout.addTab(mTabLayout.newTab().setText("运营中"));
        // Registered after both tabs are added, so the automatic selection of the first tab
        // doesn't trigger a load; the initial load happens at the end of this method.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides both the list and the placeholder until onSuccess decides which one the
                // new tab's first page should show.
                mRecyclerView.setVisibility(View.GONE);
                mChargeBack.setVisibility(View.GONE);
                pageIndex = 1;
                // Position 0 maps to status 5 and position 1 to status 3; any other position keeps
                // the previous status.
                if (tab.getPosition() == 0) {
                    status = 5;
                } else if (tab.getPosition() == 1) {
                    status = 3;
                }
                getChargeList(pageIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mRecyclerView = (XRecyclerView) getView().findViewById(R.id.chargerecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow); //自定义下拉刷新图片
        mRecyclerView.setLoadingMoreEnabled(true);  //设置能否上拉
        mAdapter = new ChargeListAdapter(chargelist, getActivity(), new XRecyclerView.onItemClickListener() { //adapter里面点击事件的监听
            @Override
            public void itemClickListener(int postion) {
                Intent intent = new Intent(getActivity(), ChargeInfoActivity.class);
                // XRecyclerView counts its refresh header as position 0, so subtracting 1 gives
                // the list index; for example, the first pile arrives as 1 and reads
                // chargelist.get(0).
                intent.putExtra("pid", String.valueOf(chargelist.get(postion - 1).getPid()));
                startActivity(intent);

            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() { //上拉下拉监听
            @Override
            public void onRefresh() { //下拉
                pageIndex = 1; //每次刷新页码都重新设置为1
                isRefresh = true;
                getChargeList(pageIndex);
            }

            @Override
            public void onLoadMore() {  //上拉
                // The page number is incremented before the request; a failed load-more rolls it back.
                pageIndex++;
                isLoading = true;
                getChargeList(pageIndex);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Resets the page and the first tab's status before the initial load, because a reused
        // instance may still hold values from an earlier view.
        pageIndex = 1;
        status = 5;
        getChargeList(pageIndex);
        //充电收益按钮点击
        mChargeIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChargeUseIncomeActivity.class));
            }
        });
    }

    //生命周期
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 获取充电桩列表
     *
     * @param pageIndex 页码
     */
    private void getChargeList(final int pageIndex) {
        // Pages hold 10 items, and status is read from the field at call time, so a tab switch
        // must set it before calling.
        RequestParams params = new RequestParams("https://api.chargeapp.example/api/Product/GetMyBuyPile?pagesize=10&pageindex=" + pageIndex + "&status=" + status);
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(getActivity(), "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "充电桩数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // 10000 is treated as success; -1000 below forces a return to the login
                    // screen.
                    if (baseResponse.getFlag() == 10000) {
                        String jsonStr = baseResponse.getDataContent();
                        List<ChargeListResponse> chargeList = JsonMananger.jsonToList(jsonStr, ChargeListResponse.class);
                        // Tests the parameter captured for this request, not the field, so a later
                        // page change doesn't alter which branch runs.
                        if (pageIndex == 1) {
                            chargelist.clear();
                            chargelist.addAll(chargeList);
                            if (chargelist.size() == 0) {
                                mChargeBack.setBackground(getResources().getDrawable(R.mipmap.nocontent));
                                mRecyclerView.setVisibility(View.GONE);
                                mChargeBack.setVisibility(View.VISIBLE);
                            } else {
                                mChargeBack.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);

                            }
                        } else {
                            chargelist.addAll(chargeList);
                            // Checks only the newly fetched page, so an empty page shows a toast
                            // and leaves the existing items in place.
                            if (chargeList.size() == 0) {
                                NToast.shortToast(getActivity(), "暂无更多充电桩");
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if (baseResponse.getFlag() == -1000 && !MainActivity.maty.isFinishing()) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        MainActivity.maty.finish();
                        SPUtils.clear(getActivity());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Undoes the increment from onLoadMore so the next load-more retries the same
                // page; for example, a failure on page 3 sets the field back to 2.
                if (pageIndex > 1) {
                    ChargeFragment.this.pageIndex--;
                }
                // Any failure, including a failed load-more, swaps the list for the no-network
                // placeholder.
                mChargeBack.setImageResource(R.mipmap.nonet);
                mChargeBack.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (pageIndex == 1) {
                    LoadDialog.dismiss(getActivity());
                }
                //下拉、上拉刷新完成事件
                if (isRefresh) {
                    isRefresh = false;
                    mRecyclerView.refreshComplete();//这里是正常关闭动画
                }
                if (isLoading) {
                    isLoading = false;
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

}
