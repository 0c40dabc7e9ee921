package app.ralnovan.assistant.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose swiping can be turned off; setCurrentItem works either way.
 */
public class ViewPagerExt extends ViewPager {

    private boolean mPagingEnabled = true;

    public ViewPagerExt(@NonNull Context context) {
        super(context);
    }

    public ViewPagerExt(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }

    /**
     * Length of the page scroll under way, read from ViewPager's private scroller (as
     * UIViewPager does); 0 when none runs or the field cannot be read.
     */
    public int getScrollerDuration() {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Scroller scroller = (Scroller) field.get(this);
            return scroller.isFinished() ? 0 : scroller.getDuration();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
