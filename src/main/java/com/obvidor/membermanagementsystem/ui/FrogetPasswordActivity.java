/*
 * Resets a forgotten password in two steps: requesting an SMS code for a phone number, then
 * submitting the phone, the code and a new password. Every click goes through onClick, which
 * validates the form fields in order and then calls sendPhoneCode or forgetPassword. Each of those
 * sends an asynchronous xUtils request and shows a loading dialog until it finishes. A successful
 * code request starts a one-second Timer whose ticks are handed to timerHandler, which counts the
 * shared count field down on the code button and re-enables the button at zero. A successful reset
 * closes the screen.
 */
package com.obvidor.membermanagementsystem.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obvidor.membermanagementsystem.ClearWriteEditText;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_forgetpassword)
public class FrogetPasswordActivity extends BaseAty implements View.OnClickListener {
    @ViewInject(R.id.back_login)
    private TextView mbacklogin;

    @ViewInject(R.id.forget_phone)
    private ClearWriteEditText mForgetPhone;
    @ViewInject(R.id.forget_code)
    private ClearWriteEditText mForgetCode;
    @ViewInject(R.id.forget_password)
    private ClearWriteEditText mForgetPassword;
    @ViewInject(R.id.forget_repassword)
    private ClearWriteEditText mForgetRePassword;
    @ViewInject(R.id.getcodebtn)
    private Button mGetCodeBtn;
    @ViewInject(R.id.sumbit_btn)
    private Button mSumbitBtn;
    /**
     * Drives the countdown; it is replaced by each startTimer call and cancelled when count
     * reaches zero or the activity is destroyed.
     */
    private Timer timer;

    /**
     * Receives each Timer tick on the UI thread, because the TimerTask runs on the Timer's own
     * thread and must not touch views. Trace from count = 60: the first tick shows "60s" and
     * leaves 59, the sixtieth shows "1s" and leaves 0, and the sixty-first restores the blue
     * enabled button and stops the timer, so the button stays disabled for about 60 seconds.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (count <= 0) {
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setText("重新获取");
                mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                timer.cancel();
                return;
            }
            mGetCodeBtn.setEnabled(false);
            mGetCodeBtn.setText(count + "s");
            mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.colorGrey));
            count--;
        }
    };
    /**
     * Seconds left on the code button; startTimer sets it to 60 and only timerHandler decrements
     * it.
     */
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields to the views of the @ContentView layout; the listener calls
        // below need them to be non-null.
        x.view().inject(this);
        mSumbitBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mbacklogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.getcodebtn://获取验证码
                // The phone check looks only at length, so any 11 characters pass. A 10-digit
                // entry gets the 11-digit prompt and no request is sent.
                if (TextUtils.isEmpty(mForgetPhone.getText().toString())) {
                    NToast.shortToast(mContext, "请输入手机号");
                    mForgetPhone.setShakeAnimation();
                } else if (mForgetPhone.getText().toString().length() != 11) {
                    NToast.shortToast(mContext, "请输入正确的11位手机号码");
                } else {
                    sendPhoneCode(mForgetPhone.getText().toString());
                }
                break;
            case R.id.sumbit_btn://提交按钮
                // Checks run from top to bottom and only the first failing one is reported. The
                // two password fields must match exactly, and only the first one is sent to the
                // server.
                if (TextUtils.isEmpty(mForgetPhone.getText().toString())) {
                    NToast.shortToast(mContext, "请输入手机号");
                    mForgetPhone.setShakeAnimation();
                } else if (mForgetPhone.getText().toString().length() != 11) {
                    NToast.shortToast(mContext, "请输入正确的11位手机号码");
                } else if (TextUtils.isEmpty(mForgetCode.getText().toString())) {
                    NToast.shortToast(mContext, "请输入验证码");
                    mForgetCode.setShakeAnimation();
                } else if (TextUtils.isEmpty(mForgetPassword.getText().toString())) {
                    NToast.shortToast(mContext, "请输入密码");
                    mForgetPassword.setShakeAnimation();
                } else if (TextUtils.isEmpty(mForgetRePassword.getText().toString())) {
                    NToast.shortToast(mContext, "请重新输入密码");
                    mForgetRePassword.setShakeAnimation();
                } else if (!mForgetPassword.getText().toString().equals(mForgetRePassword.getText().toString())) {
                    NToast.shortToast(mContext, "请重复输入密码");
                } else {
                    forgetPassword();
                }
                break;
            case R.id.back_login://返回登录界面
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks so timerHandler no longer updates the button of a destroyed
        // activity; timer is null if no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 启动获取验证码按钮的倒计时，每秒刷新一次
     */
    private void startTimer() {
        count = 60;//倒计时60秒后可重新获取
        // Cancelling the previous timer keeps a second successful code request from running two
        // countdowns that would both decrement count.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // No initial delay and a 1000 ms period, so the first tick shows the full 60 at once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendMessage(new Message());
            }
        }, 0, 1000);
    }

    /**
     * 获取手机验证码
     */
    private void sendPhoneCode(String phone) {
        LoadDialog.show(mContext);
        // The phone goes into the query string along with fixed types and terminal values. The
        // Authorization header uses whatever token a previous login saved, or an empty value.
        RequestParams params = new RequestParams("https://api.membersys.example/api/User/SendPhone?phone=" + phone
                + "&types=4&terminal=1");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "获取验证码: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Flag 10000 is the only result treated as success, and it alone starts the
                    // countdown. Any other flag shows the server's message and leaves the button
                    // enabled.
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "获取验证码成功");
                        startTimer();
                    } else {
                        NToast.shortToast(mContext, baseResponse.getMsg());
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
                // Closes the dialog opened at the start of sendPhoneCode once the request has
                // ended, on both the success and the error path.
                LoadDialog.dismiss(mContext);
            }
        });

    }

    /**
     * 忘记密码
     */
    private void forgetPassword() {
        LoadDialog.show(mContext);
        JSONObject json = new JSONObject();
        try {
            json.put("phone", mForgetPhone.getText().toString());
            json.put("code", mForgetCode.getText().toString());
            // The confirmation field is not sent, because onClick already checked that it matches.
            json.put("NPwd", mForgetPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike sendPhoneCode, this request carries no Authorization header; the JSON built above
        // is sent as the body.
        RequestParams params = new RequestParams("https://api.membersys.example/api/User/EditPwd_app?terminal=1");
        params.setMultipart(true);
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "忘记密码数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Success closes the screen and returns to whatever launched it. Flag 10002
                    // shows the server's message, and any other flag leaves the form as it is with
                    // no message.
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "密码修改成功");
                        finish();
                    } else if (baseResponse.getFlag() == 10002) {
                        NToast.shortToast(mContext, baseResponse.getMsg());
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
