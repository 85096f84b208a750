/*
 * Shows the details of one purchased charging pile, identified by the "pid" intent extra. onCreate
 * binds the views through xUtils and calls getChargeInfo. That call fills the number fields, two
 * thumbnail strips and the gun grid from the server response. Tapping a thumbnail opens
 * showNormalDialog, a swipeable viewer over that strip's URLs backed by WorksAdapter. The check
 * button appears only while buildStatus is 2 and posts an acceptance through yanzheng; success
 * re-runs getChargeInfo so the page shows the new state. The location, usage and income rows open
 * other screens, passing either the loaded position data or the pid.
 */
package com.obvidor.membermanagementsystem.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.florent37.fiftyshadesof.FiftyShadesOf;
import com.squareup.picasso.Picasso;
import com.obvidor.membermanagementsystem.JsonMananger;
import com.obvidor.membermanagementsystem.LoadDialog;
import com.obvidor.membermanagementsystem.NToast;
import com.obvidor.membermanagementsystem.PinchImageView;
import com.obvidor.membermanagementsystem.R;
import com.obvidor.membermanagementsystem.Response.BaseResponse;
import com.obvidor.membermanagementsystem.Response.ChargeInfoResponse;
import com.obvidor.membermanagementsystem.adapter.ChargeGunAdapter;
import com.obvidor.membermanagementsystem.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ChargeInfoActivity extends BaseAty implements View.OnClickListener {

    private static final String TAG = "ChargeInfoActivity";
    @ViewInject(R.id.charge_no)
    private TextView mChargeNo;
    @ViewInject(R.id.charge_order)
    private TextView mChargeOrder;
    @ViewInject(R.id.charge_income)
    private LinearLayout mChargeIncome;
    @ViewInject(R.id.check_btn)
    private Button mCheckBtn;
    @ViewInject(R.id.gridview)
    private CustomGridView mGridView;
    private LayoutInflater mInflater;
    /**
     * This is the same list instance handed to ChargeGunAdapter, so it is refilled in place with
     * clear and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private List<ChargeInfoResponse.GunsBean> gunList = new ArrayList<>();
    private ChargeGunAdapter mAdapter;

    /**
     * Stays null until the first detail response with flag 10000; the location branch of onClick
     * checks for null before reading position data from it.
     */
    private ChargeInfoResponse chargeInfoResponse;

    @ViewInject(R.id.word_layout)
    private LinearLayout mWordLayout;
    @ViewInject(R.id.pic_layout)
    private LinearLayout mPicLayout;
    /**
     * Holds the two contract image URLs (purchase, then operation), rebuilt on each successful
     * load; click listeners read it when tapped, so the viewer always sees the current contents.
     */
    private List<String> contractImg = new ArrayList<>();
    /**
     * Holds the site photo URLs in the same order as the thumbnails in mPicLayout, so a
     * thumbnail's index is also its index here.
     */
    private List<String> picImg = new ArrayList<>();
    @ViewInject(R.id.charge_location)
    private LinearLayout mChargeLocation;
    @ViewInject(R.id.charge_use)
    private LinearLayout mChargeUse;
    /**
     * Kept so a reload after acceptance requests the same pile, and forwarded unchanged to the
     * usage and income screens.
     */
    private String pid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_info);
        x.view().inject(this);
        mInflater = LayoutInflater.from(mContext);
        mAdapter = new ChargeGunAdapter(mContext, gunList);
        mGridView.setAdapter(mAdapter);
        // The grid is display-only: disabling it and removing focus keeps it from reacting to item
        // touches.
        mGridView.setEnabled(false);
        mGridView.setFocusable(false);
        mChargeIncome.setOnClickListener(this);
        mChargeLocation.setOnClickListener(this);
        mChargeUse.setOnClickListener(this);
        mCheckBtn.setOnClickListener(this);
        initToolBar(true, "充电桩详情");

        // If the extra is absent, pid is null and string concatenation puts the text "null" into
        // the query.
        pid = getIntent().getStringExtra("pid");
        getChargeInfo(pid);
    }


    /**
     * Posts an acceptance for cid, which onClick takes from the loaded response's numeric pid; the
     * token comes from SPUtils and defaults to an empty string.
     */
    private void yanzheng(int cid) {
        RequestParams params = new RequestParams("https://api.member-system.example/api/Order/Acceptance_app?cid=" + cid);
        params.setMultipart(true);
        params.setAsJsonContent(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Flag 10000 counts as accepted and 10002 as refused; any other flag gets no
                    // toast and no reload.
                    if (baseResponse.getFlag() == 10000) {
                        NToast.shortToast(mContext, "验收成功");
                        // Reloading re-evaluates buildStatus, so the check button disappears once
                        // the server no longer reports status 2.
                        getChargeInfo(pid);
                    } else if (baseResponse.getFlag() == 10002) {
                        NToast.shortToast(mContext, "验收失败");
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LoadDialog.dismiss(mContext);
            }
        });
    }


    /**
     * 获得充电桩详情
     *
     * @param pid
     */
    private void getChargeInfo(String pid) {
        // Starts the FiftyShadesOf loading shimmer; xUtils calls onFinished after success, error
        // or cancel, and stopping it there ends the shimmer.
        FiftyShadesOf.with(mContext).start();
        RequestParams params = new RequestParams("https://api.member-system.example/api/Product/GetMyBuyPileDetail?pid=" + pid);
        params.setMultipart(true);
        params.addHeader("Authorization", "BasicAuth " + SPUtils.get(mContext, "token", "").toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "我的充电桩详情数据: " + result);
                try {
                    BaseResponse baseResponse = JsonMananger.jsonToBean(result, BaseResponse.class);
                    // Only flag 10000 touches the UI; any other flag leaves whatever the previous
                    // load displayed.
                    if (baseResponse.getFlag() == 10000) {
                        chargeInfoResponse = JsonMananger.jsonToBean(baseResponse.getDataContent(), ChargeInfoResponse.class);
                        //判断是否已经验收
                        int buildStatus = chargeInfoResponse.getBuildStatus();
                        // Acceptance is offered only at status 2; for example, 2 shows the button,
                        // while 1 or 3 hides it.
                        if (buildStatus == 2) {
                            mCheckBtn.setVisibility(View.VISIBLE);
                        } else {
                            mCheckBtn.setVisibility(View.GONE);
                        }

                        mChargeOrder.setText("合同编号：" + chargeInfoResponse.getNumber());
                        mChargeNo.setText("电桩编号：" + chargeInfoResponse.getSerialNumber());

                        // Cleared first so a reload after acceptance does not grow the list; it
                        // always ends with exactly two entries, the purchase contract and then the
                        // operation contract.
                        contractImg.clear();
                        contractImg.add(chargeInfoResponse.getBuyContractImg());
                        contractImg.add(chargeInfoResponse.getOperateContractImg());

                        // Old thumbnails are removed so a reload replaces the strip instead of
                        // appending a second copy.
                        if (mWordLayout != null) {
                            mWordLayout.removeAllViews();
                        }
                        for (int i = 0; i < contractImg.size(); i++) {
                            // The loop index is copied to a final local so each anonymous listener
                            // opens the viewer at its own thumbnail.
                            final int position = i;
                            View v = mInflater.inflate(R.layout.layout_pic, null);
                            ImageView pic = (ImageView) v.findViewById(R.id.pic);
                            Glide.with(mContext)
                                    .load(contractImg.get(i))
                                    .placeholder(R.mipmap.defult_pic)
                                    .into(pic);
                            pic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showNormalDialog(position, contractImg);
                                }
                            });
                            mWordLayout.addView(v);
                        }
                        if (mPicLayout != null) {
                            mPicLayout.removeAllViews();
                        }
                        picImg.clear();
                        // The URL is added in the same pass that builds its thumbnail, so
                        // thumbnail i and picImg entry i always match; an empty image list leaves
                        // the strip blank.
                        for (int i = 0; i < chargeInfoResponse.getImages().size(); i++) {
                            picImg.add(chargeInfoResponse.getImages().get(i).getImg());
                            final int position = i;
                            View v = mInflater.inflate(R.layout.layout_pic, null);
                            ImageView pic = (ImageView) v.findViewById(R.id.pic);
                            Glide.with(mContext)
                                    .load(chargeInfoResponse.getImages().get(i).getImg())
                                    .placeholder(R.mipmap.defult_pic)
                                    .into(pic);
                            pic.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showNormalDialog(position, picImg);
                                }
                            });
                            mPicLayout.addView(v);
                        }


                        // Filled in place, then notifyDataSetChanged makes ChargeGunAdapter redraw
                        // the grid from this shared list.
                        gunList.clear();
                        gunList.addAll(chargeInfoResponse.getGuns());
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (HttpException e) {

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                NToast.shortToast(mContext, "网络较差，请稍候重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                FiftyShadesOf.with(mContext).stop();
            }
        });
    }


    /**
     * Builds a dialog holding a ViewPager over imgUrl that opens at position; the counters are
     * 1-based, so position 0 of two images shows "1" and "2".
     */
    private void showNormalDialog(int position, List<String> imgUrl) {
        final Dialog customizeDialog =
                new Dialog(mContext, R.style.MyDialog);
        View dialogView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_show_img, null);
        customizeDialog.setContentView(dialogView);
        TextView mCurrentPage = (TextView) dialogView.findViewById(R.id.currentPageTv);
        TextView mTotalPage = (TextView) dialogView.findViewById(R.id.totalPageTv);
        ViewPager mViewPager = (ViewPager) dialogView.findViewById(R.id.viewPager);
        ImageButton backBtn = (ImageButton) dialogView.findViewById(R.id.backImg);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customizeDialog.dismiss();
            }
        });
        mTotalPage.setText(imgUrl.size() + "");
        // position is zero-based, so 1 is added to show a human page number.
        mCurrentPage.setText((position + 1 + ""));


        // Each URL gets one pre-inflated page view, so WorksAdapter can return the same view for a
        // position each time it is instantiated.
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < imgUrl.size(); i++) {
            View view = View.inflate(mContext, R.layout.item_pager, null);
            views.add(view);
        }
        WorksAdapter adapter = new WorksAdapter(views, mContext, imgUrl);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(position);
        // The listener is added after setCurrentItem, so opening straight onto the last image
        // shows no last-page toast; only swiping to it does.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage.setText((position + 1) + "");
                // For three images, selecting index 2 gives 3 == size, so the last-page toast
                // appears.
                if (position + 1 == imgUrl.size()) {
                    NToast.shortToast(mContext, "已经到最后一页啦");
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        customizeDialog.show();
    }

    /**
     * The check button is visible only after a successful load, which sets chargeInfoResponse, so
     * that branch reads the pid from it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.charge_location:
                if (chargeInfoResponse == null) {
                    break;
                }
                Intent intent1 = new Intent(mContext, MapActivity.class);
                intent1.putExtra("product_location", chargeInfoResponse.getPosition());
                intent1.putExtra("product_address", chargeInfoResponse.getAddressInfo());
                startActivity(intent1);
                break;
            case R.id.charge_use:
                Intent intent2 = new Intent(mContext, ChargeUseActivity.class);
                intent2.putExtra("pid", pid);
                startActivity(intent2);
                break;
            case R.id.charge_income:
                Intent intent = new Intent(mContext, ChargeIncomeActivity.class);
                intent.putExtra("pid", pid);
                startActivity(intent);
                break;
            case R.id.check_btn:
                yanzheng(chargeInfoResponse.getPid());
                break;

        }
    }

    /**
     * Pages over the pre-inflated views. instantiateItem loads the URL into the page's
     * PinchImageView with Picasso and attaches the view. destroyItem detaches it. The views list
     * and the URL list must be the same length and in the same order.
     */
    public class WorksAdapter extends PagerAdapter {
        private List<View> views;
        private List<String> mimgUrl;

        // 初始化流程
        public WorksAdapter(List<View> views, Context context, List<String> imgUrl) {
            this.views = views;
            this.mimgUrl = imgUrl;
        }

        @Override
        // 获取页卡数量 返回数量
        public int getCount() {
            return views.size();
        }

        @Override
        // 判断 是否有对象生成界面
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        // 销毁一个页卡
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        // 生成一个页卡
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            PinchImageView img = (PinchImageView) v.findViewById(R.id.work_step_pager_img);
            // mContext is the outer activity's context, which this inner class can reach.
            Picasso.with(mContext)
                    .load(mimgUrl.get(position))
                    .placeholder(R.mipmap.defult_pic)
                    .into(img);
            container.addView(v);
            return v;
        }
    }

}
