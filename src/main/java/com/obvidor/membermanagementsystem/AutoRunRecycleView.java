/*
 * Makes a RecyclerView scroll itself down one pixel at a time on a repeating delayed task. start()
 * sets both flags and queues the task, and each run scrolls and queues itself again while both
 * flags hold. A touch-down pauses the scrolling and a release resumes it.
 */
package com.obvidor.membermanagementsystem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class AutoRunRecycleView extends RecyclerView {
    AutoRunTask autoRunTask = new AutoRunTask(this);
    /**
     * Delay in milliseconds between steps, as postDelayed takes it: 2 ms gives at most about 500
     * one-pixel steps per second.
     */
    private static final long TIME_AUTO_RUN = 2;
    public boolean running;
    public boolean canRun;

    public AutoRunRecycleView(Context context) {
        super(context);
    }

    public AutoRunRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void start()
    {
        // Removing the pending task first keeps two self-reposting chains from running at once,
        // which would double the speed.
        if(running)
        {stop();}
        canRun=true;
        running=true;
        postDelayed(autoRunTask,TIME_AUTO_RUN);
    }
    public void stop()
    {
        running=false;
        removeCallbacks(autoRunTask);
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Pausing on press stops the auto-scroll from fighting the user's drag.
                if(running)
                    stop();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:


                // stop() leaves canRun true, so once start() has run, any later release restarts
                // scrolling.
                if(canRun)
                    start();
                break;
        }

        return super.onTouchEvent(e);
    }
    onItemClickListener mListener;

    public interface onItemClickListener{
        void itemClickListener(int position);
    }

    static class AutoRunTask implements Runnable
    {
        /**
         * A weak reference keeps a queued task from holding the view reachable; once the view is
         * collected, run() does nothing and the chain ends.
         */
        private final WeakReference<AutoRunRecycleView> mReference;
        public AutoRunTask(AutoRunRecycleView reference)
        {
            mReference=new WeakReference<AutoRunRecycleView>(reference);
        }

        @Override
        public void run() {
            AutoRunRecycleView recycleView= mReference.get();
            if(recycleView!=null)
            {
                if(recycleView.running&&recycleView.canRun)
                {
                    recycleView.scrollBy(0,1);

                    // The task reposts itself, so the chain ends only when a flag turns false or
                    // the view is gone.
                    recycleView.postDelayed(recycleView.autoRunTask,TIME_AUTO_RUN);
                }
            }

        }
    }

}
