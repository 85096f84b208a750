package com.obvidor.membermanagementsystem.crop;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 相机权限检查
 * <p>
 * permission asks for the camera through AndPermission, which delivers the answer itself, so the
 * activity needs no onRequestPermissionsResult. Granted: permissionSuccess. Denied: negativeButton;
 * when the permission can no longer be asked for, a dialog first offers the settings page, and
 * its cancel button calls negativeButton.
 */
public abstract class CheckPermission {
    private Activity mActivity;

    public CheckPermission(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @param requestCode passed to AndPermission and to the settings page
     */
    public void permission(int requestCode) {
        AndPermission.with(mActivity)
                .requestCode(requestCode)
                .permission(Manifest.permission.CAMERA)
                .callback(permissionListener)
                .start();
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            permissionSuccess();
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            if (AndPermission.hasAlwaysDeniedPermission(mActivity, deniedPermissions)) {
                AndPermission.defaultSettingDialog(mActivity, requestCode)
                        .setTitle("权限申请失败")
                        .setMessage("拍照需要相机权限，您已拒绝，请到设置页面手动授权！")
                        .setPositiveButton("好，去设置")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                negativeButton();
                            }
                        })
                        .show();
            } else {
                negativeButton();
            }
        }
    };

    /**
     * 权限已获取
     */
    public abstract void permissionSuccess();

    /**
     * 权限被拒绝
     */
    public abstract void negativeButton();
}
