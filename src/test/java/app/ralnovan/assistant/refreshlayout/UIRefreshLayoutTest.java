/*
 * Drives a UIRefreshLayout with synthetic drags. A pull down past the header's trigger offset must
 * start a TOP refresh, and the content must stay at that offset until stopRefreshing. A pull up
 * must start a BOTTOM load only when it goes past the footer's measured height. Each refresh start
 * is recorded with its location, so the tests can count them.
 */
package app.ralnovan.assistant.refreshlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ralnovan.assistant.refreshlayout.spinner.SpinnerLocation;

@RunWith(RobolectricTestRunner.class)
public class UIRefreshLayoutTest {

    private UIRefreshLayout mLayout;
    private View mContent;
    private DefaultRefreshHeader mHeader;
    private DefaultRefreshFooter mFooter;
    /**
     * Holds one entry per onRefresh call, each being the SpinnerLocation the refresh started from.
     */
    private final List<Integer> mRefreshed = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mLayout = new UIRefreshLayout(activity);
        mContent = new View(activity);
        mLayout.addView(mContent, new UIRefreshLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHeader = new DefaultRefreshHeader(activity);
        mLayout.setHeaderSpinner(mHeader);
        mFooter = new DefaultRefreshFooter(activity);
        mLayout.setFooterSpinner(mFooter);
        mLayout.setOnRefreshListener(new UIRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(int location) {
                mRefreshed.add(location);
            }
        });
        // Attaching the layout to the window and idling lets it be laid out. The footer then has a
        // measured height for the tests to read.
        activity.setContentView(mLayout);
        idle(100);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags from y 200 by dy in steps of 20 px, then lets go. */
    private void pull(int dy) {
        long downTime = SystemClock.uptimeMillis();
        int y = 200;
        mLayout.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Moves in 20 px steps towards dy and can overshoot it. For example, dy 130 moves as far
        // as 140 but lifts at y 330, while dy 0 sends only the down and the up.
        for (int moved = 0; Math.abs(moved) < Math.abs(dy); ) {
            moved += Integer.signum(dy) * 20;
            // Every event carries downTime as its time, so none of them shows any time passing.
            mLayout.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_MOVE, 100, y + moved, 0));
        }
        mLayout.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    @Test
    public void pullPastTheHeaderRefreshesAndFinishingReturnsTheContent() {
        float trigger = mHeader.getTriggerOffset();
        assertTrue(trigger > 0);

        // Goes sixty pixels past the trigger offset, so the release lies clearly beyond it.
        pull((int) trigger + 60);
        idle(1000);

        assertEquals(1, mRefreshed.size());
        assertEquals(SpinnerLocation.TOP, (int) mRefreshed.get(0));
        assertTrue(mLayout.isRefreshing());
        // Once refreshing, the content settles at the trigger offset, not where the finger let go.
        assertEquals(trigger, mContent.getTranslationY(), 0.5f);
        assertEquals("Refreshing…", mHeader.getTitleTextView().getText().toString());

        mLayout.stopRefreshing();
        idle(1000);

        assertEquals(UIRefreshState.None, mLayout.getRefreshState());
        assertEquals(0, mContent.getTranslationY(), 0.5f);
    }

    @Test
    public void pullUpLoadsOnlyPastTheFooterHeight() {
        float footerHeight = mFooter.getMeasuredHeight();
        assertTrue(footerHeight > 40);

        // Forty pixels is less than the footer height checked above, so the release must spring
        // back without a load.
        pull(-40);
        idle(1000);
        assertTrue(mRefreshed.isEmpty());
        assertEquals(0, mContent.getTranslationY(), 0.5f);

        pull(-(int) footerHeight - 60);
        idle(1000);
        assertEquals(1, mRefreshed.size());
        assertEquals(SpinnerLocation.BOTTOM, (int) mRefreshed.get(0));
        // While loading, the content stays lifted by exactly the footer's height.
        assertEquals(-footerHeight, mContent.getTranslationY(), 0.5f);

        // Finishing with RESULT_NO_MORE and 0 must still end the load and bring the content back
        // to rest.
        mLayout.setRefreshingFinished(UIRefreshLayout.RESULT_NO_MORE, 0);
        idle(1000);
        assertFalse(mLayout.isRefreshing());
        assertEquals(0, mContent.getTranslationY(), 0.5f);
    }
}
