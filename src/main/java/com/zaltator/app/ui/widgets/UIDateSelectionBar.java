/*
 * A date bar that shows one selected day as "yyyy-MM-dd" text, with left and right arrows to step
 * a day and a tap on the text to open a date picker. The selected day lives in currentCalendar,
 * always truncated to midnight, and must stay between minuDateMillies and maxDateMillies, the
 * maximum being today's midnight. Every change path refreshes the text (with a short blink), then
 * the arrow visibility; user-driven changes also notify the delegate. Programmatic setters such as
 * initializeWithDate and resetToToday update the display without notifying.
 */
package com.zaltator.app.ui.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.app.utils.MDateUtils;
import com.zaltator.wristbandhrpro.R;

import java.util.Calendar;
import java.util.Date;

public class UIDateSelectionBar extends FrameLayout implements View.OnClickListener {

  /**
   * Called after any user-driven date change: arrow steps or a date picked in the dialog.
   */
  public interface IOnDateSelectionChangedListener {
    public void onDateSelectionChanged(UIDateSelectionBar dateSelectionBar);
  }

  private static final String       DATE_FORMAT                   = "yyyy-MM-dd";

  private Calendar                  currentCalendar;
  /**
   * Earliest allowed day, set once from MDateUtils.getMinDate.
   */
  private long minuDateMillies;
  /**
   * Latest allowed day; set to today's midnight at creation and refreshed by resetToToday.
   */
  private long maxDateMillies;

  private TextView                  dateTextView;
  private ImageView                 leftArrowImageView;
  private ImageView                 rightArrowIageView;
  private DatePickerDialog          datePickerDailog;

  /**
   * Set when the picker dialog is shown and cleared when a pick is accepted, so one showing
   * applies at most one pick.
   */
  private boolean                   datePickerShown;
  private IOnDateSelectionChangedListener dateSelectionBarDelegate;

  Animation                         alphaAnimation;

  public UIDateSelectionBar(Context context) {
    this(context, null);
  }

  public UIDateSelectionBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Views must be inflated before the attributes below can style them.
    onViewCreated();

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UIDateSelectionBar);
    Drawable upIcon = null, downIcon = null;
    // Zero and null mean "not given", leaving the layout's own styling in place.
    int textColor = 0, textFontSize = 0;
    if (a != null) {
      int count = a.getIndexCount();
      for (int i = 0; i < count; ++i) {
        int attr = a.getIndex(i);
        // Indices are matched as raw numbers: 0 text color, 1 text size in pixels, 2 icon for the
        // left arrow, 3 icon for the right arrow.
        switch (attr) {
          case 0:
            textColor = a.getColor(attr, textColor);
            break;
          case 1:
            textFontSize = a.getDimensionPixelSize(attr, textFontSize);
            break;
          case 2:
            upIcon = a.getDrawable(attr);
            break;
          case 3:
            downIcon = a.getDrawable(attr);
            break;
        }
      }
      a.recycle();
    }
    if (textColor != 0) dateTextView.setTextColor(textColor);
    if (textFontSize != 0) dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
    if (upIcon != null) leftArrowImageView.setImageDrawable(upIcon);
    if (downIcon != null) rightArrowIageView.setImageDrawable(downIcon);
  }

  private void onViewCreated(){
    LayoutInflater.from(getContext()).inflate(R.layout.view_uidateselectionbar, this, true);

    dateTextView = findViewById(R.id.view_ui_selectdatebar_dateTextView);
    leftArrowImageView = findViewById(R.id.view_ui_selectdatebar_leftArrowImageView);
    rightArrowIageView = findViewById(R.id.view_ui_selectdatebar_rightArrowImageView);

    dateTextView.setOnClickListener(this);
    leftArrowImageView.setOnClickListener(this);
    rightArrowIageView.setOnClickListener(this);

    initialize();
  }

  private void initialize() {
    currentCalendar = Calendar.getInstance();
    clearHourMinuteSeconds();
    minuDateMillies = MDateUtils.getMinDate();
    // The max is read after truncation, so it is today's midnight, not the current moment.
    maxDateMillies = currentCalendar.getTimeInMillis();

    // Fades from opaque to clear in 100 ms, then plays once in reverse, so the text blinks back to
    // full opacity within 200 ms.
    alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
    alphaAnimation.setDuration(100);
    alphaAnimation.setInterpolator(new LinearInterpolator());
    alphaAnimation.setRepeatCount(1);
    alphaAnimation.setRepeatMode(Animation.REVERSE);

    updateDateText();
    updateArrowVisibility();
  }

  /**
   * initialize the bar at specify date
   * @param year the year
   * @param month the month
   * @param dayOfMonth the day of month
   * */
  public void initializeWithDate(int year, int month, int dayOfMonth){
    // The month argument is 1-based and converted here, so month 3 sets Calendar month index 2.
    currentCalendar.set(year, month - 1, dayOfMonth); // Month start with 0
    // Truncating keeps the stored time at midnight so comparisons against the midnight bounds and
    // today stay exact.
    clearHourMinuteSeconds();
    updateDateText();
    updateArrowVisibility();
  }

  /**
   * initialize the bar at Special date
   * @param timeInMillis the time of Millis
   * */
  public void initializeWithDate(long timeInMillis) {
    // Any time of day in the given millis is dropped by the truncation that follows; the bounds
    // are not changed.
    currentCalendar.setTimeInMillis(timeInMillis);
    clearHourMinuteSeconds();
    updateDateText();
    updateArrowVisibility();
  }

  /**
   * reset bar as today
   * */
  public void resetToToday() {
    currentCalendar = Calendar.getInstance();
    clearHourMinuteSeconds();
    // Refreshing the max lets the bar move forward to a new today when it is reset after midnight.
    maxDateMillies = currentCalendar.getTimeInMillis();
    updateDateText();
    updateArrowVisibility();
  }
  
  private void clearHourMinuteSeconds() {
    currentCalendar.set(Calendar.HOUR_OF_DAY, 0);
    currentCalendar.set(Calendar.MINUTE, 0);
    currentCalendar.set(Calendar.SECOND, 0);
    currentCalendar.set(Calendar.MILLISECOND, 0);
  }

  public long getNowTimeInMillis() {
    return currentCalendar.getTimeInMillis();
 }

  public Date getSelectedDate () {
    return currentCalendar.getTime();
  }

  /**
   * get the displayed date text
   * */
  public String getTitleText(){
    return dateTextView.getText().toString();
  }

  /**
   * if today has been selected
   * */
  public boolean isTodaySelected () {
    Calendar todayCalendar = Calendar.getInstance();
    todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
    todayCalendar.set(Calendar.MINUTE, 0);
    todayCalendar.set(Calendar.SECOND, 0);
    todayCalendar.set(Calendar.MILLISECOND, 0);
    // Both calendars are at midnight, so equality means the same calendar day.
    return currentCalendar.compareTo(todayCalendar) == 0;
  }

  private void updateDateText() {
    dateTextView.startAnimation(alphaAnimation);
    CharSequence date = DateFormat.format(DATE_FORMAT, currentCalendar.getTime());
    dateTextView.setText(date);
  }

  private void updateArrowVisibility() {
    // The right arrow shows only while a later day is still allowed; at the max it is removed from
    // layout.
    if (currentCalendar.getTimeInMillis() < maxDateMillies) {
      rightArrowIageView.setVisibility(View.VISIBLE);
    }
    else {
      rightArrowIageView.setVisibility(View.GONE);
    }
    // The left arrow shows only while an earlier day is still allowed.
    if (currentCalendar.getTimeInMillis() > minuDateMillies) {
      leftArrowImageView.setVisibility(View.VISIBLE);
    }
    else {
      leftArrowImageView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.view_ui_selectdatebar_leftArrowImageView:
        // Steps back a day and undoes the step if it crosses the minimum; the delegate is notified
        // either way.
        currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
        if (currentCalendar.getTimeInMillis() < minuDateMillies)
          currentCalendar.add(Calendar.DAY_OF_MONTH, 1);
        dateSelectionChanged();
        break;
      case R.id.view_ui_selectdatebar_rightArrowImageView:
        // Steps forward a day and undoes the step if it passes the maximum.
        currentCalendar.add(Calendar.DAY_OF_MONTH, 1);
        if (currentCalendar.getTimeInMillis() > maxDateMillies)
          currentCalendar.add(Calendar.DAY_OF_MONTH, -1);
        dateSelectionChanged();
        break;
      case R.id.view_ui_selectdatebar_dateTextView:
        showDatePickerDialog();
        break;
    }
  }

  private void showDatePickerDialog(){
    // Built once from the date at the first tap. Later taps reuse it, moved to the current date
    // and max before it is shown.
    if (datePickerDailog == null)
      datePickerDailog = createDatePickerDialog(currentCalendar.get(Calendar.YEAR),
          currentCalendar.get(Calendar.MONTH),
          currentCalendar.get(Calendar.DAY_OF_MONTH));
    // A dialog already on screen is left alone, so repeated taps do not reapply the date or show
    // it twice.
    if (!datePickerDailog.isShowing()) {
      datePickerDailog.getDatePicker().setMaxDate(maxDateMillies);
      datePickerDailog.updateDate(currentCalendar.get(Calendar.YEAR),
          currentCalendar.get(Calendar.MONTH),
          currentCalendar.get(Calendar.DAY_OF_MONTH));
      datePickerDailog.show();
      datePickerShown = true;
    }
  }

  private DatePickerDialog createDatePickerDialog(int year, int monthOfYear, int dayOfMonth) {
    DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), mOnDateSetListener,
        year, monthOfYear, dayOfMonth);

    // Blocking descendant focus keeps the picker's fields from taking focus and the soft keyboard.
    datePickerDialog.getDatePicker().setDescendantFocusability(
        DatePicker.FOCUS_BLOCK_DESCENDANTS);
    datePickerDialog.getDatePicker().setMinDate(minuDateMillies);
    datePickerDialog.getDatePicker().setMaxDate(maxDateMillies);
    return datePickerDialog;
  }

  private DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog.OnDateSetListener(){
                                                                    @Override
                                                                    public void onDateSet(
                                                                        DatePicker view,
                                                                        int year, int monthOfYear,
                                                                        int dayOfMonth) {
                                                                      Log.d("MDateSetListener",
                                                                          "onDateSet");
                                                                      // The pick is applied only while the dialog is
                                                                      // showing and only once per showing; the month here
                                                                      // is already 0-based like Calendar. The calendar's
                                                                      // time fields were already zero, so the stored value
                                                                      // stays at midnight.
                                                                      if (datePickerDailog.isShowing() && datePickerShown) {
                                                                        datePickerShown = false;
                                                                        currentCalendar.set(
                                                                            year, monthOfYear,
                                                                            dayOfMonth);
                                                                        dateSelectionChanged();
                                                                        datePickerDailog.dismiss();
                                                                      }
                                                                    }
                                                                  };

  /**
   * Text and arrows are refreshed before the delegate is called, so the delegate sees the new
   * state.
   */
  private void dateSelectionChanged() {
    updateDateText();
    updateArrowVisibility();
    if (dateSelectionBarDelegate != null) {
      dateSelectionBarDelegate.onDateSelectionChanged(this);
    }
  }

  public void setDateSelectionBarDelegate(IOnDateSelectionChangedListener dateSelectionBarDelegate) {
    this.dateSelectionBarDelegate = dateSelectionBarDelegate;
  }
}
