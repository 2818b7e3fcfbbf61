/*
 * Binds a list of ActivityData records to rows of the activity_list_tab2 layout in a ListView. The
 * caller supplies the list and can swap it with setList or changeList. Neither of these calls
 * notifyDataSetChanged. getView inflates a row only when no recycled view is given, and keeps its
 * child views in a ViewElements tag. Every bind then resets each child from the record: the
 * peak-flow arrow, the two medication icons, the date and the formatted value.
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

public class ActivityMenuListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Static, so every constructor call replaces the inflater that all instances of this adapter
	 * use.
	 */
	private static LayoutInflater mInflater = null;

	/**
	 * Index 0 is used below ElneVel.LOW, index 2 above ElneVel.HIGH, and index 1 for values from
	 * LOW to HIGH inclusive.
	 */
	private final ArrayList<Integer> arrows = NewEntry.Arrows();
	private ArrayList<ActivityData> elements;

	public ActivityMenuListAdapter(Context c, LayoutInflater l, ArrayList list) {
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
		// Row views are reused by the list, so every child touched below must be set on both
		// branches, or it keeps the previous record's state.
		View v = null;
		ViewElements item = null;
		final ActivityData data = (ActivityData) getItem(position);

		if (convertView == null) {
			v = mInflater.inflate(R.layout.activity_list_tab2, null);
			item = new ViewElements();

			item.date = (TextView) v.findViewById(R.id.date);
			item.vas = (TextView) v.findViewById(R.id.vas);

			item.img_vas = (ImageView) v.findViewById(R.id.img_vas);
			item.img_N = (ImageView) v.findViewById(R.id.img_N);
			item.img_R = (ImageView) v.findViewById(R.id.img_R);
			v.setTag(item);
		} else {
			v = convertView;
			item = (ViewElements) v.getTag();
		}
		if (data.pick_flow < ElneVel.LOW)
			item.img_vas.setImageResource(arrows.get(0));
		else if (data.pick_flow > ElneVel.HIGH)
			item.img_vas.setImageResource(arrows.get(2));
		else
			item.img_vas.setImageResource(arrows.get(1));

		// Each medication icon is either made visible with its image or set to GONE, so a recycled
		// row never keeps the other record's icon.
		if (data.medN) {
			item.img_N.setVisibility(View.VISIBLE);
			item.img_N.setImageResource(R.drawable.icon_30x30_regel);
		} else
			item.img_N.setVisibility(View.GONE);

		if (data.medR) {
			item.img_R.setVisibility(View.VISIBLE);
			item.img_R.setImageResource(R.drawable.icon_30x30_bedarf);
		} else
			item.img_R.setVisibility(View.GONE);

		item.date.setText(data.date);
		item.date.setTextColor(mContext.getResources().getColor(R.color.silver));

		item.vas.setText(ElneVel.formatPeakFlow(data.pick_flow, mContext));
		
		return v;
	}

	@Override
	public int getViewTypeCount() {

		// Two view types are declared, but getItemViewType returns 1 for every position from 0 to
		// size-1.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only a position equal to the list size maps to type 0; all list rows share type 1 and
		// recycle into each other.
		return (position == this.elements.size()) ? 0 : 1;
	}

	private class ViewElements {
		public TextView date;
		public TextView vas;
		public ImageView img_N;
		public ImageView img_R;
		public ImageView img_vas;
	}

	public void changeList(ArrayList<ActivityData> list) {
		elements = list;
	}

}
