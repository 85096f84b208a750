/*
 * Shows the cart for the stored login token and lets the user tick items with a select-all box,
 * delete single items and place an order for the ticked ones. onResume calls getCar, which refills
 * carlist and resets the totals, the id string pid and the select-all box. CarAdapter then reports
 * selection changes through the CartListener callbacks, which keep buyNumber, totalPrice and pid
 * current. The order button passes those three values to createOrder, and a delete goes through
 * deleteCar, which reloads the cart on success. isAllCheck is shared by the select-all listener
 * and the callbacks so that setting the box in code does not push a select-all into the adapter.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.CarResponse;
import com.obvidor.membermanagementsystem.Response.CreateOrderResponse;
import com.obvidor.membermanagementsystem.adapter.CarAdapter;
import com.obvidor.membermanagementsystem.utils.CallBack;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 购物车列表
 */

public class CarLsitActivity extends BaseAty {

    private XRecyclerView mRecyclerView;
    private CarAdapter mAdapter;
    /**
     * This is the list handed to CarAdapter; getCar clears and refills this same instance rather
     * than replacing it, so the adapter keeps seeing the current data.
     */
    private List<CarResponse> carlist = new ArrayList<>();

    private TextView mTotalNum;//共多少件商品
    private TextView mTotalPrice;//总价
    private Button mOrderButton;//结算
    private AppCompatCheckBox mCheckButton; // 全选
    private RelativeLayout mCarLayout;


    /**
     * While false, the select-all listener ignores checkbox changes; it is lowered around
     * setChecked calls made in code and while a delete is in flight.
     */
    private boolean isAllCheck = true;

    /**
     * Integer sum of item prices as CarResponse.getPrice returns them, sent in string form as the
     * order Amount.
     */
    private int totalPrice = 0;//总金额
    private int buyNumber = 0;//要购买的商品数量

    /**
     * Comma-joined product ids of the chosen items, e.g. "3,7"; getCar sets it for the whole cart
     * and onCarALLShopID replaces it after selection changes.
     */
    private String pid;


    private static final String TAG = "CarLsitActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars);
        initToolBar(true, getString(R.string.car_title));
        mTotalNum = (TextView) findViewById(R.id.total_num);
        mTotalPrice = (TextView) findViewById(R.id.total_price);
        mOrderButton = (Button) findViewById(R.id.order_button);
        mCheckButton = (AppCompatCheckBox) findViewById(R.id.check_btn);
        mCarLayout = (RelativeLayout) findViewById(R.id.car_layout);


        mCheckButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean ischeck) {
                // Reached on a user tap, or on a setChecked made while the flag is true; every
                // item is marked checked or unchecked, then count, total and ids are read back
                // from the adapter so the footer matches the new selection.
                if (isAllCheck) {
                    mAdapter.setAllCheck(ischeck);
                    mAdapter.notifyDataSetChanged();
                    buyNumber = mAdapter.getCarNum();
                    mOrderButton.setText("结算（" + buyNumber + "）");
                    totalPrice = mAdapter.getCarTotalPrice();
                    mTotalPrice.setText("￥" + totalPrice);
                    pid = mAdapter.getPorductId();
                }
            }
        });

        mOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A buyNumber of 0 means nothing is ticked, so no order request is sent.
                if (buyNumber == 0){

                    NToast.shortToast(mContext,"请选择要购买的电桩");

                }else {
                    createOrder(pid,buyNumber,String.valueOf(totalPrice));
                }
            }
        });


        initRecyclerView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the cart each time the screen comes back to the front, not only
        // on first start.
        getCar();
    }

    private void initRecyclerView() {
        mRecyclerView = (XRecyclerView) findViewById(R.id.orderrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);
        mRecyclerView.setArrowImageView(R.mipmap.arrow);
        mRecyclerView.setLoadingMoreEnabled(true);
        mAdapter = new CarAdapter(carlist, mContext, new CallBack.CartListener() {

            @Override
            public void onItemClick(int position) {

            }

            /**
             * 购物车数量
             * @param num
             */
            @Override
            public void onCartNum(int num) {

                mOrderButton.setText("结算（" + num + "）");

                buyNumber = num;


                // With fewer items ticked than the cart holds, the box must show unchecked without
                // the listener unticking every item, so isAllCheck is dropped only for the
                // setChecked(false) call and raised again right after.
                if (num != carlist.size()) {
                    isAllCheck = false;
                    mCheckButton.setChecked(false);
                    isAllCheck = true;
                } else {
                    // When every item is ticked, setChecked(true) may fire the listener with
                    // isAllCheck true, which reapplies select-all in the adapter and recomputes
                    // count, total and ids.
                    mCheckButton.setChecked(true);
                    isAllCheck = true;
                }

            }

            /**
             * 购物车总金额
             * @param price
             */
            @Override
            public void onCarTotalPrice(int price) {
                totalPrice = price;
                mTotalPrice.setText("￥" + totalPrice);
            }

            @Override
            public void onCarShopID(int id) {
                // Lowering the flag stops the select-all listener from acting when getCar
                // re-checks the box after the delete reloads the cart.
                isAllCheck = false;
                deleteCar(String.valueOf(id));
            }

            @Override
            public void onCarALLShopID(String alldata) {
              pid = alldata;
                Log.d(TAG, "选择的产品ID ==" + alldata);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
    }

    private void getCar() {
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.pileshop.example/api/Order/GetShopping_Cart");
        params.setMultipart(true);
        // The token comes from SPUtils with an empty-string fallback, so without a stored token
        // the header carries only the prefix.
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "购物车列表数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Any other flag leaves the list, totals and checkbox as they were.
                    if (baseResponse.getFlag() == 10000) {


                        // Clear plus addAll keeps the instance shared with the adapter instead of
                        // assigning a new list.
                        carlist.clear();
                        carlist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), CarResponse.class));

                        if (carlist.size() != 0) {
                            // The no_car drawable is the empty-cart background; it is removed as
                            // soon as the cart has items.
                            mCarLayout.setBackground(null);
                        } else {
                            mCarLayout.setBackground(getDrawable(R.mipmap.no_car));

                        }
                        //初始化计算总金额
                        if (carlist.size() == 0) {
                            totalPrice = 0;
                            mTotalPrice.setText("￥ 0");

                        } else {
                            // Adds every item price, e.g. prices 100 and 250 give totalPrice 350
                            // shown as "￥350"; the first item assigns instead of adding so an
                            // older total is not carried over.
                            for (int i = 0; i < carlist.size(); i++) {

                                if (i == 0) {
                                    totalPrice = carlist.get(i).getPrice();
                                } else {
                                    totalPrice = totalPrice + carlist.get(i).getPrice();
                                }
                            }
                            mTotalPrice.setText("￥" + totalPrice);
                        }

                        //拼接购物车中所有商品的id，
                        for (int i = 0; i < carlist.size(); i++) {
                            if (i == 0) {
                                pid = String.valueOf(carlist.get(i).getId());
                            } else {
                                pid = pid + "," + carlist.get(i).getId();
                            }
                        }

                        mTotalNum.setText(carlist.size() + "件商品");
                        mOrderButton.setText("结算（" + carlist.size() + ")");
                        buyNumber = carlist.size();
                        // The box is checked before isAllCheck is set back to true, so after a
                        // delete has lowered the flag the listener fires without touching the
                        // adapter.
                        mCheckButton.setChecked(true);
                        isAllCheck = true;


                        // Notified last, after all footer fields are set, so the rows are redrawn
                        // from the refilled list.
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the loading dialog is
                // closed on each path.
                LoadDialog.dismiss(mContext);
            }
        });
    }

    private void deleteCar(String pid) {
        LoadDialog.show(mContext);
        // The item id travels in the query string although the request is a POST.
        RequestParams params = new RequestParams("https://api.pileshop.example/api/Order/DelShopping_Cart?pid=" + pid);
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "删除购物车数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "删除成功");
                        // On success the whole cart is fetched again, which re-ticks every item
                        // and recomputes the totals.
                        getCar();
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }

    private void createOrder(String pid,int amount,String money) {
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.pileshop.example/api/Order/PlaceOrder");

        // All three body fields are strings: pids is the comma-joined id list, BuyCount the ticked
        // count and Amount the total, e.g. "3,7", "2" and "350".
        JSONObject json = new JSONObject();
        try {
            json.put("pids",pid);
            json.put("BuyCount",String.valueOf(amount));
            json.put("Amount",money);
            Log.d(TAG, "createOrder: " + pid +"="+ amount +"="+ money);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.setMultipart(true);
        params.setBodyContent(json.toString());
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "创建订单数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        // The order id from the response data is passed as the string extra "oid"
                        // to ToOrderActivtiy.
                        CreateOrderResponse createOrderResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(),CreateOrderResponse.class);
                        Intent intent = new Intent(mContext,ToOrderActivtiy.class);
                        intent.putExtra("oid",String.valueOf(createOrderResponse.getOID()));
                        startActivity(intent);
                    }else {
                        NToast.shortToast(mContext,baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError: " + ex.getLocalizedMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }

}
