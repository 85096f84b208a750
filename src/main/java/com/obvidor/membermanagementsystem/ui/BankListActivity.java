/*
 * Shows a pull-to-refresh list of banks from the server so the user can pick one while adding a
 * card. getBankList clears and refills the shared banklist and notifies the adapter; it runs once
 * from onCreate and again on each pull-to-refresh. Tapping a bank sends its name, icon and BankID
 * back to the caller as the activity result, then finishes.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BankListResponse;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.adapter.BankListAdapter;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BankListActivity extends BaseAty {
    private XRecyclerView mRecyclerView;
    private List<BankListResponse> banklist = new ArrayList<>();
    private int p = 1;
    boolean isRefresh = false;
    boolean isLoading = false;
    private BankListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banklist);
        x.view().inject(this);
        initToolBar(true, "银行列表");
        mRecyclerView = (XRecyclerView) findViewById(R.id.orderrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        mRecyclerView.setLoadingMoreEnabled(true);
        // Positions are one past the list index, so position 1 maps to banklist.get(0).
        mAdapter = new BankListAdapter(banklist, mContext, new XRecyclerView.onItemClickListener() {
            @Override
            public void itemClickListener(int position) {
               Intent intent = new Intent(mContext, AddBankActivity.class);
                intent.putExtra("name", banklist.get(position - 1).getBankName());
                intent.putExtra("icon", banklist.get(position - 1).getIcon());
                intent.putExtra("bankid", String.valueOf(banklist.get(position - 1).getBankID()));
                // setResult does not start AddBankActivity; the caller receives the extras, with
                // bankid converted to a String.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                getBankList();
            }

            @Override
            public void onLoadMore() {

            }
        });
        // Unlike the bound-card list, this list loads only at creation and on pull-to-refresh, not
        // on each resume.
        getBankList();
    }
    private void getBankList() {
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.member-system.example/api/User/GetBank");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Only flag 10000 replaces the list; any other flag shows a toast and keeps
                    // the rows already displayed.
                    if (baseResponse.getFlag() == 10000) {
                        banklist.clear();
                        banklist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), BankListResponse.class) );
                        mAdapter.notifyDataSetChanged();
                    } else  {
                        NToast.shortToast(mContext, "暂无银行信息");
                    }
                } catch (HttpException e) {
                    // A parse failure is only printed, so the list stays as it was and no toast
                    // appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors show a fixed message rather than the exception text.
                NToast.shortToast(mContext,"网络较差，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Called after success, error or cancel; the refresh header is completed and the flag
            // cleared only when a pull started this load.
            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
                if(isRefresh){
                    isRefresh=false;
                    mRecyclerView.refreshComplete();
                }
            }
        });
    }
}
