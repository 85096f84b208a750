/*
 * Lets the user top up a balance by entering an amount and picking one of three payment methods.
 * Tapping an image button stores the choice in status (0 WeChat, 1 Alipay, 2 bank) and updates the
 * three checked images. Pressing pay sends the amount in cents and the method to the recharge
 * endpoint. When the reply flag is 10000, the reply's data content becomes either a WeChat PayReq
 * sent through the IWXAPI registered in onCreate, or an Alipay order run on a background thread
 * whose result returns to the UI thread through mHandler. The bank choice only shows a toast and
 * sends nothing.
 */
package com.obvidor.membermanagementsystem.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.AiPayResponse;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.WeChatResponse;
import com.obvidor.membermanagementsystem.aipay.AuthResult;
import com.obvidor.membermanagementsystem.aipay.PayResult;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReChargeActivity extends BaseAty implements View.OnClickListener {

    @ViewInject(R.id.pay)
    private Button mToPay;

    @ViewInject(R.id.recharge_price)
    private EditText mRechargePrice;

    @ViewInject(R.id.wechat_pay)
    private ImageButton mWechatPay;

    @ViewInject(R.id.ail_pay)
    private ImageButton mAliPay;

    @ViewInject(R.id.bank_pay)
    private ImageButton mBankPay;

    @ViewInject(R.id.recharge_recrod_btn)
    private TextView mReChargeRecordBtn;

    private String recharge;
    /**
     * Selected payment method: 0 WeChat, 1 Alipay, 2 bank. It starts at 0, so pressing pay without
     * tapping a method uses WeChat. Only the three method cases in onClick write it.
     */
    private int status = 0;
    /**
     * Created and registered in onCreate, and used by topay to hand the PayReq to WeChat, so topay
     * must not run before onCreate has set it.
     */
    private IWXAPI api;
    private final static String APPID = "YOUR_WECHAT_APP_ID";  //App的id
    private AiPayResponse aiPayResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        x.view().inject(this);
        // The API is created without an app id and registered separately with APPID. The same
        // APPID is copied into every PayReq, so both places must match.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(APPID);
        initToolBar(true,"充值");
        mToPay.setOnClickListener(this);
        mWechatPay.setOnClickListener(this);
        mAliPay.setOnClickListener(this);
        mBankPay.setOnClickListener(this);
        mReChargeRecordBtn.setOnClickListener(this);

        // Read once at creation; getStringExtra gives null if the caller did not put this extra.
        recharge = getIntent().getStringExtra("recharge");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pay:
                // Only an empty field is rejected here; any other text goes to topay, which parses
                // it as a number.
                if (TextUtils.isEmpty(mRechargePrice.getText().toString())) {
                    NToast.shortToast(mContext, "请输入充值金额");
                } else {
                    if (status == 0) {
                        NToast.shortToast(mContext, "微信支付");
                        topay(mRechargePrice.getText().toString(), status);
                    } else if(status == 1){
                        NToast.shortToast(mContext, "支付宝支付");
                        topay(mRechargePrice.getText().toString(), status);
                    }else if (status == 2){
                        NToast.shortToast(mContext, "银联支付");
                    }

                }
                break;
            case R.id.wechat_pay:
                // Each method case marks its own button checked and the other two unchecked, so
                // exactly one method looks selected and matches status.
                mWechatPay.setBackgroundResource(R.mipmap.checked);
                mAliPay.setBackgroundResource(R.mipmap.uncheck);
                mBankPay.setBackgroundResource(R.mipmap.uncheck);
                status = 0;
                break;
            case R.id.ail_pay:
                mAliPay.setBackgroundResource(R.mipmap.checked);
                mWechatPay.setBackgroundResource(R.mipmap.uncheck);
                mBankPay.setBackgroundResource(R.mipmap.uncheck);
                status = 1;
                break;
            case R.id.bank_pay:
                mBankPay.setBackgroundResource(R.mipmap.checked);
                mWechatPay.setBackgroundResource(R.mipmap.uncheck);
                mAliPay.setBackgroundResource(R.mipmap.uncheck);
                status = 2;
                break;
            case R.id.recharge_recrod_btn:
                // Opens the transaction list with status "7" passed as a string extra.
                Intent it = new Intent(mContext,TransactionActivity.class);
                it.putExtra("status","7");
                startActivity(it);
                break;
        }
    }


    /*******************
     * 通用支付***************************************************************************************
     */

    private void topay(String price, final int paytype) {
        // The dialog is shown before the body is built and closed only in onFinished. paytype is
        // final so the callback below can read which method was chosen.
        LoadDialog.show(mContext);
        JSONObject json = new JSONObject();
        try {
            // The entered amount is sent as a whole number of cents, so "12.5" becomes 1250.
            // Text that does not parse as a number throws NumberFormatException here, after the
            // loading dialog is already showing.
            json.put("amount", Math.round(Double.parseDouble(price) * 100));
            // pay_type carries the same 0/1 value as status, so the server's reply format depends
            // on it: WeChat fields for 0, an Alipay order string for 1.
            json.put("app_type", "1");
            json.put("pay_type", paytype);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.member-app.example/api/Transfer/Recharge");
        params.setMultipart(true);
        // The token saved under "token" is sent as a BasicAuth header; when none is saved the
        // default empty string leaves just "BasicAuth ".
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // 10000 is the only success flag; any other flag shows the server's message,
                    // and no payment starts.
                    if (baseResponse.getFlag() == 10000) {
                        if (paytype == 0) {
                            // The nested data content is parsed a second time into the WeChat
                            // fields. packageValue is the fixed "Sign=WXPay" that WeChat's app
                            // payment expects.
                            WeChatResponse weChatResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), WeChatResponse.class);
                            PayReq req = new PayReq();
                            req.appId = APPID;
                            req.partnerId = weChatResponse.getPartnerid();
                            req.prepayId = weChatResponse.getPrepayid();
                            req.packageValue = "Sign=WXPay";
                            req.nonceStr = weChatResponse.getNoncestr();
                            req.timeStamp = weChatResponse.getTimestamp();
                            req.sign = weChatResponse.getSign();
                            // This only launches WeChat; nothing in this class receives the WeChat
                            // payment result.
                            api.sendReq(req);
                        } else if (paytype == 1) {
                            // PayTask.payV2 blocks until Alipay returns, so it runs on its own
                            // thread. The result map is posted to mHandler with SDK_PAY_FLAG so
                            // the views are updated on the main thread.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask aliPay = new PayTask(ReChargeActivity.this);
                                    Map<String, String> result = aliPay.payV2(baseResponse.getDataContent(), true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        }
                    } else {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors show one fixed retry message and start no payment.
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls this after success, error or cancel, so the dialog shown in topay
                // is closed once per request.
                LoadDialog.dismiss(mContext);
            }
        });
    }

    /**
     * Message codes that tell mHandler which kind of Alipay result map msg.obj holds.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    // Success is decided from resultStatus alone, e.g. "9000" clears the amount
                    // field; any other status, including null, shows the failure toast and keeps
                    // the amount.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        mRechargePrice.setText("");
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(mContext, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(mContext, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
