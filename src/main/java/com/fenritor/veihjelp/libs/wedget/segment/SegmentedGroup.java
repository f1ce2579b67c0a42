package com.fenritor.veihjelp.libs.wedget.segment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * RadioGroup drawn as a segmented control: the checked button is filled with the tint colour and
 * the others show the tint colour as text on white.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context) {
		super(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTintColor(int tintColor) {
		int[][] states = { { android.R.attr.state_checked }, {} };
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			StateListDrawable background = new StateListDrawable();
			background.addState(states[0], new ColorDrawable(tintColor));
			background.addState(states[1], new ColorDrawable(Color.WHITE));
			child.setBackground(background);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(new ColorStateList(states, new int[] { Color.WHITE, tintColor }));
			}
		}
	}
}
