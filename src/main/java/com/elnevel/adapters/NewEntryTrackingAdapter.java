/*
 * Shows rows of choice buttons built from string arrays, where the array length decides the
 * layout: a 6-element array fills four buttons, and any other length fills three and hides the
 * fourth. In each array the labels come first, then the letter of the selected button, then a
 * position string that is passed to every button's SetPosition. Rows are inflated from one layout
 * and reused through a ViewElements holder kept in the tag. The list is held by reference and
 * swapped whole by setList or changeList.
 */
package com.elnevel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnevel.ListButton;
import com.elnevel.R;

import java.util.ArrayList;

/**
 * ListAdapter for New Entry
 */
public class NewEntryTrackingAdapter extends BaseAdapter {

    private ArrayList<String[]> elements;
    private Context mContext;
    /**
     * Static, shared by every instance and overwritten by each constructor.
     */
    private static LayoutInflater mInflater = null;

    public NewEntryTrackingAdapter(Context context, LayoutInflater i, ArrayList list) {
        this.elements = list;
        this.mContext = context;
        this.mInflater = i;
    }

    public void setList(ArrayList newList) {
        this.elements = newList;
    }

    /**
     * Holder for the four buttons of a row, found once per inflated view.
     */
    public class ViewElements {
        public ListButton A;
        public ListButton B;
        public ListButton C;
        public ListButton D;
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
        String[] data = this.elements.get(i);

        View vi = view;
        ViewElements vh;

        if (view == null) {
            vi = mInflater.inflate(R.layout.new_entry_tracking_tab, null);
            vh = new ViewElements();

            vh.A = (ListButton) vi.findViewById(R.id.take1);
            vh.B = (ListButton) vi.findViewById(R.id.take2);
            vh.C = (ListButton) vi.findViewById(R.id.take3);
            vh.D = (ListButton) vi.findViewById(R.id.take4);

            vi.setTag(vh);
        }
        else {
            vh = (ViewElements) vi.getTag();
        }

        // Three-button form: elements 0 to 2 are labels, 3 is the selected letter and 4 is the
        // position, so the array needs at least five elements. For example {"1","2","3","B","7"}
        // paints B orange, A and C grey, and sets position 7 on each button.
        if (data.length != 6) {
            if (data[3].equals("A")) {
                vh.A.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_orange));
            } else {
                vh.A.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
            }
            if (data[3].equals("B")) {
                vh.B.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_orange));
            } else {
                vh.B.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
            }
            if (data[3].equals("C")) {
                vh.C.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_orange));
            } else {
                vh.C.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
            }

            vh.A.setText("" + data[0]);
            vh.B.setText("" + data[1]);
            vh.C.setText("" + data[2]);

            // An empty position string falls back to 4, the index of the position element itself;
            // a non-numeric one makes parseInt throw NumberFormatException.
            int poz = 4;
            if (!data[4].equals("")) {
                poz = Integer.parseInt(data[4].trim());
            }
            vh.A.SetPosition(poz);
            vh.B.SetPosition(poz);
            vh.C.SetPosition(poz);

            // Hidden with GONE so the three buttons take the row, and set back to VISIBLE in the
            // other branch because a recycled view may come from either form.
            vh.D.setVisibility(View.GONE);
        }
        else {
            // Four-button form: elements 0 to 3 are labels, 4 is the selected letter and 5 is the
            // position. Exactly one button turns orange, or none if the letter matches no button.
            if (data[4].equals("A")) {
                vh.A.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_orange));
            } else {
                vh.A.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
            }
            if (data[4].equals("B")) {
                vh.B.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_orange));
            } else {
                vh.B.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
            }
            if (data[4].equals("C")) {
                vh.C.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_orange));
            } else {
                vh.C.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
            }
            if (data[4].equals("D")) {
                vh.D.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_orange));
            } else {
                vh.D.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
            }

            vh.A.setText("" + data[0]);
            vh.B.setText("" + data[1]);
            vh.C.setText("" + data[2]);
            vh.D.setText("" + data[3]);

            // Defaults to 5 when the position string is empty, mirroring the three-button form.
            int poz = 5;
            if (!data[5].equals("")) {
                poz = Integer.parseInt(data[5].trim());
            }
            vh.A.SetPosition(poz);
            vh.B.SetPosition(poz);
            vh.C.SetPosition(poz);
            vh.D.SetPosition(poz);
            vh.D.setVisibility(View.VISIBLE);
        }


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
    public void changeList(ArrayList<String[]> list) {
        this.elements = list;
    }
}
