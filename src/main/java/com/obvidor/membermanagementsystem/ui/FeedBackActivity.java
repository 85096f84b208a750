/*
 * Collects feedback text and a contact entry and posts them as JSON to the feedback API with the
 * stored token. onClick checks that both fields are filled before calling feedback. A loading
 * dialog covers the request and is closed in onFinished, and a successful reply clears both
 * fields.
 */
package com.obvidor.membermanagementsystem.ui;

import android.os.Bundle;
import android.text.TextUtils;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * ContentView sets the layout and ViewInject binds the fields when x.view().inject(this) runs in
 * onCreate.
 */
@ContentView(R.layout.activity_feed_back)
public class FeedBackActivity extends BaseAty implements View.OnClickListener{

    @ViewInject(R.id.addbtn)
    private Button mAddBtn;

    @ViewInject(R.id.content)
    private EditText mContent;
    @ViewInject(R.id.phone)
    private EditText mPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mAddBtn = (Button)findViewById(R.id.addbtn);
        mAddBtn.setOnClickListener(this);
        initToolBar(true,getString(R.string.feedback_title));
    }

    /**
     * Builds the body from FBtype and Title both fixed to "1", an empty Annex, the content text
     * and the contact text, then posts it as JSON.
     */
    private void feedback() {
        LoadDialog.show(mContext);
        JSONObject json = new JSONObject();
        try {

            json.put("FBtype", "1");
            json.put("Title", "1");
            json.put("Content", mContent.getText().toString());
            json.put("Annex", "");
            json.put("Connection",mPhone.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams requestParams = new RequestParams("https://api.chargeservice.example/api/SysMsg/AddFeedback");
        requestParams.setMultipart(true);
        requestParams.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        requestParams.setAsJsonContent(true);
        requestParams.setBodyContent(json.toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    BaseResponse response = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Flag 10000 clears both fields after the thank-you toast; any other flag
                    // shows the server's message and keeps the input for another try.
                    if (response.getFlag() == 10000) {
                        NToast.shortToast(mContext, "\u611f\u8c22\u60a8\u7684\u53cd\u9988\uff01");
                        mContent.setText("");
                        mPhone.setText("");
                    } else {
                        NToast.shortToast(mContext, response.getMsg());
                    }

                } catch (HttpException e) {
                    e.printStackTrace();
                    NToast.shortToast(mContext, "\u7f51\u7edc\u8f83\u5dee\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "\u7f51\u7edc\u8f83\u5dee\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog shown in feedback is
                // dismissed in each case.
                LoadDialog.dismiss(mContext);
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Content is checked before the contact field, so with both empty only the content prompt
        // appears; no request is made until both are filled.
        if (TextUtils.isEmpty(mContent.getText().toString())){
            NToast.shortToast(mContext,"\u8bf7\u586b\u5199\u610f\u89c1");
        }else if(TextUtils.isEmpty(mPhone.getText().toString())){
            NToast.shortToast(mContext,"\u8bf7\u7559\u4e0b\u60a8\u7684\u8054\u7cfb\u65b9\u5f0f");
        }else {
            feedback();
        }
    }
}
