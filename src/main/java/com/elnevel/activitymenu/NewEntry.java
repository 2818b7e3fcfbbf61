/*
 * Lets the user record one diary entry (date and time, a peak-flow reading, medicine doses taken,
 * symptom, exercise and cigarette levels, and a note) and save it through DBAdapter. onCreate
 * reads the non-deleted medications of categories 0 and 1 into one list, split at
 * positionSpecialMedicine, and builds a SectionListAdapter over in-memory lists. The click
 * handlers and dialogs change those lists and fields, then call notifyDataSetChanged so the rows
 * redraw. Picking a date goes from a month-grid dialog to an hour/minute dialog, with bufdate
 * holding the chosen day in between. The save button writes the entry and its taking rows, updates
 * each medicine's remaining usage, may raise low-stock notifications, and finishes.
 */
package com.elnevel.activitymenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.ListButton;
import com.elnevel.NumericWheel;
import com.elnevel.R;
import com.elnevel.adapters.CalendarAdapterNewEntry;
import com.elnevel.adapters.NewEntryFirstThreeAdapter;
import com.elnevel.adapters.NewEntryMedicationsAdapter;
import com.elnevel.adapters.NewEntryTrackingAdapter;
import com.elnevel.adapters.SectionListAdapter;
import com.elnevel.data.FirstThreeData;
import com.elnevel.data.MedicationData;
import com.elnevel.database.DBAdapter;
import com.elnevel.notifications.NotificationMedicineRunningOut;
import com.elnevel.preferences.AsthmaPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NewEntry extends Activity {
    /**
     * Arrow drawables from Arrows(), indexed 0 for a low reading, 1 for normal and 2 for high;
     * onClickPeakFlow relies on this order.
     */
    private ArrayList<Integer> reading;
    private Context mContext = this;
    /**
     * Regular medicines come first, then the category-1 (rescue) medicines. Each group starts with
     * a blank placeholder entry if its cursor had rows. Button handlers index this list directly
     * by ListButton.position.
     */
    private ArrayList<MedicationData> listMedications;
    /**
     * Each tracking list holds a single array of option labels followed by the selected letter and
     * a fixed marker; the letter starts as "A" and is rewritten by ChangeTracking.
     */
    private ArrayList<String[]> plainTracking1 = new ArrayList<>();
    private ArrayList<String[]> plainTracking2 = new ArrayList<>();
    private ArrayList<String[]> plainTracking3 = new ArrayList<>();
    /**
     * Backs the first section: element 0 is the date row and element 1 is the reading row, and
     * their label2 and imgId are rewritten in place by the dialogs.
     */
    private ArrayList<FirstThreeData> firstThree = new ArrayList<>();
    private SectionListAdapter adapter;
    /**
     * Stays 0 until the peak-flow dialog is accepted, so an entry saved without a reading stores
     * 0.
     */
    private int peak_flow;
    /**
     * Holds exactly one string, the note text, shared by the notes section adapter, the notes
     * dialog and the save handler.
     */
    private ArrayList<String> notesText = new ArrayList<>();
    /**
     * Entry timestamp in milliseconds; set to now in onCreate and replaced when the time dialog is
     * accepted.
     */
    private long date;
    /**
     * Index in listMedications where the rescue group starts: the rescue placeholder sits here and
     * rescue medicines follow it.
     */
    private int positionSpecialMedicine;
    /**
     * Kept as a field so the time dialog can reshow it on a key press or dismiss it on accept.
     */
    public Dialog mDialogDate;
    private CalendarAdapterNewEntry gridAdapter;
    public TextView nowaDay;
    /**
     * Millisecond time of the day picked in the grid; its date part, not its hour or minute, ends
     * up in date.
     */
    public long bufdate;
    private AsthmaPreferences mPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The preferences must exist before the tracking sections are decided further down.
        super.onCreate(savedInstanceState);
        mPreferences = new AsthmaPreferences(this);
        reading = Arrows();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        adapter = new SectionListAdapter(this);

        Calendar mCalendar = Calendar.getInstance();
        // Until the user picks another time, the entry is stamped with the moment the screen
        // opened.
        date = mCalendar.getTimeInMillis();

        listMedications = new ArrayList<>();
        firstThree.add(new FirstThreeData(getResources().getString(R.string.date), ElneVel.MakeDateString(mCalendar), 0));
        firstThree.add(new FirstThreeData(getResources().getString(R.string.reading), "", 0));
        adapter.addSection("", new NewEntryFirstThreeAdapter(this, inflater, firstThree));

        //PICK FROM DATABASE AND ADD TO LISTMEDICATIONS
        DBAdapter db = new DBAdapter(this);
        // Both cursors are read here, and the connection is closed before the list is shown.
        db.openReadOnly();
        Cursor mCursorN = db.getAllMedicationOfCategory(0);
        Cursor mCursorR = db.getAllMedicationOfCategory(1);

        // The placeholder depends only on the row count, so it is added even when every row in
        // this category is marked deleted.
        if (mCursorN.getCount() != 0)
            listMedications.add(new MedicationData(0, "", true, 0, 0, false, false, false, 0));
        mCursorN.moveToFirst();
        while (!mCursorN.isAfterLast()) {
            // Rows flagged deleted are skipped; the trailing false, false, false, 0 start each
            // medicine with no doses taken and no rescue amount.
            if (mCursorN.getInt(DBAdapter.MEDICATIONS_COL_DELETED) == 0)
                listMedications.add(new MedicationData(mCursorN.getInt(DBAdapter.MEDICATIONS_COL_ID), mCursorN.getString(DBAdapter.MEDICATIONS_COL_NAME), (mCursorN.getInt(DBAdapter.MEDICATIONS_COL_TYPE) != 0), mCursorN.getInt(DBAdapter.MEDICATIONS_COL_SIZE), mCursorN.getInt(DBAdapter.MEDICATIONS_COL_FILL)
                        , mCursorN.getInt(DBAdapter.MEDICATIONS_COL_FREQUENCY_OF_INTAKE), mCursorN.getInt(DBAdapter.MEDICATIONS_COL_DOSE1), mCursorN.getInt(DBAdapter.MEDICATIONS_COL_DOSE2), mCursorN.getInt(DBAdapter.MEDICATIONS_COL_DOSE3), false, false, false, 0));
            mCursorN.moveToNext();
        }
        mCursorN.close();
        // Recorded before the rescue placeholder is added, so this index is exactly where that
        // placeholder lands.
        positionSpecialMedicine = listMedications.size();
        if (mCursorR.getCount() != 0)
            listMedications.add(new MedicationData(0, "", true, 0, 0, false, false, false, 0));

        // Guarded by the count so the do-while body only runs when the cursor has rows; it stops
        // when moveToNext returns false.
        if (mCursorR.getCount() != 0)
            do
                if (mCursorR.getInt(DBAdapter.MEDICATIONS_COL_DELETED) == 0)
                    listMedications.add(new MedicationData(mCursorR.getInt(DBAdapter.MEDICATIONS_COL_ID), mCursorR.getString(DBAdapter.MEDICATIONS_COL_NAME), (mCursorR.getInt(DBAdapter.MEDICATIONS_COL_TYPE) != 0), mCursorR.getInt(DBAdapter.MEDICATIONS_COL_SIZE), mCursorR.getInt(DBAdapter.MEDICATIONS_COL_FILL)
                            , mCursorR.getInt(DBAdapter.MEDICATIONS_COL_FREQUENCY_OF_INTAKE), mCursorR.getInt(DBAdapter.MEDICATIONS_COL_DOSE1), mCursorR.getInt(DBAdapter.MEDICATIONS_COL_DOSE2), mCursorR.getInt(DBAdapter.MEDICATIONS_COL_DOSE3), false, false, false, 0));
            while (mCursorR.moveToNext());
        mCursorR.close();
        db.close();
        // A size above 1 means the list holds more than a single placeholder; otherwise the
        // medication section is left out entirely.
        if (listMedications.size() > 1)
            adapter.addSection(getResources().getString(R.string.previous_days_medication),
                    new NewEntryMedicationsAdapter(this, inflater, listMedications, positionSpecialMedicine));

        // Index 3 holds the selected level and starts at "A", which the save handler maps to 1.
        plainTracking1.add(new String[]{getResources().getString(R.string.none), getResources().getString(R.string.moderate), getResources().getString(R.string.severe), "A", "1"});
        adapter.addSection(getResources().getString(R.string.symptoms),
                new NewEntryTrackingAdapter(this, inflater, plainTracking1));

        // When exercise tracking is off, plainTracking2 stays empty, and the save handler then
        // stores 0 for exercise.
        if (mPreferences.getExerciseTracking()) {
            plainTracking2.add(new String[]{getResources().getString(R.string.none), getResources().getString(R.string.moderate), getResources().getString(R.string.intensive), "A", "2"});
            adapter.addSection(getResources().getString(R.string.exercise),
                    new NewEntryTrackingAdapter(this, inflater, plainTracking2));
        }

        if (mPreferences.getSmokingTracking()) {
            // This array has four option labels, so the selected letter sits at index 4 rather
            // than 3; ChangeTracking and the save handler both use that index.
            plainTracking3.add(new String[]{getResources().getString(R.string.none), "1-10", "11-20", ">20", "A", "3"});
            adapter.addSection(getResources().getString(R.string.cigarettes),
                    new NewEntryTrackingAdapter(this, inflater, plainTracking3));
        }

        // The notes section is a plain ArrayAdapter over notesText, so changing element 0 and
        // notifying the outer adapter updates the shown text.
        notesText.add("");
        adapter.addSection(getResources().getString(R.string.notes),
                new ArrayAdapter<>(this, R.layout.new_entry_notes, R.id.label, notesText));

        ListView listAll = new ListView(this);

        listAll.setAdapter(adapter);
        listAll.setFocusable(false);
        listAll.setScrollbarFadingEnabled(false);
        listAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions 1 and 2 of the combined list open the date and the peak-flow dialogs;
                // taps on any other row are ignored here.
                switch (position) {
                    case 1:
                        setDate(v);
                        break;
                    case 2:
                        onClickPeakFlow(v);
                        break;
                }
            }
        });

        LinearLayout activeLayout = new LinearLayout(this);
        activeLayout.setOrientation(LinearLayout.VERTICAL);
        // The title bar inflated here supplies the logo and save buttons looked up after
        // setContentView.
        activeLayout.addView(inflater.inflate(R.layout.title_bar_plain, null));
        activeLayout.addView(listAll);

        setContentView(activeLayout);

        ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MakeBack is called before finishing the activity.
                ElneVel.MakeBack(mContext);
                ((Activity) mContext).finish();
            }
        });

        Button save = (Button) findViewById(R.id.save);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBAdapter db = new DBAdapter(v.getContext());
                db.open();
                // Maps the selected letter to a stored level: A to 1, B to 2, C to 3. An empty
                // list or any other letter leaves 0.
                int symptoms = 0;
                if (plainTracking1.size() > 0) {
                    if (plainTracking1.get(0)[3].equals("A"))
                        symptoms = 1;
                    if (plainTracking1.get(0)[3].equals("B"))
                        symptoms = 2;
                    if (plainTracking1.get(0)[3].equals("C"))
                        symptoms = 3;
                }
                int exercises = 0;
                if (plainTracking2.size() > 0) {
                    if (plainTracking2.get(0)[3].equals("A"))
                        exercises = 1;
                    if (plainTracking2.get(0)[3].equals("B"))
                        exercises = 2;
                    if (plainTracking2.get(0)[3].equals("C"))
                        exercises = 3;
                }
                // Cigarettes use index 4 and add D as level 4; for example, a selected "C" is
                // stored as 3.
                int cigaretts = 0;
                if (plainTracking3.size() > 0) {
                    if (plainTracking3.get(0)[4].equals("A"))
                        cigaretts = 1;
                    if (plainTracking3.get(0)[4].equals("B"))
                        cigaretts = 2;
                    if (plainTracking3.get(0)[4].equals("C"))
                        cigaretts = 3;
                    if (plainTracking3.get(0)[4].equals("D"))
                        cigaretts = 4;
                }
                // The returned row id links each taking row below to this entry; it is cast to int
                // for insertTaking.
                long rowId = db.insertEntry(date, peak_flow, symptoms, exercises, cigaretts, notesText.get(0));

                SharedPreferences settings = getSharedPreferences("reminderMedicationLimit", 0);

                int percent = settings.getInt("percent", 0);

                // Turns the stored choice into a percentage threshold: 1 gives 10, 2 gives 20, 3
                // gives 50, and 0 gives -1, which no clamped usage over a positive package size
                // can fall below, so no notification is raised. Any other stored value is used as
                // the percentage unchanged.
                switch (percent) {
                    case 1:
                        percent = 10;
                        break;
                    case 2:
                        percent = 20;
                        break;
                    case 3:
                        percent = 50;
                        break;
                    case 0:
                        percent = -1;
                        break;
                }

                ArrayList<Integer> usage1 = new ArrayList<>();
                ArrayList<Integer> usage2 = new ArrayList<>();

                SharedPreferences notificationCache = getSharedPreferences("noti", 0);
                int usageInstance;

                // Starts at 1 to skip the regular placeholder at 0 and stops before the rescue
                // placeholder. A taking row is written only if at least one of the three doses was
                // ticked.
                for (int i = 1; i < positionSpecialMedicine; i++) {
                    if (listMedications.get(i).dosageMorningTaken || listMedications.get(i).dosageNoonTaken || listMedications.get(i).dosageEveningTaken)
                        db.insertTaking((listMedications.get(i).dosageMorningTaken) ? 1 : 0,
                                (listMedications.get(i).dosageNoonTaken) ? 1 : 0,
                                (listMedications.get(i).dosageEveningTaken) ? 1 : 0, 0, (int) rowId, listMedications.get(i).id);

                    // Remaining usage is usage minus the doses that were ticked. For example,
                    // usage 60 with morning 2 and evening 2 ticked and noon 1 unticked gives 60 -
                    // 4 = 56. usage1 gets one value per regular medicine, at index i - 1.
                    usage1.add(listMedications.get(i).usage - (((listMedications.get(i).dosageMorning * ((listMedications.get(i).dosageMorningTaken) ? 1 : 0)) +
                            (listMedications.get(i).dosageNoon * ((listMedications.get(i).dosageNoonTaken) ? 1 : 0))) + ((listMedications.get(i).dosageEvening * ((listMedications.get(i).dosageEveningTaken) ? 1 : 0)))));


                }

                // Rescue medicines with no amount entered are removed from the list, and i is
                // stepped back so the next element isn't skipped. Afterwards the list, from
                // positionSpecialMedicine + 1 on, lines up one-to-one with usage2.
                for (int i = positionSpecialMedicine + 1; i < listMedications.size(); i++) {
                    if (listMedications.get(i).dosageTaken != 0) {
                        // The wheels only produce 0 to 99, so a nonzero amount here is always
                        // positive.
                        if (listMedications.get(i).dosageTaken > 0)
                            db.insertTaking(0, 0, 0, listMedications.get(i).dosageTaken, (int) rowId, listMedications.get(i).id);
                        usage2.add(listMedications.get(i).usage - listMedications.get(i).dosageTaken);
                    } else {
                        listMedications.remove(i);
                        i--;
                    }
                }

                // Every regular medicine is updated, even one with nothing ticked, using its
                // remaining usage clamped at zero.
                for (int i = 1; i < positionSpecialMedicine; i++) {
                    usageInstance = usage1.get(i - 1);
                    if (usageInstance < 0)
                        usageInstance = 0;
                    // Compares the remaining stock as a percentage of the package size. For
                    // example, 8 left of 200 is 4 percent, which is below a threshold of 10, so a
                    // notification is raised.
                    if (((float) usageInstance / (float) listMedications.get(i).packageSize * 100f < percent)) {
                        NotificationMedicineRunningOut.notify(mContext, usageInstance, listMedications.get(i).packageSize,
                                listMedications.get(i).id);
                    }
                    if (usageInstance < 0)
                        usageInstance = 0;
                    db.updateMedicationForTaking(listMedications.get(i).id, usageInstance);
                }


                for (int i = positionSpecialMedicine + 1; i < listMedications.size(); i++) {
                    // Offsets the index back to usage2's zero-based position; this works only
                    // because the removal pass above kept the two aligned.
                    usageInstance = usage2.get(i - (positionSpecialMedicine + 1));
                    if (usageInstance < 0)
                        usageInstance = 0;
                    if (((float) usageInstance / (float) listMedications.get(i).packageSize * 100f < percent)) {
                        NotificationMedicineRunningOut.notify(mContext, usageInstance, listMedications.get(i).packageSize,
                                listMedications.get(i).id);
                    }

                    db.updateMedicationForTaking(listMedications.get(i).id, usageInstance);
                }
                db.close();
                // The static levels are refreshed after the database connection is closed and
                // before the activity finishes.
                ElneVel.SetStaticLevels(mContext);
                ((Activity) mContext).finish();
            }
        });
    }

    /**
     * Shows the month grid for the current date. Accepting only hides this dialog, so the time
     * dialog can bring it back when a key is pressed.
     */
    public void setDate(View v) {
        mDialogDate = new Dialog(this);
        mDialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        // MakeDateGrid also sets gridAdapter, nowaDay and bufdate, which the accept handlers below
        // read.
        mDialogDate.setContentView(MakeDateGrid(mCalendar));
        mDialogDate.getWindow().setBackgroundDrawableResource(R.drawable.tab);
        Button accept = (Button) mDialogDate.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogDate.hide();
                setTime();
            }
        });
        mDialogDate.show();
    }

    /**
     * Second step of date selection: the hour and minute wheels start from the current date, and
     * accepting applies them to the day held in bufdate.
     */
    public void setTime() {
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
        mDialog.setContentView(R.layout.dialog_wheel_two);

        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(date);
        final NumericWheel hour = (NumericWheel) mDialog.findViewById(R.id.wheel_1);
        // The hour wheel runs 0 to 23 and the minute wheel 0 to 59, matching Calendar.HOUR_OF_DAY
        // and Calendar.MINUTE.
        hour.setMaxValue(23);
        hour.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
        hour.fillFlag = true;
        final NumericWheel minutes = (NumericWheel) mDialog.findViewById(R.id.wheel_2);
        minutes.setMaxValue(59);
        minutes.setValue(mCalendar.get(Calendar.MINUTE));
        minutes.fillFlag = true;

        TextView text1 = (TextView) mDialog.findViewById(R.id.label1);
        TextView text2 = (TextView) mDialog.findViewById(R.id.label2);
        text1.setVisibility(View.VISIBLE);
        text2.setVisibility(View.VISIBLE);

        Button accept = (Button) mDialog.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dialogs are dismissed because the date dialog was only hidden when its
                // accept button was tapped.
                mDialog.dismiss();
                mDialogDate.dismiss();
                Calendar temporary = Calendar.getInstance();
                // Starts from the picked day and replaces its hour and minute; seconds and
                // milliseconds carry over from bufdate.
                temporary.setTimeInMillis(bufdate);
                temporary.set(Calendar.HOUR_OF_DAY, hour.getValue());
                temporary.set(Calendar.MINUTE, minutes.getValue());
                date = temporary.getTimeInMillis();
                // Updates the date row's text in place, and the notify call makes the list redraw
                // it.
                firstThree.get(0).label2 = ElneVel.MakeDateString(temporary);
                adapter.notifyDataSetChanged();
            }
        });
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                mDialog.dismiss();
                mDialogDate.show();
                return false;
            }
        });
        mDialog.show();
    }

    /**
     * Builds the date dialog's view around a CalendarAdapterNewEntry. The arrows move the
     * adapter's shown month, a grid tap stores the tapped day in bufdate, and the returned layout
     * becomes the date dialog's content.
     */
    protected View MakeDateGrid(Calendar relativeTime) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout activeLayout = (LinearLayout) inflater.inflate(R.layout.new_entry_date_dialog, null);

        gridAdapter = new CalendarAdapterNewEntry(this, relativeTime, inflater);

        ImageView left = (ImageView) activeLayout.findViewById(R.id.left);
        ImageView right = (ImageView) activeLayout.findViewById(R.id.right);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // January steps back to December of the year before; any other month goes back
                // one. The header, the adapter's date list from MakeDates, and the grid are then
                // refreshed in that order.
                if (gridAdapter.mTime.get(Calendar.MONTH) == Calendar.JANUARY) {
                    gridAdapter.mTime.add(Calendar.YEAR, -1);
                    gridAdapter.mTime.set(Calendar.MONTH, Calendar.DECEMBER);
                } else {
                    gridAdapter.mTime.add(Calendar.MONTH, -1);
                }
                // %tB gives the full month name in the default locale, followed by the year.
                nowaDay.setText(String.format("%s %d", String.format(Locale.getDefault(), "%tB", gridAdapter.mTime), gridAdapter.mTime.get(Calendar.YEAR)));

                gridAdapter.MakeDates();
                gridAdapter.notifyDataSetChanged();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // December wraps forward to January of the next year; any other month moves
                // forward one.
                if (gridAdapter.mTime.get(Calendar.MONTH) == Calendar.DECEMBER) {
                    gridAdapter.mTime.add(Calendar.YEAR, 1);
                    gridAdapter.mTime.set(Calendar.MONTH, Calendar.JANUARY);
                } else {
                    gridAdapter.mTime.add(Calendar.MONTH, 1);
                }
                nowaDay.setText(String.format("%s %d", String.format(Locale.getDefault(), "%tB", gridAdapter.mTime), gridAdapter.mTime.get(Calendar.YEAR)));
                gridAdapter.MakeDates();
                gridAdapter.notifyDataSetChanged();
            }
        });

        //In case any date is selected.
        GridView grid = (GridView) activeLayout.findViewById(R.id.gridview);
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's items are millisecond times; now is moved to the tapped day so the
                // redrawn grid shows the new choice.
                bufdate = (long) gridAdapter.getItem(position);
                gridAdapter.now.setTimeInMillis(bufdate);
                gridAdapter.notifyDataSetChanged();
            }
        });

        // nowaDay is assigned here, before the dialog is shown, so it is set before either arrow
        // can be clicked.
        nowaDay = (TextView) activeLayout.findViewById(R.id.nowaDay);
        nowaDay.setText(String.format("%s %d", String.format(Locale.getDefault(), "%tB", relativeTime), relativeTime.get(Calendar.YEAR)));

        TextView monday = (TextView) activeLayout.findViewById(R.id.mon);
        TextView tuesday = (TextView) activeLayout.findViewById(R.id.tue);
        TextView wednesday = (TextView) activeLayout.findViewById(R.id.wed);
        TextView thursday = (TextView) activeLayout.findViewById(R.id.thu);
        TextView friday = (TextView) activeLayout.findViewById(R.id.fri);
        TextView saturday = (TextView) activeLayout.findViewById(R.id.sat);
        TextView sunday = (TextView) activeLayout.findViewById(R.id.sun);

        // The row starts on Monday, so Sunday is set last.
        monday.setText(DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM));
        tuesday.setText(DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM));
        wednesday.setText(DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM));
        thursday.setText(DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM));
        friday.setText(DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM));
        saturday.setText(DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM));
        sunday.setText(DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM));

        // Seeds bufdate with the adapter's current day, so accepting without tapping a cell keeps
        // that day.
        bufdate = gridAdapter.now.getTimeInMillis();

        return activeLayout;
    }

    /**
     * Opens a full-window editor prefilled with the current note; only the done button copies the
     * text back into notesText.
     */
    public void onClickNotes(View v) {
        final Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setTitle(getResources().getString(R.string.notes));
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);

        LinearLayout mLayout = new LinearLayout(this);

        final EditText mEdit = new EditText(this);
        Button accept = new Button(this);

        // Both the editor and the done button get weight 1.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setPadding(2, 2, 2, 2);
        mLayout.addView(mEdit, params);
        mLayout.addView(accept);

        mEdit.setText(notesText.get(0));
        // Gravity flags are bit masks, and here adding them gives the same value as combining them
        // with OR, placing the text at the top left.
        mEdit.setGravity(Gravity.TOP + Gravity.LEFT);

        accept.setText(getResources().getString(R.string.done));
        accept.setBackgroundResource(R.drawable.custom_button2);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        params1.weight = 1;

        accept.setLayoutParams(params1);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notesText.set(0, mEdit.getText().toString());
                adapter.notifyDataSetChanged();
                mDialog.dismiss();
            }
        });


        mDialog.setContentView(mLayout);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Asks for the soft keyboard to be shown as soon as the dialog opens.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        mDialog.show();
    }

    /**
     * Flips the morning-dose flag of the medicine at the button's position, so a second tap undoes
     * the first; the save handler reads this flag. The clicked view must be a ListButton.
     */
    public void onClick1(View v) {
        ListButton button = (ListButton) v;

        listMedications.get(button.position).dosageMorningTaken = !listMedications.get(button.position).dosageMorningTaken;
        adapter.notifyDataSetChanged();
    }

    /**
     * Same toggle for the noon dose.
     */
    public void onClick2(View v) {
        ListButton button = (ListButton) v;

        listMedications.get(button.position).dosageNoonTaken = !listMedications.get(button.position).dosageNoonTaken;
        adapter.notifyDataSetChanged();
    }

    /**
     * Same toggle for the evening dose.
     */
    public void onClick3(View v) {
        ListButton button = (ListButton) v;

        listMedications.get(button.position).dosageEveningTaken = !listMedications.get(button.position).dosageEveningTaken;
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks how much of a rescue medicine was taken using two digit wheels that always start at
     * zero. The value is stored on the medicine and shown on the button.
     */
    public void onClickRescue(View v) {
        final Dialog mDialog = new Dialog(mContext);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);

        final ListButton button = (ListButton) v;

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialog.setContentView(R.layout.dialog_wheel_two);

        final NumericWheel tens = (NumericWheel) mDialog.findViewById(R.id.wheel_1);
        tens.setValue(0);
        tens.setMaxValue(9);
        final NumericWheel ones = (NumericWheel) mDialog.findViewById(R.id.wheel_2);
        ones.setValue(0);
        ones.setMaxValue(9);

        Button accept = (Button) mDialog.findViewById(R.id.accept);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Combines the two digits into 0 to 99; for example, tens 1 and ones 2 gives 12. A
                // result of 0 causes the save handler to drop this medicine.
                int value = tens.getValue() * 10 + ones.getValue();
                listMedications.get(button.position).dosageTaken = value;
                adapter.notifyDataSetChanged();
                button.setText((value) + "");
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Selects level A in the tracking section given by the button's position and redraws the list;
     * B, C and D below do the same with their letter.
     */
    public void onClickA(View v) {
        ListButton button = (ListButton) v;

        ChangeTracking(button.position, "A");
        adapter.notifyDataSetChanged();
    }

    public void onClickB(View v) {
        ListButton button = (ListButton) v;

        ChangeTracking(button.position, "B");
        adapter.notifyDataSetChanged();
    }

    public void onClickC(View v) {
        ListButton button = (ListButton) v;

        ChangeTracking(button.position, "C");
        adapter.notifyDataSetChanged();
    }

    public void onClickD(View v) {
        ListButton button = (ListButton) v;

        ChangeTracking(button.position, "D");
        adapter.notifyDataSetChanged();
    }

    /**
     * Positions 1, 2 and 3 write to the symptoms, exercise and cigarettes arrays; any other
     * position changes nothing. The letter is written at the same index the save handler reads.
     */
    private void ChangeTracking(int position, String seek) {
        switch (position) {
            case 1:
                plainTracking1.get(0)[3] = seek;
                break;
            case 2:
                plainTracking2.get(0)[3] = seek;
                break;
            case 3:
                plainTracking3.get(0)[4] = seek;
                break;
        }
    }

    /**
     * Edits the reading with three digit wheels, so the value is limited to 0 to 999. The wheels
     * are seeded from the current peak_flow; for example, 453 gives 4, 5 and 3.
     */
    public void onClickPeakFlow(View v) {
        final Dialog mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);

        mDialog.setContentView(R.layout.dialog_wheel_three);

        TextView text = (TextView) mDialog.findViewById(R.id.label);

        // The unit label follows the preference and uses the l/min string only for L_PER_MINUTE;
        // the number itself is not converted.
        if (mPreferences.getPeakFlowUnit() == AsthmaPreferences.PeakFlowUnit.L_PER_MINUTE)
            text.setText(R.string.l_min);
        else text.setText(R.string.ml_s);

        final NumericWheel hundreds = (NumericWheel) mDialog.findViewById(R.id.wheel_1);
        hundreds.setMaxValue(9);
        hundreds.setValue(peak_flow / 100);

        final NumericWheel tens = (NumericWheel) mDialog.findViewById(R.id.wheel_2);
        tens.setMaxValue(9);
        tens.setValue(peak_flow  / 10 % 10);

        final NumericWheel ones = (NumericWheel) mDialog.findViewById(R.id.wheel_3);
        ones.setMaxValue(9);
        ones.setValue(peak_flow % 10);

        Button accept = (Button) mDialog.findViewById(R.id.accept);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the reading from the digits, then updates the reading row's text and
                // arrow icon.
                peak_flow = hundreds.getValue() * 100 + tens.getValue() * 10 + ones.getValue();

                firstThree.get(1).label2 = ElneVel.formatPeakFlow(peak_flow, mContext);

                // A reading below LOW shows the down arrow, one above HIGH shows the up arrow, and
                // anything from LOW to HIGH inclusive shows the normal one.
                if (peak_flow < ElneVel.LOW) {
                    firstThree.get(1).imgId = reading.get(0);
                } else if (peak_flow > ElneVel.HIGH) {
                    firstThree.get(1).imgId = reading.get(2);
                } else
                    firstThree.get(1).imgId = reading.get(1);
                adapter.notifyDataSetChanged();
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Returns a fresh list on each call; the order down, normal, up is what the indexes 0, 1 and 2
     * in onClickPeakFlow depend on.
     */
    public static ArrayList<Integer> Arrows() {
        ArrayList<Integer> list = new ArrayList<>();
        list.add(R.drawable.icon_30x30_down);
        list.add(R.drawable.icon_30x30_normal);
        list.add(R.drawable.icon_30x30_up);
        return list;
    }
}
