package com.obvidor.membermanagementsystem.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.fragment.ChargeFragment;
import com.obvidor.membermanagementsystem.fragment.HomeFragment;
import com.obvidor.membermanagementsystem.fragment.MineFragment;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主页：首页、我的桩、我的 three bottom tabs, each showing its fragment.
 */
public class MainActivity extends BaseAty implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set in onCreate so that screens and fragments can close the main screen when the session
     * ends (-1000) or after a login-password change.
     */
    public static MainActivity maty;

    @ViewInject(R.id.main_tab)
    private RadioGroup mTabGroup;

    @ViewInject(R.id.tab_home)
    private RadioButton mHomeTab;
    @ViewInject(R.id.tab_charge)
    private RadioButton mChargeTab;
    @ViewInject(R.id.tab_mine)
    private RadioButton mMineTab;

    /**
     * The fragment now shown; the others stay added but hidden, so each keeps its state.
     */
    private Fragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        x.view().inject(this);
        maty = this;
        mTabGroup.setOnCheckedChangeListener(this);
        // Opens on the home tab.
        mHomeTab.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            //首页
            case R.id.tab_home:
                showFragment(HomeFragment.getInstance());
                break;
            //我的桩
            case R.id.tab_charge:
                showFragment(ChargeFragment.getInstance());
                break;
            //我的
            case R.id.tab_mine:
                showFragment(MineFragment.getInstance());
                break;
        }
        mHomeTab.setTextColor(checkedId == R.id.tab_home ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
        mChargeTab.setTextColor(checkedId == R.id.tab_charge ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
        mMineTab.setTextColor(checkedId == R.id.tab_mine ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
    }

    /**
     * Hides the current fragment and shows the given one, adding it to the container the first
     * time it is chosen.
     */
    private void showFragment(Fragment fragment) {
        if (fragment == mCurrentFragment) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        if (getSupportFragmentManager().getFragments().contains(fragment)) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment);
        }
        transaction.commit();
        mCurrentFragment = fragment;
    }
}
