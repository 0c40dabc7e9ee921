/*
 * A 96dp square popup that shows a number of seconds and counts it down once per second, then
 * dismisses itself and notifies a listener. startCountdown shows the popup and starts a
 * java.util.Timer. The timer's own thread posts each tick to a Handler, so decrements and text
 * changes run on the thread that built the view. Both the final tick and cancel() go through
 * endCounting, which stops the timer, dismisses the popup and fires the listener at most once.
 */
package com.zaltator.app.features.agps.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltator.app.utils.Dimens;
import com.zaltator.protocol.util.StringUtils;
import com.zaltator.wristbandhrpro.R;

import java.util.Timer;
import java.util.TimerTask;

public class AGpsCountdownView extends PopupWindow {

    private TextView mTimeTv;
    private Timer mCountdownTimer;
    private int mCountingSeconds = 0;
    private OnCountingListener mCountingListener;
    private Handler mHandler;

    public AGpsCountdownView(Context context) {
        super(context);
        setBackgroundDrawable(null);

        setContentView(loadSubviews(context));

        int size = Dimens.dp2px(context, 96);
        setWidth(size);
        setHeight(size);

        setFocusable(true);

        // The Handler binds to the looper of the constructing thread, which is where every tick
        // will run, so the view must be built on a looper thread such as the UI thread.
        mHandler = new Handler();
    }

    private View loadSubviews(Context context) {
        FrameLayout view = new FrameLayout(context);
        view.setBackground(ContextCompat.getDrawable(
                context, R.drawable.bg_transparent_round_rect));

        mTimeTv = new TextView(context);
        mTimeTv.setTextColor(Color.WHITE);
        mTimeTv.setTextSize(22f);
        FrameLayout.LayoutParams timeContainerLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        timeContainerLp.gravity = Gravity.CENTER;
        view.addView(mTimeTv, timeContainerLp);

        return view;
    }

    public void showAtCenterOfView(View view) {
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * The start value is shown at once, and the first tick comes 1000 ms later. For seconds = 3 it
     * shows "3 s", then "2 s" and "1 s", and at the third tick "0 s" before ending. Pass at least
     * 1, because a tick ends the countdown only when the count is exactly 0.
     */
    public void startCountdown(int seconds, OnCountingListener listener, View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);

        mCountingListener = listener;
        mCountingSeconds = seconds;

        updateTime();
        mCountdownTimer = new Timer();
        mCountdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Posting moves the tick off the timer thread, since Android views must only be
                // touched on their own thread.
                mHandler.post(new CountingRunnable());
            }
        }, 1000, 1000);
    }

    public void cancel() {
        // Clearing the listener first makes cancel dismiss without calling onCountingFinish.
        mCountingListener = null;
        endCounting();
    }

    private void updateTime() {
        mTimeTv.setText(StringUtils.format("%d s", mCountingSeconds));
    }

    private void endCounting() {
        // This must run only while a countdown is active, because mCountdownTimer is null before
        // startCountdown and after a countdown ends.
        mCountdownTimer.cancel();
        mCountdownTimer = null;

        dismiss();

        if (mCountingListener != null) {
            mCountingListener.onCountingFinish();
            // Clearing the listener ensures it is notified at most once per countdown.
            mCountingListener = null;
        }
    }

    private class CountingRunnable implements Runnable {
        @Override
        public void run() {
            mCountingSeconds--;
            updateTime();

            if (mCountingSeconds == 0) {
                endCounting();
            }
        }
    }

    public interface OnCountingListener {
        void onCountingFinish();
    }
}
