/*
 * Shows the signed-in user's own profile card above a list of their team members. onCreate injects
 * the views, builds the XRecyclerView and fetches page 1; pull-to-refresh resets p to 1 and
 * fetches again. getPeople sends an authorized GET with xUtils, parses a BaseResponse and then a
 * PeopleResponse from its data content, fills the header views, and rebuilds peopleList, which the
 * adapter holds by reference. The isRefresh and isLoading flags are raised before a request and
 * cleared in onFinished, where the matching XRecyclerView indicator is stopped.
 */
package com.obvidor.membermanagementsystem.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.CircleImageView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.IncomeResponse;
import com.obvidor.membermanagementsystem.Response.PeopleResponse;
import com.obvidor.membermanagementsystem.adapter.PeopleAdapter;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyPeopleActivity extends BaseAty {

    /**
     * These fields are bound by x.view().inject in onCreate and stay null until that call.
     */
    @ViewInject(R.id.header_icon)
    private CircleImageView mIcon;
    @ViewInject(R.id.account)
    private TextView mAccount;
    @ViewInject(R.id.content)
    private TextView mContent;
    @ViewInject(R.id.creat_time)
    private TextView mCreatTime;
    @ViewInject(R.id.inviten_people)
    private TextView mPeople;
    @ViewInject(R.id.people)
    private TextView mPeopleNum;
    private XRecyclerView mRecyclerView;
    private PeopleAdapter mAdapter;
    /**
     * The adapter receives this same list object, so getPeople edits it in place and then notifies
     * the adapter; assigning a new list here would leave the adapter showing the old one.
     */
    private List<PeopleResponse.MyTeamBean.ListBean> peopleList = new ArrayList<>();
    /**
     * Current page number; onRefresh sets it back to 1.
     */
    private int p = 1;
    /**
     * Set in onRefresh and cleared in onFinished, which then calls refreshComplete so the
     * pull-down indicator stops.
     */
    boolean isRefresh = false;
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypeople);
        // Must run after setContentView so the ViewInject fields resolve before getPeople's
        // callback writes to them.
        x.view().inject(this);
        initToolBar(true, "我的合伙人");
        initRecyclerView();
        // First load uses p == 1, so the loading dialog is shown and the list starts from empty.
        getPeople(p);

    }

    private void initRecyclerView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.peoplerecyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        // The later call with false overrides this before setAdapter, so the load-more footer ends
        // up disabled.
        mRecyclerView.setLoadingMoreEnabled(true);
        mAdapter = new PeopleAdapter(peopleList, mContext, new XRecyclerView.onItemClickListener() {
            @Override
            public void itemClickListener(int position) {

            }
        });
        //屏蔽上拉加载数据
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 1 makes getPeople clear peopleList and replace it with the
                // fresh team list.
                p = 1;
                isRefresh = true;
                getPeople(p);
            }

            @Override
            public void onLoadMore() {
                p++;
                isLoading = true;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * page is not sent with the request; it only decides whether the loading dialog is shown and
     * dismissed and whether peopleList is cleared first.
     */
    private void getPeople(final int page) {
        if (page == 1) {
            LoadDialog.show(mContext);
        }

        RequestParams params = new RequestParams("https://api.chargehub.example/api/User/GetUserInfo_App");
        params.setMultipart(true);
        // The token saved under "token" is sent as "BasicAuth <token>"; with nothing saved the
        // default is an empty string.
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "我的合伙人: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Only a flag of 10000 leads to parsing; any other flag on page 1 leaves the
                    // views as they were, with no toast.
                    if (baseResponse.getFlag() == 10000) {
                        PeopleResponse peopleResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), PeopleResponse.class);
                        // Placeholder and error image are both header_icon, so a missing or
                        // failing icon URL still shows the default avatar.
                        Glide.with(mContext).load(peopleResponse.getMyInfo().getUserIcon())
                                .placeholder(R.mipmap.header_icon).error(R.mipmap.header_icon)
                                .into(mIcon);
                        mAccount.setText(peopleResponse.getMyInfo().getName());
                        mContent.setText("充电桩" + peopleResponse.getMyInfo().getPileSum() + "台");
                        mCreatTime.setText(peopleResponse.getMyInfo().getCreatetime());
                        mPeople.setText("所属部门：" + peopleResponse.getPUser().getUname());
                        // Clearing on page 1 sends the next check into the empty-list branch. For
                        // example, 3 members are cleared, then the fresh 3 are added; if the
                        // server returns none, the "no partners" toast is shown.
                        if (page == 1) {
                            peopleList.clear();
                        }
                        if (peopleList.size() == 0) {
                            peopleList.addAll(peopleResponse.getMyTeam().getList());
                            if (peopleList.size() == 0) {
                                NToast.shortToast(mContext, "暂无合伙人");
                            }
                        } else if (page != 1) {
                            List<IncomeResponse> incomeList = JsonMananger.jsonToList(baseResponse.getDataContent(), IncomeResponse.class);
                            if (incomeList.size() == 0) {
                                NToast.shortToast(mContext, "暂无更多合伙人");
                            } else {
                                peopleList.addAll(peopleResponse.getMyTeam().getList());
                            }
                        }
                        mAdapter.notifyDataSetChanged();

                    } else if (page != 1) {
                        NToast.shortToast(mContext, "暂无更多消息");
                    }
                    // Runs for every flag value, so the list view is redrawn even when nothing was
                    // parsed.
                    mAdapter.notifyDataSetChanged();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure only shows a toast; peopleList and the header keep their
                // previous contents.
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Mirrors the show call in getPeople, so the dialog is closed only for page 1
                // requests.
                if (page == 1) {
                    LoadDialog.dismiss(mContext);
                }
                // xUtils calls onFinished after success, error or cancel, so the flags and
                // indicators are reset whatever the outcome.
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
