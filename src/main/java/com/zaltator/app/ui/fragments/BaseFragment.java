/*
 * Common base for the app's fragments, adding a title bar, a progress dialog and access to the
 * host MainActivity2 on top of ASFragment. onAttach stores the host activity, and both
 * view-created hooks look up and wire the title bar. onActivityCreated then calls
 * onFragmentCreated, which subclasses override for setup that needs the activity. Title bar taps
 * are routed to three overridable handlers, and by default the left one pops the fragment.
 */
package com.zaltator.app.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import app.ralnovan.assistant.fragment.ASFragment;

import com.zaltator.app.MainActivity2;
import com.zaltator.app.ui.widgets.UITitleBar;
import com.zaltator.protocol.core.BHDataManager;
import com.zaltator.wristbandhrpro.R;

public abstract class BaseFragment extends ASFragment implements UITitleBar.ITitleBarDelegate {

    /**
     * Set in onAttach by casting the host, so a fragment hosted by another activity fails there
     * with ClassCastException; getDataManager and the progress dialog rely on this field.
     */
    protected MainActivity2 mFragActivity;

    protected UITitleBar titleBar;

    /**
     * Each fragment has one dialog, created on first use and then reused.
     */
    protected ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mFragActivity = (MainActivity2)getActivity();
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        titleBar = findViewById(R.id.fragment_base_titleBar);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (titleBar == null) {
            titleBar = findViewById(R.id.fragment_base_titleBar);
        }

        if (titleBar != null) {
            titleBar.setFillStatusBar(true);
            titleBar.setTitleBarDelegate(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onFragmentCreated();
    }
    protected void onFragmentCreated() {

    }

    @Override
    protected boolean shouldCreateNavigationBar() {
        return false;
    }

    @Override
    public void didClickedTitle(View view, int type) {
        // 1: main title, 2: left button, 4: right button
        switch (type) {
            case UITitleBar.TYPE_LEFT:
                onLeftTitleClicked();
                break;
            case UITitleBar.TYPE_MAIN:
                onMainTitleClicked();
                break;
            case UITitleBar.TYPE_RIGHT:
                onRightTitleClicked();
                break;
            default:
                break;
        }
    }

    protected void onLeftTitleClicked() {
        popOut();
    }
    protected void onMainTitleClicked() { }

    protected void onRightTitleClicked() { }

    protected void popOut() {
        // Uses the navigation stack when the fragment is attached to one, otherwise falls back to
        // back-press handling.
        if (isAttachedToNavigationFragment()) {
            getNavigationFragment().popFragment(true);
        } else {
            onBackPressed();
        }
    }

    public BHDataManager getDataManager() {
        return mFragActivity.getDataManager();
    }

    @Override
    public void runOnUiThread(Runnable action) {
        // The action is silently dropped if the fragment is being removed or has no activity, so
        // it never touches a missing activity.
        if (isRemoving()) return;
        if (getActivity() == null) return;
        getActivity().runOnUiThread(action);
    }

    protected int getColor(int id){
        return ContextCompat.getColor(getContext(),id);
    }

    protected Drawable getDrawable(int id){
        return ContextCompat.getDrawable(getContext(),id);
    }

    public void showProgressWithMessage(@StringRes int title){
        showProgressWithMessage(title,true);
    }
    /**
     * The cancelable flag only takes effect when the dialog is first created, and a dialog that is
     * already showing keeps its old message; use changeProgressDialogMessage to update it.
     */
    public void showProgressWithMessage(@StringRes int title,boolean cancelable){
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(mFragActivity);
            progressDialog.setCancelable(cancelable);
        }
        if(!progressDialog.isShowing()) {
            progressDialog.setMessage(getString(title));
            progressDialog.show();
        }
    }

    /**
     * Like dismissProgressDialog, this does nothing unless the dialog exists and is showing.
     */
    public void changeProgressDialogMessage(@StringRes int title){
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(title));
        }
    }

    public void dismissProgressDialog(){
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
