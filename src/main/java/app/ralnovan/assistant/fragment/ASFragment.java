/*
 * Base fragment that builds its content view once and caches it, can put a navigation bar on top
 * of it, tracks when the view really becomes visible to the user, and runs an in-house stack of
 * fragments with result delivery and slide animations. onCreateView builds or reuses mContentView,
 * and onGlobalLayout, onResume, onPause, onHiddenChanged and setUserVisibleHint all update the
 * shared mViewAppeared flag so onViewAppeared and onViewDisappeared fire in pairs. presentFragment
 * pushes a child through the FragmentManager using its back-stack name as the tag. finish pops it
 * again, after onFinish has sent any result to the presenter. When the parent is a
 * NavigationFragment, pushing and popping go to that parent instead.
 */
package app.ralnovan.assistant.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.ralnovan.assistant.tabbar.TabBar;
import app.ralnovan.assistant.widget.NavigationBar;

import java.lang.ref.WeakReference;

public abstract class ASFragment extends Fragment implements IFragmentCallback {

    private static final String TAG = "ASFragment";

    /**
     * Same values as the platform Activity result codes. A fragment that finishes without calling
     * setResult reports RESULT_CANCELED.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;
    /**
     * How presentFragment inserts the new fragment: ADD puts it over the presenter, ADD_HIDDEN
     * also hides the presenter in the same transaction, and REPLACE (or any unknown value)
     * replaces whatever is in the container.
     */
    public static final int PRESENT_MODE_ADD = 1;

    public static final int PRESENT_MODE_ADD_HIDDEN = 2;
    public static final int PRESENT_MODE_REPLACE = 3;

    /**
     * Length of each transition in milliseconds; the dummy animation uses the same length.
     */
    private static final int ANIM_DUR = 400;
    /**
     * Alpha at the far end of a slide, so moving views fade only slightly (0.95 to 1.0 and back).
     */
    private static final float ANIM_ALPHA_MIN = 0.95f;

    /**
     * Decelerate factors; the 1.5 one is applied to both the translate and the alpha parts in
     * makeOpenCloseAnimation.
     */
    static final Interpolator DECELERATE_QUINT = new DecelerateInterpolator(2.5f);
    static final Interpolator DECELERATE_CUBIC = new DecelerateInterpolator(1.5f);

    /**
     * Root view handed to the framework. It is kept across onDestroyView when mDestroyView is
     * false, and then reused by onCreateView.
     */
    protected View mContentView;

    protected NavigationBar mNavigationBar;

    /**
     * When true, onDestroyView drops the cached content view so the next onCreateView builds it
     * again.
     */
    protected boolean mDestroyView;

    /**
     * True between an onViewAppeared call and the matching onViewDisappeared call; every
     * visibility path checks it so neither callback fires twice in a row.
     */
    private boolean mViewAppeared;

    protected boolean mHidesBottomBarWhenPushed;

    protected String mBackStackName;

    protected boolean mDebug = false;

    /**
     * Lets finish pop the last remaining back-stack entry; otherwise finish refuses when only one
     * entry is left.
     */
    protected boolean mFinishEnableWhenAsRoot = false;

    /**
     * Request code and result that onFinish passes to mFragmentCallback; set by
     * presentFragmentForResult and setResult.
     */
    protected int mRequestCode = Integer.MIN_VALUE;
    protected int mResultCode = RESULT_CANCELED;
    protected Bundle mResultData = null;

    protected IFragmentCallback mFragmentCallback = null;

    /**
     * 是否默认动画，设置为false，则采用定义的动画或不需要动画
     */
    protected boolean mDefaultAnimEnable = true;

    /**
     * Indicate when the next close enter anim is false, following animation will use {@link #getDummyAnimation()}
     */
    protected boolean mCloseEnterAnimated;
    protected boolean mCloseExitAnimated;
    protected boolean mOpenEnterAnimated;
    protected boolean mOpenExitAnimated;

    private boolean mHidesBackButton;

    private NavigationFragment mNavigationFragment;

    /**
     * Held weakly so the fragment does not keep its tab bar host alive; only the first host passed
     * to setupTabBarHost is stored.
     */
    protected WeakReference<ITabBarHost> mTabBarHostWeak;

    /**
     * Set when a visibility hint arrived before the fragment had a host and a view; onResume then
     * replays it with the current hint.
     */
    private boolean mNeedsDispatchVisibleHint;

    protected boolean mEditing;

    /**
     * Read by the presenter's presentFragment, not by this fragment, to choose add, add-and-hide,
     * or replace.
     */
    public int presentMode = PRESENT_MODE_ADD;

    public boolean addToBackStack = true;

    /**
     * Built lazily and shared by every dummy return of this instance.
     */
    private Animation dummyAnimation = null;

    public ASFragment() {
        super();

        mDestroyView = true;
        mContentView = null;
        mNavigationBar = null;

        mNeedsDispatchVisibleHint = false;
        mFinishEnableWhenAsRoot = false;
        mDefaultAnimEnable = true;

        mNavigationFragment = null;
        mHidesBackButton = false;

        // All four one-shot animation flags start enabled; presentFragment and the setters turn
        // them off for a single transition.
        mCloseEnterAnimated = mCloseExitAnimated = mOpenEnterAnimated = mOpenExitAnimated = true;
    }

    @NonNull
    public Bundle requireArguments() {
        // If there are no arguments yet, a new empty bundle is attached so the caller can write
        // into it and the values stay with the fragment.
        Bundle arguments = getArguments();
        if(arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        return arguments;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView;
        // The view is built only when none is cached. A kept view (mDestroyView false) goes to the
        // else branch and is reused.
        if(mContentView == null) {
            // A bar is created only when the parent is a NavigationFragment that does not already
            // supply a shared bar.
            if(shouldCreateNavigationBar()) {
                mNavigationBar = onCreateNavigationBar();
                if(mNavigationBar != null) {
                    onNavigationBarCreated(mNavigationBar);
                }
            }

            int layoutId = getLayoutId();
            // A layout id of 0 means the subclass builds its view in code through
            // onCreateViewInProgram, which returns null by default.
            if(layoutId != 0) {
                contentView = inflater.inflate(layoutId, container, false);
            } else {
                contentView = onCreateViewInProgram(container, savedInstanceState);
            }

            if(contentView != null) {
                // The bar is inserted only if it has no parent yet. A LinearLayout root takes it
                // as its first child; any other root is wrapped in a RootLayout that stacks the
                // bar above the content.
                if (mNavigationBar != null && mNavigationBar.getParent() == null) {
                    if(contentView instanceof LinearLayout) {
                        mContentView = contentView;
                        ((LinearLayout) mContentView).addView(mNavigationBar, 0);
                    } else {
                        RootLayout rootLayout = new RootLayout(getContext());
                        rootLayout.wrap(mNavigationBar, contentView);
                        mContentView = rootLayout;
                    }
                } else {
                    mContentView = contentView;
                }
            } else {
                mContentView = null;
            }

            if(mContentView != null) {
                // The no-argument hook runs only when a view exists, so subclasses can assume
                // mContentView is non-null inside it.
                onViewCreated();
            }

        } else {
            if(mDebug) Log.d(TAG, "onCreateView: get the content view from saved.");
            ViewParent parent = mContentView.getParent();
            // A view can have only one parent, so a reused view is first detached from its old
            // container before the framework attaches it again.
            if (parent != null) {
                ((ViewGroup) parent).removeView(mContentView);
            }
        }
        return mContentView;
    }

    /**
     * 调用时机：内容视图在onCreateView中创建完成后调用，早于onViewCreated(View, Bundle)与onGlobalLayout
     */
    @CallSuper
    protected void onViewCreated() {

    }

    protected View onCreateViewInProgram(@Nullable ViewGroup root, @Nullable Bundle savedInstanceState) {
        return null;
    }

    protected abstract int getLayoutId();

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener removes itself on its first callback, so onGlobalLayout runs once per
        // created view, after the first layout pass.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ASFragment.this.onGlobalLayout();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mDebug) Log.d(TAG, "onResume: " + this);
        // Replays a hint that could not be passed to the children earlier because the view did not
        // exist yet.
        if(mNeedsDispatchVisibleHint) {
            dispatchUserVisibleHint(getUserVisibleHint());
        }
        // Covers fragments that become visible only by being resumed, for example when a popped
        // fragment returns to the screen.
        if (!mViewAppeared && isFragmentVisible()) {
            onViewAppeared();
        }
    }

    /**
     * 视图创建视图完成时，会调用此方法，但是如果fragment没有在view中显示的时候，是不会调用的
     * 如果fragment被重写添加，此时fragment可以具有active和visible，这时会调用此方法
     */
    @CallSuper
    protected void onGlobalLayout() {
        if(!mViewAppeared && isFragmentVisible()) {
            onViewAppeared();
        }
    }

    @CallSuper
    protected void onViewAppeared() {
        mViewAppeared = true;
        if(mDebug) Log.i(TAG, "onViewAppeared: Fragment:" + this);
    }

    @CallSuper
    protected void onViewDisappeared() {
        mViewAppeared = false;
        if(mDebug) Log.i(TAG, "onViewDisappeared: Fragment:" + this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mDebug) Log.d(TAG, "onPause: " + this);
        // Pausing always ends the appeared state, so the next onResume or layout can fire
        // onViewAppeared again.
        if(mViewAppeared){
            onViewDisappeared();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mDestroyView) {
            // Dropping the reference makes the next onCreateView inflate again. With mDestroyView
            // false the old view survives and is re-parented.
            mContentView = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 当Fragment可见（包括父Fragment可见）
     */
    public boolean isFragmentVisible() {
        // Visible only if every ASFragment ancestor is visible, the user-visible hint is set, and
        // the framework reports the fragment as added, not hidden and with an attached, shown
        // view.
        return isParentVisible() && getUserVisibleHint() && isVisible();
    }

    /**
     * 当前Fragment父Fragment是否可见
     */
    public boolean isParentVisible() {
        Fragment parentFragment = getParentFragment();
        boolean isParentVisible = true;
        if (parentFragment != null) {
            // An ASFragment parent is checked with its own full rule, so the check walks up the
            // chain. A plain Fragment parent is judged by its own hint and isVisible only.
            if(parentFragment instanceof ASFragment) {
                ASFragment fragment = (ASFragment) parentFragment;
                return fragment.isFragmentVisible();
            } else {
                isParentVisible = parentFragment.getUserVisibleHint() && parentFragment.isVisible();
            }
        }
        return isParentVisible;
    }

    /**
     * Fragment隐藏改变，在hidden属性为fasle时，回调方法的调用时在view真正创建之后
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mDebug) Log.d(TAG, "onHiddenChanged: hidden = " + hidden + ", " + getBackStackName());

        if(hidden) {
            if(mViewAppeared) {
                onViewDisappeared();
            }
        } else {
            // Requires the fragment to be resumed, so un-hiding a paused fragment defers
            // onViewAppeared to onResume.
            if(isResumed() && getUserVisibleHint() && !mViewAppeared) {
                onViewAppeared();
            }
        }
    }

    /**
     * 可见状态改变
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint is read before super overwrites it, so onUserVisibleHintChanged fires only
        // on a real change; children still get the hint on every call.
        boolean wasVisibleToUser = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);

        dispatchUserVisibleHint(isVisibleToUser);

        //Note此方法可能会在new Fragment实例的时候就调用，此时onCreateView或onActivityCreated等并未被调用
        //当在ViewPager预加载下一个Fragment时，如果当前可见Fragment为A
        //在setUserVisibleHint时，传递false给A，
        //onCreateView生命周期系列方法没有被调用(可能在父Activity的onCreate被调用)，但是设置下一个Fragment可见，传递了true，
        //此时则调用onUserVisibleHintChanged方法，一般在此方法中进行初始化数据操作的，
        //当Fragment没有创建View，应该是不行的
        if(wasVisibleToUser != isVisibleToUser) {
            onUserVisibleHintChanged(isVisibleToUser);
        }
    }

    /**
     * 可见状态改变的回调方法
     * @param isVisibleToUser
     */
    protected void onUserVisibleHintChanged(boolean isVisibleToUser) {
        if(mDebug) Log.i(TAG, "onUserVisibleHintChanged: " + this);
        if(isVisibleToUser) {
            if(!mViewAppeared && isFragmentVisible()) {
                onViewAppeared();
            }
        } else {
            if(mViewAppeared) {
                onViewDisappeared();
            }
        }
    }

    /**
     * 分发Fragment UserVisibleHint
     * @param isVisibleToUser 是否可见
     */
    private void dispatchUserVisibleHint(boolean isVisibleToUser) {
        // Without a host, getChildFragmentManager cannot be used, and without a view the children
        // are not yet shown, so the dispatch is deferred.
        if (getHost() == null || getView() == null) {
            //当前Fragment状态无效(可能onAttch还未调用)，如果需要分发，延时记录需要分发的状态
            mNeedsDispatchVisibleHint = true;
            if(mDebug) Log.e(TAG, "dispatchUserVisibleHint: fragment not attached.");
            return;
        }
        //嵌套Fragment：将可见状态同步给回退栈中的子Fragment
        mNeedsDispatchVisibleHint = false;
        FragmentManager fm = getChildFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        // Children are found by back-stack entry name used as a tag, which matches how
        // presentFragment tags them. Children added without a back-stack entry do not get the
        // hint.
        for(int i = 0; i < backStackCount; i++) {
            FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(i);
            Fragment fragment = fm.findFragmentByTag(backEntry.getName());
            if (fragment != null) {
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    /**
     * 成为顶层时，是否finish此对象
     * @param finishEnableWhenAsRoot true：作为根视图时，调用finish有效果, false：无效果
     */
    public void setFinishEnableWhenAsRoot(boolean finishEnableWhenAsRoot) {
        mFinishEnableWhenAsRoot = finishEnableWhenAsRoot;
    }

    public boolean onBackPressed() {
        // Returns false so the caller, not this fragment, handles back inside a
        // NavigationFragment.
        if(isAttachedToNavigationFragment()) {
            return false;
        }
        return finish();
    }

    protected boolean dispatchChildBackPressed() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // Only the child on top of the child back stack gets the event; false when that stack is
        // empty or its top is not an ASFragment.
        ASFragment fragment = getTopFragment(fragmentManager);
        return fragment != null && fragment.onBackPressed();
    }

    public boolean finish() {
        return finish(false);
    }

    public boolean finish(boolean immediately) {
        if(isAttachedToNavigationFragment()) {
            Log.w(TAG, "finish: This fragment is attached to NavigationFragment, please calling the method requireNavigationFragment().popFragment");
            return false;
        }
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager != null) {
            int count = fragmentManager.getBackStackEntryCount();
            // Example: with 0 entries there is nothing to pop, so the result is false. With 1
            // entry and mFinishEnableWhenAsRoot false the root stays and the result is false. With
            // 2 entries the top is popped.
            if(count - 1 < 0) {
                return false;
            }
            if(count - 1 == 0 && !mFinishEnableWhenAsRoot) {
                return false;
            }
            // The result is delivered before the pop, while this fragment is still in the manager.
            onFinish();
            if(immediately) {
                // The immediate pop returns whether something was popped; the async pop is only
                // queued, so true is returned right away.
                return fragmentManager.popBackStackImmediate();
            }
            fragmentManager.popBackStack();
            return true;
        } else {
            Log.e(TAG, "finish: Fragment " + this + " not associated with a fragment manager.");
        }
        return false;
    }

    @CallSuper
    protected void onFinish() {
        // Sends whatever setResult stored, or the defaults (RESULT_CANCELED and null data) if it
        // was never called.
        if(mFragmentCallback != null) {
            mFragmentCallback.onFragmentResult(mRequestCode, mResultCode, mResultData);
        }
    }

    protected Animation getDummyAnimation() {
        if(dummyAnimation == null) {
            // Alpha 1 to 1 keeps the view fully opaque and in place, yet the transition still
            // takes ANIM_DUR.
            dummyAnimation = new AlphaAnimation(1.0f, 1.0f);
            dummyAnimation.setDuration(ANIM_DUR);
        }
        return dummyAnimation;
    }

    /**
     * 标识关闭Fragment时Fragment进入view时是否执行动画，默认true
     * @param animat true表示执行动画，false不执行动画（一次性）
     */
    public void setCloseEnterAnimated(boolean animat) {
        mCloseEnterAnimated = animat;
    }

    /**
     * 标识关闭Fragment时Fragment离开view时是否执行动画，默认true
     * @param animat true表示执行动画，false不执行动画（一次性）
     */
    public void setCloseExitAnimated(boolean animat) {
        mCloseExitAnimated = animat;
    }

    /**
     * 标识打开Fragment时Fragment进入view时是否执行动画，默认true
     * @param animat true表示执行动画，false不执行动画（一次性）
     */
    public void setOpenEnterAnimated(boolean animat) {
        mOpenEnterAnimated = animat;
    }

    /**
     * 标识打开Fragment时Fragment离开view时是否执行动画，默认true
     * @param animat true表示执行动画，false不执行动画（一次性）
     */
    public void setOpenExitAnimated(boolean animat) {
        mOpenExitAnimated = animat;
    }

    public static Animation makeOpenCloseAnimation(float startX, float endX, float startA, float endA) {
        AnimationSet set = new AnimationSet(false);

        // Horizontal slide measured in parent widths with no vertical move. Example: the
        // open-enter values 1.0 to 0 move the view from one full width to the right back to its
        // place, while alpha rises from 0.95 to 1 over 400 ms.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                startX,
                Animation.RELATIVE_TO_PARENT,
                endX,
                Animation.RELATIVE_TO_PARENT,
                0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(ANIM_DUR);
        animation.setInterpolator(DECELERATE_CUBIC);
        set.addAnimation(animation);

        animation = new AlphaAnimation(startA, endA);
        animation.setDuration(ANIM_DUR);
        animation.setInterpolator(DECELERATE_CUBIC);
        set.addAnimation(animation);

        return set;
    }

    public Animation onCreateOpenEnterAnimation() {
        return makeOpenCloseAnimation(1.0f, 0, ANIM_ALPHA_MIN, 1.0f);
    }

    public Animation onCreateOpenExitAnimation() {
        return makeOpenCloseAnimation(0, -1.0f, 1.0f, ANIM_ALPHA_MIN);
    }

    public Animation onCreateCloseEnterAnimation() {
        return makeOpenCloseAnimation(-1.0f, 0, ANIM_ALPHA_MIN, 1.0f);
    }

    public Animation onCreateCloseExitAnimation() {
        return makeOpenCloseAnimation(0, 1.0f, 1.0f, ANIM_ALPHA_MIN);
    }

    public boolean isDefaultAnimEnable() {
        return mDefaultAnimEnable;
    }

    public void setDefaultAnimEnable(boolean enable) {
        mDefaultAnimEnable = enable;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // When the parent is being removed, an exiting child gets the still animation so it stays
        // in place for the parent's transition.
        if(!enter && getParentFragment() != null && getParentFragment().isRemoving()) {
            return getDummyAnimation();
        }

        // A false flag gives the dummy animation once and then resets both flags of that
        // transition to true. Example: presentFragment(f, false) clears the presenter's open-exit
        // flag and f's open-enter flag; the next open transition of each is still, and later ones
        // slide again.
        if(mDefaultAnimEnable) {
            if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
                if(enter) {
                    if(mOpenEnterAnimated) {
                        return onCreateOpenEnterAnimation();
                    }
                } else {
                    if(mOpenExitAnimated) {
                        return onCreateOpenExitAnimation();
                    }
                }
                mOpenEnterAnimated = true;
                mOpenExitAnimated = true;

                return getDummyAnimation();
            } else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
                if(enter) {
                    if(mCloseEnterAnimated) {
                        return onCreateCloseEnterAnimation();
                    }
                } else {
                    if(mCloseExitAnimated) {
                        return onCreateCloseExitAnimation();
                    }
                }
                mCloseEnterAnimated = true;
                mCloseExitAnimated = true;

                return getDummyAnimation();
            }
        }
        // Non-default animations, and transitions other than open or close, fall back to the
        // framework's own handling.
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Picks the same animations as onCreateAnimation for the bottom bar, but leaves the one-shot
     * flags unchanged and returns null when default animation is off or the bar is not hidden.
     */
    public Animation onCreateBottomBarAnimation(int transit, boolean enter, boolean hidesBottomBarWhenPushed) {
        if(mDefaultAnimEnable && hidesBottomBarWhenPushed) {
            if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
                if(enter) {
                    if(mOpenEnterAnimated) {
                        return onCreateOpenEnterAnimation();
                    }
                } else {
                    if(mOpenExitAnimated) {
                        return onCreateOpenExitAnimation();
                    }
                }

                return getDummyAnimation();
            } else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
                if(enter) {
                    if(mCloseEnterAnimated) {
                        return onCreateCloseEnterAnimation();
                    }
                } else {
                    if(mCloseExitAnimated) {
                        return onCreateCloseExitAnimation();
                    }
                }

                return getDummyAnimation();
            }
        }
        return null;
    }

    public boolean isEditing() {
        return mEditing;
    }

    public void setEditing(boolean editing) {
        this.mEditing = editing;
    }

    /**
     * Id of the view the content view sits in, which is the container this fragment was added to.
     * It is 0 when there is no view or no parent, so presentFragment would target container 0.
     */
    public int getContainerId() {
        View contentView = mContentView;
        if (contentView != null) {
            ViewParent parent = contentView.getParent();
            if (parent != null) {
                return ((View) parent).getId();
            }
        }
        return 0;
    }

    public int getChildContainerId() {
        if(mContentView == null) {
            return 0;
        }
        // Gives the content view a generated id on demand, so children can be added into it by id.
        // 0 when there is no view.
        if(mContentView.getId() == View.NO_ID) {
            mContentView.setId(View.generateViewId());
        }
        return mContentView.getId();
    }

    /**
     * 创建在FragmentManager中的名字
     */
    @SuppressLint("DefaultLocale")
    public String getBackStackName() {
        // The name is built once and then kept. The generated view id is a unique counter value,
        // so two instances of one class get different names such as "Name:5" and "Name:6". An
        // empty name set through setBackStackName is replaced on the next call.
        if(TextUtils.isEmpty(mBackStackName)) {
            mBackStackName = String.format("%s:%d", getClass().getSimpleName(), View.generateViewId());
        }
        return mBackStackName;
    }

    public void setBackStackName(String backStackName) {
        mBackStackName = backStackName;
    }

    /**
     * 显示子Fragment
     * @param fragment
     */
    public void presentFragment(@NonNull ASFragment fragment) {
        presentFragment(fragment, true);
    }

    /**
     * 显示子Fragment
     * @param fragment
     * @param animat
     */
    public void presentFragment(@NonNull ASFragment fragment, boolean animat) {
        presentFragment(fragment, getContainerId(), animat);
    }

    /**
     *  显示自定义弹窗
     * @param fragment
     * @param animat
     */
    public void presentAlertFragment(AlertFragment fragment,boolean animat) {
        fragment.show(getChildFragmentManager(),"AlertFragment");
    }

    /**
     * 显示子Fragment
     * @param fragment
     * @param containerId
     * @param animat
     */
    public void presentFragment(@NonNull ASFragment fragment, int containerId, boolean animat) {
        // Inside a NavigationFragment the push is handed to it, and the transaction code below is
        // skipped.
        if(isAttachedToNavigationFragment()) {
            requireNavigationFragment().pushFragment(fragment, animat);
            return;
        }

        // Uses the manager this fragment belongs to, so the new fragment becomes a sibling in the
        // same container, not a child.
        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager == null) {
            return;
        }
        String backStackName = fragment.getBackStackName();
        // The presenter's exit and the new fragment's enter share the animat flag. With false,
        // both produce one still animation in onCreateAnimation.
        setOpenExitAnimated(animat);
        fragment.setOpenEnterAnimated(animat);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        switch (fragment.presentMode) {
            case PRESENT_MODE_ADD:
            case PRESENT_MODE_ADD_HIDDEN:
                // The back-stack name is also the tag, which getTopFragment and
                // dispatchUserVisibleHint use to find the fragment again.
                transaction.add(containerId, fragment, backStackName);
                if (fragment.presentMode == PRESENT_MODE_ADD_HIDDEN) {
                    transaction.hide(this);
                }
                break;
            case PRESENT_MODE_REPLACE:
            default:
                transaction.replace(containerId, fragment, backStackName);
                break;
        }

        if(fragment.addToBackStack) {
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
        // Runs the transaction right away, so the new fragment is already added when this method
        // returns.
        fragmentManager.executePendingTransactions();
    }

    public void setRequestCode(int requestCode) {
        mRequestCode = requestCode;
    }

    public void setFragmentCallback(IFragmentCallback callback) {
        mFragmentCallback = callback;
    }

    /**
     * The child's callback is this fragment, so the child's finish calls this.onFragmentResult
     * with the given code before it is popped.
     */
    public void presentFragmentForResult(int requestCode, @NonNull ASFragment fragment) {
        fragment.setRequestCode(requestCode);
        fragment.setFragmentCallback(this);
        presentFragment(fragment, true);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data) {

    }

    /**
     * The one-argument form also clears any earlier data, so a stale bundle is not sent.
     */
    protected void setResult(int resultCode) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = null;
        }
    }

    protected void setResult(int resultCode, Bundle data) {
        synchronized (this) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }

    public boolean isAttachedToNavigationFragment() {
        return getNavigationFragment() != null;
    }

    public boolean isHidesBackButton() {
        return mHidesBackButton;
    }

    public void setHidesBackButton(boolean hidesBackButton) {
        this.mHidesBackButton = hidesBackButton;
    }

    /**
     * 是否需要创建navigationBar
     */
    protected boolean shouldCreateNavigationBar() {
        return getNavigationFragment() != null && !getNavigationFragment().hasSupportNavigationBar();
    }

    protected NavigationBar onCreateNavigationBar() {
        return new NavigationBar(getContext());
    }

    /**
     * 调用时机：通过onCreateNavigationBar创建NavigationBar后在onCreateView中调用，早于onViewCreated与onGlobalLayout
     * @param navigationBar
     */
    @CallSuper
    protected void onNavigationBarCreated(@NonNull NavigationBar navigationBar) {
        if(isAttachedToNavigationFragment()) {
            requireNavigationFragment().configureNavigationBar(this);
        }
    }

    public NavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    @Nullable
    public NavigationBar getSupportNavigationBar() {
        if(isAttachedToNavigationFragment()) {
            return requireNavigationFragment().getSupportNavigationBar();
        }
        return null;
    }

    @Nullable
    public NavigationFragment getNavigationFragment() {
        // A found parent is cached; a null result is not cached, so later calls check the parent
        // again.
        if(mNavigationFragment == null) {
            Fragment parentFragment = getParentFragment();
            if(parentFragment instanceof NavigationFragment) {
                mNavigationFragment = (NavigationFragment) parentFragment;
            }
        }
        return mNavigationFragment;
    }

    @NonNull
    public NavigationFragment requireNavigationFragment() {
        // Same lookup as getNavigationFragment, but it throws when the parent is not a
        // NavigationFragment.
        if(mNavigationFragment == null) {
            Fragment parentFragment = getParentFragment();
            if(parentFragment instanceof NavigationFragment) {
                mNavigationFragment = (NavigationFragment) parentFragment;
            } else {
                throw new IllegalStateException("Fragment " + this + " is not attached to a navigation fragment.");
            }
        }
        return mNavigationFragment;
    }

    public void setupTabBarHost(@NonNull ITabBarHost tabBarHost) {
        // Later calls are ignored once a reference exists, even if its host has since been
        // collected.
        if(mTabBarHostWeak == null) {
            mTabBarHostWeak = new WeakReference<>(tabBarHost);
        }
    }

    public boolean hasBottomBar() {
        // True only while the host is still reachable and currently has a tab bar.
        return isWeakReferenceValid(mTabBarHostWeak) && mTabBarHostWeak.get().getTabBar() != null;
    }

    public TabBar getBottomBar() {
        return hasBottomBar() ? mTabBarHostWeak.get().getTabBar() : null;
    }

    public static boolean isWeakReferenceValid(WeakReference ref) {
        return ref != null && ref.get() != null;
    }

    public boolean isHidesBottomBarWhenPushed() {
        return mHidesBottomBarWhenPushed;
    }

    public void setHidesBottomBarWhenPushed(boolean hidesBottomBarWhenPushed) {
        mHidesBottomBarWhenPushed = hidesBottomBarWhenPushed;
    }

    public boolean shouldHideSupportNavigationBar() {
        return false;
    }

    /*************************************************************************
     * Static
     *************************************************************************/

    @Nullable
    public static ASFragment getTopFragment(@NonNull FragmentManager fragmentManager) {
        int entryCount = fragmentManager.getBackStackEntryCount();
        // The top entry is the last one; its name is used as the tag to find the fragment, so null
        // is returned for an empty stack or a non-ASFragment top.
        if(entryCount > 0) {
            String name = fragmentManager.getBackStackEntryAt(entryCount - 1).getName();
            Fragment fragment = fragmentManager.findFragmentByTag(name);
            if(fragment instanceof ASFragment) {
                return (ASFragment) fragment;
            }
        }
        return null;
    }

    /*************************************************************************
     * Util Method.
     *************************************************************************/

    /**
     * Finds a view that was identified by the id attribute within the content view.
     *
     * @param id the id of the view to be found
     * @return The view if found or null otherwise.
     */
    protected <T extends View> T findViewById(int id) {
        // Searches only this fragment's content view, so it returns null before onCreateView or
        // after the view has been dropped.
        return mContentView != null ? mContentView.findViewById(id) : null;
    }

    public void runOnUiThread(@NonNull Runnable action) {
        Activity activity = getActivity();
        // The action is dropped without running if the activity is gone or finishing, or if this
        // fragment is being removed.
        if(activity == null || activity.isFinishing() || isRemoving()) {
            return;
        }
        activity.runOnUiThread(action);
    }

    /**
     * Frame that stacks the navigation bar over the content, using a top margin equal to the bar's
     * height.
     */
    class RootLayout extends FrameLayout {

        public RootLayout(Context context) {
            super(context);
        }

        public void wrap(@NonNull NavigationBar navigationBar, @NonNull View contentView) {
            FrameLayout.LayoutParams params = generateDefaultLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.TOP;
            addView(navigationBar, params);
            // The bar is measured against the full screen width and an unbounded height before any
            // layout, so its height is known in time to offset the content.
            navigationBar.measure(View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int navigationBarHeight = navigationBar.getMeasuredHeight();
            params = generateDefaultLayoutParams();
            // The default frame params fill the parent, so the content fills everything below the
            // bar. Example: a bar that measures 56 px gives the content a 56 px top margin.
            params.topMargin = navigationBarHeight;
            addView(contentView, params);
        }
    }
}
