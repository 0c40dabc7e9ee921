/*
 * Base class for the app's fragments that adds shortcuts for resolving colors, drawables and the
 * shared data manager from the fragment's current context.
 */
package com.zaltator.app.features.base;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import app.ralnovan.assistant.fragment.ASFragment;

import com.zaltator.protocol.core.BHDataManager;

public abstract class BaseFragment extends ASFragment
{
    /**
     * Fetches the manager from its static getInstance factory on every call, using this fragment's
     * context, so call it only while the fragment is attached.
     */
    protected BHDataManager getDataManager()
    {
        return BHDataManager.getInstance(getContext());
    }

    ///////////////////////////////////////////////////////////////////////////
    // GetColor
    ///////////////////////////////////////////////////////////////////////////

    protected int getColor(@ColorRes int id)
    {
        return ContextCompat.getColor(getContext(), id);
    }

    protected Drawable getDrawable(@DrawableRes int id)
    {
        return ContextCompat.getDrawable(getContext(), id);
    }
}
