/*
 * A view that draws a circular progress ring: a full circle in the track color, with an arc in the
 * tint color over it for the current fraction. Progress is a float from 0 to 1 that sets the
 * sweep, starting at twelve o'clock and going clockwise. Defaults are set first, then any XML
 * attributes override them. setProgress clamps, stores and posts a redraw, and
 * setProgressWithAnimation drives setProgress through an ObjectAnimator bound to the "progress"
 * property.
 */
package com.zaltator.app.ui.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zaltator.wristbandhrpro.R;

public class UICircularProgressBar extends View {

  /**
   * Stroke width in pixels, used for both the track and the arc.
   */
  private int  kLineWidth = 20;
  private     Paint              mPaint;
  private     RectF              ovalRectF =  new RectF();
  private     int                trackColor;
  private     int                tintColor;
  private     float              progress;

  public UICircularProgressBar(Context context) {
    this(context, null);
  }

  public UICircularProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Defaults must come first so that attributes absent from XML keep them.
    setDefault();
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UICircularProgressBar);
    if (a != null) {
      int count = a.getIndexCount();
      for (int i = 0; i < count; ++i) {
        int attr = a.getIndex(i);
        // Attribute indices are matched as raw numbers: 0 is progress, 1 is the line width, 2 the
        // tint color and 3 the track color.
        switch (attr) {
          case 0:
            progress = a.getFloat(attr, 0.f);
            break;
          case 1:
            kLineWidth = a.getDimensionPixelSize(attr, 20);
            break;
          case 2:
            tintColor = a.getColor(attr, Color.BLUE);
            break;
          case 3:
            trackColor = a.getColor(attr, Color.GRAY);
            break;
          default:
            break;
        }
      }
      a.recycle();
    }
    init();
  }

  private void setDefault () {
    kLineWidth = 20;
    trackColor = Color.GRAY;
    tintColor = Color.BLUE;
    progress = 0.5F;
  }

  private void init() {
    mPaint = new Paint();
  }

  public void setTrackColor(@ColorInt int trackColor) {
    this.trackColor = trackColor;
  }

  public void setTrackColor (ColorStateList color) {
    if (color == null) setTrackColor(Color.GRAY);
    else {
      // The color is resolved for the view's current drawable state; a result of 0 (fully
      // transparent) falls back to gray.
      trackColor = color.getColorForState(getDrawableState(), 0);
      if (trackColor == 0) setTrackColor(Color.GRAY);
    }
  }

  public void setTintColor(@ColorInt int tintColor) {
    this.tintColor = tintColor;
  }

  public void setTintColor (ColorStateList color) {
    if (color == null) setTintColor(Color.BLUE);
    else {
      // As with the track, a resolved 0 falls back to blue.
      tintColor = color.getColorForState(getDrawableState(), 0);
      if (tintColor == 0) setTintColor(Color.BLUE);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int w = getWidth();
    int h = getHeight();

    int min;
    if (w != h) {
      // The ring is sized from the shorter side; for a 200 by 300 view, min is 200.
      min = Math.min(w, h);
    }
    else {
      min = w;
    }

    int r = min / 2;
    // The stroke is centered on the radius, so pulling it in by half the width keeps the ring
    // inside the square: with min 200 and width 20, r is 100, cr is 90, and the stroke spans 80 to
    // 100.
    int cr = r - kLineWidth / 2;

    mPaint.setColor(trackColor);
    mPaint.setStyle(Paint.Style.STROKE);
    mPaint.setStrokeWidth(kLineWidth);
    mPaint.setAntiAlias(true);

    // The center is (r, r), so in a non-square view the ring sits in the top-left square rather
    // than the middle.
    canvas.drawCircle(r, r, cr, mPaint);

    mPaint.setStrokeWidth(kLineWidth);
    mPaint.setColor(tintColor);
    mPaint.setStrokeCap(Paint.Cap.ROUND);
    mPaint.setStyle(Paint.Style.STROKE);

    ovalRectF.set(r - cr, r - cr, r + cr, r + cr);
    // Angle -90 is twelve o'clock; progress 0.25 gives a 90-degree sweep ending at three o'clock.
    canvas.drawArc(ovalRectF, -90, progress * 360, false, mPaint);
  }

  /**
   * get the Progress of progressBar
   * */
  public synchronized float getProgress(){
    return progress;
  }

  /**
   * set progress
   * */
  public synchronized void setProgress(float progress) {
    // Negative values are rejected; values above 1 are clamped to 1.
    if (progress < 0) {
      throw new IllegalArgumentException("progress not less than 0");
    }
    if (progress > 1) progress = 1;
    this.progress = progress;
    // update view
    postInvalidate();
  }

  public void setProgressWithAnimation (float progressVal) {
    if (progressVal < 0) {
      throw new IllegalArgumentException("progress not less than 0");
    }
    if ( progressVal > 1) progressVal = 1;
    progress = progressVal;
    AnimatorSet set = new AnimatorSet();
    // The "progress" property name makes the animator call setProgress on each frame, so the ring
    // grows from 0 to the target over one second with easing.
    ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", 0, progress);
    animator.setDuration(1000);
    animator.setInterpolator(new AccelerateDecelerateInterpolator());
    set.playTogether(animator);
    set.start();
  }

}
