/*
 * Collects a handwritten signature and submits it for the contract named by the "cid" and
 * "checkModel" extras. The toolbar menu item clears the drawing. When SignView reports something
 * drawn, the submit button turns the image into a Base64 data URI string and passes it to
 * upSignPic. upSignPic posts CID, Choose and the image as JSON with the stored token. On flag
 * 10000 it finishes this screen and the ContractModelActivity instance held in a static field; on
 * any other flag it shows the server message.
 */
package com.obvidor.membermanagementsystem.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;
import com.obvidor.membermanagementsystem.widget.SignView;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 签名
 */
public class SignActivity extends BaseAty {

    /**
     * 提交按钮
     */
    private Button mSumbitBtn;
    /**
     * 签名
     */
    private SignView mSignView;
    /**
     * Taken from the intent and passed through unchanged as Choose in the request body.
     */
    private String checkModel;
    /**
     * Contract id from the intent, sent as CID.
     */
    private String cid;
    private static final String TAG = "SignActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initToolBar(true, "签名");
        mSignView = (SignView) findViewById(R.id.signView);
        mSumbitBtn = (Button) findViewById(R.id.sumbit_btn);

        cid = getIntent().getStringExtra("cid");
        checkModel = getIntent().getStringExtra("checkModel");

        setRightToolbar(R.menu.top_text_clear_btn, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                mSignView.clearPath();
                // Returning false reports the menu click as not consumed; the pad is cleared
                // either way.
                return false;
            }
        });
        //点击提交
        mSumbitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent while the pad has not been drawn on, and the click then has no
                // visible effect.
                if(mSignView.isPaint()){
                    // The server receives the data URI prefix and the encoded bytes together as
                    // one string value.
                    String  signPic = "data:image/png;base64," + Bitmap2StrByBase64(mSignView.getImage());
                    upSignPic(signPic);
                }else if(!mSignView.isPaint()){

                }
            }
        });
    }

    //bitmap转为base64
    public String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole compressed image is built in memory at quality 100, and the Base64 text built
        // from it is about four thirds its size.
        bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);//参数100表示最高质量
        byte[] bytes = bos.toByteArray();
        // Base64.DEFAULT wraps its output with line breaks, so the returned string contains
        // newlines that are carried into the JSON value.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    private void upSignPic(String icon) {
        LoadDialog.show(mContext);
        JSONObject json = new JSONObject();
        try {
            json.put("CID", cid);
            json.put("Choose", checkModel);
            json.put("SignNameImg_Base64", icon);

            // Logs the contract id and the full data URI, which grows with the bitmap size.
            Log.d(TAG, "upSignPic: " + cid);
            Log.d(TAG, "图片: " + icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.member-service.example/api/Order/AddContract_Pile");
        params.setMultipart(true);
        // Uses the same header format as the password screens: "BasicAuth " plus the stored token,
        // or empty if none is stored.
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        params.setAsJsonContent(true); //若不想以json形式发送,注释掉这行即可
        params.setBodyContent(json.toString()); //json是你json对象或json字符串
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "上传签名: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Only 10000 counts as success; any other flag shows the server message and
                    // leaves the drawing in place for another try.
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "签名成功");
                        // Finishes the ContractModelActivity instance stored in its static
                        // mConModelActivity field, then this screen.
                        ContractModelActivity.mConModelActivity.finish();
                        finish();
                    } else {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every transport failure gets the same generic toast, whatever ex holds.
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog opened at the start of
                // upSignPic is closed in every outcome.
                LoadDialog.dismiss(mContext);
            }
        });
    }
}
