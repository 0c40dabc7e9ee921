/*
 * Compound LinearLayout showing an attribute name, value and unit from its own layout. The
 * attribute constructor inflates, reads the three text attributes, and hands them to the public
 * setters, which callers can also use later; the one-argument constructor only inflates. Each
 * setter ignores null, so text missing from the XML keeps the layout's own value.
 */
package com.zaltator.app.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.wristbandhrpro.R;

public class UISportAttributeCell extends LinearLayout {

	private TextView attrNameTextView;
	private TextView attrValueTextView;
	private TextView attrUnitTextView;

	public UISportAttributeCell(Context context) 
	{
		super(context);
		onViewCreated();
	}

	public UISportAttributeCell(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		onViewCreated();

		CharSequence attrName = null;
		CharSequence attrUnit = null;
		CharSequence attrValue = null;
		// Locals stay null for attributes not in the XML, and the setters below then skip them.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UISportAttributeCell);
		if (typedArray != null) 
		{
			int count = typedArray.getIndexCount();
			for (int i = 0; i < count; i++) 
			{
				int attr = typedArray.getIndex(i);
				switch (attr) 
				{
					case R.styleable.UISportAttributeCell_usa_attrName:
						attrName = typedArray.getText(attr);
						break;
					case R.styleable.UISportAttributeCell_usa_attrUnit:
						attrUnit = typedArray.getText(attr);
						break;
					case R.styleable.UISportAttributeCell_usa_attrValue:
						attrValue = typedArray.getText(attr);
						break;
					default:
						break;
				}
			}
			// The values are applied before recycle, having already been copied into locals; each
			// setter targets a different view, so their order does not change the result.
			setSportName(attrName);
			setSportValue(attrValue);
			setSportUnit(attrUnit);

			typedArray.recycle();
		}
	}


	private void onViewCreated()
	{
		// Inflation must come before every setter, because the setters use the cached views
		// without null checks.
		LayoutInflater.from(getContext()).inflate(R.layout.view_uisportattibute_cell, this, true);

		attrNameTextView = findViewById(R.id.view_uisportattribute_cell_attrNameTextView);
		attrValueTextView = findViewById(R.id.view_uisportattribute_cell_attrValueTextView);
		attrUnitTextView = findViewById(R.id.view_uisportattribute_cell_attrUnitTextView);
	}

	public void setSportName(CharSequence attrName) 
	{
		if (attrName != null) 
		{
			attrNameTextView.setText(attrName);
		}
	}

	public void setSportValue(CharSequence attrValue) 
	{
		if (attrValue != null) 
		{
			attrValueTextView.setText(attrValue);
		}
	}

	public void setSportUnit(CharSequence attrUnit) 
	{
		if (attrUnit != null) 
		{
			attrUnitTextView.setText(attrUnit);
		}
	}
}
