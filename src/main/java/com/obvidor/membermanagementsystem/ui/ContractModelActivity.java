/*
 * Shows two contract documents in one WebView under two tabs. When the intent allows signing, it
 * also lets the user pick model A or B and go on to SignActivity. initView reads the intent
 * extras, sets visibility by flag and loads the first tab. initFun wires the tab switch, the two
 * checkboxes and the sign button. With flag "2", a one-second Timer drives timerHandler, which
 * keeps the sign button disabled during the countdown and then enables it.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.obvidor.membermanagementsystem.R;

import java.util.Timer;
import java.util.TimerTask;

public class ContractModelActivity extends BaseAty {
    private static final String TAG = "ContractModelActivity";
    public static ContractModelActivity mConModelActivity;
    private TabLayout mTablayout;
    private WebView mWebView;
    private LinearLayout mChooseModel;
    /**
     * The _mode fields are fallback URLs, loaded when the matching contract URL is empty or
     * missing.
     */
    private String buyContractImg_mode;
    private String operateContractImg_mode;
    private String operateContractImg;
    private String buyContractImg;
    private CheckBox mCheckA;
    private CheckBox mCheckB;
    private Button mSignButton;
    /**
     * Chosen contract model passed to SignActivity; it defaults to A, and the checkbox listeners
     * keep it equal to whichever box is checked.
     */
    private String checkModel = "A";
    private String cid;
    private String flag;
    private Timer timer;
    /**
     * Remaining countdown value; the handler decrements it once per tick until it reaches 0.
     */
    private int outtime = 10;//设置等待时间，单位为秒

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);
        initToolBar(true, getString(R.string.contract_title_info));

        mConModelActivity = this;
        initView();
        initFun();

    }

    private void initView() {
        Intent intent = getIntent();
        buyContractImg_mode = intent.getStringExtra("BuyContractImg_Mode");
        operateContractImg_mode = intent.getStringExtra("OperateContractImg_Mode");
        operateContractImg = intent.getStringExtra("OperateContractImg");
        buyContractImg = intent.getStringExtra("BuyContractImg");
        cid = intent.getStringExtra("cid");
        flag = intent.getStringExtra("flag");

        mTablayout = (TabLayout) findViewById(R.id.tablayout);
        mWebView = (WebView) findViewById(R.id.webview);
        mChooseModel = (LinearLayout) findViewById(R.id.choose_model);
        mSignButton = (Button) findViewById(R.id.signbtn);
        mCheckA = (CheckBox) findViewById(R.id.check_a);
        mCheckB = (CheckBox) findViewById(R.id.check_b);

        // flag must be present in the intent because equals is called on it. "1" hides the model
        // choice and the sign button, "2" shows them and starts the countdown, and any other value
        // leaves the layout's own visibility.
        if (flag.equals("1")) {//不能签订
            mChooseModel.setVisibility(View.GONE);
            mSignButton.setVisibility(View.GONE);

        } else if (flag.equals("2")) {//可签订
            startTimer();
            mChooseModel.setVisibility(View.VISIBLE);
            mSignButton.setVisibility(View.VISIBLE);
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(true);//支持缩放
        webSettings.setBuiltInZoomControls(true);//显示缩放按钮
        webSettings.setDisplayZoomControls(false);//隐藏原生按钮


        mTablayout.addTab(mTablayout.newTab().setText("\u8d2d\u6869\u5408\u540c"));
        mTablayout.addTab(mTablayout.newTab().setText("\u59d4\u6258\u8fd0\u8425\u5408\u540c"));

        // The first tab starts selected, so its document is loaded here. TextUtils.isEmpty treats
        // null as empty, so a missing extra also falls back to the model URL.
        if (TextUtils.isEmpty(buyContractImg)) {
            mWebView.loadUrl(buyContractImg_mode);
        } else {
            mWebView.loadUrl(buyContractImg);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timer keeps ticking on its own thread after the activity ends unless it is cancelled
        // here; it is null when flag was not "2".
        if(timer!=null){
            timer.cancel();
        }

    }

    private void initFun() {

        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 loads the buy contract and restores the model choice by flag. Tab 1 loads
                // the operate contract and hides the choice, while the sign button keeps the
                // visibility initView gave it.
                if (tab.getPosition() == 0) {
                    if (TextUtils.isEmpty(buyContractImg)) {
                        mWebView.loadUrl(buyContractImg_mode);
                    } else {
                        mWebView.loadUrl(buyContractImg);
                    }
                    if (flag.equals("1")) {//不能签订
                        mChooseModel.setVisibility(View.GONE);
                    } else if (flag.equals("2")) {//可签订
                        mChooseModel.setVisibility(View.VISIBLE);
                    }
                } else if (tab.getPosition() == 1) {
                    if (TextUtils.isEmpty(operateContractImg)) {
                        mWebView.loadUrl(operateContractImg_mode);
                    } else {
                        mWebView.loadUrl(operateContractImg);
                    }
                    mChooseModel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The two listeners keep exactly one box checked. Checking B makes B's listener uncheck A;
        // A's listener then runs with false and re-checks B with no further callback, since B is
        // already checked, and checkModel ends as B. Unchecking the checked box checks the other
        // one instead.
        mCheckA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mCheckA.setChecked(true);
                    mCheckB.setChecked(false);
                    checkModel = "A";
                } else {
                    mCheckA.setChecked(false);
                    mCheckB.setChecked(true);
                    checkModel = "B";
                }

            }
        });
        mCheckB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mCheckB.setChecked(true);
                    mCheckA.setChecked(false);
                    checkModel = "B";
                } else {
                    mCheckB.setChecked(false);
                    mCheckA.setChecked(true);
                    checkModel = "A";
                }

            }
        });
        // Passes the selected model and the contract id from the intent to SignActivity; the
        // countdown keeps this button disabled until outtime reaches 0.
        mSignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "onClick: "+cid+"sfdfdf"+checkModel);
                Intent intent = new Intent(mContext, SignActivity.class);
                intent.putExtra("checkModel", checkModel);
                intent.putExtra("cid", cid);
                startActivity(intent);
            }
        });

    }
    /**
     * 倒计时
     */
    private void startTimer() {
        // Cancelling first means a second call cannot leave two timers posting ticks.
        if(timer!=null){
            timer.cancel();

        }
        timer = new Timer();
        // The first tick fires at once and then every 1000 ms. TimerTask runs off the main thread,
        // so it only posts a message and the views are updated in timerHandler.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendMessage(new Message());
            }
        }, 0, 1000);
    }

    /**
     * Created during field initialization on the main thread, so it handles messages on the main
     * looper. With outtime starting at 10, the button shows 10, 9, down to 1 on the first ten
     * ticks and becomes enabled on the eleventh, about ten seconds after startTimer.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (outtime <= 0) {
                mSignButton.setEnabled(true);
                mSignButton.setText("\u524d\u5f80\u7b7e\u540d" );
                mSignButton.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                // Stops further ticks once the button is enabled.
                timer.cancel();
            } else {
                mSignButton.setEnabled(false);
                mSignButton.setText("\u524d\u5f80\u7b7e\u540d\uff08" + outtime + ")" );
                mSignButton.setBackgroundColor(getResources().getColor(R.color.colorGrey));

                outtime --;
            }
        }
    };

}
