/*
 * Shows two rows that both open SettingLoginPasswordActivity, passing "type" as "0" for the login
 * password row and "1" for the payment password row. It also stores itself in a static field so
 * that screen can finish it after a login password change.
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
 * 修改密码
 */
public class SettingPasswordActivity extends BaseAty implements View.OnClickListener{

    @ViewInject(R.id.loginpassword_layout)
    private RelativeLayout mLoginPassWordLayout;

    @ViewInject(R.id.paypassword_layout)
    private RelativeLayout mPayPassWordLayout;

    /**
     * Holds the latest created instance, set in onCreate; SettingLoginPasswordActivity calls
     * finish on it after a successful login password change.
     */
    public static SettingPasswordActivity alpa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_password);
        x.view().inject(this);
        alpa = this;
        initToolBar(true,"修改密码");
        mLoginPassWordLayout.setOnClickListener(this);
        mPayPassWordLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.loginpassword_layout :
                intent = new Intent(mContext,SettingLoginPasswordActivity.class);
                // These strings must match the equals checks in SettingLoginPasswordActivity,
                // which compare against "0" and "1".
                intent.putExtra("type","0");
                startActivity(intent);
                break;
            case R.id.paypassword_layout :
                intent = new Intent(mContext,SettingLoginPasswordActivity.class);
                intent.putExtra("type","1");
                startActivity(intent);
                break;
        }
    }
}
