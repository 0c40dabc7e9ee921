package app.ralnovan.assistant.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the custom dialogs an ASFragment presents with presentAlertFragment.
 */
public abstract class AlertFragment extends DialogFragment {
}
