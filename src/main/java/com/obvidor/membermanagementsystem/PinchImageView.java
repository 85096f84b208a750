package com.obvidor.membermanagementsystem;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放图片
 * <p>
 * Shows the image fitted in the view (like fitCenter), then lets the user zoom with two fingers
 * (1x to 4x), pan the zoomed image with one finger and double-tap to zoom to 2x or back to 1x. A
 * new image starts fitted again. Inside a ViewPager the page swipe is blocked while the zoomed
 * image can still move sideways, and allowed again once its edge is reached.
 */
public class PinchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Fits the drawable in the view; the user's zoom and pan go on top of it in mSuppMatrix.
     */
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = target / scale;
                mSuppMatrix.postScale(factor, factor,
                        detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
                checkBoundsAndApply();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                // Hand a sideways drag back to the parent (ViewPager) when the image cannot move
                // that way any further.
                if (Math.abs(distanceX) > Math.abs(distanceY) && !canPanHorizontally(distanceX)) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                mSuppMatrix.postTranslate(-distanceX, -distanceY);
                checkBoundsAndApply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1.01f) {
                    mSuppMatrix.reset();
                } else {
                    mSuppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE,
                            e.getX() - getPaddingLeft(), e.getY() - getPaddingTop());
                }
                checkBoundsAndApply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getPointerCount() > 1) {
            // While zoomed (or pinching) this view takes the gesture; onScroll may give it back.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(getScale() > 1.01f || event.getPointerCount() > 1);
            }
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Back to the fitted image. Called during ImageView's own construction as well, before the
     * matrices exist, hence the null check.
     */
    private void resetZoom() {
        if (mSuppMatrix == null) {
            return;
        }
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        Drawable drawable = getDrawable();
        float viewWidth = getContentWidth();
        float viewHeight = getContentHeight();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * The image's rectangle as drawn now, in content coordinates; false without a sized drawable.
     */
    private boolean getDisplayRect(RectF rect) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(rect);
        return true;
    }

    /**
     * @param distanceX the scroll distance; positive moves the image left
     */
    private boolean canPanHorizontally(float distanceX) {
        if (!getDisplayRect(mRect)) {
            return false;
        }
        if (distanceX > 0) {
            return mRect.right > getContentWidth() + 0.5f;
        }
        return mRect.left < -0.5f;
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger side may not
     * leave a gap at either edge.
     */
    private void checkBoundsAndApply() {
        if (getDisplayRect(mRect)) {
            float dx = boundDelta(mRect.left, mRect.right, getContentWidth());
            float dy = boundDelta(mRect.top, mRect.bottom, getContentHeight());
            mSuppMatrix.postTranslate(dx, dy);
        }
        apply();
    }

    private float boundDelta(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private void apply() {
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }
}
