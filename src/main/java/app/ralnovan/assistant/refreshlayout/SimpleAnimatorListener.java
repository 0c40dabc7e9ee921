package app.ralnovan.assistant.refreshlayout;

import android.animation.AnimatorListenerAdapter;

/**
 * An Animator listener with empty methods, so callers override only what they need.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
