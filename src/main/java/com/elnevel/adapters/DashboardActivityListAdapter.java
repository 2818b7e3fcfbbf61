/*
 * Binds ActivityData records to rows of the activity_list_tab layout for the dashboard. Each row
 * has a type text, a peak-flow value, a date and an arrow icon. A negative pick_flow marks a row
 * that has no measured value. getView caches child views in a ViewElements tag and chooses between
 * a text-only row and a full row with an arrow. The caller swaps the data with setList or
 * changeList, and neither calls notifyDataSetChanged.
 */
package com.elnevel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.activitymenu.NewEntry;
import com.elnevel.data.ActivityData;

import java.util.ArrayList;

public class DashboardActivityListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Static, so the latest constructor call sets the inflater for every instance.
	 */
	private static LayoutInflater mInflater = null;

	/**
	 * The arrow images are chosen by index: 0 below ElneVel.LOW, 2 above ElneVel.HIGH, and 1 from
	 * LOW to HIGH inclusive.
	 */
	private final ArrayList<Integer> arrows = NewEntry.Arrows();
	private ArrayList<ActivityData> elements;
	private int type;

	public DashboardActivityListAdapter(Context c, LayoutInflater l, ArrayList list) {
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
		final ActivityData data = (ActivityData) getItem(position);

		if (convertView == null) {
			v = mInflater.inflate(R.layout.activity_list_tab, null);
			item = new ViewElements();
			item.type = (TextView) v.findViewById(R.id.type);
			item.vas = (TextView) v.findViewById(R.id.vas);
			item.date = (TextView) v.findViewById(R.id.date);

			item.img_vas = (ImageView) v.findViewById(R.id.img_vas);
			
			v.setTag(item);
		} else {
			v = convertView;
			item = (ViewElements) v.getTag();

		}
		// Negative pick_flow: the type text and date are set, the value is emptied, and the arrow
		// is removed from the layout with GONE.
		if (data.pick_flow < 0) {
			item.type.setText(data.type);
			item.vas.setText("");
			item.date.setText(data.date);

			item.img_vas.setVisibility(View.GONE);

			item.date.setTextColor(mContext.getResources().getColor(R.color.silver));

		} else {
			item.type.setText(data.type);

			// Makes the arrow visible again, since a recycled row may come from a negative-value
			// record that set it to GONE.
			item.img_vas.setVisibility(View.VISIBLE);
			if (data.pick_flow < ElneVel.LOW)
				item.img_vas.setImageResource(arrows.get(0));
			else if (data.pick_flow > ElneVel.HIGH)
				item.img_vas.setImageResource(arrows.get(2));
			else
				item.img_vas.setImageResource(arrows.get(1));

			
			// A pick_flow of exactly 0 takes this branch and is formatted like any other value.
			item.vas.setText(ElneVel.formatPeakFlow(data.pick_flow, mContext));
			item.date.setText(data.date);
			item.date.setTextColor(mContext.getResources().getColor(R.color.silver));

		}

		return v;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only a position equal to the list size maps to type 0; all real rows share type 1.
		return (position == this.elements.size()) ? 0 : 1;
	}

	private class ViewElements {
		public TextView type;
		public TextView date;
		public TextView vas;

		public ImageView img_vas;

		public TextView mst;
	}

	public void changeList(ArrayList<ActivityData> list) {
		elements = list;
	}

}
