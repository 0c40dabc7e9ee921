/*
 * Draws a spinner of twelve rounded bars spaced 30 degrees apart around the center of the bounds,
 * with alpha rising from about 30% to about 94% around the ring. draw() reads three shared fields:
 * mRotateDegrees turns the whole ring, mIndexOffset shifts which bar is brightest, and mPercent
 * limits how many bars are painted. One of two repeating ValueAnimators, chosen by the animator
 * style, drives mRotateDegrees or mIndexOffset and calls invalidateSelf on each update.
 * Animatable's start and stop route to startAnimator and stopAnimator, which track isAnimating.
 */
package app.ralnovan.assistant.graphics;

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

/**
 * 指示器 Drawable
 */
public class IndicatorDrawable extends Drawable implements Animatable {
    /**
     * Also fixes the angular step of 360 / 12 = 30 degrees, which matches the fixed 30 used
     * between bars in draw and the rotation animator's first value.
     */
    private static final int PETALS_NUMBER = 12;// 圆瓣数量

    /**
     * Degrees added to the ring's rotation; bar 0 is drawn pointing right, so the default -90
     * turns it to the top.
     */
    private int mStartLocation = START_LOCATION_TOP; // 开始位置
    private Paint mPaint;
    private int mAnimatorStyle = ANIM_STYLE_ALPHA; // 动画样式
    private ValueAnimator mRotateAnimator;
    private ValueAnimator mAlphaAnimator;
    private boolean isAnimating = false;
    /**
     * Added to each bar's index before the alpha ramp; the alpha animator keeps it in 0..11.
     */
    private int mIndexOffset = 0;
    /**
     * Fraction in [0, 1] of the twelve bars that draw paints, truncated, so 0.5 gives 6 bars and
     * 0.99 gives 11.
     */
    private float mPercent = 1;
    private long mAlphaAnimatorDuration = 1000;
    private long mRotateAnimatorDuration = 12000;
    private Path mPath;
    private RectF mRectF;
    private float[] mRadii;
    /**
     * -1 reports no intrinsic width or height; the Context constructor replaces it only for the
     * three known styles.
     */
    private int mIntrinsicSize = -1;
    private int mRotateDegrees = 0; // 默认旋转角度

    public static final int StyleSmall = 1;
    public static final int StyleNormal = 2;
    public static final int StyleLarge = 3;

    public IndicatorDrawable() {
        super();

        mIndexOffset = 0;
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFFAAAAAA);
        mPath = new Path();
    }

    /**
     * Maps StyleSmall, StyleNormal and StyleLarge to 24, 42 and 60 dp converted to pixels; any
     * other value leaves the size at -1.
     */
    public IndicatorDrawable(Context context, int style) {
        this();

        switch (style) {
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

    /**
     * 设置动画样式
     */
    public void setAnimatorStyle(@AnimatorStyle int style) {
        // Only records the style; it takes effect when startAnimator next begins an animation.
        if (mAnimatorStyle != style) {
            mAnimatorStyle = style;
        }
    }

    /**
     * Sets the start location for indicator.
     */
    public void setStartLocation(@StartLocation int startLocation) {
        if (mStartLocation != startLocation) {
            mStartLocation = startLocation;
        }
    }

    private void setRotateDegrees(int rotateDegrees) {
        mRotateDegrees = rotateDegrees;
    }

    public float getPercent() {
        return mPercent;
    }

    /**
     * Clamps to [0, 1] and redraws, so a progress value can reveal the ring bar by bar.
     */
    public void setPercent(float percent) {
        if (percent > 1) {
            percent = 1;
        }

        if (percent < 0) {
            percent = 0;
        }

        mPercent = percent;
        invalidateSelf();
    }

    /**
     * There is no invalidateSelf here, so the new color appears on the next draw.
     */
    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Read only when startAnimatorAlpha first creates its animator; the rotate duration works the
     * same way for startAnimatorRotate.
     */
    public void setAlphaAnimatorDuration(long alphaAnimatorDuration) {
        mAlphaAnimatorDuration = alphaAnimatorDuration;
    }

    public void setRotateAnimatorDuration(long rotateAnimatorDuration) {
        mRotateAnimatorDuration = rotateAnimatorDuration;
    }

    /**
     * Builds the animator once and reuses it; each call resets its value range for the requested
     * direction and then starts it.
     */
    private void startAnimatorRotate(Path.Direction direction) {
        if (mRotateAnimator == null) {
            mRotateAnimator = new ValueAnimator();
            mRotateAnimator.setDuration(mRotateAnimatorDuration);
            mRotateAnimator.setInterpolator(new LinearInterpolator());
            mRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mRotateAnimator.setRepeatMode(ValueAnimator.RESTART);
            mRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated int is an angle in degrees, 30 at the start of a clockwise run
                    // and 3600 at its end.
                    int index = (int) animation.getAnimatedValue();
                    setRotateDegrees(index);
                    invalidateSelf();
                }
            });
        }

        if (direction == Path.Direction.CW) {
            mRotateAnimator.setIntValues(360 / PETALS_NUMBER, 3600);
        } else {
            // Counter-clockwise runs the same range backwards, from 3600 down to 30.
            mRotateAnimator.setIntValues(3600, 360 / PETALS_NUMBER);
        }

        mRotateAnimator.start();
    }

    private void startAnimatorAlpha(Path.Direction direction) {
        if (mAlphaAnimator == null) {
            mAlphaAnimator = new ValueAnimator();
            mAlphaAnimator.setDuration(mAlphaAnimatorDuration);
            mAlphaAnimator.setInterpolator(new LinearInterpolator());
            mAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAlphaAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int index = (int) animation.getAnimatedValue();
                    // A value of 12 maps to offset 0, so a clockwise run gives offsets 0, 11, 10,
                    // ... 1. The brightest bar, whose index plus offset is 11 modulo 12, then
                    // steps from bar 11 to 0, 1, 2 and onward, which is clockwise.
                    int offset = index % PETALS_NUMBER;
                    mIndexOffset = offset;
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
     * 开启动画
     */
    public void startAnimator() {
        // Guards against restarting an animation that is already running; it starts the current
        // style and always runs clockwise.
        if (!isAnimating) {
            startAnimator(mAnimatorStyle, Path.Direction.CW);
            isAnimating = true;
        }
    }

    /**
     * 开启动画
     *
     * @param style     动画样式
     * @param direction 动画方向
     */
    public void startAnimator(int style, Path.Direction direction) {
        // This overload records the style and sets isAnimating, so stopAnimator cancels the
        // animator it started. Styles other than the two known ones start nothing.
        if (style == ANIM_STYLE_ROTATION) {
            startAnimatorRotate(direction);
            mAnimatorStyle = style;
            isAnimating = true;
        } else if (style == ANIM_STYLE_ALPHA) {
            startAnimatorAlpha(direction);
            mAnimatorStyle = style;
            isAnimating = true;
        }
    }

    /**
     * 停止动画
     */
    public void stopAnimator() {
        // Only the animator for the current style is cancelled.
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

        // Resetting both fields returns the ring to its resting pose at the start location, which
        // the redraw below shows.
        mRotateDegrees = 0;
        mIndexOffset = 0;

        isAnimating = false;

        invalidateSelf();
    }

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
        // The bounds may start away from the origin, so drawing uses local coordinates after the
        // translate, and the canvas is restored at the end.
        Rect rect = getBounds();
        int width = rect.width();
        int height = rect.height();

        // Bar thickness is 1/20 of the width and at least 2 px; the half-height equals this value,
        // so width 100 gives 5 and a bar 10 px tall.
        final int petalsWidth = Math.max(2, width / 20); // 圆瓣的宽度

        final int petalsHeight = petalsWidth;
        final float hw = width / 2;
        // Bar length is 54% of half the width: width 100 gives hw 50 and w2 27, so with height 100
        // the bar spans x 68..95 and y 45..55, to the right of center.
        final int w2 = (int) (hw * .54f);
        final int h2 = height / 2;

        canvas.save();
        canvas.translate(rect.left, rect.top);

        // 旋转的角度
        final float rotate = mRotateDegrees + mStartLocation;
        // Pivots on the integer center; positive angles turn clockwise on screen, so a start
        // location of -90 puts bar 0 at the top.
        canvas.rotate(rotate, width / 2, height / 2);

        int index = 0;
        final int startIndex = (int) (PETALS_NUMBER * mPercent);

        // Every bar uses the same rectangle; each bar after the first rotates the canvas another
        // 30 degrees, so bar i lands i times 30 degrees clockwise from bar 0.
        for (int i = 0; i < startIndex; i++) {
            // 计算圆瓣的左边、顶边、右边、底边
            final int l = width - w2 - petalsWidth;
            final int r = width - petalsWidth;
            final int t = h2 - petalsHeight;
            final int b = h2 + petalsHeight;

            mPath.reset();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The float-coordinate addRoundRect overload needs API 21; older versions use the
                // reused RectF and radii array.
                mPath.addRoundRect(l, t, r, b, petalsHeight, petalsHeight, Path.Direction.CW);
            } else {
                mPath.addRoundRect(getRectF(l, t, r, b), getRadii(petalsHeight), Path.Direction.CW);
            }

            // Alpha ramps linearly with (i + offset) modulo 12: 0 gives 0.3 and alpha 76, and 11
            // gives about 0.94 and alpha 240, so the brightest bar is followed clockwise by the
            // faintest.
            final float per = 0.3f + ((i + mIndexOffset) % PETALS_NUMBER * 0.7f) / PETALS_NUMBER;
            mPaint.setAlpha((int) (per * 255));

            if (index++ != 0) {
                canvas.rotate(30, width / 2, height / 2);
            }

            canvas.drawPath(mPath, mPaint);
        }

        canvas.restore();
    }


    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Reuses one RectF across bars and frames, so the older drawing path allocates nothing in
     * draw.
     */
    private RectF getRectF(float l, float t, float r, float b) {
        if (mRectF == null) {
            mRectF = new RectF();
        }

        mRectF.left = l;
        mRectF.top = t;
        mRectF.right = r;
        mRectF.bottom = b;

        return mRectF;
    }

    /**
     * The eight values are the x and y radii of the four corners, all set to the bar's half-height
     * so both ends are fully rounded.
     */
    private float[] getRadii(float petalsHeight) {
        if (mRadii == null) {
            mRadii = new float[8];
        }

        for (int i = 0, radiiSize = mRadii.length; i < radiiSize; i++) {
            mRadii[i] = petalsHeight;
        }

        return mRadii;
    }

    public void setIntrinsicSize(int size) {
        mIntrinsicSize = size;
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
     * Rounds to nearest by adding 0.5 before truncating: 42 dp at density 1.5 gives 63.5,
     * truncated to 63.
     */
    private int dp2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // ===================================================================================================================
    // 动画样式
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ANIM_STYLE_ROTATION, ANIM_STYLE_ALPHA})
    public @interface AnimatorStyle {
    }

    /**
     * These are the values for setAnimatorStyle and startAnimator; any other int starts nothing.
     */
    public static final int ANIM_STYLE_ROTATION = 1; // 旋转动画
    public static final int ANIM_STYLE_ALPHA = 2; // 透明动画

    // ===================================================================================================================
    // 指示器样式
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SIZE_SMALL, SIZE_NORMAL, SIZE_LARGE})
    public @interface IndicatorStyle {
    }

    public static final int SIZE_SMALL = 24;
    public static final int SIZE_NORMAL = 42;
    public static final int SIZE_LARGE = 60;

    // ===================================================================================================================
    // 开始角度
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({START_LOCATION_TOP, START_LOCATION_RIGHT, START_LOCATION_BOTTOM, START_LOCATION_LEFT})
    public @interface StartLocation {
    }

    /**
     * Initial ring rotation in degrees: 0 keeps bar 0 at the right, 90 moves it to the bottom and
     * 180 to the left.
     */
    public static final int START_LOCATION_TOP = -90;
    public static final int START_LOCATION_RIGHT = 0;
    public static final int START_LOCATION_BOTTOM = 90;
    public static final int START_LOCATION_LEFT = 180;
}
