/*
 * Vertical compound view of three stacked TextViews inflated from its own layout. The attribute
 * constructor reads up to nine XML attributes (text, color and size for each view), starting sizes
 * at 15sp converted to pixels and colors at 0, then applies them; the one-argument constructor
 * only inflates. Public setters let callers change each view later. Every setter skips null text,
 * zero color or a non-positive size, so such values leave the view as it was.
 */
package com.zaltator.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.wristbandhrpro.R;

public class UIExerciseAttrCell extends LinearLayout {

	private TextView textView1;
	private TextView textView2;
	private TextView textView3;

	public UIExerciseAttrCell(Context context) {
		super(context);
		onViewCreated();
	}

	public UIExerciseAttrCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		onViewCreated();

		CharSequence text1 = null;
		// The default size is 15sp in pixels, e.g. 30 px at a scaled density of 2.0; it is later
		// applied with the pixel unit, so no second scaling happens.
		int textColor1 = 0, textSize1 = sp2px(getContext(), 15f);
		CharSequence text2 = null;
		int textColor2 = 0, textSize2 = sp2px(getContext(), 15f);
		CharSequence text3 = null;
		int textColor3 = 0, textSize3 = sp2px(getContext(), 15f);

		// Only attributes actually present in the XML are indexed, so anything absent keeps the
		// defaults above.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UIExerciseAttrCell);
		if (typedArray != null) {
			int count = typedArray.getIndexCount();
			for (int i = 0; i < count; i++) {
				int attr = typedArray.getIndex(i);
				switch (attr) {
				case R.styleable.UIExerciseAttrCell_uiecell_textView1:
					text1 = typedArray.getText(attr);
					break;
				case R.styleable.UIExerciseAttrCell_uiecell_textView1Color:
					textColor1 = typedArray.getColor(attr, textColor1);
					break;
				case R.styleable.UIExerciseAttrCell_uiecell_textView1Size:
					textSize1 = typedArray.getDimensionPixelSize(attr, textSize1);
					break;
				case R.styleable.UIExerciseAttrCell_uiecell_textView2:
					text2 = typedArray.getText(attr);
					break;
				case R.styleable.UIExerciseAttrCell_uiecell_textView2Color:
					textColor2 = typedArray.getColor(attr, textColor2);
					break;
				case R.styleable.UIExerciseAttrCell_uiecell_textView2Size:
					textSize2 = typedArray.getDimensionPixelSize(attr, textSize2);
					break;
				case R.styleable.UIExerciseAttrCell_uiecell_textView3:
					text3 = typedArray.getText(attr);
					break;
				case R.styleable.UIExerciseAttrCell_uiecell_textView3Color:
					textColor3 = typedArray.getColor(attr, textColor2);
					break;
				case R.styleable.UIExerciseAttrCell_uiecell_textView3Size:
					textSize3 = typedArray.getDimensionPixelSize(attr, textSize3);
					break;
				default:
					break;
				}
			}
			// The array is handed back to the framework once every value has been copied into
			// locals.
			typedArray.recycle();
		}

		setText1(text1);
		// Color 0 means "not set" here because setText1Color ignores it, so a fully transparent
		// color cannot be applied this way.
		setText1Color(textColor1);
		getTextView1().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);

		setText2(text2);
		setText2Color(textColor2);
		getTextView2().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);

		setText3(text3);
		setText3Color(textColor3);
		getTextView3().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
	}

	protected void onViewCreated() {
		setOrientation(VERTICAL);
		// Attaches the inflated layout to this view so the three lookups below search its
		// children; this must run before any setter.
		LayoutInflater.from(getContext()).inflate(R.layout.view_uiexerciseattrcell, this, true);

		textView1 = findViewById(R.id.view_uiexerciseattrcell_textView1);
		textView2 = findViewById(R.id.view_uiexerciseattrcell_textView2);
		textView3 = findViewById(R.id.view_uiexerciseattrcell_textView3);
	}

	public TextView getTextView1() 
	{
		return textView1;
	}

	public TextView getTextView2() 
	{
		return textView2;
	}

	public TextView getTextView3() 
	{
		return textView3;
	}

	public void setText1(CharSequence text) 
	{
		if (text != null) 
		{
			textView1.setText(text);
		}
	}

	public void setText1Size(int textSize) 
	{
		if (textSize > 0) 
		{
			// TextView.setTextSize(float) reads the value as sp, whereas the constructor sets
			// pixels, e.g. passing 15 here matches the 15sp default.
			textView1.setTextSize(textSize);
		}
	}

	public void setText1Color(int textColor) 
	{
		if (textColor != 0) 
		{
			textView1.setTextColor(textColor);
		}
	}

	public void setText2(CharSequence text) 
	{
		if (text != null) 
		{
			textView2.setText(text);
		}
	}

	public void setText2Size(int textSize) 
	{
		if (textSize > 0) {
			textView2.setTextSize(textSize);
		}
	}

	public void setText2Color(int textColor) 
	{
		if (textColor != 0) 
		{
			textView2.setTextColor(textColor);
		}
	}

	public void setText3(CharSequence text) 
	{
		if (text != null) 
		{
			textView3.setText(text);
		}
	}

	public void setText3Size(int textSize) 
	{
		if (textSize > 0) 
		{
			textView3.setTextSize(textSize);
		}
	}

	public void setText3Color(int textColor)
	{
		if (textColor != 0) 
		{
			textView3.setTextColor(textColor);
		}
	}
	
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    private static int px2sp(Context context, float pxValue) {
    	final float scale = context.getResources().getDisplayMetrics().scaledDensity;
    	// Adding 0.5 before the int cast rounds to the nearest whole number for non-negative
    	// values, e.g. 45 px at scale 3.0 gives 15.
    	return (int) (pxValue / scale + 0.5f);
    }
    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(Context context, float spValue) {
    	final float scale = context.getResources().getDisplayMetrics().scaledDensity;
    	// The same rounding applies in this direction, e.g. 15sp at scale 2.75 is 41.25, and
    	// adding 0.5 then truncating gives 41.
    	return (int) (spValue * scale + 0.5f);
    }
}
