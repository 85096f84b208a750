package com.obvidor.membermanagementsystem.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.obvidor.membermanagementsystem.R;

/**
 * Common base of the app's activities. It keeps the activity as mContext and offers the shared
 * toolbar (layout_toolbar, included by the layouts that use it): a title with a back button, a
 * variant with a clickable right-hand text, and a right-hand menu.
 * The toolbar is used standalone (no setSupportActionBar), so a menu set by setRightToolbar stays
 * in place whether it is set before or after initToolBar.
 */
public class BaseAty extends AppCompatActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the subclasses' onCreate bodies use it; no layout is set here, because some
        // subclasses set theirs through xUtils injection and have no toolbar.
        mContext = this;
    }

    /**
     * Sets the toolbar title and, when showBack is true, a back button that finishes the screen.
     * May be called again to change the title. The right-hand text stays hidden.
     */
    public void initToolBar(boolean showBack, String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);
        titleView.setText(title);
        findViewById(R.id.toolbar_right).setVisibility(View.GONE);
        if (showBack) {
            toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationContentDescription("返回");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            toolbar.setNavigationIcon(null);
        }
    }

    /**
     * Like initToolBar, and also shows rightText at the right of the toolbar; a tap on it calls
     * onRightClick. Called again to change the text.
     */
    public void initrIGHTToolBar(boolean showBack, String title, String rightText, View.OnClickListener onRightClick) {
        initToolBar(showBack, title);
        TextView rightView = (TextView) findViewById(R.id.toolbar_right);
        rightView.setText(rightText);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(onRightClick);
    }

    /**
     * Puts the menu menuRes on the right of the toolbar, replacing any menu set before, and
     * reports taps on its items to l.
     */
    public void setRightToolbar(int menuRes, Toolbar.OnMenuItemClickListener l) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
        toolbar.setOnMenuItemClickListener(l);
    }
}
