/*
 * Launch screen that requests five runtime permissions as soon as it is created. Once they are
 * granted it waits 1.5 seconds and then opens the intro screen, the main screen or the login
 * screen. The choice depends on the stored "isfirst" flag and the saved token, and the activity
 * finishes itself with a custom transition. If a permission was permanently denied, a settings
 * dialog is shown instead and no navigation happens.
 */
package com.obvidor.membermanagementsystem.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * The layout is set by the inject call in onCreate through this annotation, not by setContentView.
 */
@ContentView(R.layout.activity_welcome)
public class WeclcomeActivity extends BaseAty {
    /**
     * Read in onCreate and read again on grant, so routing uses the value stored at grant time.
     */
    private String token;
    private String isfirst = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        token = SPUtils.get(this, "token", "").toString();
        getPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //权限
    private PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Only request code 100, the one used by getPermission and the settings dialog,
            // triggers routing.
            if (requestCode == 100) {
                token = SPUtils.get(WeclcomeActivity.this, "token", "").toString();
                Handler mHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Any non-empty "isfirst" value counts as already seen. Without it the
                        // user goes to SplshActivity whether or not a token exists.
                        if (!TextUtils.isEmpty(SPUtils.get(mContext, "isfirst", "").toString())) {
                            if (!TextUtils.isEmpty(token)) {
                                startActivity(new Intent(WeclcomeActivity.this, MainActivity.class));
                            } else {
                                startActivity(new Intent(WeclcomeActivity.this, LoginActivity.class));
                            }
                        } else {
                            startActivity(new Intent(WeclcomeActivity.this, SplshActivity.class));
                        }
                        // Finishing here keeps Back from returning to this screen.
                        // overridePendingTransition must follow finish to apply the custom
                        // animation.
                        finish();
                        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                        return false;
                    }
                });
                mHandler.sendEmptyMessageDelayed(0, 1500);
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // The dialog appears only when a denied permission can no longer be requested.
            // Otherwise nothing happens and the screen stays open.
            boolean alwaysDenied = AndPermission.hasAlwaysDeniedPermission(mContext, deniedPermissions);
            if (alwaysDenied) {
                AndPermission.defaultSettingDialog(WeclcomeActivity.this, 100)
                        .setTitle("权限申请失败")
                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                        .setPositiveButton("好，去设置")
                        .show();
            }
        }
    };

    private void getPermission() {
        AndPermission.with(this)
                .requestCode(100)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE)
                .callback(permissionlistener)
                .start();
    }
}
