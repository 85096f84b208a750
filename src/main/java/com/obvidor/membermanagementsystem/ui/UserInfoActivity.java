/*
 * Shows the member profile passed in through the launching intent and lets the user change the
 * avatar or the nickname. For the avatar, a chooser dialog opens the album or the camera, and on
 * API 24+ the camera is reached only after the CheckPermission check. CropImageUtils then sends
 * each result back through onActivityResult, first to the crop step and then with the cropped
 * file. That file is Base64-encoded and passed to upDateUser. A nickname edit calls upDateUser
 * directly. upDateUser posts both fields with the stored token, shows a loading dialog until the
 * request finishes, and on success loads the avatar the server returns.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.squareup.picasso.Picasso;
import com.obvidor.membermanagementsystem.CircleImageView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.UpDateInfoResponse;
import com.obvidor.membermanagementsystem.Response.UserInfoResponse;
import com.obvidor.membermanagementsystem.crop.CheckPermission;
import com.obvidor.membermanagementsystem.crop.CropImageUtils;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is itself the click listener for the profile rows and the verification button.
 */
public class UserInfoActivity extends BaseAty implements View.OnClickListener {
    private static final String TAG = "UserInfoActivity";
    /**
     * xUtils fills these view fields during the inject call in onCreate, so they are null before
     * it runs.
     */
    @ViewInject(R.id.icon_layout)
    private RelativeLayout mIconLayout;
    @ViewInject(R.id.nickname_layout)
    private RelativeLayout mNickLayout;
    @ViewInject(R.id.realname_layout)
    private RelativeLayout mRealNameLayout;
    @ViewInject(R.id.birth_layout)
    private RelativeLayout mBirthLayout;
    @ViewInject(R.id.sex_layout)
    private RelativeLayout mSexLayout;
    @ViewInject(R.id.icon)
    private CircleImageView mIcon;
    @ViewInject(R.id.nick_name)
    private TextView mNickName;
    @ViewInject(R.id.realname)
    private TextView mRealName;
    @ViewInject(R.id.birth)
    private TextView mBirth;
    @ViewInject(R.id.sex)
    private TextView mSex;
    @ViewInject(R.id.address)
    private TextView mAddress;
    @ViewInject(R.id.idcard_num)
    private TextView mIdCardNum;
    @ViewInject(R.id.renzheng_btn)
    private Button mRenZhengBtn;
    /**
     * Created at the end of onCreate and used only on the camera path on API 24+, where its
     * permissionSuccess opens the camera.
     */
    private CheckPermission checkPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // Must run after setContentView, because injection looks up views in the inflated layout,
        // and before any field is touched.
        x.view().inject(this);
        initToolBar(true, "个人资料");
        // The launching intent must carry this extra under the key "userInfoResponse", or the
        // calls below dereference null.
        UserInfoResponse userInfoResponse = (UserInfoResponse) getIntent().getSerializableExtra("userInfoResponse");
        mNickName.setText(userInfoResponse.getNicknme());
        mRealName.setText(userInfoResponse.getRealName());
        Log.d(TAG, "onCreate: " + userInfoResponse.getUserIcon());
        // The custom target overrides setResource to wrap the bitmap in a circular
        // RoundedBitmapDrawable. Placeholder and error are both header_icon, so a missing or
        // failed URL still shows the default avatar.
        Glide.with(mContext).load(userInfoResponse.getUserIcon()).asBitmap().placeholder(R.mipmap.header_icon).error(R.mipmap.header_icon).centerCrop().into(new BitmapImageViewTarget(mIcon) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                mIcon.setImageDrawable(circularBitmapDrawable);
            }
        });
        mBirth.setText(userInfoResponse.getBirthday());
        mSex.setText(userInfoResponse.getSex());
        mAddress.setText(userInfoResponse.getAddress());
        mIdCardNum.setText(userInfoResponse.getIDCard());
        mIconLayout.setOnClickListener(this);
        mNickLayout.setOnClickListener(this);
        mRealNameLayout.setOnClickListener(this);
        mRenZhengBtn.setOnClickListener(this);
        // Only states 0 and 3 leave the button enabled, so the user can start or retry
        // verification. States 1 and 2 disable it, and any other value keeps the layout's default
        // text and state.
        switch (userInfoResponse.getIsRealVerified()) {
            //0未认证，1待审核，2已认证，3未通过
            case 0:
                mRenZhengBtn.setText("前去实名认证");
                mRenZhengBtn.setEnabled(true);
                break;
            case 1:
                mRenZhengBtn.setText("待认证审核");
                mRenZhengBtn.setEnabled(false);
                break;
            case 2:
                mRenZhengBtn.setText("已实名认证");
                mRenZhengBtn.setEnabled(false);
                break;
            case 3:
                mRenZhengBtn.setText("未通过实名认证");
                mRenZhengBtn.setEnabled(true);
                break;
            default:
                break;
        }
        // An anonymous subclass whose callbacks run after the permission(101) request made from
        // the avatar chooser.
        checkPermission = new CheckPermission(this) {
            @Override
            public void permissionSuccess() {
                CropImageUtils.getInstance().takePhoto(UserInfoActivity.this);
            }

            @Override
            public void negativeButton() {
                NToast.shortToast(mContext, "权限申请失败！");
            }
        };
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.icon_layout:
                List<String> project = new ArrayList<>();
                project.add("相册");
                project.add("拍照");
                new MaterialDialog.Builder(mContext)
                        .title("请选择")
                        .items(project)
                        .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // which is the index into project, so 0 is the album entry and 1
                                // is the camera entry. The preselected index -1 means no entry
                                // starts checked.
                                if (which == 0) {
                                    CropImageUtils.getInstance().openAlbum(UserInfoActivity.this);
                                } else if (which == 1) {
                                    // On API 24 and above the camera goes through checkPermission
                                    // first. Below that it opens directly.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        checkPermission.permission(101);
                                    } else {
                                        CropImageUtils.getInstance().takePhoto(UserInfoActivity.this);
                                    }
                                }
                                return false;
                            }
                        })
                        .positiveText("选择")
                        .negativeText("取消")
                        .show();
                break;
            case R.id.nickname_layout:
                new MaterialDialog.Builder(UserInfoActivity.this)
                        .title("修改昵称")
                        .content("请输入新的昵称")
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(mNickName.getText().toString(), "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                dialog.getInputEditText().setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                // The icon argument is empty so only the nickname is changed. The
                                // label is updated right away, before the server answers, and is
                                // left as typed if the request fails.
                                upDateUser(input.toString(), "");
                                mNickName.setText(input.toString());
                            }
                        })
                        .negativeText("取消")
                        .show();
                break;
            case R.id.renzheng_btn:
                // Launched without extras, and reachable only while the button is enabled by the
                // state switch in onCreate.
                startActivity(new Intent(mContext, RenZhengActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs once per step. The album or camera result comes in as selectPictureFinish or
        // takePhotoFinish and is sent to cropPicture. The crop result then comes back here again
        // as cropPictureFinish.
        CropImageUtils.getInstance().onActivityResult(UserInfoActivity.this, requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
            @Override
            public void takePhotoFinish(String picturePath) {
                CropImageUtils.getInstance().cropPicture(UserInfoActivity.this, picturePath);
            }

            @Override
            public void selectPictureFinish(String picturePath) {
                CropImageUtils.getInstance().cropPicture(UserInfoActivity.this, picturePath);
            }

            @Override
            public void cropPictureFinish(String picturePath) {
                // The local cropped file is shown at once. After that the file is decoded,
                // prefixed as a data URI and uploaded with an empty nickname.
                Glide.with(UserInfoActivity.this).load(picturePath).into(mIcon);
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                String result = "data:image/jpeg;base64," + Bitmap2StrByBase64(bitmap);
                Log.d("xxxxxxxxxx", "图片base64 = " + result);
                upDateUser("", result);
            }
        });
    }

    /**
     * 圖片轉成string
     */
    public String Bitmap2StrByBase64(Bitmap bit) {
        // bit must be non-null. It is compressed as JPEG at quality 40 and encoded on one line.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 40, bos);//参数100表示不压缩
        return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Callers pass one field and leave the other empty, and both keys are always sent. The loading
     * dialog shown here is dismissed only in onFinished, which xUtils calls after success, error
     * or cancel.
     */
    private void upDateUser(String nickName, String icon) {
        LoadDialog.show(mContext);
        JSONObject json = new JSONObject();
        try {
            json.put("NickName", nickName);
            json.put("Icon", icon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams("https://api.member-service.example/api/User/UpdateIconAndNicknameForApp");
        params.setMultipart(true);
        // The token comes from SPUtils and defaults to an empty string, in which case the header
        // value is just "BasicAuth ".
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        params.setAsJsonContent(true);
        params.setBodyContent(json.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Flag 10000 is the only value treated as success. The avatar is then reloaded
                    // from the returned Icon URL, even for a nickname-only change, and this
                    // replaces the local preview. Any other flag shows the server's message.
                    if (baseResponse.getFlag() == 10000) {
                        UpDateInfoResponse upDateInfoResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), UpDateInfoResponse.class);
                        NToast.shortToast(mContext, "资料修改成功");
                        Picasso.with(mContext).load(upDateInfoResponse.getIcon()).placeholder(R.mipmap.header_icon).into(mIcon);
                    } else {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                    NToast.shortToast(mContext, "网络较差，请稍候重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every transport failure shows the same generic message, and any text already
                // changed locally stays changed.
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
