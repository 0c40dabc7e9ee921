/*
 * Frame-based compound view with a name label and a time label, both taken from XML attributes at
 * construction. setTimeText depends on BHTimeSystem: in 24-hour mode the text is set as given. In
 * 12-hour mode, empty input shows "--" and longer text is split into a styled time part and a
 * styled suffix.
 */
package com.zaltator.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltator.protocol.core.BHTimeSystem;
import com.zaltator.wristbandhrpro.R;

public class UISleepDetailCell2 extends FrameLayout 
{

	private TextView nameTextView;
	private TextView timeTextView;

	public UISleepDetailCell2(Context context) 
	{
		this(context, null);
	}

	public UISleepDetailCell2(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		onViewCreated();

		CharSequence nameText = null;
		CharSequence timeText = null;

		// Attributes missing from the XML leave their local at null, and the setters then leave
		// the layout's text untouched.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UISleepDetailCell2);
		if (typedArray != null) 
		{
			int count = typedArray.getIndexCount();
			for (int i = 0; i < count; i++) 
			{
				int attr = typedArray.getIndex(i);
				switch (attr) 
				{
				case R.styleable.UISleepDetailCell2_uisdcell2_nameText:
					nameText = typedArray.getText(attr);
					break;
				case R.styleable.UISleepDetailCell2_uisdcell2_timeText:
					timeText = typedArray.getText(attr);
					break;
				default:
					break;
				}
			}
			typedArray.recycle();
		}

		setNameText(nameText);
		setTimeText(timeText);
	}

	private void onViewCreated() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_uisleepdetail_cell2, this, true);

		nameTextView = findViewById(R.id.view_uisleepdetail_cell2_nameTextView);
		timeTextView = findViewById(R.id.view_uisleepdetail_cell2_timeTextView);
	}

	private void setNameText(CharSequence nameText) 
	{
		if (nameText != null && nameTextView != null) 
		{
			nameTextView.setText(nameText);
		}
	}

	public void setTimeText(CharSequence timeText) 
	{
		// In the 24-hour branch, a null text or a missing view keeps the current label.
		if (!BHTimeSystem.getInstance().is12HourSystem()) 
		{
			if (timeText != null && timeTextView != null) 
			{
				timeTextView.setText(timeText);
			}
			return ;
		}

		// Both null and empty text count as empty here.
		if (TextUtils.isEmpty(timeText)) 
		{
			timeTextView.setText("--");
		}
		else
		{
			int timeLength = timeText.length();
			// For an eight-character text such as "10:45 PM", indexes 0 to 4 get the time style,
			// index 5 (the space) gets none, and indexes 6 and 7 get the AM/PM style; text of five
			// or fewer characters is shown unstyled.
			if (timeLength > 5) 
			{
				// Time part and AM/PM part get separate text styles
				SpannableString timespan = new SpannableString(timeText);
				timespan.setSpan(getTimeStyle(), 0, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				timespan.setSpan(getTimeAMStyle(), 6, timeLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				timeTextView.setText(timespan);
			}
			else
			{
				timeTextView.setText(timeText);
			}
		}
	}

	private TextAppearanceSpan getTimeStyle() 
	{
		// A new span is created on each call, since one span object is attached to one range.
		return new TextAppearanceSpan(getContext(), R.style.uisleepdetailcell2_timeStyle0);
	}

	private TextAppearanceSpan getTimeAMStyle() 
	{
		return new TextAppearanceSpan(getContext(), R.style.uisleepdetailcell2_timeStyle1);
	}
}
