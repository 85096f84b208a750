/*
 * Collects a real name and an ID card number and posts them as a JSON body through the xUtils
 * asynchronous HTTP client, with the stored token in the Authorization header. The flag in the
 * parsed BaseResponse decides what happens next. Success closes the screen, and 10002 shows the
 * server's message. An expired session opens login, closes the main screen and this one, and
 * clears the stored preferences. A loading dialog covers the whole request.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
 * 实名认证: sends the real name and ID card number for review. Opened from UserInfoActivity
 * while the member is not verified or was rejected.
 */
public class RenZhengActivity extends BaseAty implements View.OnClickListener {

    /**
     * 真实姓名
     */
    @ViewInject(R.id.realname_edit)
    private EditText mRealName;

    /**
     * 身份证号码
     */
    @ViewInject(R.id.idcard_edit)
    private EditText mIdCard;

    @ViewInject(R.id.renzheng_submit)
    private Button mSubmitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renzheng);
        x.view().inject(this);
        initToolBar(true, "实名认证");
        // Only the submit button is wired. onClick switches on the view id, so any other clickable
        // view would need its own case.
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.renzheng_submit:
                // Empty fields are checked by the server, which answers 10002 with its message.
                renZheng();
                break;
        }
    }

    /**
     * The loading dialog shown here is dismissed only in onFinished, which runs after both success
     * and error.
     */
    private void renZheng() {
        LoadDialog.show(mContext);
        JSONObject json = new JSONObject();
        try {
            // getText().toString() gives an empty string rather than null for an empty field, so
            // both keys are always present in the body.
            json.put("RealName", mRealName.getText().toString());
            json.put("IDCard", mIdCard.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.member-service.example/api/User/UpdateRealNameForApp");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        // Together with setBodyContent, this sends the JSON text as the raw request body rather
        // than as form fields.
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Any flag other than the three handled below is dropped without feedback; the
                    // dialog still closes in onFinished.
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // 10000: submitted, the verification now waits for review; 10002 carries the
                    // server's message; -1000: the session has expired, back to login.
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "提交成功，请等待审核");
                        finish();
                    } else if (baseResponse.getFlag() == 10002) {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    } else if (baseResponse.getFlag() == -1000) {
                        // Login is started first, then the main screen and this one are finished,
                        // and the preferences are cleared last.
                        startActivity(new Intent(mContext, LoginActivity.class));
                        // maty is a static reference and is null when the main screen has not been
                        // created.
                        if (MainActivity.maty != null) {
                            MainActivity.maty.finish();
                        }
                        finish();
                        SPUtils.clear(mContext);
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // xUtils reports network failures and HTTP error statuses here alike, so both show
                // the same toast.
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
