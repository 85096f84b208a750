/*
 * Home screen fragment that loads two sets of data over HTTP with xUtils and shows them: banner
 * and product images from a home-page request, and an auto-scrolling news list from a news
 * request. onActivityCreated wires the views, starts a shimmer placeholder effect, sends both
 * requests, and sends both again on each swipe-to-refresh. The parsed home-page data is kept in
 * homePageResponse so the banner and third-product click handlers can look up the type and
 * business ID behind each image later. Both callbacks return early once the fragment has no
 * activity, and a flag of -1000 clears stored preferences and sends the user to the login screen.
 */
package com.obvidor.membermanagementsystem.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.obvidor.membermanagementsystem.AutoRunRecycleView;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.HomePageResponse;
import com.obvidor.membermanagementsystem.Response.NewsResponse;
import com.obvidor.membermanagementsystem.adapter.PMDAdapter;
import com.obvidor.membermanagementsystem.ui.LoginActivity;
import com.obvidor.membermanagementsystem.ui.MainActivity;
import com.obvidor.membermanagementsystem.ui.NewContentActivity;
import com.obvidor.membermanagementsystem.ui.NewsActivity;
import com.obvidor.membermanagementsystem.ui.ProductContentActivity;
import com.obvidor.membermanagementsystem.ui.ProductListActivity;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends Fragment {

    public static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Shared object handed out by getInstance; the fragment is reused rather than rebuilt each
     * time it is requested.
     */
    private static HomeFragment instance = null;
    @ViewInject(R.id.proudct1_btn)
    private ImageView mProudct1_btn;
    @ViewInject(R.id.proudct2_btn)
    private ImageView mProudct2_btn;
    @ViewInject(R.id.proudct3_btn)
    private ImageView mProudct3_btn;
    private BGABanner mBanner;
    private List<NewsResponse> newslist = new ArrayList<>();
    @ViewInject(R.id.autorunrecycleview)
    private AutoRunRecycleView mARecycle;
    private HomePageResponse homePageResponse;

    @ViewInject(R.id.swipe_layout)
    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Creates the fragment on the first call and returns that same object on every later call; the
     * null check is not synchronized.
     */
    public static HomeFragment getInstance() {
        if (instance == null) {
            instance = new HomeFragment();
        }
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout named in @ContentView and fills every @ViewInject field, so those
        // fields stay null until this has run.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after injection because it uses the injected views, and after the activity
        // exists because it reads the banner through getActivity().
        initeView();
        // Shimmers the listed views until an onFinished callback below calls stop.
        FiftyShadesOf.with(getActivity()).on(R.id.autorunrecycleview, R.id.proudct1_btn, R.id.proudct2_btn, R.id.proudct3_btn, R.id.banner_guide_content).start();
        getHomePage();//获取轮播图和小图片
        getNews();//获取新闻
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Both requests are sent again, but only getHomePage's onFinished clears the
                // refresh spinner.
                getHomePage();//获取轮播图和小图片
                getNews();//获取新闻
            }
        });

    }

    /**
     * 初始化
     */
    private void initeView() {
        // The banner has no @ViewInject, so it is looked up in the activity's view tree, which
        // already holds this fragment's view by this point.
        mBanner = (BGABanner) getActivity().findViewById(R.id.banner_guide_content);
        mBanner.setAutoPlayAble(true);
        // position indexes getType1(), in the same order that getHomePage builds images; for
        // example, Btype 1 with BusinessID 42 opens the product detail with pid "42", Btype 0
        // opens the news detail with nid, and any other Btype does nothing.
        mBanner.setDelegate(new BGABanner.Delegate<ImageView, String>() {
            @Override
            public void onBannerItemClick(BGABanner banner, ImageView itemView, String model, int position) {
                if (homePageResponse.getType1().get(position).getBtype() == 0) {
                    Intent intent = new Intent(getActivity(), NewContentActivity.class);
                    intent.putExtra("nid", String.valueOf(homePageResponse.getType1().get(position).getBusinessID()));
                    startActivity(intent);
                } else if (homePageResponse.getType1().get(position).getBtype() == 1) {
                    Intent intent = new Intent(getActivity(), ProductContentActivity.class);
                    intent.putExtra("pid", String.valueOf(homePageResponse.getType1().get(position).getBusinessID()));
                    startActivity(intent);
                }
            }
        });
        // The news list scrolls vertically, one item per row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mARecycle.setLayoutManager(layoutManager);
        // The first two product images both open the general product list rather than the item
        // they show.
        mProudct1_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ProductListActivity.class));
            }
        });
        mProudct2_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ProductListActivity.class));
            }
        });
        mProudct3_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the product detail for the first type3 entry; the null check ignores taps
                // made before the first successful home-page load.
                if (homePageResponse != null && !TextUtils.isEmpty(String.valueOf(homePageResponse.getType3().get(0).getBusinessID()))) {
                    Intent intent = new Intent(getActivity(), ProductContentActivity.class);
                    intent.putExtra("pid", String.valueOf(homePageResponse.getType3().get(0).getBusinessID()));
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-play runs only while the fragment is started and is paused in onStop.
        mBanner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Banner image URLs, rebuilt on each home-page success; entry i comes from getType1() entry i,
     * which the banner click handler relies on.
     */
    List<String> images = new ArrayList<>();

    /**
     * 获取新闻
     */
    private void getNews() {
        // Requests the first page of eight news items with empty title and type filters.
        final RequestParams params = new RequestParams("https://website.api.memberapp.example/api/News/GetAllnews?title=&type=&pageindex=1&pagesize=8");
        params.setMultipart(true);
        // Connect timeout in milliseconds; the home-page request uses 5000.
        params.setConnectTimeout(6000);
        // The token saved under "token" goes in the Authorization header; getHomePage builds the
        // same header.
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(getActivity(), "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the fragment has left its activity; getActivity() is
                // then null and nothing is shown.
                if (getActivity() == null) {
                    return;
                }
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Flag 10000 means success, 10002 shows the server message, and -1000 forces a
                    // new login; any other flag is ignored.
                    if (baseResponse.getFlag() == 10000) {
                        newslist.clear();
                        newslist.addAll(JsonMananger.jsonToList(baseResponse.getDataContent(), NewsResponse.class));
                        // A new adapter is built on each success over the refilled list; any item
                        // tap opens the news list screen, whatever the position.
                        PMDAdapter adapter = new PMDAdapter(getActivity(), newslist, new AutoRunRecycleView.onItemClickListener() {
                            @Override
                            public void itemClickListener(int position) {

                                startActivity(new Intent(getActivity(), NewsActivity.class));
                            }
                        });
                        mARecycle.setAdapter(adapter);
                        // Starts the automatic scrolling of the loaded items.
                        mARecycle.start();
                    } else if (baseResponse.getFlag() == 10002) {
                        NToast.shortToast(getActivity(), baseResponse.getMsg());
                    } else if (baseResponse.getFlag() == -1000 && !MainActivity.maty.isFinishing()) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        MainActivity.maty.finish();
                        // Clearing the preferences removes the saved token along with the other
                        // stored values.
                        SPUtils.clear(getActivity());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getActivity() == null) {
                    return;
                }
                // Only HTTP errors and socket timeouts show a toast; other failures pass silently.
                if (ex instanceof HttpException) { // 网络错误
                    NToast.shortToast(getActivity(), "网络异常，请检查后重试");
                } else if (ex instanceof SocketTimeoutException) {
                    NToast.shortToast(getActivity(), "网络请求超时，请检查后重试");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and error, so the shimmer stops either way.
                FiftyShadesOf.with(getActivity()).stop();
            }
        });
    }

    /**
     * 获取首页信息
     */
    private void getHomePage() {
        // Restarts the shimmer for every load, including swipe refreshes.
        FiftyShadesOf.with(getActivity()).start();
        // Asks for up to 100 banner records on the first page, with an empty position filter.
        final RequestParams params = new RequestParams("https://api.memberapp.example/api/SysMsg/GetSysBannersPage?postion=&pageindex=1&pagesize=100");//首页
        params.setMultipart(true);
        params.setConnectTimeout(5000);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(getActivity(), "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    if (baseResponse.getFlag() == 10000) {
                        // Replaces the held data used later by the click handlers.
                        homePageResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), HomePageResponse.class);
                        images.clear();
                        // Keeps the getType1() order so banner positions match the records.
                        for (int i = 0; i < homePageResponse.getType1().size(); i++) {//bannner
                            images.add(homePageResponse.getType1().get(i).getImage1());
                        }

                        // Each banner item loads its URL with Glide, center-cropped, showing the
                        // default picture while loading and on failure.
                        mBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
                            @Override
                            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                                Glide.with(getActivity())
                                        .load(model)
                                        .placeholder(R.mipmap.defult_pic)
                                        .error(R.mipmap.defult_pic)
                                        .centerCrop()
                                        .dontAnimate()
                                        .into(itemView);
                            }
                        });
                        // The second argument, for captions, is null, so the banner shows images
                        // only.
                        mBanner.setData(images, null);
                        // The raw reply JSON is saved under "bannerJson"; nothing in this file
                        // reads it back.
                        SPUtils.put(getActivity(), "bannerJson", result);//将首页数据类存入缓存
                        //两个特色产品现实
                        Glide.with(getActivity()).load(homePageResponse.getType2().get(0).getImage1()).placeholder(R.mipmap.defult_pic).into(mProudct1_btn);
                        Glide.with(getActivity()).load(homePageResponse.getType2().get(1).getImage1()).placeholder(R.mipmap.defult_pic).into(mProudct2_btn);
                        //最新产品现显示
                        Glide.with(getActivity()).load(homePageResponse.getType3().get(0).getImage1()).placeholder(R.mipmap.defult_pic).into(mProudct3_btn);
                    } else if (baseResponse.getFlag() == -1000 && !MainActivity.maty.isFinishing()) {
                        // Same forced-login path as in getNews.
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        MainActivity.maty.finish();
                        SPUtils.clear(getActivity());
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (getActivity() == null) {
                    return;
                }
                // Any failure shows the same toast and sets the no-network picture as the swipe
                // layout background.
                NToast.shortToast(getActivity(), "网络较差，请稍后重试");
                mSwipeLayout.setBackgroundResource(R.mipmap.nonet);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the refresh spinner started by a swipe is always
                // cleared here.
                mSwipeLayout.setRefreshing(false);
                FiftyShadesOf.with(getActivity()).stop();
            }
        });
    }
}
