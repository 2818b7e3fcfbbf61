/*
 * Binds CheckData records to rows of the check_list_tab layout. Each row shows a points text or
 * the date, a mail icon, a trend icon from the score, and an optional type label. As in the other
 * list adapters, the caller swaps the list with setList or changeList, and neither refreshes the
 * view. getView caches child views in a ViewElements tag and rewrites them on every bind.
 */
package com.elnevel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevel.R;
import com.elnevel.data.CheckData;

import java.util.ArrayList;

public class CheckListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Static, so building another CheckListAdapter replaces the inflater for every instance.
	 */
	private static LayoutInflater mInflater = null;

	private ArrayList<CheckData> elements;

	public CheckListAdapter(Context c, LayoutInflater l, ArrayList list) {
		elements = list;
		mContext = c;

		mInflater = l;
	}

	public void setList(ArrayList list) {
		elements = list;
	}

	@Override
	public int getCount() {
		return elements.size();
	}

	@Override
	public Object getItem(int position) {
		return elements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		ViewElements item = null;

		final CheckData data = (CheckData) getItem(position);

		if (convertView == null) {
			v = mInflater.inflate(R.layout.check_list_tab, null);
			item = new ViewElements();

			item.textData = (TextView) v.findViewById(R.id.label3);
			item.type = (TextView) v.findViewById(R.id.label2);
			item.textPoints = (TextView) v.findViewById(R.id.label1);
			item.face = (ImageView) v.findViewById(R.id.icon2);
			item.trend = (ImageView) v.findViewById(R.id.icon1);

			v.setTag(item);
		} else {
			v = convertView;
			item = (ViewElements) v.getTag();

		}

		// points -1 means no score. The date then goes into the points field, and label3 is
		// emptied.
		if (data.points != -1) {
			item.textPoints.setText(CreateStringData(data.points));
			item.textData.setTextColor(mContext.getResources().getColor(R.color.silver));
			item.textData.setText(data.date);
		} else {
			item.textPoints.setText(data.date);
			item.textData.setText("");
		}

		// The mail icon uses INVISIBLE instead of GONE, so it keeps its space and rows stay
		// aligned.
		if (data.mail) {
			item.face.setImageResource(R.drawable.icon_30x30_mail);
			item.face.setVisibility(View.VISIBLE);
		} else
			item.face.setVisibility(View.INVISIBLE);

		// Scores 0 to 2 show the down icon, and exactly 5 shows the up icon. Every other score,
		// such as 3, 4 or 6, shows the normal icon. For example, a score of 4 passes both tests
		// and gets icon_30x30_normal.
		if (data.points != -1) {
			item.trend.setVisibility(View.VISIBLE);
			if (data.points < 3)
				item.trend.setImageResource(R.drawable.icon_30x30_down);
			else if (data.points == 5)
				item.trend.setImageResource(R.drawable.icon_30x30_up);
			else
				item.trend.setImageResource(R.drawable.icon_30x30_normal);// normal
		} else {
			// A row with no score hides the trend icon but keeps its space, matching the mail
			// icon.
			item.trend.setVisibility(View.INVISIBLE);
		}

		// data.type must not be null. An empty type collapses the label to zero height instead of
		// hiding it, and a recycled label gets its height back.
		if (!data.type.equals("")) {
			// setHeight(0) on an earlier bind fixed both the minimum and maximum height at zero.
			// This line only restores the maximum.
			item.type.setMaxHeight(Integer.MAX_VALUE);
			item.type.setText(data.type);
			item.type.setVisibility(View.VISIBLE);
		} else
			item.type.setHeight(0);

		return v;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Every valid row position gives type 1; only position size would give 0.
		return (position == this.elements.size()) ? 0 : 1;
	}

	private class ViewElements {
		public TextView textData;
		public TextView textPoints;
		public ImageView trend;
		public ImageView face;
		public TextView type;
	}

	/**
	 * Uses the R.string.point format only when points is exactly 1, and R.string.points for every
	 * other value. Each format is filled with the number.
	 */
	private String CreateStringData(int points) {

		return (points == 1) ? String.format(mContext.getResources().getString(R.string.point), points) : String.format(
				mContext.getResources().getString(R.string.points), points);

	}

	public void changeList(ArrayList<CheckData> list) {
		elements = list;
	}

}
