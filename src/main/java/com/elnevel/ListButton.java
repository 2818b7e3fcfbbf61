package com.elnevel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button placed in a list row; position tells the click handler which row it belongs to.
 */
public class ListButton extends Button {
	public int position;

	public ListButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetPosition(int position) {
		this.position = position;
	}
}
