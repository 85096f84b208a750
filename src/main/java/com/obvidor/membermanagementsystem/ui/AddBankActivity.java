/*
 * Form for binding a bank card to the account. The bank comes back from BankListActivity through
 * onActivityResult, and the branch region is picked from three chained server lists: province,
 * then city using the chosen provinceId, then area using cityId. Each pick clears the levels below
 * it. The bind button checks the fields in a fixed order and shows a toast for the first one that
 * is missing; bindbank then posts them as JSON with the stored token and closes the screen when
 * the server returns its success flag. Every request shows a loading dialog that is dismissed when
 * its callback finishes.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.obvidor.membermanagementsystem.BandCardEditText;
import com.obvidor.membermanagementsystem.ClearWriteEditText;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.ProvinceResponse;
import com.obvidor.membermanagementsystem.network.Constants;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AddBankActivity extends BaseAty implements View.OnClickListener {
    /**
     * xUtils fills these annotated fields from the layout when onCreate calls x.view().inject, so
     * they are null before that call.
     */
    @ViewInject(R.id.choose_bank)
    private TextView mBankChoose;
    @ViewInject(R.id.bank_icon)
    private ImageView mBankIcon;
    @ViewInject(R.id.bank_people)
    private EditText mBankPeople;
    @ViewInject(R.id.bank_num)
    private BandCardEditText mBankNum;
    @ViewInject(R.id.choose_province)
    private TextView mChooseProvince;
    @ViewInject(R.id.choose_city)
    private TextView mChooseCity;
    @ViewInject(R.id.choose_area)
    private TextView mChooseArea;
    @ViewInject(R.id.bank_address)
    private ClearWriteEditText mBankAddress;
    @ViewInject(R.id.pay_password)
    private EditText mPayPassword;
    @ViewInject(R.id.choose_default)
    private Switch mChooseDefault;
    @ViewInject(R.id.bind_btn)
    private Button mBindBtn;

    /**
     * Sent as ISDEFAULT; it starts as true in onCreate and then follows the switch.
     */
    private boolean isDefault;
    /**
     * provinceId is the query value for the city list and cityId the query value for the area
     * list; bankid comes from the bank list result and is sent as BANKID.
     */
    private String cityId,provinceId,bankid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbank);
        // Must run after setContentView and before any listener is set, because it binds the
        // fields used below.
        x.view().inject(this);
        isDefault = true;
        initToolBar(true, "绑定银行卡");
        mBankChoose.setOnClickListener(this);
        mChooseProvince.setOnClickListener(this);
        mChooseCity.setOnClickListener(this);
        mChooseArea.setOnClickListener(this);
        mBindBtn.setOnClickListener(this);
        // Both callbacks are empty, so the card field's own checks do not decide whether the form
        // can be submitted; the length check in onClick does that.
        mBankNum.setBankCardListener(new BandCardEditText.BankCardListener() {
            @Override
            public void success(String name) {

            }

            @Override
            public void failure() {

            }
        });
        mChooseDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Tracks the switch so that bindbank reads the current choice.
                isDefault = b;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_bank:
                // Uses request code 0, which onActivityResult does not check.
                Intent intent = new Intent(mContext, BankListActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.choose_province:
                // Reset before the request, the texts with their ids, so a cancelled list leaves no
                // text shown without its id.
                provinceId="";
                cityId="";
                mChooseProvince.setText("");
                mChooseCity.setText("");
                mChooseArea.setText("");
                getProvice();
                break;
            // City and area are cleared before the province check, so tapping city resets them
            // even when the toast is shown instead of the list.
            case R.id.choose_city:
                cityId="";
                mChooseCity.setText("");
                mChooseArea.setText("");
                // The province text, not provinceId, decides whether a province was chosen.
                if (TextUtils.isEmpty(mChooseProvince.getText().toString())) {
                    NToast.shortToast(mContext, "请选择省份");
                } else {
                    getCity();
                }
                break;
            case R.id.choose_area:
                // The area is not cleared here; picking a new area overwrites the text, and no
                // area id is kept.
                if (TextUtils.isEmpty(mChooseProvince.getText().toString())) {
                    NToast.shortToast(mContext, "请选择省份");
                } else {
                    if (TextUtils.isEmpty(mChooseCity.getText().toString())) {
                        NToast.shortToast(mContext, "请选择城市");
                    } else {
                        getArea();
                    }
                }
                break;
            case R.id.bind_btn:
                // If the bank label still shows its placeholder text, no bank has been returned
                // from the list.
                if (mBankChoose.getText().toString().equals("选择银行卡")) {
                    NToast.shortToast(mContext, "请选择银行卡");
                } else {
                    // Each later check runs only if the earlier ones pass, so the user sees one
                    // toast naming the first missing field, in this order: bank, holder, card
                    // number, region, address, password, card length.
                    if (TextUtils.isEmpty(mBankPeople.getText().toString())) {
                        NToast.shortToast(mContext, "请填写持卡人");
                    } else {
                        // Spaces are removed before checking, since the number may contain them.
                        if (TextUtils.isEmpty(mBankNum.getText().toString().replace(" ", ""))) {
                            NToast.shortToast(mContext, "请填写银行卡号");
                        } else {
                            // Province, city and area must all be chosen.
                            if (TextUtils.isEmpty(mChooseProvince.getText().toString()) || TextUtils.isEmpty(mChooseCity.getText().toString()) || TextUtils.isEmpty(mChooseArea.getText().toString())) {
                                NToast.shortToast(mContext, "请选择开户行区域");
                            } else {
                                if (TextUtils.isEmpty(mBankAddress.getText().toString().replace(" ", ""))) {
                                    NToast.shortToast(mContext, "请填写开户行地址");
                                } else {
                                    if (TextUtils.isEmpty(mPayPassword.getText().toString())) {
                                        NToast.shortToast(mContext, "请填写交易密码");
                                    } else {
                                        // Only 16 or 19 characters pass, counted without spaces:
                                        // "6222 0200 1234 5678" becomes 16 characters and is
                                        // accepted, while 18 characters are rejected.
                                        if (mBankNum.getText().toString().replace(" ", "").length() != 16 && mBankNum.getText().toString().replace(" ", "").length() != 19) {
                                            NToast.shortToast(mContext, "请填写正确的银行卡卡号");
                                        } else {
                                            // The region names and the typed address are joined
                                            // with no separator, so province A, city B, area C and
                                            // address D are sent as "ABCD".
                                            bindbank(mPayPassword.getText().toString(), mChooseProvince.getText().toString() + mChooseCity.getText().toString() + mChooseArea.getText().toString() + mBankAddress.getText().toString());
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result data fills in the bank name, icon and id, whatever the request or
        // result code.
        if (data != null) {
            mBankChoose.setText(data.getStringExtra("name"));
            Glide.with(mContext).load(data.getStringExtra("icon")).into(mBankIcon);
            mBankIcon.setVisibility(View.VISIBLE);
            bankid=data.getStringExtra("bankid");
        }
    }

    private void bindbank(String pwd, String address) {
        // Builds the bind request from the form; pwd is the trade password and address is the
        // joined branch address.
        LoadDialog.show(mContext);
        // If a put throws, the stack trace is printed and the request is still sent with the
        // fields set so far.
        JSONObject json = new JSONObject();
        try {
            json.put("PayPwd", pwd); //交易密码
            json.put("BID", "");
            json.put("TYPE", "0");
            json.put("BANKID", bankid);//	银行编码
            json.put("BANKCARD", mBankNum.getText().toString().replace(" ", ""));//	银行卡号
            json.put("REALNAME", mBankPeople.getText().toString());//	持卡人
            // isDefault is a boolean, so it goes into the JSON as true or false rather than as a
            // string.
            json.put("ISDEFAULT", isDefault);//	是否默认
            json.put("ADDRESS", address);//	开户行地址
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Authorized with the same stored token as the region lookups.
        RequestParams params = new RequestParams(Constants.HOST + "api/Security/BlankBind");
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").
                toString());
        params.setMultipart(true);
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // On the success flag the screen closes; any other flag shows the server's msg
                    // text and keeps the form open for another try.
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "银行卡绑定成功");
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
                NToast.shortToast(mContext, "网络较差，请稍候重试！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog opened at the start of bindbank once the request has ended.
                LoadDialog.dismiss(mContext);
            }
        });
    }

    /**
     * Fetches the province list, shows the names in a dialog and records the ID of the picked
     * entry as provinceId.
     */
    private void getProvice() {
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams(Constants.HOST + "api/User/GetProvince");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").
                toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "获取地区数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        // The data content is itself a JSON list; the names are copied in the same
                        // order, so a dialog index maps straight back to provinceResponses.
                        final List<ProvinceResponse> provinceResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), ProvinceResponse.class);
                        final List<String> province = new ArrayList<>();
                        for (int i = 0; i < provinceResponses.size(); i++) {
                            province.add(provinceResponses.get(i).getName());
                        }

                        new MaterialDialog.Builder(mContext)
                                .title("选择省份")
                                .items(province)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        mChooseProvince.setText(text);
                                        // Choosing a province clears the city and area texts,
                                        // since they belonged to the old province; cityId is not
                                        // touched here but was already cleared when the province
                                        // list was opened.
                                        provinceId = String.valueOf(provinceResponses.get(which).getID());
                                        mChooseCity.setText("");
                                        mChooseArea.setText("");
                                    }
                                })
                                .positiveText(android.R.string.cancel)
                                .show();
                    } else {
                        // Any flag other than success reports that no region data is available.
                        NToast.shortToast(mContext, "暂无省市信息");
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍后重试");
                Log.d("xxxxxxxxx", "xxxxxxxxxxxx错误请求" + ex.getMessage());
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
     * Fetches the cities of provinceId and stores the ID of the picked entry as cityId, reusing
     * ProvinceResponse for the entries.
     */
    private void getCity() {
        LoadDialog.show(mContext);
        // provinceId is appended to the query unencoded; it is set from getID by String.valueOf.
        RequestParams params = new RequestParams(Constants.HOST + "api/User/GetCity?province_ID=" + provinceId);
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").
                toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        final List<ProvinceResponse> provinceResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), ProvinceResponse.class);
                        final List<String> province = new ArrayList<>();
                        for (int i = 0; i < provinceResponses.size(); i++) {
                            province.add(provinceResponses.get(i).getName());
                        }
                        // Follows the same dialog pattern as the province list, with names and
                        // entries sharing indexes.
                        new MaterialDialog.Builder(mContext)
                                .title("选择城市")
                                .items(province)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        mChooseCity.setText(text);
                                        cityId = String.valueOf(provinceResponses.get(which).getID());
                                        // A new city invalidates the area, so its text is cleared.
                                        mChooseArea.setText("");
                                    }
                                })
                                .positiveText(android.R.string.cancel)
                                .show();
                    } else {
                        NToast.shortToast(mContext, "暂无省市信息");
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

    /**
     * Fetches the areas below cityId; the pick only sets the area text, which the bind button
     * later joins into the address.
     */
    private void getArea() {
        LoadDialog.show(mContext);
        // The area list is keyed by cityId under the query name Area_ID.
        RequestParams params = new RequestParams(Constants.HOST + "api/User/GetArea?Area_ID=" + cityId);
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").
                toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        final List<ProvinceResponse> provinceResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), ProvinceResponse.class);
                        final List<String> province = new ArrayList<>();
                        for (int i = 0; i < provinceResponses.size(); i++) {
                            province.add(provinceResponses.get(i).getName());
                        }
                        new MaterialDialog.Builder(mContext)
                                .title("选择区域")
                                .items(province)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        // No ID is stored for the area; only its name reaches the
                                        // server, inside ADDRESS.
                                        mChooseArea.setText(text);
                                    }
                                })
                                .positiveText(android.R.string.cancel)
                                .show();
                    } else {
                        NToast.shortToast(mContext, "暂无省市信息");
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Dismisses the loading dialog shown when the area request began.
                LoadDialog.dismiss(mContext);
            }
        });
    }

}
