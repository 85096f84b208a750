/*
 * Shows a paged income list for one chosen year, with a header that holds the total amount, and
 * fetches it from a remote API using the stored token. onCreate sets the toolbar to the current
 * year and requests page 1. Pull-to-refresh resets to page 1 and load-more advances p, and both go
 * through getChargeInfo. chooseYear opens a popup of years; picking one updates the shared year
 * field, redraws the toolbar and reloads page 1. getChargeInfo clears or extends chargeUseList in
 * place, which is the same list instance the adapter was built on.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.ChargeUseIncomeResponse;
import com.obvidor.membermanagementsystem.adapter.ChargeUseIncomeAdapter;
import com.obvidor.membermanagementsystem.utils.DateUtils;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChargeUseIncomeActivity extends BaseAty {
    private static final String TAG = "ChargeIncomeActivity";

    private XRecyclerView mRecyclerView;
    private ChargeUseIncomeAdapter mAdapter;
    /**
     * Backing list given to ChargeUseIncomeAdapter in onCreate; it is cleared and refilled in
     * place, never reassigned, so the adapter keeps reading the same instance.
     */
    private List<ChargeUseIncomeResponse.ListBean> chargeUseList = new ArrayList<>();
    /**
     * Page index of the latest request, starting at 1; refresh and year changes reset it,
     * load-more increments it, and a failed load of a later page steps it back.
     */
    private int p = 1;
    /**
     * Set by pull-to-refresh so onFinished knows to call refreshComplete, which then clears it
     * again.
     */
    boolean isRefresh = false;
    boolean isLoading = false;

    /**
     * Year currently filtering the list, kept as the string shown in the toolbar and sent as the
     * year parameter.
     */
    private String year;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_income);
        x.view().inject(this);

         year = DateUtils.getYear();
        // The toolbar shows the year and its click opens the year popup; chooseYear repeats this
        // setup to show a newly picked year.
        initrIGHTToolBar(true, "\u5145\u7535\u6869\u6536\u76ca", year, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseYear();
            }
        });
        // The request is fired before mRecyclerView and mAdapter are assigned below, while its
        // success and finish handlers use both fields.
        getChargeInfo(p,year);

        mRecyclerView = (XRecyclerView) findViewById(R.id.chargeincomerecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, so getChargeInfo clears the list before adding the
                // response.
                p = 1;
                isRefresh = true;
                getChargeInfo(p, year);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request; if it fails, onError decrements p again so the
                // next load-more asks for the same page, e.g. p goes from 2 to 3, the load fails,
                // and p is back at 2.
                p = p + 1;
                isLoading = true;
                getChargeInfo(p, year);
            }
        });
        mAdapter = new ChargeUseIncomeAdapter(chargeUseList, mContext);
        mRecyclerView.setAdapter(mAdapter);
    }

    
    /**
     * Builds a focusable popup 250 pixels wide that lists the current year and the nine before it,
     * newest first. Picking one stores it in year, updates the toolbar and reloads page 1 for that
     * year.
     */
    protected void chooseYear() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.item_area, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, 250, ViewGroup.LayoutParams.WRAP_CONTENT, true);


        final List<String> yearList = new ArrayList<>();
        ListView area = (ListView) contentView.findViewById(R.id.listView);
           String thisYear = DateUtils.getYear();
           yearList.add(thisYear);
           // parseInt needs DateUtils.getYear to return a plain number, otherwise it throws
           // NumberFormatException.
           int yearNum = Integer.parseInt(thisYear);
           // Nine decrements after the current year give ten entries: starting from N, the list is
           // N, N-1, down to N-9.
           for (int i = 0; i < 9; i++) {
               yearNum--;
               Log.d(TAG, "chooseYear: " + yearNum);
               yearList.add(String.valueOf(yearNum));
           }
        yearAdapter mAdapter = new yearAdapter(mContext, yearList);
        area.setAdapter(mAdapter);
        area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                year = yearList.get(i);


                initrIGHTToolBar(true, "\u5145\u7535\u6869\u6536\u76ca", year, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooseYear();
                    }
                });


                // Resetting p makes getChargeInfo take the page-1 branch, which clears the
                // previous year's rows before adding the new ones.
                p = 1;
                getChargeInfo(p,year);
                popupWindow.dismiss();
            }
        });

        //设置点击菜单以外其他地方弹出框消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        //设置菜单显示的位置
        popupWindow.showAtLocation(contentView, Gravity.RIGHT, 10, -10);

    }

    /**
     * ListView adapter for the year strings; it reuses recycled rows through a ViewHolder kept in
     * each row's tag.
     */
    public class yearAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> data;
        private Context context;

        public yearAdapter(Context context, List<String> data) {
            this.inflater = LayoutInflater.from(context);// 初始化LayoutInflater 对象
            this.data = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Only a fresh row is inflated and injected; a recycled row already carries its holder
            // in the tag, so only its text is rebound.
            if (view == null) {

                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_lv, null);
                x.view().inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.tv.setText(data.get(i));
            return view;
        }

        class ViewHolder {
            @ViewInject(R.id.tv)
            TextView tv;

        }
    }
    /**
     * Requests one page of ten entries for the given year, with the stored token as the
     * Authorization header, and shows the loading dialog until onFinished. Flag 10000 rebuilds the
     * total header and merges the rows, flag -1000 shows the server message, and any other flag
     * changes nothing.
     */
    private void getChargeInfo(int page, String year) {
        LoadDialog.show(mContext);
        RequestParams requestParams = new RequestParams("https://api.chargeservice.example/api/Product/GetExperienceIncome");
        requestParams.addBodyParameter("year",year);
        requestParams.addBodyParameter("pageindex", page + "");
        requestParams.addBodyParameter("pagesize", "10");
        requestParams.setMultipart(true);
        requestParams.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "\u6211\u7684\u5145\u7535\u6869\u603b\u6536\u76ca\u6570\u636e: " + result);
                try {
                    // The outer response carries a flag and a data string; that string is parsed a
                    // second time, into the income response, only on success.
                    BaseResponse response = JsonMananger.jsonToBean(result, BaseResponse.class);
                        if (response.getFlag() == 10000) {
                            final ChargeUseIncomeResponse incomeResponse = JsonMananger.jsonToBean(response.getDataContent(), ChargeUseIncomeResponse.class);



                            // A new header view is inflated on every successful page and passed to
                            // setHeaderView to show the total amount.
                            View chargeUseIncome = LayoutInflater.from(mContext).inflate(R.layout.layout_header_charge_useincome,
                                    (ViewGroup) findViewById(android.R.id.content), false);
                            TextView charge_allincome = (TextView) chargeUseIncome.findViewById(R.id.charge_allincome);
                            charge_allincome.setText(incomeResponse.getAmountSum() + "");
                            mAdapter.setHeaderView(chargeUseIncome);

                            // Page 1 replaces the list, so a refresh or a year switch keeps no old
                            // rows. Later pages append, and an empty later page adds nothing and
                            // only triggers a toast.
                            if (page == 1) {
                                chargeUseList.clear();
                                chargeUseList.addAll(incomeResponse.getList());
                                if (chargeUseList.size() == 0) {
                                    NToast.shortToast(mContext, "\u6682\u65e0\u5145\u7535\u6869\u7528\u7535\u660e\u7ec6");
                                }
                            } else {
                                chargeUseList.addAll(incomeResponse.getList());
                                if (incomeResponse.getList().size() == 0) {
                                    NToast.shortToast(mContext, "\u6682\u65e0\u66f4\u591a\u5145\u7535\u6869\u7528\u7535\u660e\u7ec6");
                                }
                            }


                            mAdapter.notifyDataSetChanged();
                        } else if (response.getFlag() == -1000) {
                            NToast.shortToast(mContext, response.getMsg());
                        }
                } catch (HttpException e) {
                    NToast.shortToast(mContext, "\u7f51\u7edc\u8f83\u5dee\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "\u7f51\u7edc\u8f83\u5dee\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5");
                // Only later pages are rolled back, which undoes the increment from onLoadMore;
                // page 1 stays the floor.
                if (page != 1) {
                    p--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Only the refresh indicator is stopped here, and the flag is reset for the next
                // pull.
                if (isRefresh) {
                    isRefresh = false;
                    mRecyclerView.refreshComplete();
                }
                // The dialog is dismissed here for success, error and cancel alike, because xUtils
                // calls onFinished after each of them.
                LoadDialog.dismiss(mContext);
            }
        });

    }

}
