/*
 * Draws a loading indicator of twelve rounded bars set around the centre, and animates it either
 * by shifting which bar is brightest or by turning the whole set. Two ValueAnimators, each built
 * on first use, write into shared fields: mIndexOffset for the alpha style and mRotateDegrees for
 * the rotation style. Each then calls invalidateSelf so that draw repaints from those fields.
 * mPercent limits how many bars are drawn, so a caller can grow the indicator step by step before
 * starting it. start and stop go through startAnimator and stopAnimator, and isAnimating keeps a
 * second start from running.
 */
package app.ralnovan.assistant.refreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.animation.LinearInterpolator;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IndicatorDrawable extends Drawable implements Animatable {
    /**
     * Number of bars; every angle step is 360 / PETALS_NUMBER, that is 30 degrees.
     */
    private static final int PETALS_NUMBER = 12;
    /**
     * Sizes in dp, turned into pixels by dp2px in the Context constructor.
     */
    public static final int SIZE_SMALL = 24;
    public static final int SIZE_NORMAL = 42;
    public static final int SIZE_LARGE = 60;
    /**
     * Degrees added to the canvas rotation. Bar 0 lies along the positive x axis, so 90 puts it at
     * the bottom and -90 at the top.
     */
    public static final int START_LOCATION_RIGHT = 0;
    public static final int START_LOCATION_BOTTOM = 90;
    public static final int START_LOCATION_LEFT = 180;
    public static final int START_LOCATION_TOP = -90;
    public static final int ANIM_STYLE_ROTATION = 1;
    public static final int ANIM_STYLE_ALPHA = 2;

    @IntDef({StyleSmall, StyleNormal, StyleLarge})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IndicatorStyle {
    }

    /**
     * 小菊花样式
     */
    public static final int StyleSmall = 1;
    /**
     * 中菊花样式
     */
    public static final int StyleNormal = 2;

    /**
     * 大菊花样式
     */
    public static final int StyleLarge = 3;

    @IntDef({START_LOCATION_BOTTOM, START_LOCATION_LEFT, START_LOCATION_RIGHT, START_LOCATION_TOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StartLocation {
    }

    @IntDef({ANIM_STYLE_ROTATION, ANIM_STYLE_ALPHA})
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimatorStyle {
    }

    private int mStartLocation = START_LOCATION_TOP;
    private int mAnimatorStyle = ANIM_STYLE_ALPHA;

    private boolean isAnimating = false;

    private float[] mRadii;
    private RectF mRectF;

    private Paint mPaint;
    private Path mPath;

    /**
     * Shift applied to each bar's alpha rank, kept in 0..11; written by the alpha animator.
     */
    private int mIndexOffset = 0;

    /**
     * Fraction of the twelve bars that draw paints, kept in 0..1 by setPercent.
     */
    private float mPercent = 1f;

    private long mAlphaAnimatorDuration = 1000;

    private long mRotateAnimatorDuration = 12000;

    /**
     * -1 reports no intrinsic size to the Drawable framework until a style or setIntrinsicSize
     * gives one.
     */
    private int mIntrinsicSize = -1;

    private int mRotateDegrees = 0;

    private ValueAnimator mAlphaAnimator;
    private ValueAnimator mRotateAnimator;

    public IndicatorDrawable() {
        this.mIndexOffset = 0;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(0XFFAAAAAA);
        mPath = new Path();
    }

    /**
     * A size value matching no case leaves mIntrinsicSize at -1.
     */
    public IndicatorDrawable(Context context, @IndicatorStyle int size) {
        this();
        switch (size) {
            case StyleSmall:
                mIntrinsicSize = dp2px(context, SIZE_SMALL);
                break;
            case StyleNormal:
                mIntrinsicSize = dp2px(context, SIZE_NORMAL);
                break;
            case StyleLarge:
                mIntrinsicSize = dp2px(context, SIZE_LARGE);
                break;
        }
    }

    public void setAnimatorStyle(@AnimatorStyle int animatorStyle) {
        if (this.mAnimatorStyle != animatorStyle) {
            this.mAnimatorStyle = animatorStyle;
        }
    }

    public void setStartLocation(@StartLocation int startLocation) {
        if (this.mStartLocation != startLocation) {
            mStartLocation = startLocation;
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    private void setRotateDegrees(int rotateDegrees) {
        this.mRotateDegrees = rotateDegrees;
    }

    public float getPercent() {
        return mPercent;
    }

    /**
     * Clamps to 0..1 and redraws; for example 1.4 becomes 1 and all twelve bars are drawn.
     */
    public void setPercent(float percent) {
        if (percent > 1f) {
            percent = 1f;
        }
        if (percent < 0f) {
            percent = 0f;
        }
        this.mPercent = percent;
        invalidateSelf();
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Read only when the alpha animator is first created; a later call does not change an animator
     * already built.
     */
    public void setAlphaAnimatorDuration(long duration) {
        this.mAlphaAnimatorDuration = duration;
    }

    /**
     * Read only when the rotation animator is first created; a later call does not change an
     * animator already built.
     */
    public void setRotateAnimatorDuration(long duration) {
        this.mRotateAnimatorDuration = duration;
    }

    /**
     * Builds the rotation animator once and reuses it. Each update stores the animated int as the
     * rotation and redraws. Clockwise runs the value from 30 up to 3600, otherwise from 3600 down
     * to 30, repeating without end.
     */
    private void startAnimatorRotate(final Path.Direction direction) {
        if (mRotateAnimator == null) {
            mRotateAnimator = new ValueAnimator();
            mRotateAnimator.setDuration(mRotateAnimatorDuration);
            mRotateAnimator.setInterpolator(new LinearInterpolator());
            mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            mRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    setRotateDegrees(
                            value * (360 / PETALS_NUMBER) / (360 / PETALS_NUMBER)
                    );
                    invalidateSelf();
                }
            });
        }
        if (direction == Path.Direction.CW) {
            mRotateAnimator.setIntValues(360 / PETALS_NUMBER, 10 * 360);
        } else {
            mRotateAnimator.setIntValues(10 * 360, 360 / PETALS_NUMBER);
        }
        mRotateAnimator.start();
    }

    /**
     * Builds the alpha animator once and reuses it, reducing each value modulo 12 into
     * mIndexOffset. Clockwise runs 12 down to 1, giving offsets 0, 11, 10 … 1. The brightest bar
     * is the one whose rank is 11, so it moves from bar 11 to bar 0, then bar 1 and on, which is
     * forward in drawing order. The other direction runs 1 up to 12.
     */
    private void startAnimatorAlpha(final Path.Direction direction) {
        if (mAlphaAnimator == null) {
            mAlphaAnimator = new ValueAnimator();
            mAlphaAnimator.setDuration(mAlphaAnimatorDuration);
            mAlphaAnimator.setInterpolator(new LinearInterpolator());
            mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAlphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    mIndexOffset = value % PETALS_NUMBER;
                    invalidateSelf();
                }
            });
        }
        if (direction == Path.Direction.CW) {
            mAlphaAnimator.setIntValues(PETALS_NUMBER, 1);
        } else {
            mAlphaAnimator.setIntValues(1, PETALS_NUMBER);
        }
        mAlphaAnimator.start();
    }

    /**
     * Starts the stored style clockwise; ignored while already animating.
     */
    public void startAnimator() {
        if (isAnimating) {
            return;
        }
        startAnimator(mAnimatorStyle, Path.Direction.CW);
        isAnimating = true;
    }

    /**
     * Records the style and sets isAnimating, so stopAnimator cancels the animator it started.
     */
    public void startAnimator(int animatorStyle, Path.Direction direction) {
        if (animatorStyle == ANIM_STYLE_ROTATION) {
            startAnimatorRotate(direction);
            mAnimatorStyle = animatorStyle;
            isAnimating = true;
        } else if (animatorStyle == ANIM_STYLE_ALPHA) {
            startAnimatorAlpha(direction);
            mAnimatorStyle = animatorStyle;
            isAnimating = true;
        }
    }

    /**
     * Cancels only the animator of the recorded style. It then zeroes both offsets and redraws, so
     * the bars return to their resting pattern even when nothing was running.
     */
    public void stopAnimator() {
        if (isAnimating) {
            if (mAnimatorStyle == ANIM_STYLE_ROTATION) {
                if (mRotateAnimator != null && mRotateAnimator.isRunning()) {
                    mRotateAnimator.cancel();
                }
            } else if (mAnimatorStyle == ANIM_STYLE_ALPHA) {
                if (mAlphaAnimator != null && mAlphaAnimator.isRunning()) {
                    mAlphaAnimator.cancel();
                }
            }
        }
        mRotateDegrees = 0;
        mIndexOffset = 0;
        isAnimating = false;
        invalidateSelf();
    }

    /**
     * Animatable hooks, so views that start and stop Animatable drawables drive this indicator.
     */
    @Override
    public void start() {
        startAnimator();
    }

    @Override
    public void stop() {
        stopAnimator();
    }

    @Override
    public boolean isRunning() {
        return isAnimating;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();
        int frameWidth = rect.width();
        int frameHeight = rect.height();
        // Half the bar thickness scales with width but is never below 2 px; width 100 gives 5.
        int cornerRadius = Math.max(2, frameWidth / 20);
        float centerX = frameWidth / 2;
        // Inner end of each bar sits 54% of the half-width in from the edge; width 100 gives
        // centerX 50 and startRoundLeft 27.
        final int startRoundLeft = (int) (centerX * 0.54f);

        // Saved so that the translate and every rotation below are undone by restore.
        canvas.save();
        canvas.translate(rect.left, rect.top);
        float rotate = mRotateDegrees + mStartLocation;
        canvas.rotate(rotate, centerX, frameHeight / 2);
        // Bars drawn equal percent times twelve, truncated; 0.5 gives 6 and 0.99 gives 11.
        int max = (int) (mPercent * PETALS_NUMBER);
        for (int i = 0; i < max; i++) {
            mPath.reset();
            // Each bar is a horizontal pill to the right of the centre; width 100 gives left 68
            // and right 95, with a height of twice cornerRadius.
            int left = frameWidth - startRoundLeft - cornerRadius;
            int right = frameWidth - cornerRadius;
            int top = frameHeight / 2 - cornerRadius;
            int bottom = frameHeight / 2 + cornerRadius;
            // The float overload of addRoundRect exists from API 21; older versions use the reused
            // RectF and radii array.
            if (Build.VERSION.SDK_INT >= 21) {
                mPath.addRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, Path.Direction.CW);
            } else {
                mPath.addRoundRect(getRectF(left, top, right, bottom), getRadii(cornerRadius), Path.Direction.CW);
            }
            // Alpha rises from 0.3 to about 0.94 with the rank (i + offset) mod 12. With offset 0,
            // bar 0 gets 0.3 (paint alpha 76) and bar 11 gets 0.3 + 11 × 0.7 / 12 ≈ 0.94 (paint
            // alpha 240).
            float alpha = (i + mIndexOffset) % PETALS_NUMBER * 0.7f / PETALS_NUMBER + 0.3f;
            mPaint.setAlpha((int) (alpha * 255f));
            // Rotations pile up on the canvas, so skipping bar 0 puts bar i at i × 30 degrees from
            // the start angle.
            if (i != 0) {
                canvas.rotate(360 / PETALS_NUMBER, centerX, frameHeight / 2);
            }
            canvas.drawPath(mPath, mPaint);
        }
        canvas.restore();
    }

    /**
     * Reuses one RectF so that draw does not allocate for each bar on older versions.
     */
    private RectF getRectF(float left, float top, float right, float bottom) {
        if (mRectF == null) {
            mRectF = new RectF();
        }
        mRectF.left = left;
        mRectF.top = top;
        mRectF.right = right;
        mRectF.bottom = bottom;
        return mRectF;
    }

    /**
     * Fills all eight entries, an x and y radius for each of the four corners, with the same
     * value.
     */
    private float[] getRadii(float radii) {
        if (mRadii == null) {
            mRadii = new float[8];
        }
        for (int i = 0; i < mRadii.length; i++) {
            mRadii[i] = radii;
        }
        return mRadii;
    }

    public void setIntrinsicSize(int intrinsicSize) {
        mIntrinsicSize = intrinsicSize;
    }

    @Override
    public int getIntrinsicWidth() {
        return mIntrinsicSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mIntrinsicSize;
    }

    /**
     * Rounds to the nearest pixel: 42 dp at density 1.75 gives 73.5, plus 0.5 is 74.
     */
    private int dp2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Translucent because the bars are painted with partial alpha.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
