/*
 * Registration screen that checks the entered fields locally and then posts them as JSON to the
 * register endpoint, closing itself when the server returns flag 10000. The get-code button sends
 * the phone number to the SMS endpoint. On success it starts a 60-second countdown: a
 * java.util.Timer posts one message per second to timerHandler, which disables and relabels the
 * button until count runs out. Then the handler re-enables the button and cancels the timer. The
 * timer is also cancelled before a new countdown starts and when the activity is destroyed. Both
 * requests show the loading dialog and close it in onFinished.
 */
package com.obvidor.membermanagementsystem.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.ClearWriteEditText;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RegisterActivity extends BaseAty implements View.OnClickListener {

    @ViewInject(R.id.register_accout)
    private ClearWriteEditText mRegisterAccount;

    @ViewInject(R.id.register_phone)
    private ClearWriteEditText mRegisterPhone;

    @ViewInject(R.id.register_password)
    private ClearWriteEditText mRegisterPassword;

    @ViewInject(R.id.register_repasswrod)
    private ClearWriteEditText mRegisterRePassword;

    @ViewInject(R.id.register_code)
    private ClearWriteEditText mRegisterCode;

    @ViewInject(R.id.register_invitecode)
    private ClearWriteEditText mRegisterInviteCode;

    @ViewInject(R.id.register_btn)
    private Button mRegisterBtn;

    @ViewInject(R.id.getcodebtn)
    private Button mGetCodeBtn;

    @ViewInject(R.id.back_login)
    private TextView mBackLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        x.view().inject(this);
        // Keeps the keyboard hidden when the screen opens and pans the window instead of resizing
        // it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mRegisterBtn.setOnClickListener(this);
        mGetCodeBtn.setOnClickListener(this);
        mBackLogin.setOnClickListener(this);
        // Runs on every focus change of the repeat field, gaining or losing, since b is not
        // checked. With password "abc" and an empty repeat, just tapping into the field shows the
        // mismatch toast.
        mRegisterRePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!mRegisterPassword.getText().toString().equals(mRegisterRePassword.getText().toString())) {
                    NToast.shortToast(mContext,"两次密码输入不一致");
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.getcodebtn:
                // Before requesting a code, the number is checked only for being non-empty and
                // exactly 11 characters long.
                if(TextUtils.isEmpty( mRegisterPhone.getText().toString())){
                    NToast.shortToast(mContext,"请输入手机号");
                    mRegisterPhone.setShakeAnimation();
                }else if(mRegisterPhone.getText().toString().length()!=11){
                    NToast.shortToast(mContext,"请输入正确的11位手机号码");
                }else {
                    sendPhoneCode( mRegisterPhone.getText().toString());
                }
                break;
            case R.id.back_login:
                onBackPressed();
                break;
            case R.id.register_btn:
                // The checks run in this order and stop at the first failing field, so one tap
                // shows at most one message. register is called only when all fields are filled,
                // the phone has 11 characters and both passwords are equal.
                if(TextUtils.isEmpty( mRegisterAccount.getText().toString())){
                    NToast.shortToast(mContext,"请输入账号");
                    mRegisterAccount.setShakeAnimation();
                }else if(TextUtils.isEmpty( mRegisterPassword.getText().toString())){
                    NToast.shortToast(mContext,"请输入密码");
                    mRegisterPassword.setShakeAnimation();
                }else if (TextUtils.isEmpty( mRegisterRePassword.getText().toString())){
                    NToast.shortToast(mContext,"请重复输入密码");
                    mRegisterRePassword.setShakeAnimation();
                }else if( TextUtils.isEmpty( mRegisterPhone.getText().toString())){
                    NToast.shortToast(mContext,"请输入手机号");
                    mRegisterPhone.setShakeAnimation();
                }else if(mRegisterPhone.getText().toString().length()!=11){
                    NToast.shortToast(mContext,"请输入正确的11位手机号码");
                }else if (TextUtils.isEmpty( mRegisterCode.getText().toString())){
                    NToast.shortToast(mContext,"请输入短信验证码");
                    mRegisterCode.setShakeAnimation();
                }else if (TextUtils.isEmpty( mRegisterInviteCode.getText().toString())){
                    NToast.shortToast(mContext,"请输入邀请码");
                    mRegisterInviteCode.setShakeAnimation();
                }else if (!mRegisterPassword.getText().toString().equals(mRegisterRePassword.getText().toString())){
                    NToast.shortToast(mContext,"请重复输入密码");
                }else {
                    register();
                }
                break;
        }
    }


    /**
     * 判断手机格式是否正确
     */
    public static boolean isMobileNum(String mobiles) {
        // Matches 11 digits beginning 13, 18, or 15 followed by any digit except 4. For example,
        // "15012345678" matches, while "15412345678" and "14012345678" do not.
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    private void sendPhoneCode(String phone){
        LoadDialog.show(mContext);
        // The phone is URL-encoded into the query; types=1 and terminal=1 are sent unchanged with
        // every request.
        RequestParams params = new RequestParams("https://api.member-app.example/api/User/SendPhone?phone="+Uri.encode(phone)+"&types=1&terminal=1");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Only a 10000 flag starts the countdown; otherwise the server's message is
                    // shown and the button stays usable.
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "获取验证码成功");
                        startTimer();
                    }else {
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }

    /**
     * Seconds left in the countdown; startTimer sets it to 60 and each tick decrements it.
     */
    private int count;
    private Timer timer;
    /**
     * Each message is one tick. From count 60 the first tick shows "60s" and leaves 59, and so on
     * down to "1s" leaving 0, so the button re-enables on the 61st tick, about 60 seconds after
     * the code was sent.
     */
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (count <= 0) {
                mGetCodeBtn.setEnabled(true);
                mGetCodeBtn.setText("重新获取");
                mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                // Cancelling stops future ticks; a tick already queued just runs this branch again
                // and sets the same state.
                timer.cancel();
            } else{
                mGetCodeBtn.setEnabled(false);
                mGetCodeBtn.setText(count+"s");
                mGetCodeBtn.setBackgroundColor(getResources().getColor(R.color.colorGrey));
                count--;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timer is null when no code was requested, so nothing needs stopping then.
        if(timer!=null){
            timer.cancel();
        }
    }

    private void startTimer() {
        // count is reset before the old timer is cancelled, so a second request restarts the
        // countdown from 60. Delay 0 makes the first tick run at once, disabling the button
        // immediately.
        count = 60;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so it only posts a message and the
                // handler does the view changes on the main thread.
                timerHandler.sendMessage(new Message());
            }
        }, 0, 1000);

    }

    private void register(){
        LoadDialog.show(mContext);
        JSONObject json = new JSONObject();
        try {
            // The server's field names are used as they stand, including "Phon" and "PhonCode".
            json.put("UserName",mRegisterAccount.getText().toString());
            json.put("Phon",mRegisterPhone.getText().toString());
            json.put("Pwd",mRegisterPassword.getText().toString());
            json.put("ParentCode",mRegisterInviteCode.getText().toString());
            json.put("PhonCode",mRegisterCode.getText().toString());

        }catch (JSONException e){
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.member-app.example/api/User/PostRegistered");
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        params.setMultipart(true);
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    final BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext,"注册成功");
                        // Closing this screen returns to whatever opened it, without logging in.
                        finish();
                    }else {
                        NToast.shortToast(mContext,baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors show a fixed retry message and the screen stays open
                // with its fields intact.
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
