/*
 * Shows a paged, pull-to-refresh list of products fetched over HTTP and lets the user narrow it by
 * region (province, city, county, station), build status, style and power, plus a free-text
 * search. Every filter lives in a String field that getProductList reads on each call, so any
 * change only has to set its field, reset page p to 1 and call getProductList again. The region is
 * picked in a bottom dialog whose tabs grow one level at a time: a row click stores the id and
 * fetches the next level, whose callback adds or selects the next tab. Build and style options are
 * built locally in initData, while power options are fetched from the server the first time that
 * filter is opened and then reused. Tapping a product opens ProductContentActivity with its id,
 * and the floating button opens CarLsitActivity.
 */
package com.obvidor.membermanagementsystem.ui;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.AddressItemResponse;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.PopItemResponse;
import com.obvidor.membermanagementsystem.Response.PowerResponse;
import com.obvidor.membermanagementsystem.Response.ProductResponse;
import com.obvidor.membermanagementsystem.Response.ProvinceResponse;
import com.obvidor.membermanagementsystem.Response.StationResponse;
import com.obvidor.membermanagementsystem.adapter.PopItemAdapter;
import com.obvidor.membermanagementsystem.adapter.ProductAdapter;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 产品列表
 */
public class ProductListActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener {

    /**
     * The activity itself, used for toasts, loading dialogs, adapters, intents and reading the
     * stored token.
     */
    private Context mContext;

    private LinearLayout mChooseArea, mChoosePower, mChooseBuild, mChooseStyle;

    private static final String TAG = "ProductListActivity";

    private XRecyclerView mRecyclerView;

    private List<ProductResponse> productList = new ArrayList<>();

    /**
     * Set by the XRecyclerView loading listener just before a request; onFinished uses them to end
     * the pull-to-refresh or load-more animation once and then clears them. Loads started by a
     * filter or search leave both false, so no completion call is made for them.
     */
    boolean isRefresh = false;
    boolean isLoading = false;

    private ProductAdapter mAdapter;
    private Toolbar toolbar;
    private TextView textView; 
    private ActionBar actionBar;
    /**
     * Index of the selected tab in the region dialog (0 province, 1 city, 2 county, 3 station).
     * Row clicks use it to decide which id to store, and the submit button uses it to pick the
     * area label; closing or submitting resets it to 0.
     */
    private int tabPosition = 0;

    private TabLayout mTabLayout;
    private ListView mListview;
    private Button mAddressSubmitBtn;
    private TextView mStyleTv, mPowerTv, mAreaTv, mBuildTv;
    /**
     * Replaced with a new instance each time a different level list is shown in the region dialog.
     */
    private AddressAdapter mAddressAdapter;


    /**
     * Current 1-based page. Load-more increments it before the request, any refresh, search or
     * filter change resets it to 1, and a failed later page decrements it again.
     */
    private int p = 1;

    /**
     * Filter values sent with every product request. For build status, style and power, null means
     * the first option ("全部" or its equivalent) is chosen.
     */
    private String proviceId, cityId, areaId, stationId, serachKey, bulidId, StyleId, PowerId;
    private FloatingActionButton mFloatButton;

    /**
     * Makes the first text-change callback from the SearchView only record the text; every later
     * change reloads page 1.
     */
    private boolean isFristSearch = true;

    /**
     * Cached options for each region level, replaced by the matching fetch callback. The tab
     * listener shows them, and AddressAdapter's click handler indexes into them by row position.
     */
    private List<AddressItemResponse> proviceList = new ArrayList<>();
    private List<AddressItemResponse> cityList = new ArrayList<>();
    private List<AddressItemResponse> areaList = new ArrayList<>();
    private List<AddressItemResponse> stationList = new ArrayList<>();

    /**
     * Options for the three popups. The ischeck flag marks the highlighted entry, and position 0
     * of each list clears its filter when picked.
     */
    private List<PopItemResponse> mBulidItem=new ArrayList<>();
    private List<PopItemResponse> mStyleItem=new ArrayList<>();
    private List<PopItemResponse> mPowerItem=new ArrayList<>();
    /**
     * Which filter the open popup edits (0 area, 1 build, 2 style, 3 power). onClick sets it
     * before showpop, and the popup's item listener switches on it.
     */
    private int chooseTabPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_productlist);
        mContext = ProductListActivity.this;
        initToolBar();
        initData();
        initViews();
        initRecycleView();
        getProductList(p);
    }

    /**
     * 初始话展示视图
     */
    private void initRecycleView() {

        mRecyclerView = (XRecyclerView) findViewById(R.id.productrecyclerview);

        //列表展示
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(16);
        mRecyclerView.setLoadingMoreProgressStyle(16);

        //上啦刷新箭头视图
        mRecyclerView.setArrowImageView(R.mipmap.arrow);

        //可以加载更多
        mRecyclerView.setLoadingMoreEnabled(true);

        // The adapter holds productList itself, so the later clear and addAll in getProductList
        // plus notifyDataSetChanged are enough to update the rows. The click position is one past
        // the list index, so position 1 opens productList.get(0), passing its id as a String under
        // "pid".
        mAdapter = new ProductAdapter(productList, mContext,  new XRecyclerView.onItemClickListener(){
           @Override
            public void itemClickListener(int position){
              Intent intent = new Intent(mContext,ProductContentActivity.class);
               intent.putExtra("pid",String.valueOf(productList.get(position-1).getId()));
              startActivity(intent);
          }
           });

        mRecyclerView.setAdapter(mAdapter);

        // Refresh restarts from page 1 and replaces the list. Load-more asks for the next page and
        // appends it. Each sets its flag so onFinished stops the right animation.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                //刷新数据使其重头数据
                p = 1;
                isRefresh = true;
                getProductList(p);
            }

            @Override
            public void onLoadMore() {
                //加载更多数据
                p++;
                isLoading = true;
                getProductList(p);
            }
        });


    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        mChooseArea = (LinearLayout) findViewById(R.id.choose_area);
        mChoosePower = (LinearLayout) findViewById(R.id.choose_power);
        mChooseBuild = (LinearLayout) findViewById(R.id.choose_bulid);
        mChooseStyle = (LinearLayout) findViewById(R.id.choose_style);

        mStyleTv = (TextView) findViewById(R.id.tv_style);
        mPowerTv = (TextView) findViewById(R.id.tv_power);
        mAreaTv = (TextView) findViewById(R.id.tv_area);
        mBuildTv = (TextView) findViewById(R.id.tv_build);

        mFloatButton = (FloatingActionButton) findViewById(R.id.fab);

        mChooseArea.setOnClickListener(this);
        mChoosePower.setOnClickListener(this);
        mChooseBuild.setOnClickListener(this);
        mChooseStyle.setOnClickListener(this);
        mFloatButton.setOnClickListener(this);

    }

    /**
     * Builds the build-status and style options with ids derived from their index. Build uses i-2,
     * so the six entries get -2, -1, 0, 1, 2, 3. Style uses i-1, giving -1, 0, 1. Entry 0 of each
     * starts checked, matching the null filter fields.
     */
    private void initData() {

        String[] buileTitle={"全部","已关闭","筹建中","建设中","待验收","已完成"};
        for (int i = 0; i < buileTitle.length; i++) {
            PopItemResponse pop=new PopItemResponse();
            pop.setId(i-2);
            pop.setName(buileTitle[i]);
            mBulidItem.add(pop);
        }
        mBulidItem.get(0).setIscheck(true);
        Log.d(TAG, "修建状态 "+mBulidItem.toString());


        String[] styleTitle={"交流/直流","交流","直流"};
        for (int i = 0; i < styleTitle.length; i++) {
            PopItemResponse pop=new PopItemResponse();
            pop.setId(i-1);
            pop.setName(styleTitle[i]);
            mStyleItem.add(pop);
        }
        mStyleItem.get(0).setIscheck(true);

    }

    /**
     * On API 21 and above, content is laid out behind the status bar and the bar is made
     * transparent. The toolbar's built-in title is hidden because a separate TextView shows it,
     * and the navigation button closes the activity.
     */
    private void initToolBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText(getString(R.string.product_title_list));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_navigation_search_btn, menu);
        // 获取Android系统的搜索服务
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) item.getActionView();

        // 将Activity关联到SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
         //设置搜索监听
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        serachKey = query;
                        Log.d(TAG, "onQueryTextSubmit: " + query);
                        p = 1;
                        getProductList(p);
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {

                        // serachKey is updated even on the ignored first callback, so the text is
                        // still sent with the next load.
                        serachKey = newText;
                        if (isFristSearch) {
                            isFristSearch = false;
                        } else {
                            p = 1;
                            getProductList(p);
                        }

                        return false;
                    }
                });
        return true;
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        if (menu != null) {
            if (menu.getClass() == MenuBuilder.class) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {

                }
            }
        }
        return super.onPrepareOptionsPanel(view, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Consumes the search item's click; the query itself is handled by the listener set in
        // onCreateOptionsMenu.
        if (id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        NToast.shortToast(mContext, query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        NToast.shortToast(mContext, newText);
        Log.i("TEXTO", newText);
        return false;
    }

    /**
     * 获取产品列表
     */

    private void getProductList(final int page) {

        // Only page 1 blocks with a dialog, since later pages show the list's footer spinner.
        // onFinished dismisses under the same condition, so show and dismiss stay paired.
        if (page == 1) {
            LoadDialog.show(mContext);
        }

        RequestParams params = new RequestParams("https://api.chargeshop.example/api/Product/GetPorduct_Pile_List");
        params.setMultipart(true);
        params.addBodyParameter("parm", serachKey);
        params.addBodyParameter("ProvinceID", proviceId+"");
        params.addBodyParameter("CityID", cityId+"");
        params.addBodyParameter("CountyID", areaId+"");
        params.addBodyParameter("SID", stationId+"");
        params.addBodyParameter("BuildStatus", bulidId);
        params.addBodyParameter("Style", StyleId);
        params.addBodyParameter("PowerId", PowerId);
        params.addBodyParameter("pageindex", "" + page);
        params.addBodyParameter("pagesize", "10");
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //解析字符串数据
                Log.d("TAG", "产品列表数据: " + result);
                BaseResponse baseResponse;
                try {
                    baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Only flag 10000 counts as success. Any other flag leaves the list and
                    // adapter unchanged, and no message is shown.
                    if (baseResponse.getFlag() == 10000) {

                        List<ProductResponse> productResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), ProductResponse.class);
                        // Page 1 replaces everything. For example, after pages 1 to 3 (30 rows), a
                        // new filter leaves only the up to 10 rows of the new page 1.
                        if (page == 1) {
                            productList.clear();
                            productList.addAll(productResponses);

                            if (productList.size() == 0) {
                                NToast.shortToast(mContext, "暂无产品");
                            }
                        } else {
                            productList.addAll(productResponses);

                            // A later page is checked on its own size, so the toast means the
                            // server has nothing past the rows already shown.
                            if (productResponses.size() == 0) {
                                NToast.shortToast(mContext, "暂无更多产品");
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍后重试");
                // Rolls back the increment from onLoadMore so the next load-more asks for the same
                // page again. For example, p goes from 2 to 3, the request fails, p returns to 2,
                // and the next attempt requests 3 again.
                if (page > 1) {
                    p--;
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the dialog and any running refresh or load-more
                // animation are always closed.
                if (page == 1) {
                    LoadDialog.dismiss(mContext);
                }
                if (isRefresh) {
                    isRefresh = false;
                    mRecyclerView.refreshComplete();
                }
                if (isLoading) {
                    isLoading = false;
                    mRecyclerView.loadMoreComplete();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_area://地区
                chooseTabPosition=0;

                showAddressDialog();
                break;
            case R.id.choose_bulid:
                chooseTabPosition=1;
                showpop(mBulidItem);
                break;

            case R.id.choose_style:
                chooseTabPosition=2;
                showpop(mStyleItem);
                break;
            case R.id.choose_power:
                chooseTabPosition=3;

                if(mPowerItem.size()>0){
                    showpop(mPowerItem);
                }else{
                    getProductPower();
                }


                break;
            case R.id.fab:
                //跳转购物车
                startActivity(new Intent(mContext,CarLsitActivity.class));
                break;

        }
    }

    /**
     * 地区
     */

    private void showAddressDialog() {

        LayoutInflater mInflate = LayoutInflater.from(mContext);
        final Dialog dialog = new Dialog(ProductListActivity.this, R.style.ActionSheetDialogStyle);
        View v = mInflate.inflate(R.layout.dialog_choose_address, null);
        dialog.setContentView(v);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();// 获取对话框当前的参数值

        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度

        lp.height = 1000; // 高度


        dialogWindow.setAttributes(lp);

        mTabLayout = (TabLayout) v.findViewById(R.id.tablayout);
        mListview = (ListView) v.findViewById(R.id.listview);

        mAddressSubmitBtn = (Button) v.findViewById(R.id.submit_btn);

        ImageView mCloseBtn = (ImageView) v.findViewById(R.id.close_btn);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without submitting resets the tab index but does not clear ids already
                // picked, so they stay in their fields for the next load.
                tabPosition = 0;
                dialog.dismiss();
            }
        });

        mAddressSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Labels the area button with the deepest level the user chose. On the station
                // tab, the station name is used unless that tab still shows the placeholder, in
                // which case the county name is used. On tabs 1 or 2, the previous tab's text is
                // used. For example, after picking a province and a city, getArea selects tab 2,
                // so the label becomes the city name.
                if (tabPosition == 3) {
                    if (mTabLayout.getTabAt(tabPosition).getText().equals("请选择")) {
                        mAreaTv.setText(mTabLayout.getTabAt(tabPosition - 1).getText());
                    } else {
                        mAreaTv.setText(mTabLayout.getTabAt(tabPosition).getText());
                    }
                } else if (tabPosition > 0) {
                    mAreaTv.setText(mTabLayout.getTabAt(tabPosition - 1).getText());
                } else if (tabPosition == 1) {
                    stationId=
                            areaId=
                                    cityId =
                                            proviceId = null;
                    mAreaTv.setText("请选择");
                }else if(tabPosition == 0){
                    stationId=
                            areaId=
                                    cityId =
                                            proviceId = null;
                    mAreaTv.setText("区域");
                }
                // Resets the tab index and reloads page 1 with the region ids now stored.
                tabPosition = 0;
                dialog.dismiss();
                //刷新列表
                p = 1;
                getProductList(p);
            }
        });

        // Starts with one placeholder tab; getProvice then fills the list beneath it.
        mTabLayout.addTab(mTabLayout.newTab().setText("请选择"), 0);

        getProvice();
        //tablayout  滑动监听
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabPosition = tab.getPosition();

                if (tabPosition == 0) {
                    mAddressAdapter = new AddressAdapter(mContext, proviceList);
                    mListview.setAdapter(mAddressAdapter);
                } else if (tabPosition == 1) {
                    mAddressAdapter = new AddressAdapter(mContext, cityList);
                    mListview.setAdapter(mAddressAdapter);
                } else if (tabPosition == 2) {
                    mAddressAdapter = new AddressAdapter(mContext, areaList);
                    mListview.setAdapter(mAddressAdapter);
                } else if (tabPosition == 3) {
                    mAddressAdapter = new AddressAdapter(mContext, stationList);
                    mListview.setAdapter(mAddressAdapter);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        dialog.show();

    }

    //省
    private void getProvice() {

        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.chargeshop.example/api/User/GetProvince");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //解析字符串数据
                Log.d(TAG, "获取地区数据: " + result);
                BaseResponse baseResponse;
                try {
                    baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {

                        List<ProvinceResponse> provinceResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), ProvinceResponse.class);
                        proviceList.clear();
                        for (int i = 0; i < provinceResponses.size(); i++) {
                            AddressItemResponse mItem = new AddressItemResponse();
                            mItem.setId(provinceResponses.get(i).getID());
                            mItem.setName(provinceResponses.get(i).getName());
                            proviceList.add(mItem);
                        }
                        mAddressAdapter = new AddressAdapter(mContext, proviceList);
                        mListview.setAdapter(mAddressAdapter);
                    } else {
                        NToast.shortToast(mContext, "暂无省市信息");
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }

    //市
    private void getCity(String provinceId) {

        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.chargeshop.example/api/User/GetCity?province_ID=" + provinceId);
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //解析字符串数据
                Log.d(TAG, "获取城市数据: " + result);
                BaseResponse baseResponse;
                try {
                    baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {

                        List<ProvinceResponse> provinceResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), ProvinceResponse.class);
                        cityList.clear();
                        for (int i = 0; i < provinceResponses.size(); i++) {
                            AddressItemResponse mItem = new AddressItemResponse();
                            mItem.setId(provinceResponses.get(i).getID());
                            mItem.setName(provinceResponses.get(i).getName());
                            cityList.add(mItem);
                        }
                        Log.d(TAG, "城市数据 " + cityList.toString());


                        // A tab is added only the first time. Picking another province reuses the
                        // existing tab 1 and does not add a duplicate.
                        if (mTabLayout.getTabCount() < 2) {

                            mTabLayout.addTab(mTabLayout.newTab().setText("请选择"), 1);
                        }
                        mTabLayout.getTabAt(1).select();
                        mAddressAdapter = new AddressAdapter(mContext, cityList);
                        mListview.setAdapter(mAddressAdapter);
                    } else {
                        NToast.shortToast(mContext, "暂无省市信息");
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }

    //获取区域
    private void getArea(String cityId) {

        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.chargeshop.example/api/User/GetArea?Area_ID=" + cityId);
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //解析字符串数据
                Log.d(TAG, "获取区域数据: " + result);
                BaseResponse baseResponse;
                try {
                    baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {

                        List<ProvinceResponse> provinceResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), ProvinceResponse.class);
                        areaList.clear();
                        for (int i = 0; i < provinceResponses.size(); i++) {
                            AddressItemResponse mItem = new AddressItemResponse();
                            mItem.setId(provinceResponses.get(i).getID());
                            mItem.setName(provinceResponses.get(i).getName());
                            areaList.add(mItem);
                        }
                        if (mTabLayout.getTabCount() < 3) {

                            mTabLayout.addTab(mTabLayout.newTab().setText("请选择"), 2);
                        }
                        mTabLayout.getTabAt(2).select();
                        mAddressAdapter = new AddressAdapter(mContext, areaList);
                        mListview.setAdapter(mAddressAdapter);
                    } else {
                        NToast.shortToast(mContext, "暂无省市信息");
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }

    /**
     * 获取充电站
     * @param cid
     */
    private void getProductStation(String cid) {

        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.chargeshop.example/api/Product/SelPowerStation");
        params.setMultipart(true);
        params.addBodyParameter("cid", cid);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //解析字符串数据
                Log.d(TAG, "获取充电站数据: " + result);
                BaseResponse baseResponse;
                try {
                    baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {

                        List<StationResponse> stationResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), StationResponse.class);
                        stationList.clear();
                        for (int i = 0; i < stationResponses.size(); i++) {
                            AddressItemResponse mItem = new AddressItemResponse();
                            mItem.setId(stationResponses.get(i).getSID());
                            mItem.setName(stationResponses.get(i).getStationName());
                            stationList.add(mItem);
                        }
                        if (mTabLayout.getTabCount() < 4) {
                            mTabLayout.addTab(mTabLayout.newTab().setText("请选择"), 3);
                        }

                        mTabLayout.getTabAt(3).select();
                        mAddressAdapter = new AddressAdapter(mContext, stationList);
                        mListview.setAdapter(mAddressAdapter);
                    } else {
                        NToast.shortToast(mContext, "暂无充电站信息");
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }

    /**
     * Shows one region level. Row clicks do not read this adapter's own data; they read the level
     * list chosen by tabPosition. This works because the shown list is always replaced together
     * with the selected tab.
     */
    class AddressAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<AddressItemResponse> data;
        private Context context;

        public AddressAdapter(Context context, List<AddressItemResponse> data) {
            inflater = LayoutInflater.from(context);
            this.data = data;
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
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;
            // Reuses recycled rows. The holder's fields are filled by xUtils from their
            // @ViewInject ids, and the holder is kept in the row's tag.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_address, null);
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(data.get(position).getName());

            if (data.get(position).getIscheck()) {
                holder.title.setTextColor(getResources().getColor(R.color.colorBlue));
                holder.gou.setVisibility(View.VISIBLE);
            } else {
                holder.title.setTextColor(getResources().getColor(R.color.colorLightBlack));
                holder.gou.setVisibility(View.GONE);
            }

            //列表项的的点击事件

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Picking a province clears every lower-level id, renames the tab to the
                    // choice and fetches cities. On success, the select() call in getCity also
                    // sets tabPosition to 1.
                    if (tabPosition == 0) {
                        proviceId = String.valueOf(proviceList.get(position).getId());
                        stationId = areaId = cityId = null;
                        mTabLayout.getTabAt(tabPosition).setText(proviceList.get(position).getName());
                        getCity(proviceId);//调用获取城市方法
                        tabPosition++;
                    } else if (tabPosition == 1) {
                        cityId = String.valueOf(cityList.get(position).getId());
                        stationId = areaId = null;
                        mTabLayout.getTabAt(tabPosition).setText(cityList.get(position).getName());
                        getArea(cityId);
                    } else if (tabPosition == 2) {
                        areaId = String.valueOf(areaList.get(position).getId());
                        stationId = null;
                        mTabLayout.getTabAt(tabPosition).setText(areaList.get(position).getName());
                        getProductStation(areaId);
                    } else if (tabPosition == 3) {
                        stationId = String.valueOf(stationList.get(position).getId());
                        mTabLayout.getTabAt(tabPosition).setText(stationList.get(position).getName());
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            @ViewInject(R.id.tv)
            TextView title;
            @ViewInject(R.id.check)
            ImageView gou;
        }

    }

    //pop显示列表
    private void showpop(List<PopItemResponse> data){

        View popupWindow_view=getLayoutInflater().inflate(R.layout.item_choose_item_pop,null,false);
        final PopupWindow popupWindow=new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        GridView mLv1=(GridView) popupWindow_view.findViewById(R.id.lv1);

        final PopItemAdapter adapter =new PopItemAdapter(mContext,data);
        mLv1.setAdapter(adapter);
        mLv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                switch (chooseTabPosition){
                    case 1:
                        bulidId = String.valueOf(mBulidItem.get(position).getId());
                        mBuildTv.setText(mBulidItem.get(position).getName());
                        mBulidItem.get(position).setIscheck(true);
                        for (int i = 0; i < mBulidItem.size(); i++) {
                            // Only the picked id stays checked. For example, picking the build
                            // entry with id 0 unchecks every entry whose id string is not "0".
                            if(!(bulidId.equals(String.valueOf(mBulidItem.get(i).getId())))){
                                mBulidItem.get(i).setIscheck(false);
                            }
                        }
                        // The first entry's id (-2 for build) is used for the check pass and then
                        // dropped, so getProductList sends no build status.
                        if(position==0){
                            bulidId=null;
                        }
                        popupWindow.dismiss();
                        break;
                    case 2:
                        StyleId = String.valueOf(mStyleItem.get(position).getId());
                        mStyleTv.setText(mStyleItem.get(position).getName());
                        mStyleItem.get(position).setIscheck(true);
                        for (int i = 0; i < mStyleItem.size(); i++) {
                            if(!(StyleId.equals(String.valueOf(mStyleItem.get(i).getId())))){
                                mStyleItem.get(i).setIscheck(false);
                            }
                        }
                        if(position==0){
                            StyleId=null;
                        }
                        popupWindow.dismiss();
                        break;
                    case 3:
                        PowerId = String.valueOf(mPowerItem.get(position).getId());
                        mPowerTv.setText(mPowerItem.get(position).getName());
                        mPowerItem.get(position).setIscheck(true);
                        for (int i = 0; i < mPowerItem.size(); i++) {
                            if(!(PowerId.equals(String.valueOf(mPowerItem.get(i).getId())))){
                                mPowerItem.get(i).setIscheck(false);
                            }
                        }
                        if(position==0){
                            PowerId=null;
                        }
                        popupWindow.dismiss();
                        break;
                }
                // Runs after every pick, so the product list always reflects the new filter from
                // page 1.
                p = 1;
                getProductList(p);


            }
        });
        //决定弹框显示在哪个控件下面
        popupWindow.showAsDropDown(mChooseArea);
        //点击弹框外隐藏弹框
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置弹出窗体外部可点击
        popupWindow.setOutsideTouchable(true);
        //设置popup可获取焦点
        popupWindow.setFocusable(true);
        // 设置空透明
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    //获取功率
    private void getProductPower() {

        LoadDialog.show(mContext);
        RequestParams params = new RequestParams("https://api.chargeshop.example/api/Product/SelPile_Power");
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                //解析字符串数据
                Log.d("TAG", "产品功率数据: " + result);
                BaseResponse baseResponse;
                try {
                    baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {

                        List<PowerResponse> powerResponses = JsonMananger.jsonToList(baseResponse.getDataContent(), PowerResponse.class);
                        mPowerItem.clear();
                        PopItemResponse pop1=new PopItemResponse();
                        pop1.setId(-2);
                        pop1.setName("全部");
                        mPowerItem.add(pop1);
                        for (int i = 0; i < powerResponses.size(); i++) {
                            PopItemResponse pop=new PopItemResponse();
                            pop.setId(powerResponses.get(i).getID());
                            pop.setName(powerResponses.get(i).getPower()+"KW");
                            mPowerItem.add(pop);
                        }
                        mPowerItem.get(0).setIscheck(true);
                        showpop(mPowerItem);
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }



}
