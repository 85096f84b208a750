package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 引导页: shown on the first run only. Going on stores "isfirst", so WeclcomeActivity skips this
 * screen from then on, and opens the login screen.
 */
public class SplshActivity extends BaseAty implements View.OnClickListener {

    @ViewInject(R.id.splash_btn)
    private Button mStartBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        x.view().inject(this);
        mStartBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.splash_btn:
                // Any non-empty value marks the intro as seen (WeclcomeActivity checks emptiness).
                SPUtils.put(this, "isfirst", "1");
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }
}
