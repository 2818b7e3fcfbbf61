package com.elnevel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Vertical wheel showing the current value between its neighbours. A drag or fling up or down, or
 * a tap above or below the middle, steps it by one within min..max. getValue returns the position
 * times the interval, so a 0..3 wheel with interval 15 gives 0, 15, 30 or 45.
 */
public class NumericWheel extends View {
	/** Shows the values with two digits, e.g. 05. */
	public boolean fillFlag = false;
	protected int min = 0;
	protected int max = 0;
	protected int position = 0;
	private int interval = 1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mDownY, mLastY;
	private boolean mDragged;

	public NumericWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(24 * getResources().getDisplayMetrics().density);
	}

	public void setMaxValue(int max) {
		this.max = max;
	}

	public void setValue(int position) {
		this.position = Math.max(min, Math.min(max, position));
		invalidate();
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getValue() {
		return position * interval;
	}

	protected String label(int position) {
		int value = position * interval;
		return fillFlag ? String.format(ElneVel.format, value) : Integer.toString(value);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int row = (int) (mPaint.getTextSize() * 1.5f);
		setMeasuredDimension(resolveSize(row * 2, widthMeasureSpec), resolveSize(row * 3, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = getHeight() / 3f;
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawRect(0, row, getWidth(), row * 2, mPaint);
		for (int i = -1; i <= 1; i++) {
			if (position + i < min || position + i > max)
				continue;
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(label(position + i), getWidth() / 2f, row * (i + 1.5f) + mPaint.getTextSize() / 3, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float row = getHeight() / 3f;
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = y;
			mDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up by one row shows the next value.
			for (; row > 0 && mLastY - y >= row; mLastY -= row, mDragged = true)
				setValue(position + 1);
			for (; row > 0 && y - mLastY >= row; mLastY += row, mDragged = true)
				setValue(position - 1);
			break;
		case MotionEvent.ACTION_UP:
			if (mDragged)
				break;
			if (Math.abs(y - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				setValue(position + (y < mDownY ? 1 : -1)); // a short fling
			else if (y < row)
				setValue(position - 1);
			else if (y > row * 2)
				setValue(position + 1);
			break;
		}
		return true;
	}
}
