package com.obvidor.membermanagementsystem.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 签名板
 * <p>
 * A white pad the user signs on with a finger in black strokes. isPaint tells whether anything
 * has been drawn since the last clearPath; getImage returns the pad as an opaque bitmap, white
 * background included, because the caller compresses it as JPEG.
 */
public class SignView extends View {
    private static final int BACKGROUND_COLOR = Color.WHITE;
    /**
     * All strokes since the last clear.
     */
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mLastX;
    private float mLastY;
    private boolean isPaint;

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND_COLOR);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A scrolling parent must not take the stroke away.
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mPath.moveTo(x, y);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // A curve through the midpoints keeps the stroke smooth.
                mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                mLastX = x;
                mLastY = y;
                isPaint = true;
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    /**
     * 清除签名
     */
    public void clearPath() {
        mPath.reset();
        isPaint = false;
        invalidate();
    }

    /**
     * @return true once a stroke has been drawn since the last clear
     */
    public boolean isPaint() {
        return isPaint;
    }

    /**
     * The pad at its size with the strokes on white. A pad not yet laid out gives an image just
     * large enough for the strokes.
     */
    public Bitmap getImage() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            RectF bounds = new RectF();
            mPath.computeBounds(bounds, true);
            width = Math.max(1, (int) Math.ceil(bounds.right + mPaint.getStrokeWidth()));
            height = Math.max(1, (int) Math.ceil(bounds.bottom + mPaint.getStrokeWidth()));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND_COLOR);
        canvas.drawPath(mPath, mPaint);
        return bitmap;
    }
}
