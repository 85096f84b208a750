/*
 * Shows one order's details fetched by id, lets the user pay it from their wallet balance, and
 * sends them on to the contract screen. onCreate reads the "oid" extra, and each onResume
 * refetches both the wallet balance into cash and the order into createOrderResponse, whose status
 * decides the buy button's text and state. For a status-0 order, a Timer posts one message a
 * second to timerHandler, which counts outtime down on the main thread and disables the button at
 * zero. A buy click compares cash with produstAllPrice: a shortfall offers a recharge, otherwise a
 * password dialog feeds topay, which posts the payment and opens contract signing on success.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.CreateOrderResponse;
import com.obvidor.membermanagementsystem.Response.WalletResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderInfoActivity extends BaseAty implements View.OnClickListener {

    private static final String TAG = "OrderInfoActivity";
    /**
     * Order id from the launching intent's "oid" extra; sent as the query parameter in
     * getOrderInfo and as OId in topay.
     */
    private String oid;
    @ViewInject(R.id.tobuy_btn)
    private Button mBuyBtn;
    @ViewInject(R.id.wallet_btn)
    private TextView mCash;
    @ViewInject(R.id.check_contract_layout)
    private LinearLayout mCheckContranctLayout;
    @ViewInject(R.id.contract_layout)
    private LinearLayout mContranctLayout;
    @ViewInject(R.id.cash_layout)
    private RelativeLayout mCashLayout;
    @ViewInject(R.id.product_layout)
    private LinearLayout mProductLayout;
    @ViewInject(R.id.cash_pay)
    private ImageButton mCashPay;
    @ViewInject(R.id.e_contract)
    private TextView mEcontract;
    @ViewInject(R.id.order_num)
    private TextView mOrderNum;
    @ViewInject(R.id.order_time)
    private TextView mOrderTime;
    @ViewInject(R.id.product_allnum)
    private TextView mProductNum;
    @ViewInject(R.id.product_total_price)
    private TextView mProductPrice;
    private LayoutInflater mInflater;
    /**
     * Wallet balance, left at 0.00 until getWalletMoney succeeds, so a buy click before then sees
     * any priced order as unaffordable.
     */
    private Double cash = 0.00;
    @ViewInject(R.id.checkbox)
    private AppCompatCheckBox mCheckContranct;
    private WalletResponse wallet;

    /**
     * Started on R.id.layout by each getOrderInfo call and stopped in that request's onFinished.
     */
    private FiftyShadesOf start;//闪烁加载动画
    /**
     * Replaced by startTimer and cancelled by timerHandler once outtime reaches zero.
     */
    private Timer timer;
    /**
     * Seconds left to pay, copied from the order's OutTime and decremented once per timer tick.
     */
    private int outtime;
    /**
     * Null until getOrderInfo succeeds; onClick relies on that to ignore taps before the order
     * arrives.
     */
    private CreateOrderResponse createOrderResponse;
    /**
     * Order total copied from the order's Amount; the buy click compares it with cash.
     */
    private Double produstAllPrice = 0.00;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        // xUtils fills the @ViewInject fields from the layout just set, so this must follow
        // setContentView and precede the setOnClickListener calls, which would otherwise hit null
        // views.
        x.view().inject(this);
        initToolBar(true, getString(R.string.order_title_info));

        mInflater = LayoutInflater.from(mContext);
        mBuyBtn.setOnClickListener(this);
        mEcontract.setOnClickListener(this);
        mContranctLayout.setOnClickListener(this);
        // Only the id is read here; the network loads sit in onResume so they repeat after
        // returning from the recharge or contract screens.
        oid = getIntent().getStringExtra("oid");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (createOrderResponse == null) return; // the order has not loaded (yet)
        switch (v.getId()) {
            case R.id.tobuy_btn:
                // Status 0 is the only state offered payment; with cash 50.0 and produstAllPrice
                // 80.0 the recharge prompt appears instead of the password dialog.
                if (createOrderResponse.getStatus() == 0) {
                    if (cash < produstAllPrice) {
                        new MaterialDialog.Builder(mContext)
                                .title("提示")
                                .content("余额不足，前去充值")
                                .positiveText("确定")
                                .negativeText("取消")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Returning from recharge triggers onResume, which
                                        // refetches the balance before the next attempt.
                                        startActivity(new Intent(mContext, ReChargeActivity.class));
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    }
                                })
                                .show();
                    } else {
                        // The input type masks the typed password; MaterialDialogs calls the input
                        // callback with the text when the dialog's positive action is taken.
                        new MaterialDialog.Builder(this)
                                .title("输入密码")
                                .content("请输入交易密码")
                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .input("", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        dialog.getInputEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                        topay(input.toString());
                                    }
                                })
                                .negativeText("取消")
                                .show();
                    }

                } else if (createOrderResponse.getStatus() == 1) {
                    // A paid order (status 1) with contract state 0 gets the same signing extras,
                    // flag "2" plus the contract id, that topay sends after a successful payment;
                    // contract state 1 does nothing here because getOrderInfo already disabled the
                    // button.
                    if (createOrderResponse.getContract_State() == 0) {
                        Intent i = new Intent(mContext, ContractModelActivity.class);
                        i.putExtra("OperateContractImg_Mode", createOrderResponse.getOperateContractImg_Mode());
                        i.putExtra("BuyContractImg_Mode", createOrderResponse.getBuyContractImg_Mode());
                        i.putExtra("cid", String.valueOf(createOrderResponse.getCID()));
                        i.putExtra("flag", "2");
                        startActivity(i);

                    } else if (createOrderResponse.getContract_State() == 1) {

                    }
                } else if (createOrderResponse.getStatus() == -1) {
                    // Repeats the timeout state getOrderInfo already set for status -1.
                    mBuyBtn.setText("订单超时");
                    mBuyBtn.setEnabled(false);
                }
                break;
            case R.id.e_contract:
                // Passes the contract template extras (the "_Mode" keys) with flag "1" and no cid.
                intent = new Intent(mContext, ContractModelActivity.class);
                intent.putExtra("OperateContractImg_Mode", createOrderResponse.getOperateContractImg_Mode());
                intent.putExtra("BuyContractImg_Mode", createOrderResponse.getBuyContractImg_Mode());
                intent.putExtra("flag", "1");
                startActivity(intent);
                break;
            case R.id.contract_layout:
                // Passes the order's contract images rather than the templates; this layout is
                // made visible only for status 1 with contract state 1.
                intent = new Intent(mContext, ContractModelActivity.class);
                intent.putExtra("OperateContractImg", createOrderResponse.getOperateContractImg());
                intent.putExtra("BuyContractImg", createOrderResponse.getBuyContractImg());
                intent.putExtra("flag", "1");
                startActivity(intent);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; every screen here is started with startActivity, so no result ever comes
        // back.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two requests run concurrently with no ordering between them, so a buy click uses
        // whichever of cash and produstAllPrice has arrived.
        getWalletMoney();
        getOrderInfo(oid);
    }

    private void topay(String password) {
        // Dismissed in onFinished, which xUtils calls after success, error or cancel alike.
        LoadDialog.show(mContext);

        JSONObject json = new JSONObject();
        try {
            json.put("OId", oid);
            json.put("PayPwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams("https://api.member-system.example/api/Order/PayOrder");
        params.setMultipart(true);
        // The token comes from the preferences stored under "token"; every request in this class
        // builds the same header.
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        // The JSON string built above is sent as the request body rather than as form fields.
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "支付接口数据: " + result);
                try {
                    BaseResponse response = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Only flag 10000 counts as success; any other flag shows the server's message
                    // and leaves the order screen as it was.
                    if (response.getFlag() == 10000) {
                        NToast.shortToast(mContext, "支付成功！");
                        Intent i = new Intent(mContext, ContractModelActivity.class);
                        i.putExtra("OperateContractImg_Mode", createOrderResponse.getOperateContractImg_Mode());
                        i.putExtra("BuyContractImg_Mode", createOrderResponse.getBuyContractImg_Mode());
                        i.putExtra("cid", String.valueOf(createOrderResponse.getCID()));
                        i.putExtra("flag", "2");
                        startActivity(i);
                        // finish removes this screen, so backing out of signing does not land on
                        // the order that was just paid.
                        finish();
                    } else {
                        NToast.shortToast(mContext, response.getMsg());
                    }
                } catch (HttpException e) {
                    // Parse failures are only logged; the user sees no message.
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
        RequestParams params = new RequestParams("https://api.member-system.example/api/User/GetAccountAmountForApp");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse response = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (response.getFlag() == 10000) {
                        // The payload's DataContent is parsed a second time into WalletResponse;
                        // cash and the label both take its Amount.
                        wallet = JsonMananger.jsonToBean(response.getDataContent(), WalletResponse.class);
                        cash = wallet.getAmount();
                        mCash.setText("余额支付（￥" + wallet.getAmount() + ")");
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

    /**
     * Created during construction on the main thread, so handleMessage runs there; the TimerTask
     * runs on the Timer's own thread and must post here instead of touching views.
     */
    private Handler timerHandler = new Handler() {

        public void handleMessage(Message msg) {
            // The value is shown before it is decremented: with outtime 3, ticks show 00:03, 00:02
            // and 00:01, then the fourth tick sees 0, disables the button and cancels the timer.
            if (outtime <= 0) {
                mBuyBtn.setEnabled(false);
                mBuyBtn.setText("订单超时");
                mBuyBtn.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                timer.cancel();
            } else {
                mBuyBtn.setEnabled(true);
                // Also re-enables the button on every tick, overriding any earlier disabled state
                // while time remains.
                mBuyBtn.setText("确认支付（" + getTime(outtime) + ")");
                mBuyBtn.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                outtime--;
            }
        }
    };

    private void startTimer() {
        // Each onResume for a status-0 order reaches here; cancelling the old timer keeps two
        // timers from decrementing outtime twice a second.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendMessage(new Message());
            }
        }, 0, 1000);

    }

    /**
     * Formats seconds as mm:ss below one hour and hh:mm:ss from 3600 up, zero-padding each part to
     * two digits, for example 5 to "00:05", 125 to "02:05" and 3725 to "01:02:05"; hours of 100 or
     * more print unpadded.
     */
    public static String getTime(int second) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int sec = 0;
        if (second < 10) {
            timeStr = "00:0" + second;
            return timeStr;
        }
        // Covers 10 through 59, which need no padding.
        if (second < 60) {
            timeStr = "00:" + second;
            return timeStr;
        } else {
            // Within the hour, 125 gives minute 2 and sec 5, and the minute < 10 branch pads it to
            // "02:05".
            minute = second / 60;
            if (minute < 60) {
                sec = second % 60;
                if (minute < 10) {
                    if (sec < 10)
                        timeStr = "0" + minute + ":0" + sec;
                    else
                        timeStr = "0" + minute + ":" + sec;
                } else {
                    if (sec < 10)
                        timeStr = minute + ":0" + sec;
                    else
                        timeStr = minute + ":" + sec;
                }
                return timeStr;
            } else {
                // Hours come from the whole minutes: 3725 gives minute 62, so hour 1 and minute 2,
                // with sec 5.
                hour = minute / 60;
                minute = minute % 60;
                sec = second % 60;
                if (hour < 10) {
                    if (minute < 10) {
                        if (sec < 10)
                            timeStr = "0" + hour + ":0" + minute + ":0" + sec;
                        else
                            timeStr = "0" + hour + ":0" + minute + ":" + sec;
                    } else {
                        if (sec < 10)
                            timeStr = "0" + hour + ":" + minute + ":0" + sec;
                        else
                            timeStr = "0" + hour + ":" + minute + ":" + sec;
                    }
                } else {
                    if (minute < 10) {
                        if (sec < 10)
                            timeStr = hour + ":0" + minute + ":0" + sec;
                        else
                            timeStr = hour + ":0" + minute + ":" + sec;
                    } else {
                        if (sec < 10)
                            timeStr = hour + ":" + minute + ":0" + sec;
                        else
                            timeStr = hour + ":" + minute + ":" + sec;
                    }
                }
                return timeStr;
            }
        }
    }


    private void getOrderInfo(String oid) {
        // The shimmer covers the page while loading; onFinished stops it whether the request
        // succeeds or fails.
        start = FiftyShadesOf.with(mContext).on(R.id.layout).start();
        RequestParams params = new RequestParams("https://api.member-system.example/api/Order/GetOrder");
        // String concatenation turns a missing oid extra into the text "null" rather than
        // throwing.
        params.addBodyParameter("oid", oid + "");//查询参数
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "我的订单详情数据: " + result);
                try {
                    BaseResponse response = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (response.getFlag() == 10000) {
                        // Stored before any view updates, which is what enables onClick from here
                        // on.
                        createOrderResponse = JsonMananger.jsonToBean(response.getDataContent(), CreateOrderResponse.class);
                        // Treated as seconds, because the timer ticks once per second and getTime
                        // formats seconds.
                        outtime = createOrderResponse.getOutTime();
                        mCheckContranct.setChecked(true);
                        // The contract checkbox is always shown checked and cannot be toggled.
                        mCheckContranct.setEnabled(false);

                        if (createOrderResponse.getStatus() == 0) {
                            // Only status 0 starts the countdown; its first tick supplies the
                            // button text and colour.
                            startTimer();

                        } else if (createOrderResponse.getStatus() == 1) {
                            if (createOrderResponse.getContract_State() == 0) {
                                mBuyBtn.setText("前去签名");
                            } else if (createOrderResponse.getContract_State() == 1) {
                                mBuyBtn.setText("订单已完成");
                                mBuyBtn.setEnabled(false);
                                mCheckContranctLayout.setVisibility(View.GONE);
                                mContranctLayout.setVisibility(View.VISIBLE);
                            }
                            // For both contract states of a paid order the balance-payment row is
                            // hidden.
                            mCashLayout.setVisibility(View.GONE);
                        } else if (createOrderResponse.getStatus() == -1) {
                            mBuyBtn.setText("订单超时");
                            mBuyBtn.setEnabled(false);
                        }

                        mOrderNum.setText("订单编号：" + createOrderResponse.getSN());
                        mOrderTime.setText("订单时间：" + createOrderResponse.getCreateTime());
                        mProductNum.setText("共" + createOrderResponse.getSum() + "件商品 合计：");
                        mProductPrice.setText("￥" + createOrderResponse.getAmount());
                        // Used by the buy click's balance comparison; it stays 0.00 until an order
                        // loads.
                        produstAllPrice = (double) createOrderResponse.getAmount();

                        List<CreateOrderResponse.PorductPileBean> list = createOrderResponse.getPorductPile();
                        if (mProductLayout != null) {
                            // Clearing first makes each refetch from onResume replace the product
                            // rows instead of appending duplicates.
                            mProductLayout.removeAllViews();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            // Inflated without a parent; addView below attaches each row.
                            View view = mInflater.inflate(R.layout.layout_order, null);
                            TextView product_style = (TextView) view.findViewById(R.id.order_style);
                            TextView order_title = (TextView) view.findViewById(R.id.order_title);
                            TextView order_num = (TextView) view.findViewById(R.id.order_charge_num);
                            TextView order_price = (TextView) view.findViewById(R.id.order_price);
                            ImageView order_icon = (ImageView) view.findViewById(R.id.order_icon);

                            order_title.setText(list.get(i).getProductName());
                            order_num.setText("电桩编号：" + list.get(i).getSerialNumber());
                            // Style 0 and 1 pick the two pile labels; any other style leaves the
                            // label as inflated.
                            if (list.get(i).getStyle() == 0) {
                                product_style.setText("交流桩：" + 1);
                            } else if (list.get(i).getStyle() == 1) {
                                product_style.setText("直流桩：" + 1);
                            }
                            order_price.setText("共计：￥" + list.get(i).getPrice());
                            // Only the first photo is shown, and only when the list is non-null
                            // and non-empty.
                            if (list.get(i).getPhoneFiles() != null && !list.get(i).getPhoneFiles().isEmpty()) {
                                Glide.with(mContext).load(list.get(i).getPhoneFiles().get(0).getUrl()).into(order_icon);
                            }


                            mProductLayout.addView(view);
                        }
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                start.stop();
            }
        });

    }
}
