/*
 * Frame-based compound view showing a name plus hour and minute values with their unit labels,
 * inflated from its own layout. Both constructors run through the attribute constructor, which
 * inflates first, then reads five text attributes and passes each to its setter. The name and unit
 * labels can only come from XML, while hour and minute text also have public setters for runtime
 * updates. Every setter skips a null text or a missing view, leaving the current text.
 */
package com.zaltator.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltator.wristbandhrpro.R;

public class UISleepDetailCell1 extends FrameLayout {

	private TextView nameTextView;
	private TextView hourTextView;
	private TextView hourUnitTextView;
	private TextView minuteTextView;
	private TextView minuteUnitTextView;

	public UISleepDetailCell1(Context context) {
		// Passing null attributes sends the one-argument form down the same inflate-then-read
		// path.
		this(context, null);
	}

	public UISleepDetailCell1(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflation must come before the setters below, which would otherwise find null views and
		// do nothing.
		onViewCreated();

		CharSequence nameText = null;
		CharSequence hourText = null;
		CharSequence hourUnitText = null;
		CharSequence minuteText = null;
		CharSequence minuteUnitText = null;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UISleepDetailCell1);
		if (typedArray != null) {
			int count = typedArray.getIndexCount();
			for (int i = 0; i < count; i++) {
				int attr = typedArray.getIndex(i);
				switch (attr) {
				case R.styleable.UISleepDetailCell1_uisdcell1_nameText:
					nameText = typedArray.getText(attr);
					break;
				case R.styleable.UISleepDetailCell1_uisdcell1_hourText:
					hourText = typedArray.getText(attr);
					break;
				case R.styleable.UISleepDetailCell1_uisdcell1_hourUnitText:
					hourUnitText = typedArray.getText(attr);
					break;
				case R.styleable.UISleepDetailCell1_uisdcell1_minuteText:
					minuteText = typedArray.getText(attr);
					break;
				case R.styleable.UISleepDetailCell1_uisdcell1_minuteUnitText:
					minuteUnitText = typedArray.getText(attr);
					break;
				default:
					break;
				}
			}
			// Recycled only after all five values are copied into locals, since the array must not
			// be read afterwards.
			typedArray.recycle();
		}

		setNameText(nameText);
		setHourText(hourText);
		setHourUnitText(hourUnitText);
		setMinuteText(minuteText);
		setMinuteUnitText(minuteUnitText);
	}

	private void onViewCreated() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_uisleepdetail_cell1, this, true);

		nameTextView = findViewById(R.id.view_uisleepdetail_cell1_nameTextView);
		hourTextView = findViewById(R.id.view_uisleepdetail_cell1_hourTextView);
		hourUnitTextView = findViewById(R.id.view_uisleepdetail_cell1_hourUnitTextView);
		minuteTextView = findViewById(R.id.view_uisleepdetail_cell1_minuteTextView);
		minuteUnitTextView = findViewById(R.id.view_uisleepdetail_cell1_minuteUnitTextView);
	}

	private void setNameText(CharSequence nameText) 
	{
		if (nameText != null && nameTextView != null)
		{
			nameTextView.setText(nameText);
		}
	}

	public void setHourText(CharSequence hourText) 
	{
		// Null cannot clear the hour; an empty string does.
		if (hourText != null && hourTextView != null)
		{
			hourTextView.setText(hourText);
		}
	}

	private void setHourUnitText(CharSequence hourUnitText) 
	{
		if (hourUnitText != null && hourUnitTextView != null)
		{
			hourUnitTextView.setText(hourUnitText);
		}
	}

	public void setMinuteText(CharSequence minuteText) 
	{
		if (minuteText != null && minuteTextView != null)
		{
			minuteTextView.setText(minuteText);
		}
	}

	private void setMinuteUnitText(CharSequence minuteUnitText) 
	{
		if (minuteUnitText != null && minuteUnitTextView != null)
		{
			minuteUnitTextView.setText(minuteUnitText);
		}
	}
}
