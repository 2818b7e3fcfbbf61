package com.elnevel;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * NumericWheel that shows the items of a list; getValue returns the index of the middle item.
 */
public class StringWheel extends NumericWheel {
	private List<String> mList = new ArrayList<String>();

	public StringWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<String> list) {
		mList = list;
	}

	public void setMinValue(int min) {
		this.min = min;
	}

	@Override
	protected String label(int position) {
		return mList.get(position);
	}
}
