/*
 * Abstract BaseFragment subtype that adds no members or behaviour of its own.
 */
package com.zaltator.app.ui.fragments;

public abstract class BaseTabFragment extends BaseFragment {


}
