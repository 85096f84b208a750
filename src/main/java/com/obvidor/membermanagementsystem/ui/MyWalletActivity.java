/*
 * Wallet screen that shows the account balance and opens screens for recharge, withdrawal,
 * transfer and transactions, plus an income screen from the toolbar. The balance is fetched in
 * onResume, so it is reloaded each time the user comes back from one of those screens. A
 * successful fetch writes the raw amount into this activity's own Intent under "cash.png", and
 * onClick copies that extra to the withdrawal and transfer screens. Before the first success they
 * receive whatever the launching Intent carried under that key, or null if it carried nothing.
 */
package com.obvidor.membermanagementsystem.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.WalletResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.text.DecimalFormat;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 充值，提现，划账
 */

@ContentView(R.layout.activity_wallet)
public class MyWalletActivity extends BaseAty implements View.OnClickListener {

    /**
     * Looked up with findViewById in initViews; this class uses no ViewInject fields.
     */
    private Button mReChargeBtn, mTakeMoneyBtn, mTurnMoneyBtn;
    private TextView mCash;
    private TextView mTranscationBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout explicitly so the findViewById calls in initViews find their views.
        setContentView(R.layout.activity_wallet);
        initViews();
        initToolBar(true, getString(R.string.wallet_title));
    }

    private void initViews() {
        mReChargeBtn = (Button) findViewById(R.id.recharge_btn);
        mTakeMoneyBtn = (Button) findViewById(R.id.takemoney_btn);
        mTurnMoneyBtn = (Button) findViewById(R.id.turnmoney_btn);
        mCash = (TextView) findViewById(R.id.cash_pay);
        mTranscationBtn = (TextView) findViewById(R.id.transaction_btn);

        mReChargeBtn.setOnClickListener(this);
        mTakeMoneyBtn.setOnClickListener(this);
        mTurnMoneyBtn.setOnClickListener(this);
        mTranscationBtn.setOnClickListener(this);


        // The income menu item forwards the "charge_income" extra from this activity's Intent
        // unchanged and returns false.
        setRightToolbar(R.menu.top_text_income_btn, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(mContext, MyIncomeActivity.class);
                intent.putExtra("charge_income", getIntent().getStringExtra("charge_income"));
                startActivity(intent);
                return false;
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_btn:
                startActivity(new Intent(mContext, ReChargeActivity.class));
                break;
            case R.id.takemoney_btn:
                Intent intent = new Intent(mContext, TakeMoneyActivity.class);
                // Passes the unformatted String.valueOf of the last loaded amount, not the
                // two-decimal text shown in mCash.
                intent.putExtra("cash.png", getIntent().getStringExtra("cash.png"));
                startActivity(intent);
                break;
            case R.id.turnmoney_btn:
                Intent intent1 = new Intent(mContext, TurnMoneyActivity.class);
                intent1.putExtra("cash.png", getIntent().getStringExtra("cash.png"));
                startActivity(intent1);
                break;
            case R.id.transaction_btn:
                startActivity(new Intent(mContext, TransactionActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the loading dialog appears each time the screen returns to
        // the foreground.
        getWalletMoney();
    }

    private void getWalletMoney() {
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.chargehub.example/api/User/GetAccountAmountForApp");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());//向信息头中添加字段
        x.http().get(params, new Callback.CommonCallback<String>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Any other flag leaves the previous balance text and the previous "cash.png"
                    // extra in place.
                    if (baseResponse.getFlag() == 10000) {
                        WalletResponse walletResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), WalletResponse.class);
                        // The pattern always shows two decimals, for example 12.5 becomes "￥12.50"
                        // and 3 becomes "￥3.00".
                        DecimalFormat df = new DecimalFormat("0.00");
                        mCash.setText("￥" + df.format(walletResponse.getAmount()));
                        // getIntent returns the same Intent on each call while this activity
                        // lives, so the value stored here is what onClick reads later.
                        getIntent().putExtra("cash.png", String.valueOf(walletResponse.getAmount()));

                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure the earlier balance text stays on screen.
                NToast.shortToast(mContext, "网络较差，请稍候重试");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog shown by getWalletMoney is
                // always closed.
                LoadDialog.dismiss(mContext);
            }
        });
    }
}
