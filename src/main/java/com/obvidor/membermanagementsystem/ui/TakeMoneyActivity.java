/*
 * Lets the user withdraw wallet money to a bound bank card. On creation it shows the withdrawable
 * amount passed in by the launching intent and fetches the bound cards to preselect one, storing
 * its id in bid; picking from BankBindListActivity replaces that choice. The pay button checks the
 * amount, asks for the transaction password in a dialog, then posts bid, password and amount. A
 * successful withdrawal triggers a balance fetch that rewrites cash, which the all-amount button
 * copies into the input. Each request sends the stored token in an Authorization header and
 * reports network errors with a toast.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.BindBankListResponse;
import com.obvidor.membermanagementsystem.Response.WalletResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TakeMoneyActivity extends BaseAty implements View.OnClickListener {


    @ViewInject(R.id.bank_btn)
    private LinearLayout mBankBtn;
    @ViewInject(R.id.bank_icon)
    private ImageView mBankIcon;
    @ViewInject(R.id.bank_name)
    private TextView mBankName;
    @ViewInject(R.id.all_take_money)
    private TextView mAllTakeMoney;
    @ViewInject(R.id.take_money)
    private EditText mTakeMoney;
    @ViewInject(R.id.takemoney_record_btn)
    private TextView mTakeMoneyRecordBtn;
    @ViewInject(R.id.allow_take_money)
    private TextView mAllowTakeMoney;
    @ViewInject(R.id.pay)
    private Button mPayBtn;
    /**
     * Holds the result of the last card fetch; it is cleared before being refilled so that a
     * repeated fetch does not stack entries.
     */
    private List<BindBankListResponse> bankList = new ArrayList<>();
    /**
     * Set either by the card fetch or by the picker result, and sent as Bid in the withdrawal
     * body.
     */
    private String bid;//银行卡id
    private String cash;//可提现金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takemoney);
        // Must run after setContentView and before any listener is attached, because the
        // @ViewInject fields stay null until injection fills them from the inflated layout.
        x.view().inject(this);
        initToolBar(true, "提现");
        mBankBtn.setOnClickListener(this);
        mAllTakeMoney.setOnClickListener(this);
        mTakeMoney.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        mTakeMoneyRecordBtn.setOnClickListener(this);
        // The amount arrives as a string under the key "cash.png" and is displayed unchanged.
        cash = getIntent().getStringExtra("cash.png");
        mAllowTakeMoney.setText("可提现金额 ￥" + cash);
        getBindBankList();
    }

    /**
     * Only calls super, so returning to this screen does not refetch the card list or the balance.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay:
                // Empty or zero input is rejected first, which also blocks a second submit of the
                // "0" left in the field after a successful withdrawal.
                if (TextUtils.isEmpty(mTakeMoney.getText().toString()) || Double.parseDouble(mTakeMoney.getText().toString()) == 0) {
                    NToast.shortToast(mContext, "请输入提现金额");
                    return;
                }
                // Only whole hundreds pass: 300 % 100 is 0 and opens the password dialog, while
                // 250 % 100 is 50 and shows the toast instead.
                if (Double.parseDouble(mTakeMoney.getText().toString()) % 100 == 0) {
                    new MaterialDialog.Builder(TakeMoneyActivity.this)
                            .title("输入密码")
                            .content("请输入交易密码")
                            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            .input("", "", new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // Hides the typed characters in the dialog's own field,
                                    // matching the input type given to the builder.
                                    dialog.getInputEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    // The password goes to takeMoney as typed; the amount is read
                                    // again from the field inside takeMoney.
                                    takeMoney(input.toString());
                                }
                            })
                            .negativeText("取消")
                            .show();

                } else {
                    NToast.shortToast(mContext, "请输入100以上的整百数");
                }
                break;
            case R.id.bank_btn:
                Intent bankIntent = new Intent(mContext, BankBindListActivity.class);
                // Started with request code 100, but onActivityResult reads the returned extras
                // without checking that code.
                startActivityForResult(bankIntent, 100);
                break;
            case R.id.all_take_money:
                // Copies cash exactly as stored, so the pay button still applies the hundreds
                // check to it; a balance of 250 is rejected.
                mTakeMoney.setText(cash);
                break;
            case R.id.takemoney_record_btn:
                Intent intent = new Intent(mContext, TransactionActivity.class);
                // Passes status "5" to TransactionActivity as a string extra.
                intent.putExtra("status", "5");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null intent is required, so any result that carries data replaces the card
        // name, icon and bid, whatever the result code.
        if (data != null) {
            mBankName.setText(data.getStringExtra("bankname"));
            Glide.with(mContext).load(data.getStringExtra("bankicon")).into(mBankIcon);
            mBankIcon.setVisibility(View.VISIBLE);
            bid = data.getStringExtra("bid");
        }
    }

    private void getBindBankList() {
        RequestParams params = new RequestParams("https://api.member.example/api/Security/GetBindBankInfo");
        // The same request setup of multipart flag and token header is repeated in each network
        // method.
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final BaseResponse mResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Only a flag of 10000 leads to reading the card list; any other flag shows
                    // the prompt to add a card.
                    if (mResponse.getFlag() == 10000) {
                        bankList.clear();
                        bankList.addAll(JsonMananger.jsonToList(mResponse.getDataContent(), BindBankListResponse.class));
                        Log.d("xxxxxxxxxx", "默认状态 = " + bankList.toString());
                        // With exactly one card, that card is shown whatever its default flag.
                        if (bankList.size() == 1) {
                            mBankIcon.setVisibility(View.VISIBLE);
                            Glide.with(mContext).load(bankList.get(0).getIcon()).into(mBankIcon);
                            String bankNum = bankList.get(0).getBankNum();
                            // Shows the last four characters of the card number, e.g. bankNum
                            // "6222021234567890" is shown as "(尾号7890)".
                            mBankName.setText(bankList.get(0).getBankName() + "(尾号" + bankNum.substring(bankNum.length() - 4, bankNum.length()) + ")");
                            bid = String.valueOf(bankList.get(0).getBID());
                        } else if (bankList.size() > 1) {
                            // Stops at the first card marked as default; if none is marked, the
                            // last pass falls back to the first card, so any non-default cards met
                            // earlier only briefly set the add-card prompt, which is then
                            // overwritten.
                            for (int i = 0; i < bankList.size(); i++) {
                                if (bankList.get(i).isIsDefault()) {
                                    mBankIcon.setVisibility(View.VISIBLE);
                                    Glide.with(mContext).load(bankList.get(i).getIcon()).into(mBankIcon);
                                    String bankNum = bankList.get(i).getBankNum();
                                    mBankName.setText(bankList.get(i).getBankName() + "(尾号" + bankNum.substring(bankNum.length() - 4, bankNum.length()) + ")");
                                    bid = String.valueOf(bankList.get(i).getBID());
                                    break;
                                } else {
                                    // Runs only when the final card is reached without a default,
                                    // choosing the card at index 0.
                                    if (i == bankList.size() - 1) {
                                        mBankIcon.setVisibility(View.VISIBLE);
                                        Glide.with(mContext).load(bankList.get(0).getIcon()).into(mBankIcon);
                                        String bankNum = bankList.get(0).getBankNum();
                                        mBankName.setText(bankList.get(0).getBankName() + "(尾号" + bankNum.substring(bankNum.length() - 4, bankNum.length()) + ")");
                                        bid = String.valueOf(bankList.get(0).getBID());
                                    } else {
                                        mBankIcon.setVisibility(View.GONE);
                                        mBankName.setText("请添加银行卡");
                                    }
                                }
                            }
                        } else {
                            mBankIcon.setVisibility(View.GONE);
                            mBankName.setText("请添加银行卡");
                        }
                    } else {
                        mBankIcon.setVisibility(View.GONE);
                        mBankName.setText("请添加银行卡");
                    }

                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the loading dialog is closed in both cases.
                LoadDialog.dismiss(mContext);
            }
        });
    }

    private void takeMoney(String password) {
        // The loading dialog opens before the request is built and is closed in onFinished.
        LoadDialog.show(mContext);
        JSONObject json = new JSONObject();
        try {
            json.put("Bid", bid);
            json.put("PAYPWD", password);
            // AMOUNT is sent as the raw field text, the same text that onClick validated.
            json.put("AMOUNT", mTakeMoney.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.member.example/api/Withdraw/SendWithCash");
        params.setMultipart(true);
        // The JSON string set below is sent as the request body.
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final BaseResponse mResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (mResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "提现成功，预计1-3日内到账");
                        // Resets the field so an accidental second tap hits the empty-or-zero
                        // check.
                        mTakeMoney.setText("0");
                        // Refreshes the balance so that cash and the label match the account after
                        // the withdrawal.
                        getWalletMoney();
                    } else {
                        // On failure the server's own message is shown, and the input keeps the
                        // entered amount.
                        NToast.shortToast(mContext, mResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }

    private void getWalletMoney() {
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.member.example/api/User/GetAccountAmountForApp");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final BaseResponse mResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (mResponse.getFlag() == 10000) {
                        WalletResponse wallet = JsonMananger.jsonToBean(mResponse.getDataContent(), WalletResponse.class);
                        // Updating cash makes the all-amount button fill in the new balance rather
                        // than the one passed in at start.
                        cash = String.valueOf(wallet.getAmount());
                        mAllowTakeMoney.setText("可提现金额 " + wallet.getAmount());
                    }

                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }

}
