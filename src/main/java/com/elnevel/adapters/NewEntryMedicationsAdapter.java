/*
 * Builds a medication list in which each position is given one of four row kinds by its index.
 * Position 0 is a header, positions before mSecondListStart show three dose buttons (morning,
 * noon, evening), mSecondListStart itself is a separator, and later positions show one button with
 * the taken amount. getView and getItemViewType apply the same index tests, so the list view hands
 * back for reuse only rows of the same kind, and the ViewElements or ViewElements2 holder in the
 * tag matches the branch that casts it. Both dose-row kinds pick an up, down or normal icon from
 * how much of the package has been used.
 */
package com.elnevel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnevel.ListButton;
import com.elnevel.R;
import com.elnevel.data.MedicationData;

import java.util.ArrayList;

/**
 * ListAdapter for New Entry
 */
public class NewEntryMedicationsAdapter extends BaseAdapter {

    private ArrayList<MedicationData> elements;
    private Context mContext;
    /**
     * Static, shared across all instances and overwritten by each constructor.
     */
    private static LayoutInflater mInflater = null;

    /**
     * Also static: the index of the separator row that splits the list, so each new adapter
     * overwrites the value seen by every instance.
     */
    private static int mSecondListStart;

    public NewEntryMedicationsAdapter(Context context, LayoutInflater i, ArrayList list, int secondListStart) {
        this.elements = list;
        this.mContext = context;
        this.mInflater = i;
        this.mSecondListStart = secondListStart;
    }

    public void setList(ArrayList newList) {
        this.elements = newList;
    }

    /**
     * Holder for rows of the first part, with one button per time of day.
     */
    public class ViewElements {
        public ImageView image;
        public TextView name;
        public ListButton morning;
        public ListButton noon;
        public ListButton evening;
    }

    /**
     * Holder for rows after the separator, with a single button.
     */
    public class ViewElements2 {
        public ImageView image;
        public TextView name;
        public ListButton take;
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
        MedicationData data = this.elements.get(i);

        View vi = view;
        ViewElements vh;




        // The separator test comes first, so when mSecondListStart is 0, position 0 becomes the
        // separator rather than the header. The separator and header are inflated anew on each
        // call and ignore the recycled view.
        if (i == mSecondListStart) {
            vi = mInflater.inflate(R.layout.new_entry_medication_mid, null);
        }
        else if (i > mSecondListStart) {
            ViewElements2 vh2;
            if (view == null) {
                vi = mInflater.inflate(R.layout.new_entry_medication_tab2, null);
                vh2 = new ViewElements2();

                vh2.name = (TextView) vi.findViewById(R.id.name);
                vh2.image = (ImageView) vi.findViewById(R.id.icon);
                vh2.take = (ListButton) vi.findViewById(R.id.take1);

                vi.setTag(vh2);
            } else {
                vh2 = (ViewElements2) vi.getTag();
            }

            // Usage over package size picks the icon. For example, 2 of 10 gives 0.2, below 0.3,
            // so the down icon; 8 of 10 gives 0.8, above 0.7, so up; 5 of 10 stays normal. With a
            // package size of 0 the float division gives infinity (up), or NaN for 0 usage, which
            // fails both tests and shows normal.
            if (((float) data.usage / (float) data.packageSize) < 0.3) {
                vh2.image.setImageResource(R.drawable.icon_30x30_down);
            } else if (((float) data.usage / (float) data.packageSize) > 0.7) {
                vh2.image.setImageResource(R.drawable.icon_30x30_up);
            } else {
                vh2.image.setImageResource(R.drawable.icon_30x30_normal);
            }

            vh2.name.setText(data.name);
            vh2.take.setText("" + data.dosageTaken);
            vh2.take.SetPosition(i);
        }
        else if (i == 0) {
            vi = mInflater.inflate(R.layout.new_entry_medication_top, null);
        }
        else {


            if (view == null) {
                vi = mInflater.inflate(R.layout.new_entry_medication_tab, null);
                vh = new ViewElements();

                vh.name = (TextView) vi.findViewById(R.id.name);
                vh.image = (ImageView) vi.findViewById(R.id.icon);
                vh.morning = (ListButton) vi.findViewById(R.id.take1);
                vh.noon = (ListButton) vi.findViewById(R.id.take2);
                vh.evening = (ListButton) vi.findViewById(R.id.take3);

                vi.setTag(vh);
            } else {
                vh = (ViewElements) vi.getTag();
            }

            // Same thresholds and icons as the single-button rows.
            if (((float) data.usage / (float) data.packageSize) < 0.3) {
                vh.image.setImageResource(R.drawable.icon_30x30_down);
            } else if (((float) data.usage / (float) data.packageSize) > 0.7) {
                vh.image.setImageResource(R.drawable.icon_30x30_up);
            } else {
                vh.image.setImageResource(R.drawable.icon_30x30_normal);
            }


            vh.name.setText(data.name);

            // A dose of 0 shows an empty grey tab; a nonzero dose shows its number on an orange
            // tab when marked taken and on a grey one otherwise. Every path sets both text and
            // background, so a recycled row carries nothing over from its previous item.
            if (data.dosageMorning != 0) {
                if (data.dosageMorningTaken) {
                    vh.morning.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_orange));
                } else {
                    vh.morning.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
                }
                vh.morning.setText("" + data.dosageMorning);

            } else {
                vh.morning.setText("");
                vh.morning.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
            }

            if (data.dosageNoon != 0) {
                if (data.dosageNoonTaken) {
                    vh.noon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_orange));
                } else {
                    vh.noon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
                }
                vh.noon.setText("" + data.dosageNoon);
            } else {
                vh.noon.setText("");
                vh.noon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
            }
            if (data.dosageEvening != 0) {
                if (data.dosageEveningTaken) {
                    vh.evening.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_orange));
                } else {
                    vh.evening.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
                }
                vh.evening.setText("" + data.dosageEvening);
            } else {
                vh.evening.setText("");
                vh.evening.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tab_g));
            }

            // All three buttons receive the same row index through SetPosition, whatever their
            // dose.
            vh.morning.SetPosition(i);
            vh.noon.SetPosition(i);
            vh.evening.SetPosition(i);
        }

        return vi;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Tests in the same order as getView, so each position's type names the layout actually
        // returned; types run from 0 to 3, within the count of 4.
        if (mSecondListStart == position) { return 2; }
        else if (mSecondListStart < position) { return 3; }
        else if (position == 0) { return 0; }
        else { return 1; }
    }


    /**--------------------------------------------------------------------------------------------
     * Change List
     * @param list ArrayList
     * ------------------------------------------------------------------------------------------*/
    public void changeList(ArrayList<MedicationData> list) {
        this.elements = list;
    }
}
