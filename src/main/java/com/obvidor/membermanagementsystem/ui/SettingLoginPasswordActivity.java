/*
 * Lets the user change either the login password or the payment password, chosen by the "type"
 * extra ("0" for login, "1" for payment) that SettingPasswordActivity supplies. onCreate reads
 * that extra to set the toolbar title, onClick checks the three fields in order, and
 * changePassword posts the type, old password and new password as JSON with the stored token in
 * the Authorization header. On a success flag, a login change opens LoginActivity, finishes this
 * screen and the activities held in static fields of SettingPasswordActivity, SettingActivity and
 * MainActivity, then calls SPUtils.clear. A payment change only shows a toast.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.obvidor.membermanagementsystem.ClearWriteEditText;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置登录密码
 */
public class SettingLoginPasswordActivity extends BaseAty implements View.OnClickListener{

    /**
     * 原密码
     */
    @ViewInject(R.id.old_password)
    private ClearWriteEditText mOldPassword;

    /**
     * 新密码
     */
    @ViewInject(R.id.new_password)
    private ClearWriteEditText mNewPassword;

    /**
     * 再次输入新密码
     */
    @ViewInject(R.id.renew_password)
    private ClearWriteEditText mReNewPassword;

    /**
     * 提交按钮
     */
    @ViewInject(R.id.sumbit_btn)
    private Button mSubmitBtn;

    /**
     * Which password is edited, "0" for login or "1" for payment; it is set once in onCreate and
     * sent as Types in changePassword.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_loginpassword);
        x.view().inject(this);

        type = getIntent().getStringExtra("type");
        // Any other value skips initToolBar entirely, but the screen still sends that value as
        // Types on submit.
        if(type.equals("0")){
            initToolBar(true, "登录密码设置");
        }else if(type.equals("1")){
            initToolBar(true, "支付密码设置");
        }
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.sumbit_btn :
                // Checks run in the order old, new, repeat, then match, so one click flags only
                // the first problem; changePassword runs only when all three fields are filled and
                // the new password equals the repeat.
                if (TextUtils.isEmpty(mOldPassword.getText().toString())) {
                    mOldPassword.setShakeAnimation();
                } else if (TextUtils.isEmpty(mNewPassword.getText().toString())) {
                    mNewPassword.setShakeAnimation();
                } else if (TextUtils.isEmpty(mReNewPassword.getText().toString())) {
                    mReNewPassword.setShakeAnimation();
                } else if (!(mNewPassword.getText().toString().equals(mReNewPassword.getText().toString()))) {
                    NToast.shortToast(mContext, "两次密码输入不一致");
                    return;
                }else{
                    changePassword();
                }
                break;
        }
    }

    private void changePassword() {
        // The loading dialog opened here is closed in onFinished, which xUtils calls after
        // success, error or cancel.
        LoadDialog.show(mContext);
        JSONObject json = new JSONObject();
        try {
            // Only the type, old password and new password go into the body; the repeated password
            // is used only for the local check.
            json.put("Types", type);
            json.put("YPwd", mOldPassword.getText().toString());
            json.put("NPwd", mNewPassword.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.member-service.example/api/User/EditUserInfoPassword");
        params.setMultipart(true);
        params.setAsJsonContent(true); //若不想以json形式发送,注释掉这行即可
        params.setBodyContent(json.toString()); //json是你json对象或json字符串
        // The header is "BasicAuth " followed by the stored token, or just "BasicAuth " when no
        // token is stored, since the default is an empty string.
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // 10000 is handled as success and 10002 as a failure whose server message is
                    // shown; any other flag gives the user no feedback.
                    if (baseResponse.getFlag() == 10000) {
                        if(type.equals("0")){
                            NToast.shortToast(mContext, "登录密码修改成功");
                            // alpa is set in SettingPasswordActivity.onCreate. LoginActivity is
                            // started before the other screens are finished, and SPUtils.clear
                            // runs last, after finish() on this activity.
                            startActivity(new Intent(mContext, LoginActivity.class));
                            SettingPasswordActivity.alpa.finish();
                            SettingActivity.setactivity.finish();
                            MainActivity.maty.finish();
                            finish();
                            SPUtils.clear(mContext);
                        }else if(type.equals("1")){
                            NToast.shortToast(mContext, "支付密码修改成功");
                        }
                        // The fields are emptied after either kind of success; after a payment
                        // change the user stays on this screen.
                        mReNewPassword.setText("");
                        mOldPassword.setText("");
                        mNewPassword.setText("");
                    }else if(baseResponse.getFlag() == 10002){
                        NToast.shortToast(mContext,baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every transport failure gets the same generic toast, whatever ex holds.
                NToast.shortToast(mContext, "网络较差,请稍后重试");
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
