/*
 * Transfer screen where the user enters a target account and an amount, confirms with a payment
 * password, and posts the transfer. onCreate shows the transferable balance from the intent and
 * routes three buttons to onClick. A valid amount opens a password dialog whose callback calls
 * turnMoney. On success the form is reset and getWalletMoney reloads the balance into cash and the
 * label. The record button opens TransactionActivity with status "3". Both network methods show
 * the loading dialog before sending and dismiss it in onFinished.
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
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.WalletResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TurnMoneyActivity extends BaseAty  implements View.OnClickListener {
    @ViewInject(R.id.turn_account)
    private EditText mTurnAccount;
    @ViewInject(R.id.turn_money)
    private EditText mTurnMoney;
    @ViewInject(R.id.turnmoney_btn)
    private Button mTurnBtn;
    @ViewInject(R.id.allow_turn_money)
    private TextView mAllowTurnMoney;
    @ViewInject(R.id.turnmoney_record_btn)
    private TextView mTurnMoneyRecordBtn;
    @ViewInject(R.id.all_turn_btn)
    private TextView mAllTurnBtn;
    /**
     * Balance text: set from the intent, replaced after a successful transfer, and copied into the
     * amount field by the "all" button.
     */
    private String cash;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turnmoney);
        x.view().inject(this);
        initToolBar(true, "转账");
        cash = getIntent().getStringExtra("cash.png");
        mAllowTurnMoney.setText("可转金额 " + cash);
        mAllTurnBtn.setOnClickListener(this);
        mTurnBtn.setOnClickListener(this);
        mTurnMoneyRecordBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.turnmoney_btn:
                // Checks run in order: amount present and non-zero, then account present, then
                // amount a multiple of 100.
                if (TextUtils.isEmpty(mTurnMoney.getText().toString()) || Double.parseDouble(mTurnMoney.getText().toString()) == 0) {
                    NToast.shortToast(mContext, "请输入转账金额");
                } else if (TextUtils.isEmpty(mTurnAccount.getText().toString())) {
                    NToast.shortToast(mContext, "请输入转账账户");
                } else if (Double.parseDouble(mTurnMoney.getText().toString()) % 100 == 0) {
                    new MaterialDialog.Builder(this)
                            .title("输入密码")
                            .content("请输入支付密码")
                            .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            .input("", "", new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    dialog.getInputEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    turnMoney(input.toString());
                                }
                            }).negativeText("取消").show();
                } else {
                    NToast.shortToast(mContext, "请输入100以上的整百数");
                }
                break;
            case R.id.all_turn_btn:
                // Fills in the full balance, which must still pass the multiple-of-100 check on
                // submit; a balance of 250.5 would be rejected.
                mTurnMoney.setText(cash);
                break;
            case R.id.turnmoney_record_btn:
                Intent intent = new Intent(mContext, TransactionActivity.class);
                // Status "3" makes the record screen list transfer entries.
                intent.putExtra("status","3");
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    private void turnMoney(String password) {
        LoadDialog.show(mContext);
        // Body fields are the target user name, payment password, amount text as typed, and an
        // empty PhoneMsg.
        JSONObject json = new JSONObject();
        try {
            json.put("TOUSERNAME",mTurnAccount.getText().toString());
            json.put("PAYPWD", password);
            json.put("AMOUNT",mTurnMoney.getText().toString());
            json.put("PhoneMsg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams("https://api.members.example/api/Transfer/TransferApi?terminal=1");
        params.setMultipart(true);
        // Sends the JSON string as the request body rather than as form fields.
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "转账数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "转账成功");
                        // Setting the amount to "0" means a repeat tap is stopped by the
                        // zero-amount check.
                        mTurnMoney.setText("0");
                        mTurnAccount.setText("");
                        // Reloads the balance so the label and the "all" button reflect the
                        // transfer just made.
                        getWalletMoney();
                    }else {
                        // Non-success flags show the server's own message.
                        NToast.shortToast(mContext,baseResponse.getMsg());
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the dialog opened at the start is always
                // dismissed.
                LoadDialog.dismiss(mContext);
            }
        });
    }

    private void getWalletMoney() {
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.members.example/api/User/GetAccountAmountForApp");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        WalletResponse walletResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), WalletResponse.class);
                        // Updating cash as well as the label keeps the "all" button in step with
                        // the new balance.
                        cash = String.valueOf(walletResponse.getAmount());
                        mAllowTurnMoney.setText("可转金额 ￥" + walletResponse.getAmount());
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
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }

        });
    }
}
