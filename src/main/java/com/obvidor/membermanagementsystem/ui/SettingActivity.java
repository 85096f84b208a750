/*
 * Settings screen with one entry, the password row, which opens SettingPasswordActivity. onCreate
 * stores the instance in the static setactivity before any click can happen. A later screen in the
 * password flow can then close this one.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvidor.membermanagementsystem.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置
 */
public class SettingActivity extends BaseAty implements View.OnClickListener {

    /**
     * Set in onCreate so that SettingLoginPasswordActivity can finish this screen after a
     * successful login-password change.
     */
    public static SettingActivity setactivity;

    @ViewInject(R.id.password_layout)
    private RelativeLayout mPassWordLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        x.view().inject(this);
        setactivity = this;
        initToolBar(true, "设置");
        mPassWordLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //修改密码
            case R.id.password_layout:
                // mContext is this activity; BaseAty.onCreate sets it before this subclass's
                // onCreate body continues.
                startActivity(new Intent(mContext, SettingPasswordActivity.class));
                break;
        }
    }
}
