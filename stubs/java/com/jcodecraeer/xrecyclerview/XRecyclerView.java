/*
 * A stand-in for the outside library XRecyclerView (com.jcodecraeer.xrecyclerview), written from
 * the app's calls. Only the members the app uses are here.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView whose adapter is wrapped: position 0 is the pull-to-refresh header, then the
 * views given to addHeaderView, then the items, then the load-more footer. The app's adapters
 * report ViewHolder.getPosition(), a position in the wrapper, so callers use position - 1.
 */
public class XRecyclerView extends RecyclerView {

    // View types of the wrapper's own rows; the app's adapters use small types of their own.
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_BASE = 10002;

    // The finger moves this many pixels for each pixel the header grows.
    private static final float DRAG_RATE = 2f;

    private final List<View> mHeaderViews = new ArrayList<>();
    private final LinearLayout mRefreshHeader;
    private final ImageView mArrow;
    private final ProgressBar mRefreshProgress;
    private final TextView mRefreshText;
    private final LinearLayout mFooter;
    // Height of the header while refreshing, and how far it must be pulled to start a refresh.
    private final int mRefreshHeight;

    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadingMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mLastY = -1;
    private float mPulled;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mRefreshHeight = Math.round(60 * density);

        mRefreshHeader = new LinearLayout(context);
        mRefreshHeader.setOrientation(LinearLayout.HORIZONTAL);
        mRefreshHeader.setGravity(Gravity.CENTER);
        mRefreshHeader.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mArrow = new ImageView(context);
        mRefreshHeader.addView(mArrow);
        mRefreshProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mRefreshProgress.setVisibility(View.GONE);
        mRefreshHeader.addView(mRefreshProgress);
        mRefreshText = new TextView(context);
        mRefreshText.setTextColor(Color.parseColor("#666666"));
        mRefreshText.setPadding(Math.round(10 * density), 0, 0, 0);
        mRefreshText.setText("下拉刷新");
        mRefreshHeader.addView(mRefreshText);

        mFooter = new LinearLayout(context);
        mFooter.setOrientation(LinearLayout.HORIZONTAL);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(0, Math.round(10 * density), 0, Math.round(10 * density));
        mFooter.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mFooter.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView footerText = new TextView(context);
        footerText.setTextColor(Color.parseColor("#666666"));
        footerText.setPadding(Math.round(10 * density), 0, 0, 0);
        footerText.setText("正在加载...");
        mFooter.addView(footerText);
    }

    /**
     * Wraps the adapter with the refresh header, the added header views and the load-more footer.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            mWrapAdapter.release();
        }
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    /**
     * Adds a view shown after the refresh header and before the items.
     */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
        if (!enabled) {
            mLoadingMore = false;
            setRowHeight(mFooter, 0);
        }
    }

    /**
     * Ignored; the header always shows a plain small progress bar.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * Ignored; the footer always shows a plain small progress bar.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * The arrow image the refresh header shows while it is pulled.
     */
    public void setArrowImageView(int resId) {
        mArrow.setImageResource(resId);
    }

    /**
     * Ends a refresh started by a pull: the header closes.
     */
    public void refreshComplete() {
        mRefreshing = false;
        mPulled = 0;
        mArrow.setVisibility(View.VISIBLE);
        mArrow.setRotation(0);
        mRefreshProgress.setVisibility(View.GONE);
        mRefreshText.setText("下拉刷新");
        setRowHeight(mRefreshHeader, 0);
    }

    /**
     * Ends a load started at the end of the list: the footer hides.
     */
    public void loadMoreComplete() {
        mLoadingMore = false;
        setRowHeight(mFooter, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLastY == -1) {
            mLastY = e.getRawY();
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (e.getRawY() - mLastY) / DRAG_RATE;
                mLastY = e.getRawY();
                if (canPull() && isOnTop() && (mPulled > 0 || dy > 0)) {
                    // The header follows the finger; the list itself does not scroll meanwhile.
                    mPulled = Math.max(0, mPulled + dy);
                    setRowHeight(mRefreshHeader, Math.round(mPulled));
                    boolean past = mPulled >= mRefreshHeight;
                    mArrow.setRotation(past ? 180 : 0);
                    mRefreshText.setText(past ? "释放立即刷新" : "下拉刷新");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (canPull() && mPulled > 0) {
                    if (mPulled >= mRefreshHeight && mLoadingListener != null) {
                        mRefreshing = true;
                        mPulled = 0;
                        mArrow.setVisibility(View.GONE);
                        mRefreshProgress.setVisibility(View.VISIBLE);
                        mRefreshText.setText("正在刷新...");
                        setRowHeight(mRefreshHeader, mRefreshHeight);
                        mLoadingListener.onRefresh();
                    } else {
                        refreshComplete();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * When the list comes to rest with its last item (or the footer) visible, a load of more
     * items starts, unless loading more is off or a refresh or load is in progress.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || mWrapAdapter == null
                || !mLoadingMoreEnabled || mLoadingMore || mRefreshing
                || mWrapAdapter.mInner.getItemCount() == 0) {
            return;
        }
        int lastVisible = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            lastVisible = Math.max(lastVisible, getChildAdapterPosition(getChildAt(i)));
        }
        if (lastVisible >= mWrapAdapter.getItemCount() - 2) {
            mLoadingMore = true;
            setRowHeight(mFooter, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLoadingListener.onLoadMore();
        }
    }

    private boolean canPull() {
        return mPullRefreshEnabled && !mRefreshing && mLoadingListener != null;
    }

    // The refresh header's row is laid out and not scrolled off the top, so the first item shows.
    private boolean isOnTop() {
        View row = (View) mRefreshHeader.getParent();
        return row != null && row.getParent() == this && row.getTop() >= 0;
    }

    private static void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        lp.height = height;
        row.setLayoutParams(lp);
    }

    private int headerCount() {
        return 1 + mHeaderViews.size();
    }

    /**
     * Puts the refresh header, the header views and the footer around the app's adapter, and
     * passes the app's adapter's change notifications on at the shifted positions.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mInner;
        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition + headerCount(), toPosition + headerCount());
                } else {
                    notifyDataSetChanged();
                }
            }
        };

        WrapAdapter(Adapter inner) {
            mInner = inner;
            mInner.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            return headerCount() + mInner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headerCount()) {
                return TYPE_HEADER_BASE + position - 1;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return mInner.getItemViewType(position - headerCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (ownView(viewType) == null) {
                return mInner.onCreateViewHolder(parent, viewType);
            }
            // Each own view exists once, while RecyclerView may hold several rows of its type (one
            // still animating out, say), so the row is a frame the view is moved into on binding.
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isItem(position)) {
                mInner.onBindViewHolder(holder, position - headerCount());
            } else {
                placeOwnView(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isItem(position)) {
                mInner.onBindViewHolder(holder, position - headerCount(), payloads);
            } else {
                placeOwnView(holder, position);
            }
        }

        private void placeOwnView(ViewHolder holder, int position) {
            View own = ownView(getItemViewType(position));
            FrameLayout row = (FrameLayout) holder.itemView;
            if (own.getParent() != row) {
                if (own.getParent() != null) {
                    ((ViewGroup) own.getParent()).removeView(own);
                }
                row.removeAllViews();
                row.addView(own);
            }
        }

        private View ownView(int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return mRefreshHeader;
            }
            if (viewType == TYPE_FOOTER) {
                return mFooter;
            }
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaderViews.size()) {
                return mHeaderViews.get(viewType - TYPE_HEADER_BASE);
            }
            return null;
        }

        private boolean isItem(int position) {
            return position >= headerCount() && position < getItemCount() - 1;
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Given to the app's adapters, which report a click with the row's wrapped position.
     */
    public interface onItemClickListener {
        void itemClickListener(int position);
    }

    /**
     * Given to the app's adapters, which report a long press with the row's wrapped position.
     */
    public interface onItemLongClickListener {
        void itemLongClickListener(int position);
    }
}
