/*
 * Loads one order by its id and lets the user pay it from the wallet balance with a transaction
 * password, then sends them on to view or sign the contract. Each onResume fetches the wallet
 * balance and the order again. The order response fills the header, the product rows and the
 * button state, and it starts a one-second countdown while the order is unpaid. A Timer thread
 * only posts messages, and timerHandler updates the button on the main thread until outtime
 * reaches zero. The callbacks and onClick share cash, produstAllPrice, isCheckContract,
 * createOrderResponse, outtime and timer, and clicks are ignored until the order has loaded.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.CreateOrderResponse;
import com.obvidor.membermanagementsystem.Response.WalletResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.text.DecimalFormat;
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

/**
 *
 * 提交订单Activity
 *
 */
public class ToOrderActivtiy extends BaseAty implements View.OnClickListener {

    /**
     * Created in onCreate and used by getOrderInfo to inflate one row per product into
     * mProductLayout.
     */
    private LayoutInflater mInflater;
    private WalletResponse wallet;
    /**
     * Wallet balance, 0.0 until getWalletMoney succeeds. onClick compares it with produstAllPrice,
     * so a pay tap before the balance arrives shows the recharge dialog whenever the order total
     * is above zero.
     */
    private Double cash = 0.0;
    /**
     * Order total taken from the order response on each successful fetch.
     */
    private Double produstAllPrice = 0.0 ;
    /**
     * Mirrors the contract checkbox through its listener; the password dialog opens only while
     * this is true.
     */
    private boolean isCheckContract = false;
    @ViewInject(R.id.order_num)
    private TextView mOrderNum;
    @ViewInject(R.id.order_time)
    private TextView mOrderTime;
    @ViewInject(R.id.product_layout)
    private LinearLayout mProductLayout;
    @ViewInject(R.id.product_allnum)
    private TextView mProductNum;
    @ViewInject(R.id.product_total_price)
    private TextView mProductPrice;
    @ViewInject(R.id.wallet_btn)
    private TextView mCash;
    @ViewInject(R.id.cash_pay)
    private TextView mCashPay;
    @ViewInject(R.id.checkbox)
    private AppCompatCheckBox mCheckContract;
    @ViewInject(R.id.tobuy_btn)
    private Button mBuyBtn;
    @ViewInject(R.id.e_contract)
    private TextView mEcontract;
    @ViewInject(R.id.contract_layout)
    private LinearLayout mContranctLayout;
    @ViewInject(R.id.check_contract_layout)
    private LinearLayout mCheckContranctLayout;
    @ViewInject(R.id.cash_layout)
    private RelativeLayout mCashLayout;
    /**
     * Replaced on each startTimer call and cancelled when the countdown hits zero or a payment
     * succeeds.
     */
    private Timer timer;
    private static final String TAG = "ToOrderActivtiy";
    /**
     * Null until the first successful order fetch; onClick relies on that to ignore taps that need
     * order data.
     */
    private CreateOrderResponse createOrderResponse;
    /**
     * Order id read from the launching intent's "oid" extra; used both to fetch the order and in
     * the payment body.
     */
    private String oid;
    /**
     * Remaining seconds before the order expires. It is reset from the order response on each
     * fetch and decremented once per timer tick.
     */
    private int outtime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_create_order);
        // Fills the @ViewInject fields, so it has to run after setContentView and before any of
        // those views are used below.
        x.view().inject(this);
        initToolBar(true, "提交订单");
        mInflater = LayoutInflater.from(mContext);
        mBuyBtn.setOnClickListener(this);
        mCashPay.setOnClickListener(this);
        mEcontract.setOnClickListener(this);
        mContranctLayout.setOnClickListener(this);
        SpannableStringBuilder style=new SpannableStringBuilder(mEcontract.getText());
        // Colours the characters at indices 3 to 7 of the contract text (the end index 8 is
        // exclusive), so that text must be at least 8 characters long or setSpan throws.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)),3,8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mEcontract.setText(style);
        oid = getIntent().getStringExtra("oid");

        // Keeps isCheckContract in step with the checkbox, because the pay flow reads the field,
        // not the view.
        mCheckContract.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isCheckContract = b;
            }
        });
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "是否选中电子合同: "+isCheckContract);
        // Every case except cash_pay reads createOrderResponse, so those taps are dropped until
        // the order has loaded; the recharge shortcut works at any time.
        if (createOrderResponse == null && view.getId() != R.id.cash_pay) return; // the order has not loaded (yet)
        switch (view.getId()){
            case R.id.tobuy_btn:
                // A paid order that is not yet signed turns the pay button into a shortcut to
                // signing: it passes the template images and the contract id with flag "2" and
                // skips payment.
                if (createOrderResponse != null && createOrderResponse.getStatus() == 1 && createOrderResponse.getContract_State() == 0){//已支付未签约，前去签名
                    Intent i = new Intent(mContext, ContractModelActivity.class);
                    i.putExtra("OperateContractImg_Mode", createOrderResponse.getOperateContractImg_Mode());
                    i.putExtra("BuyContractImg_Mode", createOrderResponse.getBuyContractImg_Mode());
                    i.putExtra("cid", String.valueOf(createOrderResponse.getCID()));
                    i.putExtra("flag","2");
                    startActivity(i);
                    break;
                }
                //如果用户钱包余额不足，需要弹出对话框确定前去充值
                if (cash < produstAllPrice){
                    new MaterialDialog.Builder(mContext)
                            .title("提示")
                            .content("余额不足，前去充值")
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    startActivity(new Intent(mContext, ReChargeActivity.class));
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        }
                    }).show();
                }else {
                    // Payment needs both enough balance and a ticked contract box; only then is
                    // the password asked for.
                    if (isCheckContract){
                        new MaterialDialog.Builder(this)
                                .title("输入密码")
                                .content("请输入交易密码")
                                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                                .input("", "", new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(MaterialDialog dialog, CharSequence input) {
                                        dialog.getInputEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                        // The entered text goes to topay exactly as typed,
                                        // including an empty string.
                                        topay(input.toString());
                                    }
                                }).negativeText("取消").show();
                    }else if (!isCheckContract){
                        NToast.shortToast(mContext,"请确认合同，并勾选");
                    }
                }
                break;
            // Passes the template contract images and the contract id with flag "1", the same
            // extras as the signing shortcut but a different flag.
            case R.id.e_contract: //前往电子合同签字
                //把两种合同的图片传入合同详情界面进行展示
                Intent intent = new Intent(mContext, ContractModelActivity.class);
                intent.putExtra("OperateContractImg_Mode", createOrderResponse.getOperateContractImg_Mode());
                intent.putExtra("BuyContractImg_Mode", createOrderResponse.getBuyContractImg_Mode());
                intent.putExtra("cid", String.valueOf(createOrderResponse.getCID()));
                intent.putExtra("flag","1");
                startActivity(intent);
                break;
            // This layout is made visible only for a paid and signed order. It passes the finished
            // contract images, with no cid, instead of the templates.
            case R.id.contract_layout://打开合同的展示界面
                Intent intent2 = new Intent(mContext, ContractModelActivity.class);
                intent2.putExtra("OperateContractImg", createOrderResponse.getOperateContractImg());
                intent2.putExtra("BuyContractImg", createOrderResponse.getBuyContractImg());
                intent2.putExtra("flag","1");
                startActivity(intent2);
                break;
            case R.id.cash_pay:
                startActivity(new Intent(mContext, ReChargeActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching here means that returning from recharge or signing shows the new balance and
        // order state. For an unpaid order, each refetch also restarts the countdown.
        getWalletMoney();
        getOrderInfo(oid);
    }

    //支付操作
    private void topay(String payPassword){
        // Dismissed in onFinished, which runs after success or error.
        LoadDialog.show(mContext);
        JSONObject json = new JSONObject();
        // The body carries OId and PayPwd; a failed put is only logged, so the request still goes
        // out.
        try {
            json.put("OId",oid);
            json.put("PayPwd",payPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.member-shop.example/api/Order/PayOrder");
        params.setMultipart(true);
        // Token read from preferences under "token", with an empty default when none is stored.
        params.addHeader("Authorization","BasicAuth "+ SPUtils.get(mContext,"token","").toString());
        // Sends the JSON string as the request body instead of form fields.
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "支付接口数据: "+result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // A flag of 10000 is treated as success by all three requests in this screen.
                    if (baseResponse.getFlag()==10000){
                        NToast.shortToast(mContext,"支付成功！");
                        // Stops the countdown that was started for the unpaid order, so the button
                        // is no longer updated.
                        timer.cancel();
                        // The refetch is asynchronous, so the intent below is built from the order
                        // data loaded before payment; its template images and CID are what get
                        // sent.
                        getOrderInfo(oid);
                        Intent intent = new Intent(mContext, ContractModelActivity.class);
                        intent.putExtra("OperateContractImg_Mode", createOrderResponse.getOperateContractImg_Mode());
                        intent.putExtra("BuyContractImg_Mode", createOrderResponse.getBuyContractImg_Mode());
                        intent.putExtra("cid", String.valueOf(createOrderResponse.getCID()));
                        intent.putExtra("flag","2");
                        startActivity(intent);
                    }else {
                        // Shows the server's own message for a rejected payment.
                        NToast.shortToast(mContext,baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext,"网络较差，请稍候重试");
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

    //获取钱包余额
    private void getWalletMoney(){
        // Plain GET carrying only the auth header; the balance comes back inside the response's
        // data content.
        RequestParams params = new RequestParams("https://api.member-shop.example/api/User/GetAccountAmountForApp");
        params.setMultipart(true);
        params.addHeader("Authorization","BasicAuth "+ SPUtils.get(mContext,"token","").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "钱包余额数据: "+result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag()==10000){
                        wallet = JsonMananger.jsonToBean(baseResponse.getDataContent(), WalletResponse.class);
                        // Updates the value that onClick compares with the order total.
                        cash = wallet.getAmount();
                        // Two fixed decimals, for example 12.5 shows as "12.50".
                        DecimalFormat df = new DecimalFormat("0.00");
                        mCash.setText("余额支付（￥" + df.format(wallet.getAmount()) + ")");
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext,"网络较差，请稍候重试");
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

    /**
     * Created on the main thread as a field initialiser, so handleMessage runs there and may touch
     * views, while the Timer thread only posts empty messages.
     */
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Example with outtime 2: the first tick shows 00:02 and the second 00:01, and the
            // third finds 0, so it disables the button and stops the timer.
            if (outtime<=0){
                mBuyBtn.setEnabled(false);
                mBuyBtn.setText("订单超时");
                mBuyBtn.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                timer.cancel();
            }else {
                mBuyBtn.setEnabled(true);
                mBuyBtn.setText("确认支付（" + getTime(outtime) + ")");
                mBuyBtn.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                outtime--;
            }
        }
    };



    private void startTimer(){

        // Cancels any earlier timer so that repeated fetches do not stack countdowns, each of
        // which would decrement outtime on its own.
        if (timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendMessage(new Message());

            }
        }, 0,1000);
    }

    //将秒数格式化为 mm:ss 或 hh:mm:ss
    public static String getTime(int time) {
        int hour;
        int minute;
        int second;
        // Zero-pads every part to two digits, switching to hh:mm:ss from 3600 seconds. For
        // example, 5 gives "00:05" and 45 gives "00:45".
        if (time < 10) {
            return "00:0" + time;
        } else if (time < 60) {
            return "00:" + time;
        } else if (time < 3600) {
            // Example: 125 gives minute 2 and second 5, returned as "02:05".
            minute = time / 60;
            second = time - minute * 60;
            if (minute < 10) {
                if (second < 10) {
                    return "0" + minute + ":0" + second;
                } else {
                    return "0" + minute + ":" + second;
                }
            } else {
                if (second < 10) {
                    return minute + ":0" + second;
                } else {
                    return "" + minute + ":" + second;
                }
            }
        } else {
            // Example: 3725 gives hour 1, minute (3725 - 3600) / 60 = 2 and second 5, returned as
            // "01:02:05". Hours of 100 or more simply print more digits.
            hour = time / 3600;
            minute = (time - hour * 3600) / 60;
            second = time - hour * 3600 - minute * 60;
            if (hour < 10) {
                if (minute < 10) {
                    if (second < 10) {
                        return "0" + hour + ":0" + minute + ":0" + second;
                    } else {
                        return "0" + hour + ":0" + minute + ":" + second;
                    }
                } else {
                    if (second < 10) {
                        return "0" + hour + ":" + minute + ":0" + second;
                    } else {
                        return "0" + hour + ":" + minute + ":" + second;
                    }
                }

            } else {
                if (minute < 10) {
                    if (second < 10) {
                        return hour + ":0" + minute + ":0" + second;

                    } else {
                        return hour + ":0" + minute + ":" + second;
                    }
                } else {
                    if (second < 10) {
                        return hour + ":" + minute + ":0" + second;
                    } else {
                        return hour + ":" + minute + ":" + second;
                    }
                }
            }

        }

    }

    //获取我的订单详情
    private void getOrderInfo(String oid){
        // Dismissed in onFinished, whatever the outcome.
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.member-shop.example/api/Order/GetOrder");
        params.addBodyParameter("oid",""+oid);
        params.setMultipart(true);
        params.addHeader("Authorization","BasicAuth "+ SPUtils.get(mContext,"token","").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "我的订单详情数据: "+result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag()==10000){
                        createOrderResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), CreateOrderResponse.class);
                        // Taken from the server each time, so after a resume the countdown
                        // continues from the server's remaining time, not from the local value.
                        outtime = createOrderResponse.getOutTime();

                        // Status 0 (unpaid) starts the countdown, and the countdown's first tick
                        // also enables the button. Status 1 is paid and -1 is timed out; any other
                        // value leaves the button as it was.
                        if (createOrderResponse.getStatus() == 0){
                            startTimer();
                        }else if (createOrderResponse.getStatus() == 1){//已支付
                            if (createOrderResponse.getContract_State() == 0){//未签约
                                mBuyBtn.setText("前去签名");
                            }else if (createOrderResponse.getContract_State() == 1){//已签约
                                mBuyBtn.setText("订单已完成");
                                mBuyBtn.setEnabled(false);
                                mCheckContranctLayout.setVisibility(View.GONE);
                                mContranctLayout.setVisibility(View.VISIBLE);
                                initToolBar(true,"订单详情");
                            }
                            // The wallet payment row is hidden once the order has been paid.
                            mCashLayout.setVisibility(View.GONE);
                        }else if (createOrderResponse.getStatus() == -1){
                            mBuyBtn.setText("订单超时");
                            mBuyBtn.setEnabled(false);
                        }

                        mOrderNum.setText("订单编号："+ createOrderResponse.getSN());
                        mOrderTime.setText("订单时间："+createOrderResponse.getCreateTime());
                        mProductNum.setText("共"+createOrderResponse.getSum()+"件商品 合计：");
                        mProductPrice.setText("￥"+createOrderResponse.getAmount());
                        // Kept for the balance comparison in onClick.
                        produstAllPrice = (double)createOrderResponse.getAmount();

                        List<CreateOrderResponse.PorductPileBean> porductPile = createOrderResponse.getPorductPile();
                        if (mProductLayout!= null){
                            // Clears the rows from the previous fetch so that each onResume does
                            // not add duplicates.
                            mProductLayout.removeAllViews();
                        }
                        for (int i = 0; i < porductPile.size(); i++) {
                            // Inflated with no parent, so the row's root layout parameters from
                            // XML are not applied until addView supplies defaults.
                            View view = mInflater.inflate(R.layout.layout_order, null);
                            TextView mOrderStyle = (TextView) view.findViewById(R.id.order_style);
                            TextView mOrderTitle = (TextView) view.findViewById(R.id.order_title);
                            TextView mOrderNum = (TextView) view.findViewById(R.id.order_charge_num);
                            TextView mOrdrPrice = (TextView) view.findViewById(R.id.order_price);
                            ImageView mOrderIcon = (ImageView) view.findViewById(R.id.order_icon);
                            mOrderTitle.setText(porductPile.get(i).getProductName());
                            mOrderNum.setText("电桩编号："+porductPile.get(i).getSerialNumber());
                            // Style 0 and style 1 each set their own label text; any other value
                            // keeps the text from the layout.
                            if (porductPile.get(i).getStyle() == 0){
                                mOrderStyle.setText("交流桩：1");
                            }else if (porductPile.get(i).getStyle() == 1){
                                mOrderStyle.setText("直流桩：1");
                            }
                            mOrdrPrice.setText("共计：￥"+porductPile.get(i).getPrice());
                            // Only the first file's URL is loaded, and only when the list exists
                            // and is not empty.
                            if (porductPile.get(i).getPhoneFiles()!= null && !porductPile.get(i).getPhoneFiles().isEmpty())
                                Glide.with(mContext).load(porductPile.get(i).getPhoneFiles().get(0).getUrl()).into(mOrderIcon);
                            mProductLayout.addView(view);
                        }
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            // A failed order fetch shows nothing, unlike the payment and wallet requests; the
            // screen keeps its previous content.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
