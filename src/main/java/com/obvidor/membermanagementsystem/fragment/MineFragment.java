/*
 * Shows the signed-in member's profile page. It fetches the user's info from the server with the
 * stored token, fills the name, invite code, avatar and verification labels from it, and turns
 * taps on the page's rows into launches of other screens. The response object kept from the last
 * successful fetch is the shared state; the wallet, profile and share actions read it and do
 * nothing until it is set. An expired-session answer sends the user to login and wipes stored
 * preferences.
 */
package com.obvidor.membermanagementsystem.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.obvidor.membermanagementsystem.CircleImageView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.UserInfoResponse;
import com.obvidor.membermanagementsystem.ui.AboutUsActivity;
import com.obvidor.membermanagementsystem.ui.FeedBackActivity;
import com.obvidor.membermanagementsystem.ui.LoginActivity;
import com.obvidor.membermanagementsystem.ui.MainActivity;
import com.obvidor.membermanagementsystem.ui.MessageActivity;
import com.obvidor.membermanagementsystem.ui.MyPeopleActivity;
import com.obvidor.membermanagementsystem.ui.MyWalletActivity;
import com.obvidor.membermanagementsystem.ui.OrderActivity;
import com.obvidor.membermanagementsystem.ui.SettingActivity;
import com.obvidor.membermanagementsystem.ui.UserInfoActivity;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends Fragment implements View.OnClickListener{

    public static final String TAG = "MineFragment";

    /**
     * Created lazily in getInstance and then reused, so every caller of getInstance shares one
     * fragment and its loaded state.
     */
    private static MineFragment instance = null;

    @ViewInject(R.id.user_layout)
    private RelativeLayout mUserLayout;
    @ViewInject(R.id.setting_btn)
    private RelativeLayout mSettingBtn;

    @ViewInject(R.id.myorder_btn)
    private RelativeLayout mMyOrderBtn;

    @ViewInject(R.id.mywallet_btn)
    private RelativeLayout mMyWalletBtn;

    @ViewInject(R.id.mypeople_layout)
    private RelativeLayout mMyPeopleBtn;

    @ViewInject(R.id.service_layout)
    private RelativeLayout mServiceLayout;

    @ViewInject(R.id.feedback_layout)
    private RelativeLayout mFeedBackLayout;

    @ViewInject(R.id.about_layout)
    private RelativeLayout mAboutLayout;

    @ViewInject(R.id.share_layout)
    private RelativeLayout mShareLayout;

    @ViewInject(R.id.user_code)
    private TextView mUserCode;

    @ViewInject(R.id.user_name)
    private TextView mUserName;

    @ViewInject(R.id.user_icon)
    private CircleImageView mUserIcon;

    @ViewInject(R.id.isrealverified)
    private TextView mIsRealVerified;

    @ViewInject(R.id.message_btn)
    private ImageView mMessageBtn;

    /**
     * Null until the first successful getUserInfo. Each later success replaces it, and it is never
     * cleared on failure, so a failed refresh keeps the previous data.
     */
    private UserInfoResponse userInfoResponse;

    /**
     * Returns the cached fragment, creating it only on the first call.
     */
    public static MineFragment getInstance() {

        if (instance == null) {
            instance = new MineFragment();
        }
        return  instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //mine fragment container
        return x.view().inject(this,inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fragment itself handles every row's taps, and onClick tells them apart by view id.
        mSettingBtn.setOnClickListener(this);
        mMyWalletBtn.setOnClickListener(this);
        mMyPeopleBtn.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);
        mServiceLayout.setOnClickListener(this);
        mFeedBackLayout.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mServiceLayout.setOnClickListener(this);
        mShareLayout.setOnClickListener(this);
        mMyOrderBtn.setOnClickListener(this);
        mMessageBtn.setOnClickListener(this);

        // First fetch of profile data. The views it writes to exist by now because injection ran
        // in onCreateView.
        getUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads profile on every resume, so edits made in the user-info or settings screens show
        // when returning. Together with onActivityCreated this gives two requests on first
        // display; only the first expired answer opens login, as it finishes the main screen.
        getUserInfo();
    }

    @Override
    public void onClick(View view) {
        Intent userInfoIntent;
        // Each case maps one row id to a screen. Ids not listed fall to default and are ignored.
        switch (view.getId()){
            //我的钱包
            case R.id.mywallet_btn:
                Intent intent1 = new Intent(getActivity(),MyWalletActivity.class);
                // Income and cash are passed as strings built with String.valueOf, so the wallet
                // screen receives text rather than numbers. userInfoResponse is only set after
                // getUserInfo succeeds, so an early tap does nothing.
                if (userInfoResponse == null) return;
                intent1.putExtra("charge_income",String.valueOf(userInfoResponse.getIncome()));
                intent1.putExtra("cash.png",String.valueOf(userInfoResponse.getCash()));
                startActivity(intent1);
                break;
                //系统设置
            case R.id.setting_btn:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
                //我的人气
            case R.id.mypeople_layout:
                startActivity(new  Intent(getActivity(),MyPeopleActivity.class));
                break;
                //用户信息
            case R.id.user_layout:
                if (userInfoResponse == null) return;
                userInfoIntent = new Intent(getActivity(),UserInfoActivity.class);
                // The whole response object is sent as an extra, which the putExtra overloads
                // accept only for Serializable or Parcelable types.
                userInfoIntent.putExtra("userInfoResponse",userInfoResponse);
                startActivity(userInfoIntent);
                break;
                //意见反馈
            case R.id.feedback_layout:
                startActivity(new Intent(getActivity(),FeedBackActivity.class));
                break;
            //关于我们
            case R.id.about_layout:
                startActivity(new Intent(getActivity(),AboutUsActivity.class));
                break;
            //客服
            case R.id.service_layout:
                // Shows the toast first, then fires a VIEW intent for the chat URI. If no
                // installed app handles that scheme, startActivity throws, so the user then sees
                // the second toast as well.
                try {
                    NToast.shortToast(getActivity(),"正在跳转到QQ");
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                    NToast.shortToast(getActivity(),"请检查手机是否安装QQ");
                }
                break;
                //分享
            case R.id.share_layout:
                // This guard is what keeps showShare from reading a null response.
                if (userInfoResponse == null) return;
                Log.d("TAGxxxxxxxxxxxxxxxxxxx", "onClick: "+userInfoResponse.getShareUrl());
                showShare();
                break;
                //我的订单
            case R.id.myorder_btn:
                startActivity(new Intent(getActivity(),OrderActivity.class));
                break;
            //我的消息
            case R.id.message_btn:
                startActivity(new Intent(getActivity(),MessageActivity.class));
                break;
            default:break;
        }
    }

    /**
     * Builds a share panel with a fixed title, text and image plus the per-user link, then
     * displays it over the host activity.
     */
    private void showShare() {
        // A new share object is made on each tap, so settings from a previous share do not carry
        // over.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // 分享标题
        oks.setTitle("桩伴生活");
        // 分享文本
        oks.setText("桩伴生活装扮您的生活");

        // 分享图片地址
        oks.setImageUrl("http://api.member-system.example/images/Android/120.png");
        // Share target link comes from the last successful user-info load; the share tap does
        // nothing until one has arrived.
        oks.setUrl(userInfoResponse.getShareUrl());
        // 启动分享GUI
        oks.show(getActivity());
    }

    private void getUserInfo() {
        RequestParams params = new RequestParams("https://api.member-system.example/api/User/GetUserInviter_app");
        params.setMultipart(true);
        // The token comes from shared preferences with an empty default, so a user with no stored
        // token sends only the prefix, and the server's answer to that decides the flow below.
        params.addHeader("Authorization", "BasicAuth "+SPUtils.get(getActivity(),"token",""));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The answer can arrive after the fragment has been detached. Without this check
                // getActivity is null, and the view and Glide calls below would fail.
                if (getActivity() == null) return;
                try {
                    // Parsing happens in two stages: the envelope carries a numeric flag and a
                    // data string, and only the data string holds the user fields.
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result,BaseResponse.class);
                    // 10000 is the success flag. Any other value except the -1000 case below
                    // leaves the screen unchanged.
                    if (baseResponse.getFlag() == 10000) {

                        userInfoResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(),UserInfoResponse.class);
                        // Loads the avatar as a bitmap and shows the default header icon while
                        // loading and on failure. The custom target below replaces the default
                        // display step.
                        Glide.with(getActivity())
                                .load(userInfoResponse.getUserIcon())
                                .asBitmap()
                                .centerCrop()
                                .placeholder(R.mipmap.header_icon)
                                .error(R.mipmap.header_icon)
                                .into(new BitmapImageViewTarget(mUserIcon){
                                    // Wraps the decoded bitmap in a circular drawable before
                                    // setting it, so the avatar shows round whatever the shape of
                                    // the source image.
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        mUserIcon.setImageDrawable(circularBitmapDrawable);
                                    }
                                });

                        // An empty or null nickname shows a "not set" label instead of a blank
                        // line.
                        if (!TextUtils.isEmpty(userInfoResponse.getNicknme())) {
                            mUserName.setText(userInfoResponse.getNicknme());
                        }else {
                            mUserName.setText("未设置");
                        }
                        if (!TextUtils.isEmpty(userInfoResponse.getInviteCode())) {
                            mUserCode.setText("邀请码:"+userInfoResponse.getInviteCode());
                        }else {
                            mUserCode.setText("邀请码:暂未激活");
                        }

                        // Server codes 0 to 3 map to not verified, under review, verified and
                        // rejected. Any other code falls to default and keeps whatever label was
                        // shown before.
                        switch (userInfoResponse.getIsRealVerified()) {
                            case 0:
                                mIsRealVerified.setText("未实名认证");
                                break;
                            case 1:
                                mIsRealVerified.setText("认证审核中");
                                break;
                            case 2:
                                mIsRealVerified.setText("已实名认证");
                                break;
                            case 3:
                                mIsRealVerified.setText("未通过实名认证");
                                break;
                            default:break;
                        }

                        // Stores the phone number under the key "phone1" so other screens can read
                        // it from preferences.
                        SPUtils.put(getActivity(),"phone1",userInfoResponse.getPhone());

                    } else if (baseResponse.getFlag() == -1000 && !MainActivity.maty.isFinishing()) {
                        // -1000 marks the session as invalid. Login is started before the main
                        // activity is finished so the app keeps a screen, and then all
                        // preferences, the token included, are cleared.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        MainActivity.maty.finish();
                        SPUtils.clear(getActivity());
                    }
                } catch (HttpException e) {
                    // A parse failure reported as HttpException is only logged, and the screen
                    // keeps its previous contents.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network or server failure, the same detach check runs, then a retry toast
                // appears, and the previous profile data stays in place.
                if (getActivity() == null) return;
                NToast.shortToast(getActivity(), "网络较差，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel alike, so the loading dialog is closed on
                // every outcome.
                LoadDialog.dismiss(getActivity());
            }
        });
    }

}
