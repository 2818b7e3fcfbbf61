/*
 * Binds MedicationData records to rows of the options_medications_list_tab layout. Each row shows
 * the name with a usage line, an icon chosen by category, and a quantity icon from the ratio of
 * usage to package size. As in the other list adapters, the list is swapped through setList or
 * changeList without a refresh call. getView inflates only when it gets no recycled view, and then
 * binds through the cached ViewElements.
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
import com.elnevel.data.MedicationData;

import java.util.ArrayList;

public class MedicationsListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Static, so a new MedicationsListAdapter replaces the inflater for every instance.
	 */
	private static LayoutInflater mInflater = null;

	private ArrayList<MedicationData> elements;

	public MedicationsListAdapter(Context c, LayoutInflater l, ArrayList list) {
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
		final MedicationData data = (MedicationData) getItem(position);

		if (convertView == null) {
			v = mInflater.inflate(R.layout.options_medications_list_tab, null);
			item = new ViewElements();

			item.text = (TextView) v.findViewById(R.id.label1);
			item.category = (ImageView) v.findViewById(R.id.icon);
			item.quantity = (ImageView) v.findViewById(R.id.icon2);
			v.setTag(item);
		} else {
			v = convertView;
			item = (ViewElements) v.getTag();

		}

		item.text.setText(CreateString(data.name, data.usage, data.packageSize));

		// A true category shows icon_30x30_bedarf, and false shows icon_30x30_regel.
		if (data.category)
			item.category.setImageResource(R.drawable.icon_30x30_bedarf);
		else
			item.category.setImageResource(R.drawable.icon_30x30_regel);

		// The ratio is computed in float. For example, usage 2 of packageSize 10 gives 0.2, which
		// is below 0.3, so it shows the down icon; 8 of 10 gives 0.8, the up icon. If packageSize
		// is 0, a positive usage gives Infinity and the up icon, and 0/0 gives NaN, which fails
		// both tests and shows the normal icon.
		if (((float) data.usage / (float) data.packageSize) < 0.3)
			item.quantity.setImageResource(R.drawable.icon_30x30_down);
		else if (((float) data.usage / (float) data.packageSize) > 0.7)
			item.quantity.setImageResource(R.drawable.icon_30x30_up);
		else
			item.quantity.setImageResource(R.drawable.icon_30x30_normal);// normal

		return v;
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (position == this.elements.size()) ? 0 : 1;
	}

	public class ViewElements {
		public TextView text;
		public ImageView category;
		public ImageView quantity;
	}

	private String CreateString(String name, int usage, int packageSize) {
		// The resource string is wrapped in parentheses and then filled with usage and packageSize
		// in that order, on a second line under the name.
		return name + "\n" + String.format("(" + mContext.getResources().getString(R.string.of_10_units_left) + ")", usage, packageSize);
	}

	public void changeList(ArrayList<MedicationData> list) {
		elements = list;
	}

}
