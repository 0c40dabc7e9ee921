/*
 * Hosts a stack of ASFragment children inside a swipe-back layout and handles push, pop and
 * edge-swipe dismissal. The view is built in code as a NavigationLayout, and its generated id is
 * the child container id. Each push uses the fragment's back stack name as both its tag and its
 * back stack entry name, which is how the root, previous and pop-to lookups find fragments through
 * findFragmentByTag. mCurTopFragment tracks the top of the child back stack: push and pop set it
 * directly, and a back stack listener registered between onResume and onPause refreshes it. After
 * each push or pop, the optional support navigation bar and the host's tab bar are shown or hidden
 * using animations from the fragments involved, and NavSwipeBackListener moves both bars with the
 * finger during a swipe.
 */
package app.ralnovan.assistant.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.ralnovan.assistant.R;
import app.ralnovan.assistant.anims.SimpleAnimationListener;
import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.utils.ViewUtils;
import app.ralnovan.assistant.widget.NavigationBar;
import app.ralnovan.assistant.widget.SwipeBackLayout;

@SuppressWarnings("WeakerAccess")
public class NavigationFragment extends ASFragment {

    private static final String TAG = "NavigationFragment";
    /**
     * Initial value of mSwipeParallax, the share of the previous fragment's width used for its
     * leftward offset while swiping; see onSwipePositionChanged for a worked example.
     */
    private static final float DEFAULT_PARALLAX = 0.3f;

    /**
     * Only stores the root here; it is added to the child fragment manager later, in
     * onActivityCreated, and only when there is no saved state.
     */
    public static NavigationFragment wrapWithRootFragment(@NonNull ASFragment rootFragment) {
        NavigationFragment navigationFragment = new NavigationFragment();
        navigationFragment.setRootFragment(rootFragment);
        return navigationFragment;
    }

    /**
     * Created in onCreateViewInProgram. getChildContainerId, isAttachedToViewPager and the touch
     * helpers read it, so they need the view to exist first.
     */
    private NavigationLayout mNavigationLayout = null;
    private ASFragment mRootFragment = null;
    /**
     * Push and pop set this before their transactions run; the back stack listener and state
     * restoration correct it from getTopFragment.
     */
    private ASFragment mCurTopFragment = null;

    private static final boolean DEFAULT_SWIPE_BACK_ENABLE = true;
    /**
     * When false and the root is on top, NavigationLayout neither intercepts nor handles touches,
     * so a swipe cannot dismiss this navigation fragment.
     */
    private boolean mRootSwipeEnable = true;
    private float mSwipeParallax = DEFAULT_PARALLAX;

    /**********************************************
     * ||  Lifecycle
     **********************************************/

    @Override
    protected final int getLayoutId() {
        // No layout resource is used; the content view comes from onCreateViewInProgram.
        return 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With mForceHideBottomBarWhenPushed true, this flag on the navigation fragment, not each
        // child's flag, decides whether pushed children hide the tab bar (see
        // shouldShowBottomBar).
        setHidesBottomBarWhenPushed(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    protected View onCreateViewInProgram(@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mNavigationLayout = new NavigationLayout(getContext());
        // getChildContainerId returns this id, so child fragment views are added directly into
        // this layout and pass through its addView override.
        mNavigationLayout.setId(View.generateViewId());

        mNavigationLayout.setSwipeEnable(true);
        // One listener instance is kept per layout; it holds per-swipe state between its start,
        // position, reset and finish callbacks.
        mNavigationLayout.addSwipeListener(new NavSwipeBackListener());
        return mNavigationLayout;
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation the root given to wrapWithRootFragment is committed. After restoration
        // the child manager already holds the stack, so the root is recovered from back stack
        // entry 0 by tag and the top from the container.
        if (savedInstanceState == null) {
            if (mRootFragment != null) {
                setupRootFragment(mRootFragment);
            }
        } else {
            mRootFragment = fetchRootFragment();
            mCurTopFragment = getTopFragment();
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and removed in onPause, so back stack changes in other
        // states neither update mCurTopFragment nor trigger finish through this listener.
        getChildFragmentManager().addOnBackStackChangedListener(childBackStackListener);
    }

    @Override
    protected void onViewAppeared() {
        super.onViewAppeared();
    }

    @CallSuper
    @Override
    public void onPause() {
        super.onPause();
        getChildFragmentManager().removeOnBackStackChangedListener(childBackStackListener);
    }

    @Override
    public boolean onBackPressed() {
        // Children get the first chance at back; only when they decline does the base class handle
        // it.
        boolean result = dispatchChildBackPressed();
        if (result) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    protected boolean dispatchChildBackPressed() {
        if (!isAdded()) {
            return false;
        }
        // Only acts when something sits above the root. The top fragment may consume back itself;
        // otherwise it is popped with animation. With just the root, false lets back propagate
        // through super.onBackPressed.
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            boolean backByTopFragment = mCurTopFragment.onBackPressed();
            if (!backByTopFragment) {
                popFragment(true);
                return true;
            } else {
                return true;
            }
        }
        return false;
    }

    /**********************************************
     * ||  Parallax and swipe back Related
     **********************************************/
    public float getSwipeParallax() {
        return mSwipeParallax;
    }

    public void setSwipeParallax(float mSwipeParallax) {
        this.mSwipeParallax = mSwipeParallax;
    }

    private boolean isAttachedToViewPager() {
        // True when this layout is a ViewPager page, where horizontal drags must be shared with
        // the pager's own paging.
        return mNavigationLayout.getParent() != null && mNavigationLayout.getParent() instanceof ViewPager;
    }

    private void requestParentDisallowInterceptTouchEvent() {
        ViewParent parent = mNavigationLayout.getParent();
        if (parent != null) {
            // Stops the parent, such as a ViewPager, from taking over the rest of the current
            // gesture.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**********************************************
     * ||  NavigationBar Related
     **********************************************/

    private boolean mAutoCreateBackButton = true;
    /**
     * mBackIcon and mBackTitle are defaults that configureNavigationBar applies to a pushed
     * fragment's bar only where that bar has none of its own.
     */
    private Drawable mBackIcon;
    private CharSequence mBackTitle;

    public boolean hasSupportNavigationBar() {
        // Push, pop and swipe touch the shared support bar only when one was given through
        // setSupportNavigationBar.
        return mSupportNavigationBar != null;
    }

    @Nullable
    @Override
    public NavigationBar getSupportNavigationBar() {
        return mSupportNavigationBar;
    }

    public void setSupportNavigationBar(@Nullable NavigationBar bar) {
        this.mSupportNavigationBar = bar;
    }

    public void setAutoCreateBackButton(boolean autoCreate) {
        this.mAutoCreateBackButton = autoCreate;
    }

    public Drawable getBackIcon() {
        return mBackIcon;
    }

    public void setBackIcon(Drawable backIcon) {
        this.mBackIcon = backIcon;
    }

    public CharSequence getBackTitle() {
        return mBackTitle;
    }

    public void setBackTitle(CharSequence backTitle) {
        this.mBackTitle = backTitle;
    }

    /**
     * Skipped for the root, when auto-creation is off, or when the fragment hides its back button.
     * It fills in only what is missing: the custom icon, or else R.drawable.as_btn_toolbar_back;
     * and the title only when the bar's title is empty and mBackTitle is not. The click listener
     * is always replaced, so tapping back pops with animation.
     */
    void configureNavigationBar(@NonNull ASFragment newTopFragment) {
        if (!mAutoCreateBackButton
                || newTopFragment == mRootFragment
                || newTopFragment.isHidesBackButton()) {
            return;
        }

        NavigationBar navigationBar = newTopFragment.getNavigationBar();
        if (navigationBar != null) {
            if (navigationBar.getBackButtonDrawable() == null) {
                if (mBackIcon != null) {
                    navigationBar.setBackButtonDrawable(mBackIcon);
                } else {
                    navigationBar.setBackButtonDrawable(R.drawable.as_btn_toolbar_back);
                }
            }

            // Example: the bar's title is empty and mBackTitle is "Back", so "Back" is set; if the
            // bar already shows "Done", it is kept.
            if (TextUtils.isEmpty(navigationBar.getBackButtonTitle())
                    && !TextUtils.isEmpty(mBackTitle)) {
                navigationBar.setBackButtonTitle(mBackTitle);
            }

            navigationBar.setBackButtonOnClickListener(onBackListener);
        }
    }

    @Override
    public int getChildContainerId() {
        // Children share the NavigationLayout as their container, so this needs
        // onCreateViewInProgram to have run.
        return mNavigationLayout.getId();
    }

    /**
     * The root is found by the tag named after the first back stack entry, which works because
     * setupRootFragment uses getBackStackName for both the tag and the entry. Returns null when
     * the stack is empty or no fragment carries that tag.
     */
    protected ASFragment fetchRootFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry firstEntry =
                    fragmentManager.getBackStackEntryAt(0);
            if (fragmentManager.findFragmentByTag(firstEntry.getName()) != null) {
                return (ASFragment) fragmentManager.findFragmentByTag(firstEntry.getName());
            }
        }
        return null;
    }

    protected void setRootFragment(@NonNull ASFragment rootFragment) {
        // Only the first root is kept; later calls are ignored, including calls after
        // wrapWithRootFragment.
        if (this.mRootFragment == null) {
            this.mRootFragment = rootFragment;
        }
    }

    public ASFragment getRootFragment() {
        return mRootFragment;
    }

    /**
     * The root enters without animation and becomes back stack entry 0, which popFragment never
     * pops. The transaction runs at once through executePendingTransactions, so the root is in the
     * container before onActivityCreated returns.
     */
    private void setupRootFragment(@NonNull ASFragment rootFragment) {
        mCurTopFragment = rootFragment;
        rootFragment.setOpenEnterAnimated(false);
        FragmentTransaction transaction =
                getChildFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.add(getChildContainerId(),
                rootFragment,
                rootFragment.getBackStackName());
        transaction.addToBackStack(rootFragment.getBackStackName());
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        //rootFragment shouldn't hide bottom bar
        rootFragment.setHidesBottomBarWhenPushed(false);
    }

    /**
     * The previous top is hidden, not removed, so its view and state survive for a later pop and
     * for the swipe parallax. Animation flags are set on both fragments before commit. Pending
     * transactions run right away so the new fragment is attached before the bars are updated.
     * Returns the commit id.
     */
    public int pushFragment(@NonNull ASFragment newFragment, boolean animated) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ASFragment preTopFragment = this.mCurTopFragment;
        transaction.hide(preTopFragment);
        preTopFragment.setOpenExitAnimated(animated);
        // Updated before the commit because NavigationLayout.willAddView reads mCurTopFragment
        // when the new child's view is added, and the margins must fit the new fragment.
        this.mCurTopFragment = newFragment;
        newFragment.setOpenEnterAnimated(animated);
        transaction.add(getChildContainerId(), newFragment,
                newFragment.getBackStackName());
        transaction.addToBackStack(newFragment.getBackStackName());
        int transactionId = transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        if (hasSupportNavigationBar()) {
            animateSupportNavigationBar(FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
                    preTopFragment, newFragment, animated);
        }
        if (hasBottomBar()) {
            updateBottomBar(
                    FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
                    preTopFragment,
                    newFragment,
                    animated);
        }
        return transactionId;
    }

    /**
     * The current top becomes the result callback target, so this must run before pushFragment
     * replaces mCurTopFragment.
     */
    public void pushFragmentForResult(int requestCode,
                                      @NonNull ASFragment newFragment,
                                      boolean animated) {
        newFragment.setRequestCode(requestCode);
        newFragment.setFragmentCallback(mCurTopFragment);
        pushFragment(newFragment, animated);
    }

    /**
     * Refuses when one entry or none remains, so the root is never popped. For example, with 3
     * entries the top (entry 2) is popped and entry 1's fragment becomes the top. popBackStack is
     * asynchronous, so mCurTopFragment and the bar animations are set ahead of the actual pop.
     */
    public boolean popFragment(boolean animated) {
        FragmentManager fragmentManager = getChildFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount <= 1) {
            Log.d(TAG, "popFragment: disallow popping the root fragment");
            return false;
        }
        ASFragment curTopFragment = getTopFragment();
        curTopFragment.setCloseExitAnimated(animated);
        // The outgoing fragment is notified before the pop is queued.
        curTopFragment.onFinish();
        ASFragment preTopFragment = getPreFragment();
        preTopFragment.setCloseEnterAnimated(animated);
        this.mCurTopFragment = preTopFragment;
        fragmentManager.popBackStack();

        if (hasSupportNavigationBar()) {
            animateSupportNavigationBar(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE,
                    curTopFragment, preTopFragment, animated);
        }
        if (hasBottomBar()) {
            updateBottomBar(
                    FragmentTransaction.TRANSIT_FRAGMENT_CLOSE,
                    curTopFragment,
                    preTopFragment,
                    animated);
        }
        return true;
    }

    public void popToFragment(@NonNull ASFragment toFragment, boolean animated) {
        popToFragment(toFragment.getBackStackName(), animated);
    }

    /**
     * The fragment is looked up by tag. An unknown name logs an error and does nothing, and so
     * does asking for the current top. Passing 0 to popBackStack keeps the named entry and pops
     * everything above it. Only the current top gets the exit animation flag and onFinish; the
     * fragments between are popped without them.
     */
    public void popToFragment(@NonNull String name, boolean animated) {
        FragmentManager fragmentManager = getChildFragmentManager();
        ASFragment toFragment = (ASFragment) fragmentManager
                .findFragmentByTag(name);
        if (toFragment == null) {
            Log.e(TAG, "popToFragment: Fragment with name [" + name + "]"
                    + " is not found in the back stack.");
            return;
        }
        if (toFragment == mCurTopFragment) {
            return;
        }

        toFragment.setCloseEnterAnimated(animated);
        ASFragment curTopFragment = this.mCurTopFragment;
        curTopFragment.setCloseExitAnimated(animated);
        curTopFragment.onFinish();
        this.mCurTopFragment = toFragment;
        fragmentManager.popBackStack(name, 0);

        if (hasSupportNavigationBar()) {
            animateSupportNavigationBar(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE,
                    curTopFragment, toFragment, animated);
        }
        if (hasBottomBar()) {
            updateBottomBar(
                    FragmentTransaction.TRANSIT_FRAGMENT_CLOSE,
                    curTopFragment,
                    toFragment,
                    animated);
        }

    }

    public void popToRoot(boolean animated) {
        // Does nothing when only the root is on the stack or no root is known.
        if (getChildFragmentManager().getBackStackEntryCount() > 1
                && mRootFragment != null) {
            popToFragment(mRootFragment, animated);
        }
    }

    /**
     * Called by the back stack listener when only the root entry remains, so the tab bar is shown
     * again.
     */
    public void onBackToRootFragment() {
        if (hasBottomBar()) {
            mTabBarHostWeak.get().showTabBar(true, true);
        }
    }

    /**
     * The top is whatever fragment currently occupies the content view's id, not the cached
     * mCurTopFragment.
     */
    public ASFragment getTopFragment() {
        return (ASFragment) getChildFragmentManager()
                .findFragmentById(mContentView.getId());
    }

    /**
     * The fragment just below the top. Example: with 3 entries it reads entry 1 and returns the
     * fragment tagged with that entry's name; with 1 entry or none it returns null.
     */
    public ASFragment getPreFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 1) {
            int preFragmentIndex = backStackCount - 2;
            FragmentManager.BackStackEntry preEntry =
                    fragmentManager.getBackStackEntryAt(preFragmentIndex);
            return (ASFragment) fragmentManager.findFragmentByTag(preEntry.getName());
        } else {
            return null;
        }
    }

    /**
     * With entries left, the cached top is refreshed from the container. Exactly one entry means
     * the root is back on top; zero entries means the stack is gone, so the navigation fragment
     * finishes itself.
     */
    private FragmentManager.OnBackStackChangedListener childBackStackListener =
            new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    int backStackCount = getChildFragmentManager().getBackStackEntryCount();
                    if (backStackCount > 0) {
                        mCurTopFragment = getTopFragment();
                    }
                    if (backStackCount == 1) {
                        onBackToRootFragment();
                    } else if (backStackCount == 0) {
                        finish();
                    }
                }
            };

    /**
     * Installed on pushed fragments' bars by configureNavigationBar.
     */
    private View.OnClickListener onBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popFragment(true);
        }
    };

    /**********************************************
     * ||  BottomBar Related
     **********************************************/
    /**
     * Decides whose mHidesBottomBarWhenPushed flag controls the bottom bar
     * for pushed (non-root) fragments.
     * <p>
     * If it's true, this NavigationFragment's own mHidesBottomBarWhenPushed
     * uniformly decides whether pushed fragments hide the bottom bar.
     * <p>
     * If it's false, each pushed fragment's own mHidesBottomBarWhenPushed decides.
     * <p>
     * The root fragment always shows the bottom bar.
     *
     * Default to true;
     */
    private boolean mForceHideBottomBarWhenPushed = true;

    public boolean isForceHideBottomBarWhenPushed() {
        return mForceHideBottomBarWhenPushed;
    }

    public void setForceHideBottomBarWhenPushed(boolean forceHideBottomBarWhenPushed) {
        mForceHideBottomBarWhenPushed = forceHideBottomBarWhenPushed;
    }

    /**
     * Returns 0 when there is no bottom bar, so the content's bottom margin is then just the
     * padding.
     */
    private int getTabBarHeight() {
        if (hasBottomBar()) {
            return mTabBarHostWeak.get().getTabBarHeight();
        }
        return 0;
    }

    /**
     * The root always shows the bar. Example: the force flag is true by default and onCreate sets
     * this fragment's hide flag, so every pushed child hides the bar regardless of its own flag.
     */
    private boolean shouldShowBottomBar(ASFragment fragment) {
        if (fragment == mRootFragment) {
            return true;
        }

        if (mForceHideBottomBarWhenPushed) {
            return !mHidesBottomBarWhenPushed;
        } else {
            return !fragment.mHidesBottomBarWhenPushed;
        }
    }

    private boolean needsShowBottomBar(ASFragment nextTopFragment) {
        // A show is needed only when the bar is hidden now and the next top wants it; the root
        // always qualifies.
        boolean tabBarHidden = getBottomBar().isHidden();
        if (tabBarHidden) {
            return nextTopFragment == mRootFragment
                    || shouldShowBottomBar(nextTopFragment);
        }
        return false;
    }

    private boolean needsHideBottomBar(ASFragment nextTopFragment) {
        // The mirror of needsShowBottomBar: a hide is needed only when the bar is visible and the
        // next top is not the root and does not want it.
        boolean tabBarHidden = getBottomBar().isHidden();
        if (!tabBarHidden) {
            return nextTopFragment != mRootFragment
                    && !shouldShowBottomBar(nextTopFragment);
        }
        return false;
    }

    private void updateBottomBar(int openTransition,
                                 @NonNull ASFragment preTopFragment, @NonNull ASFragment nextTopFragment,
                                 boolean animated) {
        // Any running bar animation is cleared first, so a quick push then pop starts from the
        // bar's current state.
        mTabBarHostWeak.get().getTabBar().clearAnimation();

        //Will show TabBar when
        // 1: current top fragment is root.
        // 2: current top fragment don't hide bottom bar
        // 3: TabBar currently is hidden
        if (needsShowBottomBar(nextTopFragment)) {
            // The show animation comes from the incoming fragment.
            Animation barAnimation = nextTopFragment
                    .onCreateBottomBarAnimation(openTransition, true, animated);
            mTabBarHostWeak.get().showTabBar(true, barAnimation);
        }
        // Will hide TabBar when:
        // 1: current top fragment isn't root.
        // 2: current top fragment hides bottom bar
        // 3: TabBar currently is showing
        else if (needsHideBottomBar(nextTopFragment)) {
            // The hide animation comes from the outgoing fragment; when there is one, its end
            // listener also sets the captured bar to GONE.
            Animation barAnimation = preTopFragment
                    .onCreateBottomBarAnimation(openTransition, false, animated);

            if (barAnimation != null) {
                barAnimation.setAnimationListener(new SimpleAnimationListener() {
                    final TabBar target = getBottomBar();

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                    }
                });
            }
            mTabBarHostWeak.get().showTabBar(false, barAnimation);
        }
    }

    /**********************************************
     * ||  SupportNavigationBar Related
     **********************************************/
    private NavigationBar mSupportNavigationBar = null;

    /**
     * Returns 0 without a bar. A bar that has not been laid out yet reports height 0, so it is
     * measured with unspecified specs to get its natural height for the first child's top margin.
     */
    private int getSupportNavBarHeight() {
        if (mSupportNavigationBar == null) {
            return 0;
        }
        if (mSupportNavigationBar.getHeight() == 0) {
            mSupportNavigationBar.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        return mSupportNavigationBar.getMeasuredHeight();
    }

    private boolean shouldShowSupportNavBar(ASFragment fragment) {
        return !fragment.shouldHideSupportNavigationBar();
    }

    private boolean needsShowSupportNavBar(ASFragment nextTopFragment) {
        // A show is needed only when the bar is not VISIBLE now and the next top does not ask to
        // hide it.
        if (mSupportNavigationBar.getVisibility() == View.VISIBLE) {
            return false;
        }

        return !nextTopFragment.shouldHideSupportNavigationBar();
    }

    private boolean needsHideSupportNavBar(ASFragment nextTopFragment) {
        // A hide is needed only when the bar is VISIBLE now and the next top asks to hide it.
        if (mSupportNavigationBar.getVisibility() != View.VISIBLE) {
            return false;
        }

        return nextTopFragment.shouldHideSupportNavigationBar();
    }

    /**
     * Works like updateBottomBar but on the support bar, reusing the fragments'
     * onCreateBottomBarAnimation. On show, the bar is made VISIBLE before animating so the
     * animation is seen. On hide, it becomes GONE at the animation's end, or at once when no
     * animation is supplied.
     */
    private void animateSupportNavigationBar(
            int openTransition,
            @NonNull ASFragment preTopFragment, @NonNull ASFragment nextTopFragment,
            boolean animated) {
        mSupportNavigationBar.clearAnimation();

        //Will show Nav Bar when
        // 1: current top fragment shows the nav bar
        // 2: Nav Bar currently is hidden
        if (needsShowSupportNavBar(nextTopFragment)) {
            mSupportNavigationBar.setVisibility(View.VISIBLE);
            Animation barAnimation = nextTopFragment
                    .onCreateBottomBarAnimation(openTransition, true, animated);
            if (barAnimation != null) {
                mSupportNavigationBar.startAnimation(barAnimation);
            }
        }
        // Will hide Nav Bar when:
        // 1: current top fragment hides nav bar
        // 2: Nav Bar currently is showing
        else if (needsHideSupportNavBar(nextTopFragment)) {
            Animation barAnimation = preTopFragment
                    .onCreateBottomBarAnimation(openTransition, false, animated);
            if (barAnimation != null) {
                barAnimation.setAnimationListener(new SimpleAnimationListener() {
                    final View target = mSupportNavigationBar;

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (target != null) {
                            target.setVisibility(View.GONE);
                        }
                    }
                });
                mSupportNavigationBar.startAnimation(barAnimation);
            } else {
                mSupportNavigationBar.setVisibility(View.GONE);
            }

        }
    }


    /**********************************************
     * ||  Inner wrapped class - NavigationLayout
     **********************************************/
    class NavigationLayout extends SwipeBackLayout {

        public NavigationLayout(Context context) {
            super(context);
            // 1: track the left edge
            setEdgeTrackingEnabled(1);
        }


        /**
         * params must be FrameLayout.LayoutParams or null, in which case defaults are generated.
         * The margins keep the child clear of the visible bars for the current top. Example: a
         * 56px tab bar with 0 bottom padding gives bottomMargin 56 when the bar should show,
         * otherwise 0; the top margin works the same way with the support bar.
         */
        void willAddView(View child, ViewGroup.LayoutParams params) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            if (lp == null) {
                lp = generateDefaultLayoutParams();
            }
            if (hasBottomBar() && shouldShowBottomBar(mCurTopFragment)) {
                lp.bottomMargin = getTabBarHeight() + getPaddingBottom();
            } else {
                lp.bottomMargin = 0;
            }
            if (hasSupportNavigationBar() && shouldShowSupportNavBar(mCurTopFragment)) {
                lp.topMargin = getSupportNavBarHeight() + getPaddingTop();
            } else {
                lp.topMargin = 0;
            }
            child.setLayoutParams(lp);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void addView(View child, int index, ViewGroup.LayoutParams params) {
            willAddView(child, params);
            // The child's params, just adjusted by willAddView, replace the ones passed in.
            super.addView(child, index, child.getLayoutParams());
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Inside a ViewPager, the root leaves gestures to the pager, while a pushed fragment
            // claims them so swipe-back can work. Outside a pager, the root blocks swiping only
            // when mRootSwipeEnable is false.
            if (isAttachedToViewPager()) {
                if (mCurTopFragment != mRootFragment) {
                    requestParentDisallowInterceptTouchEvent();
                    return super.onInterceptTouchEvent(ev);
                }
                return false;
            }
            if (mCurTopFragment == mRootFragment && !mRootSwipeEnable) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Same rules as onInterceptTouchEvent. In the pager case true is returned whatever the
            // superclass says, so this layout keeps receiving the gesture it claimed.
            if (isAttachedToViewPager()) {
                if (mCurTopFragment != mRootFragment) {
                    requestParentDisallowInterceptTouchEvent();
                    super.onTouchEvent(event);
                    return true;
                }
                return false;
            }
            if (mCurTopFragment == mRootFragment && !mRootSwipeEnable) {
                return false;
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Holds per-swipe state. The revealed fragment and view are captured when the swipe starts,
     * and the bar movements are decided once there. Positions are applied on each move; the state
     * is then undone in onSwipeReset or committed in onSwipeFinished.
     */
    class NavSwipeBackListener extends SwipeBackLayout.SimpleSwipeBackListener {

        static final int MOVE_NONE = 0;
        static final int MOVE_ENTER = 1;
        static final int MOVE_EXIT = 2;

        int mBottomBarMovement = MOVE_NONE;
        int mTopBarMovement = MOVE_NONE;
        /**
         * Saved in checkBarsMovement so bringTabBarToFront can restore it after sendTabBarToBack
         * set the elevation to -1.
         */
        float mOriginalElevation;

        ASFragment preFragment = null;
        View preFragmentView = null;

        /**
         * Decides the movements against the fragment being revealed. Example: the tab bar is
         * showing and the revealed fragment should hide it, so the movement is MOVE_EXIT and the
         * bar follows the dragged view; a hidden bar that should show gives MOVE_ENTER. Without a
         * fragment or a bar the movement stays MOVE_NONE.
         */
        private void checkBarsMovement(ASFragment curTopFragment) {
            mBottomBarMovement = MOVE_NONE;
            if (hasBottomBar() && curTopFragment != null) {
                TabBar tabBar = mTabBarHostWeak.get().getTabBar();
                mOriginalElevation = tabBar.getElevationCompat();
                boolean isBarHidden = tabBar.isHidden();
                boolean isBarShouldShow = shouldShowBottomBar(curTopFragment);
                if (!isBarHidden && !isBarShouldShow) {
                    mBottomBarMovement = MOVE_EXIT;
                } else if (isBarHidden && isBarShouldShow) {
                    mBottomBarMovement = MOVE_ENTER;
                }
            }

            mTopBarMovement = MOVE_NONE;
            if (hasSupportNavigationBar() && curTopFragment != null) {
                if (needsShowSupportNavBar(curTopFragment)) {
                    mTopBarMovement = MOVE_ENTER;
                } else if (needsHideSupportNavBar(curTopFragment)) {
                    mTopBarMovement = MOVE_EXIT;
                }
            }
        }

        private void bringTabBarToFront(TabBar tabBar) {
            // From Lollipop on, order is changed through elevation; before that, through the view
            // order in the parent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tabBar.setElevationCompat(mOriginalElevation);
            } else {
                tabBar.bringToFront();
            }
        }

        private void sendTabBarToBack(TabBar tabBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tabBar.setElevationCompat(-1.0f);
            } else {
                tabBar.sendToBack();
            }
        }

        @Override
        public void onSwipeStarted(int edgeFlags) {
            // The previous fragment was hidden by pushFragment, so its view is made visible to
            // show under the dragged top.
            preFragment = getPreFragment();
            if (preFragment != null && preFragment.getView() != null) {
                preFragmentView = preFragment.getView();
                preFragmentView.setVisibility(View.VISIBLE);
            }

            checkBarsMovement(preFragment);

            // Entering bars are made visible but sent behind, so the dragged top fragment still
            // covers them until it moves away.
            if (mBottomBarMovement == MOVE_ENTER) {
                TabBar tabBar = getBottomBar();
                tabBar.setVisibility(View.VISIBLE);
                sendTabBarToBack(tabBar);
            }

            if (mTopBarMovement == MOVE_ENTER) {
                mSupportNavigationBar.setVisibility(View.VISIBLE);
                ViewUtils.sendToBack(mSupportNavigationBar);
            } else if (mTopBarMovement == MOVE_EXIT) {
                ViewUtils.bringToFront(mSupportNavigationBar);
            }
        }

        @Override
        public void onSwipePositionChanged(@NonNull View capturedView,
                                           int left, int top, float fractionShown) {
            // mSwipeParallax is the parallax ratio, default is 0.3.
            float preParallax = 0.0f;
            // Example: width 1080, fractionShown 0.5 and parallax 0.3 give -1080 × 0.5 × 0.3 =
            // -162; fractionShown 1 gives 0. Math.min keeps the value at or below 0, and
            // fractionShown 0 leaves it at 0.
            if (fractionShown > 0.0f && preFragmentView != null) {
                preParallax = Math.min(0.0f,
                        -preFragmentView.getWidth() * (1.0f - fractionShown) * mSwipeParallax);
            }

            if (preFragment != null && preFragment.getView() != null) {
                preFragment.getView().setX(preParallax);
            }

            // Entering bars move with the parallaxed previous view, while exiting bars follow the
            // dragged view's x.
            if (mBottomBarMovement == MOVE_ENTER) {
                getBottomBar().setX(preParallax);
            } else if (mBottomBarMovement == MOVE_EXIT) {
                getBottomBar().setX(capturedView.getX());
            }

            if (mTopBarMovement == MOVE_ENTER) {
                mSupportNavigationBar.setX(preParallax);
            } else if (mTopBarMovement == MOVE_EXIT) {
                mSupportNavigationBar.setX(capturedView.getX());
            }

        }

        @Override
        public void onSwipeReset() {
            // The swipe was abandoned, so the previous view and any entering bars are hidden again
            // and their front order is restored; nothing is changed when no previous view was
            // captured.
            if (preFragmentView != null) {
                preFragmentView.setVisibility(View.GONE);
                if (mBottomBarMovement == MOVE_ENTER) {
                    TabBar tabBar = getBottomBar();
                    tabBar.setVisibility(View.GONE);
                    bringTabBarToFront(tabBar);
                }

                if (mTopBarMovement == MOVE_ENTER) {
                    mSupportNavigationBar.setVisibility(View.GONE);
                    mSupportNavigationBar.bringToFront();
                }
            }
            preFragment = null;
            preFragmentView = null;
        }

        @Override
        public void onSwipeFinished() {
            // The bars are put into their final state without animation. An exiting tab bar's x is
            // reset to 0 because it was following the dragged view.
            if (mBottomBarMovement == MOVE_ENTER) {
                TabBar tabBar = getBottomBar();
                bringTabBarToFront(tabBar);
                tabBar.show(false);
            } else if (mBottomBarMovement == MOVE_EXIT) {
                TabBar tabBar = getBottomBar();
                tabBar.hide(false);
                tabBar.setX(0.0f);
            }

            if (mTopBarMovement == MOVE_ENTER) {
                mSupportNavigationBar.bringToFront();
                mSupportNavigationBar.setVisibility(View.VISIBLE);
            } else if (mTopBarMovement == MOVE_EXIT) {
                mSupportNavigationBar.setVisibility(View.GONE);
                mSupportNavigationBar.setX(0.0f);
            }

            if (preFragment != null) {
                // The revealed fragment is already in place, so its close-enter animation is
                // turned off before the pop.
                preFragment.setCloseEnterAnimated(false);
                preFragment = null;
                preFragmentView = null;
            }

            ASFragment topFragment = getTopFragment();
            // Swiping the root away finishes the whole navigation fragment. Otherwise the top view
            // is hidden at once and popped without animation, so it does not flash back into
            // place.
            if (topFragment == mRootFragment) {
                finish();
            } else {
                topFragment.getView().setVisibility(View.GONE);
                popFragment(false);
            }
        }
    }
}
