/*
 * Shows the yearly income of one charging pile whose id arrives in the intent extra "pid". The
 * year starts as the current one and can be changed from the toolbar's right-hand button, which
 * opens the popup list built by chooseYear and filled by yearAdapter; picking a year updates the
 * toolbar and reloads. getChargeInfo fetches income for pid and year, fills a newly inflated
 * header with the totals and passes the income rows to ChargeIncomeAdapter. Pull-to-refresh runs
 * the same request and sets isRefresh so onFinished can stop the refresh spinner.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.obvidor.membermanagementsystem.Response.ChargeIncomeResponse;
import com.obvidor.membermanagementsystem.adapter.ChargeIncomeAdapter;
import com.obvidor.membermanagementsystem.utils.DateUtils;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的充电桩收益
 */

public class ChargeIncomeActivity extends BaseAty {

    private XRecyclerView mRecyclerView;
    private ChargeIncomeAdapter mAdapter;
    private List<ChargeIncomeResponse.PileIncomeBean> incomelist = new ArrayList<>();
    /**
     * Page counter: set to 1 on refresh and on year change, increased on load-more.
     */
    private int p = 1;
    /**
     * Set only by pull-to-refresh, so onFinished calls refreshComplete only for requests started
     * by a pull.
     */
    boolean isRefresh = false;

    boolean isLoading = false;

    /**
     * Year string as DateUtils.getYear returns it; sent as the year parameter and shown on the
     * toolbar's right side.
     */
    private String year;
    private String pid;
    private ChargeIncomeResponse chargeIncomeResponse;


    private static final String TAG = "ChargeIncomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_income);
        // Binds any @ViewInject fields of this activity through xUtils.
        x.view().inject(this);

        year = DateUtils.getYear();
        initrIGHTToolBar(true, "充电桩收益", year, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseYear();
            }
        });

        pid = getIntent().getStringExtra("pid");

        // The request starts before mRecyclerView and mAdapter exist, and its callback uses
        // mAdapter, so this depends on the response arriving after onCreate has finished.
        getChargeInfo(pid, year);


        mRecyclerView = (XRecyclerView) findViewById(R.id.chargeincomerecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        mRecyclerView.setLoadingMoreEnabled(true);
        // The later call wins, so load-more stays off.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the page and flags the request so its onFinished ends the
                // spinner.
                p = 1;
                isRefresh = true;


                getChargeInfo(pid, year);
            }

            @Override
            public void onLoadMore() {

                p++;

                isLoading = true;

            }
        });

        mAdapter = new ChargeIncomeAdapter();
        mRecyclerView.setAdapter(mAdapter);

    }

    private void getChargeInfo(String pid, String strTime) {
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.pileshop.example/api/Product/GetIncome");
        params.addBodyParameter("pid", pid);
        params.addBodyParameter("year", strTime);
        // Page index and size are fixed strings, so each call asks for the first page of 12 rows.
        params.addBodyParameter("pageindex", "1");
        params.addBodyParameter("pagesize", "12");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "我的充电桩收益数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {

                        chargeIncomeResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), ChargeIncomeResponse.class);

                        // Inflating against the content view with attachToRoot false gives the
                        // header proper layout params without adding it to the screen; each
                        // successful load builds a new header for setHeaderView.
                        View h = LayoutInflater.from(mContext).inflate(R.layout.layout_header_charge_income, (ViewGroup) findViewById(android.R.id.content), false);


                        TextView tvIncome = (TextView) h.findViewById(R.id.charge_all_income);
                        TextView tvElectricity = (TextView) h.findViewById(R.id.charge_all_electricity);



                        tvIncome.setText(String.valueOf(chargeIncomeResponse.getAmountSum()));
                        tvElectricity.setText("当前总电量:" + chargeIncomeResponse.getElectricitySum());

                        mAdapter.setHeaderView(h);
                        mAdapter.addDatas(chargeIncomeResponse.getPileIncome());
                        mAdapter.notifyDataSetChanged();

                    }
                } catch (HttpException e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures only show a toast; onFinished still closes the dialog
                // afterwards.
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Only a pull-to-refresh needs refreshComplete; clearing the flag keeps later
                // loads from calling it.
                if (isRefresh) {
                    mRecyclerView.refreshComplete();
                    isRefresh = false;
                }

                LoadDialog.dismiss(mContext);
            }
        });
    }

    /**
     * Opens a focusable popup listing the current year and the nine before it; tapping one makes
     * it the selected year, rebuilds the toolbar with it, resets p and reloads the income.
     */
    protected void chooseYear() {
        // 引入窗口配置文件
        View view = LayoutInflater.from(this).inflate(R.layout.item_area, null);
        // 创建PopupWindow对象
        final PopupWindow pop = new PopupWindow(view,
                250, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final List<String> yearList = new ArrayList<>();

        ListView area = (ListView) view.findViewById(R.id.listView);

        String thisYear = DateUtils.getYear();

        yearList.add(thisYear);

        // parseInt needs DateUtils.getYear to return digits only, otherwise it throws
        // NumberFormatException; for a current year Y the list becomes Y, Y-1 and so on down to
        // Y-9, ten entries, newest first.
        int year1 = Integer.parseInt(thisYear);

        // 当前年份及之前的九年
        for (int i = 0; i < 9; i++) {
            year1 = year1 - 1;
            Log.d(TAG, "chooseYear: " + year1);
            yearList.add(String.valueOf(year1));
        }

        // This local yearAdapter is separate from the mAdapter field, which stays the
        // ChargeIncomeAdapter.
        yearAdapter mAdapter = new yearAdapter(mContext, yearList);
        area.setAdapter(mAdapter);
        area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                year = yearList.get(i);
                // The toolbar is rebuilt so its right-hand text shows the new year, with a fresh
                // listener that opens this popup again.
                initrIGHTToolBar(true, "充电桩收益", year, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chooseYear();
                    }
                });

                p = 1;
                getChargeInfo(pid, year);
                pop.dismiss();
            }
        });

        // A background drawable is set so that, with outside touch enabled, a tap outside the
        // popup closes it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // Shown against the right edge of the window, offset 10 px across and -10 px down.
        pop.showAtLocation(view, Gravity.RIGHT, 10, -10);

    }

    /**
     * Read-only list adapter over year strings; the item id is the position.
     */
    public class yearAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> data;
        private Context context;

        public yearAdapter(Context context, List<String> datas) {
            this.inflater = LayoutInflater.from(context);
            this.data = datas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and bound only when no recycled view is offered; its holder is
            // kept in the view tag for reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_lv, null);
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv.setText(data.get(position));

            return convertView;
        }

        /**
         * Its tv field is bound from R.id.tv by x.view().inject(holder, convertView).
         */
        class ViewHolder {
            @ViewInject(R.id.tv)
            TextView tv;
        }
    }

}
