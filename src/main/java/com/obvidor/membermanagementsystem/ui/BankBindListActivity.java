/*
 * Lists the user's bound bank cards from the server and lets the user pick one for a withdrawal,
 * add a new card, or unbind one. getBindBankList refills the shared banklist, adds a placeholder
 * entry with BID -1 that leads to AddBankActivity, and notifies the adapter. It runs on every
 * onResume, on pull-to-refresh, and after a successful unBindbank. Tapping a real card returns its
 * icon, a display name ending in its last four digits, and its BID to the caller through
 * setResult, then finishes. The isRefresh flag links a pull-triggered load to the refreshComplete
 * call in onFinished.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.BindBankListResponse;
import com.obvidor.membermanagementsystem.adapter.BindBankListAdapter;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BankBindListActivity extends BaseAty {
    private XRecyclerView mRecyclerView;
    private List<BindBankListResponse> banklist = new ArrayList<>();
    private int p = 1;
    boolean isRefresh = false;
    boolean isLoading = false;
    private BindBankListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banklist);
        x.view().inject(this);
        initToolBar(true, "选择银行卡");
        mRecyclerView = (XRecyclerView) findViewById(R.id.orderrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        mRecyclerView.setLoadingMoreEnabled(true);
        // Click and long-click positions are one past the banklist index, so every lookup
        // subtracts one: position 1 reads banklist.get(0).
        mAdapter = new BindBankListAdapter(banklist, mContext, new XRecyclerView.onItemClickListener() {
            @Override
            public void itemClickListener(int position) {
                // the "use a new card" placeholder entry carries BID -1
                if (banklist.get(position - 1).getBID() == -1) {
                    startActivity(new Intent(mContext, AddBankActivity.class));
                } else {
                    Intent intent = new Intent(mContext, TakeMoneyActivity.class);
                    String bankNum=banklist.get(position - 1).getBankNum();
                    intent.putExtra("bankicon", banklist.get(position - 1).getIcon());
                    // The display name ends with the last four characters of the card number; a
                    // BankNum of "12345678" with bank name "X" gives "X(尾号5678)".
                    intent.putExtra("bankname", banklist.get(position - 1).getBankName() + "(尾号" + bankNum.substring(bankNum.length()-4,bankNum.length()) + ")");
                    intent.putExtra("bid", String.valueOf(banklist.get(position - 1).getBID()));
                    // The card goes back to the caller as result data; setResult does not start
                    // TakeMoneyActivity.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }, new XRecyclerView.onItemLongClickListener() {
            @Override
            public void itemLongClickListener(final int position) {
                // Unbinding is offered only for real cards and only when the list holds more than
                // one entry, so a list with just the placeholder never opens the dialog.
                if(banklist.size()>1 && banklist.get(position - 1).getBID() != -1){
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content("是否解除该银行卡绑定")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The BID is looked up when the user confirms, using the final
                                    // position captured from the long press.
                                    unBindbank(String.valueOf(banklist.get(position-1).getBID()));
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).show();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // This call comes after the earlier setLoadingMoreEnabled(true) and overrides it, so only
        // pull-to-refresh starts a load.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Marks the load as pull-triggered so onFinished ends the refresh animation.
                isRefresh = true;
                getBindBankList();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here also performs the first load after onCreate and shows a card added in
        // AddBankActivity when the user returns.
        getBindBankList();
    }

    /**
     * 获取绑定银行列表
     */
    private void getBindBankList() {
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.member-system.example/api/Security/GetBindBankInfo");
        params.setMultipart(true);
        // The token stored in SPUtils under "token" is sent with a "BasicAuth " prefix; an empty
        // string is used when none is stored.
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        // Placeholder row for adding a card; its BID of -1 is the value the click
                        // and long-click handlers test.
                        BindBankListResponse bind = new BindBankListResponse();
                        bind.setBankName("使用新卡提现");
                        bind.setBankNum("-1");
                        bind.setIsDefault(false);
                        bind.setBID(-1);
                        bind.setIcon("-1");
                        bind.setMyProperty(null);
                        banklist.clear();
                        banklist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), BindBankListResponse.class));
                        // The placeholder is appended last only when fewer than five cards come
                        // back: three cards give four rows, while five cards give five rows and no
                        // add option.
                        if(banklist.size()<5){
                            banklist.add(bind);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else if(baseResponse.getFlag() == 10002){
                        NToast.shortToast(mContext, "暂无银行信息");
                        BindBankListResponse bind = new BindBankListResponse();
                        bind.setBankName("使用新卡提现");
                        bind.setBankNum("-1");
                        bind.setIsDefault(false);
                        bind.setBID(-1);
                        bind.setIcon("-1");
                        bind.setMyProperty(null);
                        banklist.clear();
                        banklist.add(bind);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                    NToast.shortToast(mContext, "网络较差，请稍候重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, ex.getLocalizedMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after success, error or cancel and closes the loading dialog; the refresh
            // header is completed only for pull-triggered loads, and the flag is cleared so later
            // loads skip it.
            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
                if (isRefresh) {
                    isRefresh = false;
                    mRecyclerView.refreshComplete();
                }
            }
        });
    }

    /**
     * 解除银行卡绑定
     *
     * @param bid
     */
    private void unBindbank(String bid) {
        LoadDialog.show(mContext);
        // The card id travels in the query string of a POST request that carries the same
        // authorization header as the list request.
        RequestParams params = new RequestParams("https://api.member-system.example/api/Security/DeleteUserBind?bid="+bid);
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // On success the list is fetched again, which rebuilds it from the server and
                    // restores the placeholder when the count drops below five; on failure the
                    // server's message is shown.
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "解绑成功");
                        getBindBankList();
                    } else {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, ex.getLocalizedMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, closing the dialog shown at the start of
                // this request.
                LoadDialog.dismiss(mContext);
            }
        });
    }
}
