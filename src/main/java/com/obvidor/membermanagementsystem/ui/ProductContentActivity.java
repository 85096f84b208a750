/*
 * Shows the detail of one charging-pile product, identified by the "pid" intent extra, fetched
 * over HTTP and rendered into a banner, text fields and a WebView. onCreate injects the views,
 * wires the four buttons and the location image to the shared onClick, then calls
 * getPoductContent. That request's success callback stores the parsed result in
 * productContentResponse. onClick reads that field to open the plan, photo and map screens or to
 * place an order, so those actions wait for a successful load, while add-to-cart needs only pid.
 * addProductToCar and createOrder each post with the saved token and report back by toast or by
 * opening the order screen.
 */
package com.obvidor.membermanagementsystem.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.CreateOrderResponse;
import com.obvidor.membermanagementsystem.Response.ProductContentResponse;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_productcontent)
public class ProductContentActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "ProductContentActivity";
    @ViewInject(R.id.banner_guide_content)
    private BGABanner mBanner;
    @ViewInject(R.id.product_name)
    private TextView mProductName;
    @ViewInject(R.id.product_desc)
    private TextView mProductDesc;
    @ViewInject(R.id.product_price)
    private TextView mProductPrice;
    @ViewInject(R.id.product_look)
    private TextView mProductLook;
    @ViewInject(R.id.product_city)
    private TextView mProductCity;
    @ViewInject(R.id.product_company)
    private TextView mProductCompany;
    @ViewInject(R.id.product_power)
    private TextView mProductPower;
    @ViewInject(R.id.product_time)
    private TextView mProductTime;
    @ViewInject(R.id.product_num)
    private TextView mProductNum;
    @ViewInject(R.id.product_studio)
    private TextView mProductStudio;
    @ViewInject(R.id.product_led)
    private TextView mProductLed;
    @ViewInject(R.id.product_gun)
    private TextView mProductGun;
    @ViewInject(R.id.product_build)
    private TextView mProductBuild;
    @ViewInject(R.id.product_style)
    private TextView mProductStyle;
    @ViewInject(R.id.news_content)
    private WebView mNewsContent;
    @ViewInject(R.id.product_location)
    private ImageView mProductLocation;
    @ViewInject(R.id.product_project_btn)
    private Button mProductProjectBtn;
    @ViewInject(R.id.product_pic_btn)
    private Button mProductPicBtn;
    @ViewInject(R.id.to_buy_btn)
    private Button mToBuyBtn;
    @ViewInject(R.id.to_car_btn)
    private Button mToCarBtn;
    /**
     * Parsed product detail; it stays null until the detail request succeeds with flag 10000, and
     * onClick checks it before using it.
     */
    private ProductContentResponse productContentResponse;
    private LayoutInflater mInflater;
    /**
     * Banner image URLs, appended in server order by the single detail load started from onCreate.
     */
    private List<String> bannerImg = new ArrayList<>();
    /**
     * Product id from the launching intent; add-to-cart uses it directly, so that action works
     * before the detail arrives.
     */
    private String pid;
    /**
     * Shimmer handle started just before the detail request and stopped in its onFinished.
     */
    private FiftyShadesOf start;
    /**
     * Holds the activity for use inside the anonymous HTTP callbacks, where this refers to the
     * callback object.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any @ViewInject field is touched; the listener calls below would
        // otherwise operate on null views.
        x.view().inject(this);
        initToolBar();
        mContext = this;
        mProductProjectBtn.setOnClickListener(this);
        mProductPicBtn.setOnClickListener(this);
        mToBuyBtn.setOnClickListener(this);
        mToCarBtn.setOnClickListener(this);
        mProductLocation.setOnClickListener(this);
        mInflater = LayoutInflater.from(this);
        mBanner.setAutoPlayAble(true);
        // getStringExtra gives null when the intent has no "pid" extra, and that value is passed
        // on unchanged to both the detail and cart requests.
        pid = getIntent().getStringExtra("pid");
        getPoductContent(pid);
    }

    /**
     * 初始化头部
     */
    private void initToolBar() {
        // From Lollipop on, content is laid out under a transparent status bar; LAYOUT_STABLE
        // keeps the insets steady and LAYOUT_FULLSCREEN extends the layout behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final View decorView = getWindow().getDecorView();
            final int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The default action bar is hidden, and the layout's own toolbar and product_title view
        // act as the header.
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView title = (TextView) findViewById(R.id.product_title);
        title.setText(R.string.product_title_info);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);//显示返回按钮
            actionBar.setDisplayShowTitleEnabled(false);//去除默认Title显示
        }
        // The toolbar's navigation icon closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends a GET with pid as a multipart body parameter and an Authorization header of "BasicAuth
     * " plus the saved token, which is an empty string if none is stored. Only flag 10000 fills
     * the views; any other flag leaves them at their layout defaults without a message.
     */
    private void getPoductContent(String pid) {
        // Covers the view with id layout in a shimmer placeholder until onFinished stops it.
        start = FiftyShadesOf.with(this).on(R.id.layout).start();
        RequestParams params = new RequestParams("https://api.memberapp.example/api/Product/GetPorduct_Pile");
        params.setMultipart(true);
        params.addBodyParameter("pid", pid);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(this, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d("TAG", "产品详情数据: " + s);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(s, BaseResponse.class);
                    // 10000 is the success flag checked by all three requests in this class.
                    if (baseResponse.getFlag() == 10000) {
                        productContentResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), ProductContentResponse.class);
                        // Copies each image URL into bannerImg in server order; an empty list
                        // gives a banner with no pages.
                        for (int i = 0; i < productContentResponse.getPhoneImgsFlies().size(); i++) {
                            bannerImg.add(productContentResponse.getPhoneImgsFlies().get(i).getUrl());
                        }
                        // Each page loads its URL with Glide and shows the default picture while
                        // loading and on error; FIT_XY stretches the image to fill the page.
                        mBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                            @Override
                            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                                itemView.setScaleType(ImageView.ScaleType.FIT_XY);
                                Glide.with(ProductContentActivity.this).load(model).placeholder(R.mipmap.defult_pic).error(R.mipmap.defult_pic).dontAnimate().dontAnimate().into(itemView);
                            }
                        });
                        mBanner.setData(bannerImg, null);
                        mProductName.setText(productContentResponse.getProductName());
                        mProductDesc.setText(productContentResponse.getTitle());
                        // The price is shown after a yuan sign, so a price of 3000 displays as
                        // ￥3000.
                        mProductPrice.setText("￥" + productContentResponse.getPrice());
                        mProductLook.setText("浏览: " + productContentResponse.getVisits() + " 人");
                        mProductCity.setText(productContentResponse.getCityName());
                        mProductCompany.setText("运  营  商：示例能源");
                        mProductPower.setText("电桩功率：" + productContentResponse.getPower() + "KW");
                        mProductTime.setText("建桩时间：" + productContentResponse.getCreateTime());
                        mProductNum.setText("电桩编号：" + productContentResponse.getSerialNumber());
                        // TextUtils.isEmpty treats both null and "" as empty, so a missing station
                        // name shows the " 无" placeholder.
                        if (!TextUtils.isEmpty(productContentResponse.getSName())){
                            mProductStudio.setText("充  电  站：" + productContentResponse.getSName());
                        }else {
                            mProductStudio.setText("充  电  站："+" 无");
                        }

                        if (productContentResponse.getHasLED()) {
                            mProductLed.setText("是否有LED:有");
                        } else {
                            mProductLed.setText("是否有LED:无");
                        }
                        mProductGun.setText("电桩枪数：" + productContentResponse.getGunCount()+" 枪");
                        // Maps build-status codes -1 to 3 to labels (closed, planning, building,
                        // awaiting acceptance, done); any other value leaves this view's text as
                        // it is.
                        switch (productContentResponse.getBuildStatus()) {
                            case -1:
                                mProductBuild.setText("建桩状态：已关闭");
                                break;
                            case 0:
                                mProductBuild.setText("建桩状态：筹建中");
                                break;
                            case 1:
                                mProductBuild.setText("建桩状态：建设中");
                                break;
                            case 2:
                                mProductBuild.setText("建桩状态：待验收");
                                break;
                            case 3:
                                mProductBuild.setText("建桩状态：已完成");
                                break;
                        }
                        // Style 0 is labelled AC and 1 DC; any other value leaves the view's text
                        // as it is.
                        switch (productContentResponse.getStyle()) {
                            case 0:
                                mProductStyle.setText("电桩类型：交流");
                                break;
                            case 1:
                                mProductStyle.setText("电桩类型：直流");
                                break;
                        }
                        // Single-column layout with overview mode fits the detail HTML to the
                        // screen width.
                        mNewsContent.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        mNewsContent.getSettings().setLoadWithOverviewMode(true);
                        mNewsContent.getSettings().setSupportZoom(true); //支持缩放
                        mNewsContent.getSettings().setDefaultTextEncodingName("utf-8"); //设置字符编码
                        // The base URL lets relative image paths in the detail HTML resolve
                        // against the server, and the appended style rule sets images to full
                        // width with automatic height.
                        mNewsContent.loadDataWithBaseURL("http://api.memberapp.example/", productContentResponse.getDetail() + "<style>img{width:100%;height:auto;}</stye>", "text/html", "utf-8", null);
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network failure productContentResponse stays null, so onClick keeps
                // ignoring every action except add-to-cart.
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the shimmer is
                // stopped whatever the outcome.
                LoadDialog.dismiss(ProductContentActivity.this);
                start.stop();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every action except add-to-cart reads productContentResponse, so clicks on them are
        // dropped until the detail has loaded.
        if (productContentResponse == null && v.getId() != R.id.to_car_btn) return; // the detail has not loaded (yet)
        switch (v.getId()) {
            case R.id.product_project_btn:
                Intent intent = new Intent(this, ProductProjectActivity.class);
                intent.putExtra("content", productContentResponse.getProgram());
                startActivity(intent);
                break;
            case R.id.product_pic_btn:
                Intent intent2 = new Intent(this, ProductPicActivity.class);
                intent2.putExtra("content", productContentResponse.getLiveImg());
                startActivity(intent2);
                break;
            case R.id.to_buy_btn:
                // Orders exactly one unit at the listed price; for example, id 42 and price 3000
                // send pids "42", BuyCount "1" and Amount "3000".
                createOrder(String.valueOf(productContentResponse.getId()), 1, String.valueOf(productContentResponse.getPrice()));
                break;
            case R.id.to_car_btn:
                addProductToCar(pid);
                break;
            case R.id.product_location:
                Intent i = new Intent(this, MapActivity.class);
                // Passes the product's position and address to the map screen as extras.
                i.putExtra("product_location", productContentResponse.getPosition());
                i.putExtra("product_address", productContentResponse.getAddressInfo());
                startActivity(i);
                break;
        }
    }

    /**
     * 添加到购物车
     */
    private void addProductToCar(String productId) {
        // The dialog is dismissed in onFinished, which runs on success, error or cancel.
        LoadDialog.show(this);
        // The product id travels in the query string of this POST rather than in the body.
        RequestParams params = new RequestParams("https://api.memberapp.example/api/Order/AddShopping_Cart?pid=" + productId);
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(this, "token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "添加购物车数据: " + s);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(s, BaseResponse.class);
                    // On flag 10000 a fixed success toast appears; otherwise the server's own
                    // message is shown.
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "成功添加到购物车");
                    } else {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(ProductContentActivity.this);
            }
        });
    }

    /**
     * 创建订单
     */
    private void createOrder(String productId, int count, String price) {
        // Dismissed in onFinished, whatever the request's outcome.
        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.memberapp.example/api/Order/PlaceOrder");
        // Builds the JSON body with all three values as strings; the server reads these exact key
        // names.
        JSONObject json = new JSONObject();
        try {
            json.put("pids", productId);
            json.put("BuyCount", String.valueOf(count));
            json.put("Amount", price);
            Log.d(TAG, "createOrder: " + productId + "=" + count + "=" + price);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.setMultipart(true);
        // The JSON text is sent as the raw request body.
        params.setBodyContent(json.toString());
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "创建订单数据: " + s);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(s, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        // On success the new order's OID is parsed from dataContent and handed to
                        // the order screen as the string extra "oid".
                        CreateOrderResponse createOrderResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), CreateOrderResponse.class);
                        Intent intent = new Intent(mContext, ToOrderActivtiy.class);
                        intent.putExtra("oid", String.valueOf(createOrderResponse.getOID()));
                        startActivity(intent);
                    } else {
                        NToast.shortToast(mContext, baseResponse.getMsg());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Unlike the other two requests, a failure here is only logged and the user sees
                // no toast.
                Log.d(TAG, "onError: " + throwable.getLocalizedMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Closes the dialog opened at the start of createOrder.
                LoadDialog.dismiss(mContext);
            }
        });
    }
}
