/*
 * Shows the user's income records for a chosen day in a list under a header that displays the
 * "charge_income" extra. A toolbar menu item opens a MaterialDialog with a DatePicker. Changing
 * the date writes currenTime and stores year, month and date, so the picker reopens on the last
 * choice, and confirming reloads page 1. getIncome sends currenTime and the page, along with the
 * stored token, to the income endpoint and fills incomelist. Pull-to-refresh also reloads page 1,
 * and the isRefresh and isLoading flags tell onFinished which spinner to stop.
 */
package com.obvidor.membermanagementsystem.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.IncomeResponse;
import com.obvidor.membermanagementsystem.adapter.MyIncomeAdapter;
import com.obvidor.membermanagementsystem.utils.DateUtils;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyIncomeActivity extends BaseAty {

    private XRecyclerView mRecyclerView;
    private MyIncomeAdapter mAdapter;
    private List<IncomeResponse> incomelist = new ArrayList<>();
    /**
     * Day sent as the time parameter. It starts as DateUtils.getTodayDate() and is replaced
     * whenever the picker's date changes.
     */
    private String currenTime;
    private int p = 1;
    /**
     * Last picked date in DatePicker terms, with the month zero-based as in Time.month. These
     * values set up the picker each time the dialog opens.
     */
    private int year,month,date;
    boolean isRefresh=false ;
    boolean isLoading=false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_income_list);
        x.view().inject(this);

        initToolBar(true,"我的收益");
        setRightToolbar(R.menu.top_text_choosetime_btn, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only API level 21 exactly uses the dialog_datepicker21 layout. Every other level
                // uses dialog_datepicker, and apart from that the two branches behave the same.
                if (Build.VERSION.SDK_INT==Build.VERSION_CODES.LOLLIPOP){
                    MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                        .title("选择时间")
                        .customView(R.layout.dialog_datepicker21, false)
                        .positiveText("确定")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Confirming resets to page 1 so the reload replaces the list with
                                // the chosen day's records. The date listener has already updated
                                // currenTime by this point.
                                p=1;
                                getIncome(p);
                            }
                        })
                        .negativeText("取消")
                        .show();
                    View view = dialog.getCustomView();
                    DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
                    // The stored fields open the picker on the previous choice. The listener fires
                    // only on a change, so confirming without touching the picker keeps the
                    // current currenTime.
                    datePicker.init(year, month, date, new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // DatePicker months are zero-based, hence the +1. For example,
                            // monthOfYear 0 and dayOfMonth 5 give a string ending in "0105" after
                            // the year.
                            currenTime=String.format(Locale.US, "%d%02d%02d", year, monthOfYear + 1, dayOfMonth);
                            // The field needs a qualified name because the parameter year hides
                            // it; month and date have no such clash.
                            MyIncomeActivity.this.year =year;
                            month=monthOfYear;
                            date = dayOfMonth;
                        }
                    });
                }else{
                    MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                            .title("选择时间")
                            .customView(R.layout.dialog_datepicker, false)
                            .positiveText("确定")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    p=1;
                                    getIncome(p);
                                }
                            })
                            .negativeText("取消")
                            .show();
                    View view = dialog.getCustomView();
                    DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
                    datePicker.init(year, month, date, new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            currenTime=String.format(Locale.US, "%d%02d%02d", year, monthOfYear + 1, dayOfMonth);
                            MyIncomeActivity.this.year =year;
                            month=monthOfYear;
                            date = dayOfMonth;
                        }
                    });
                }


                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
        // The query day and the picker start both default to today, and they are set before the
        // first getIncome call reads currenTime.
        currenTime= DateUtils.getTodayDate();
        Time t=new Time();
        t.setToNow();
        year = t.year;
        month=t.month;
        date = t.monthDay;
        mRecyclerView = (XRecyclerView) findViewById(R.id.incomerecyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        mRecyclerView.setLoadingMoreEnabled(true);
        mAdapter = new MyIncomeAdapter(incomelist, mContext, new XRecyclerView.onItemClickListener() {
            @Override
            public void itemClickListener(int position) {

            }
        });
        // This overrides the true set a few lines above, so the load-more footer is disabled and
        // the list reloads through refresh or the date dialog.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                p = 1;
                isRefresh = true;
                getIncome(p);
            }

            @Override
            public void onLoadMore() {
                p++;
                isLoading=true;
            }
        });

        // The header is inflated against the content view for its layout params but is not
        // attached there. addHeaderView then places it above the rows, showing charge_income after
        // a yuan sign.
        View header = LayoutInflater.from(MyIncomeActivity.this).inflate(R.layout.layout_income_header, (ViewGroup) findViewById(android.R.id.content),false);
        TextView tv = (TextView)header.findViewById(R.id.income);
        tv.setText("￥"+getIntent().getStringExtra("charge_income"));
        mRecyclerView.addHeaderView(header);
        mRecyclerView.setAdapter(mAdapter);
        getIncome(p);
    }

    private void getIncome(final int page){
        // The dialog is shown only for page 1, and onFinished dismisses it under the same check.
        if(page==1) LoadDialog.show(mContext);
        // Page size is 10, and the day comes from currenTime, so the date dialog must update that
        // field before calling this method.
        RequestParams params = new RequestParams("https://api.member-service.example/api/InCome/GetMyInCome_app?pagesize=10&pageindex=" + page + "&time="+currenTime);

        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth "+ SPUtils.get(mContext,"token","").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag()==10000) {
                            // Page 1 clears the list first, so the empty-list branch below loads
                            // it fresh, and a toast reports a day with no records.
                            if (page==1){
                                incomelist.clear();
                            }
                        // The list is empty after a page-1 clear or before anything has loaded,
                        // and then the response is added directly. Otherwise a later page appends
                        // its entries, or shows a no-more toast when it brings none.
                        if (incomelist.size() == 0) {
                            incomelist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), IncomeResponse.class));
                            if (incomelist.size()==0){
                                NToast.shortToast(mContext,"暂无收益数据");
                            }
                        } else {
                            if (page != 1) {

                                List<IncomeResponse> list = JsonMananger.jsonToList(baseResponse.getDataContent(), IncomeResponse.class);

                                if (list.size()==0){
                                    NToast.shortToast(mContext,"暂无更多消息");
                                }else {
                                    incomelist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), IncomeResponse.class));
                                }

                        }}
                        mAdapter.notifyDataSetChanged();
                    }else{
                        // A non-matching flag on a later page shows the no-more toast. On page 1
                        // the list is left unchanged and no toast appears.
                        if (page != 1){
                            NToast.shortToast(mContext,"暂无更多消息");
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (HttpException e) {
                    e.printStackTrace();
                    // An HttpException raised while parsing gets the same network toast as
                    // onError.
                    NToast.shortToast(mContext,"网络较差，请稍候重试");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext,"网络较差，请稍候重试");
                // Stepping p back after a failed later page makes the next attempt ask for that
                // page again.
                if (page != 1) {
                    p--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // This runs after both success and error. It closes the page-1 dialog and stops
                // the spinner flagged by the listener.
                if (page==1)
                LoadDialog.dismiss(mContext);
                if (isRefresh){
                    isRefresh=false;
                    mRecyclerView.refreshComplete();}
                if (isLoading){
                    isLoading=false;
                    mRecyclerView.loadMoreComplete();

                }
        }
    });
    }
}
