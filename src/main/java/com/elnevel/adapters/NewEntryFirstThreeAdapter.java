/*
 * Shows a list of FirstThreeData rows, each an icon plus two labels, inflating one row layout and
 * reusing recycled rows through a ViewElements holder kept in the view's tag. The backing list is
 * held by reference and replaced whole by setList or changeList. Neither method calls
 * notifyDataSetChanged, so the caller must do that for the new rows to appear.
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
import com.elnevel.data.FirstThreeData;

import java.util.ArrayList;

/**
 * ListAdapter for New Entry
 */
public class NewEntryFirstThreeAdapter extends BaseAdapter {

    private ArrayList<FirstThreeData> elements;
    private Context mContext;
    /**
     * Static, so one inflater is shared by every instance and each construction overwrites it.
     */
    private static LayoutInflater mInflater = null;

    public NewEntryFirstThreeAdapter(Context context, LayoutInflater i, ArrayList list) {
        this.elements = list;
        this.mContext = context;
        this.mInflater = i;
    }

    public void setList(ArrayList newList) {
        this.elements = newList;
    }

    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewElements {
        public ImageView img;
        public TextView label1;

        public TextView label2;
    }

    @Override
    public int getCount() {
        return this.elements.size();
    }

    @Override
    public Object getItem(int i) {
        return this.elements.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FirstThreeData data = this.elements.get(i);

        View vi = view;
        ViewElements vh;

        // A null view means no recycled row is available, so the layout is inflated and its holder
        // attached; otherwise the holder stored in the tag is reused.
        if (view == null) {
            vi = mInflater.inflate(R.layout.new_entry_first_three_tab, null);
            vh = new ViewElements();

            vh.img = (ImageView) vi.findViewById(R.id.img);
            vh.label1 = (TextView) vi.findViewById(R.id.label);
            vh.label2 = (TextView) vi.findViewById(R.id.data);

            vi.setTag(vh);
        }
        else {
            vh = (ViewElements) vi.getTag();
        }


        vh.label1.setText(data.label1);


        // Cleared first so a recycled row never keeps the previous item's second label when this
        // item's label2 is empty.
        vh.label2.setText("");

        if (!data.label2.equals("")) {
            vh.label2.setText(data.label2);
        }


        vh.img.setImageResource(data.imgId);



        return vi;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == this.elements.size()) { return 0; }
        else { return 1; }
    }


    /**--------------------------------------------------------------------------------------------
     * Change List
     * @param list ArrayList
     * ------------------------------------------------------------------------------------------*/
    public void changeList(ArrayList<FirstThreeData> list) {
        this.elements = list;
    }
}
