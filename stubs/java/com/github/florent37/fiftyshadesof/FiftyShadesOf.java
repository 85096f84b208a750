/*
 * A stand-in for the outside library FiftyShadesOf (com.github.florent37.fiftyshadesof), written
 * from the app's calls. Only the members the app uses are here.
 */
package com.github.florent37.fiftyshadesof;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows views as loading placeholders: start() gives the views named by on(ids) (looked up in the
 * Activity) a grey background and hides the text inside them; stop() puts them back as they were.
 * The marked views are remembered per Activity, so FiftyShadesOf.with(activity).stop() restores
 * what an earlier with(activity).on(...).start() marked.
 */
public class FiftyShadesOf {

    private static final int PLACEHOLDER_COLOR = Color.parseColor("#DDDDDD");

    // Per Activity, the views now shown as placeholders and what to give back to each.
    private static final Map<Context, List<Saved>> MARKED = new WeakHashMap<>();

    private final Context mContext;
    private final List<View> mViews = new ArrayList<>();

    private FiftyShadesOf(Context context) {
        mContext = context;
    }

    public static FiftyShadesOf with(Context context) {
        return new FiftyShadesOf(context);
    }

    /**
     * Names the views to mark; ids not found in the Activity are skipped.
     */
    public FiftyShadesOf on(int... ids) {
        Activity activity = activityOf(mContext);
        if (activity != null) {
            for (int id : ids) {
                View view = activity.findViewById(id);
                if (view != null) {
                    mViews.add(view);
                }
            }
        }
        return this;
    }

    /**
     * Marks the views named by on(); views already marked stay as they are.
     */
    public FiftyShadesOf start() {
        Context key = keyOf(mContext);
        List<Saved> marked = MARKED.get(key);
        if (marked == null) {
            marked = new ArrayList<>();
            MARKED.put(key, marked);
        }
        for (View view : mViews) {
            mark(view, marked, true);
        }
        return this;
    }

    /**
     * Restores every view marked in this Activity.
     */
    public FiftyShadesOf stop() {
        List<Saved> marked = MARKED.remove(keyOf(mContext));
        if (marked != null) {
            for (int i = marked.size() - 1; i >= 0; i--) {
                marked.get(i).restore();
            }
        }
        return this;
    }

    // The view itself turns grey; inside it, each TextView turns grey with its text hidden.
    private static void mark(View view, List<Saved> marked, boolean named) {
        if (named || view instanceof TextView) {
            for (Saved saved : marked) {
                if (saved.mView.get() == view) {
                    return;
                }
            }
            Saved saved = new Saved(view);
            marked.add(saved);
            view.setBackground(saved.mPlaceholder);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.TRANSPARENT);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mark(group.getChildAt(i), marked, false);
            }
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static Context keyOf(Context context) {
        Activity activity = activityOf(context);
        return activity != null ? activity : context;
    }

    // What a marked view looked like; the view is held weakly so a finished Activity is not kept.
    // A background or text colour the app set while the view was marked is left as the app set it.
    private static class Saved {
        final WeakReference<View> mView;
        final Drawable mPlaceholder = new ColorDrawable(PLACEHOLDER_COLOR);
        final Drawable mBackground;
        final ColorStateList mTextColors;

        Saved(View view) {
            mView = new WeakReference<>(view);
            mBackground = view.getBackground();
            mTextColors = view instanceof TextView ? ((TextView) view).getTextColors() : null;
        }

        void restore() {
            View view = mView.get();
            if (view == null) {
                return;
            }
            if (view.getBackground() == mPlaceholder) {
                view.setBackground(mBackground);
            }
            if (mTextColors != null && ((TextView) view).getCurrentTextColor() == Color.TRANSPARENT) {
                ((TextView) view).setTextColor(mTextColors);
            }
        }
    }
}
