/*
 * Shows the user's saved entries in four interchangeable screens: a sorted list, a scrollable
 * chart, a month calendar and a statistics summary. Each screen method rebuilds the whole content
 * view from scratch. Each one puts the shared activity_menu top bar first, highlights its own tab
 * button and rewires the title logo. The database is opened read-only for each rebuild and closed
 * again. positionChart is shared state: the chart's touch handler sets it, and the list, calendar
 * and statistics screens reset it to -1. The chart rebuild reads it to restore the scroll offset.
 * onCreate and onStart both land on the list screen.
 */
package com.elnevel.activitymenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.adapters.ActivityMenuListAdapter;
import com.elnevel.adapters.CalendarAdapter;
import com.elnevel.adapters.SectionListAdapter;
import com.elnevel.data.ActivityData;
import com.elnevel.data.CheckData;
import com.elnevel.database.DBAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class ActivityMenu extends Activity {
	/**
	 * Kept so the anonymous listeners can reach the activity as a Context and cast it back to
	 * Activity to finish it.
	 */
	private Context					mContext	= this;
	/**
	 * Filled by setList and sorted newest first. The list's click handler indexes it with position
	 * - 1, so its order must match the adapter's rows.
	 */
	private ArrayList<ActivityData>	listActivity;
	private SectionListAdapter		activityAdapter;
	protected LayoutInflater			inflater;
	/**
	 * The chart currently on screen. It is null until the first createGraphLayout call, which uses
	 * that null to skip removing old views.
	 */
	private DrawChart				chart;
	private CalendarAdapter			adapter;
	public TextView					nowaDay;
	/**
	 * Chart type from 0 to 3. The legend button cycles it, and it picks both the header image and
	 * the chart passed to createGraphLayout.
	 */
	private int						chartNumber;
	private ImageView				legendImg;
	private TextView				low, high, max;
	/**
	 * The x coordinate of the previous touch event. Each move computes its distance from this
	 * value, so the drag is applied in per-event steps.
	 */
	private float					scrollX;
	/**
	 * Horizontal scroll offset of the chart in pixels. A value of -1 means the chart has not been
	 * touched since the last reset, and MakeChartView receives true for exactly that case.
	 */
	private int						positionChart;
	/**
	 * fillStatisticItem uses indexes 0, 1 and 2 for values below LOW, between LOW and HIGH, and
	 * above HIGH.
	 */
	private final ArrayList<Integer>	arrows		= NewEntry.Arrows();
	private int						maxVasValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		chartNumber = 0;
		maxVasValue = 0;
		positionChart = -1; 
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// setList never reads its View argument, so a fresh empty view is enough here.
		View v = new View(this);

		listActivity = new ArrayList<ActivityData>();

		setList(v);
	}

	/**
	 * Loads every entry and checks each entry's medications, setting medR for medication type 1
	 * and medN for any other type. Each row becomes an ActivityData. The list is sorted, wrapped
	 * in a single titled section and shown under the top bar; tapping a row opens EntryEdit for
	 * that entry.
	 */
	public void setList(View v) {
		positionChart = -1;
		listActivity.clear();

		DBAdapter db = new DBAdapter(this);
		db.openReadOnly();

		Cursor mCursorEntry = db.getAllEntry();
		int id;
		int VAS;
		Calendar mCalendar;
		String stringDate;
		// The do-while bodies read a row before testing it, so each loop is guarded by a count
		// check after moveToFirst.
		mCursorEntry.moveToFirst();

		if (mCursorEntry.getCount() != 0) {
			do {
				id = mCursorEntry.getInt(DBAdapter.ENTRY_COL_ID);
				Cursor mCursorMedicationsOfEntry = db.getTaking(id);
				boolean medR = false;
				boolean medN = false;
				mCursorMedicationsOfEntry.moveToFirst();
				if (mCursorMedicationsOfEntry.getCount() != 0) {
					do {
						// Column 6 of the taking row is passed to getMedication. An entry with
						// medications of both kinds ends up with both flags true.
						Cursor mCursorMedication = db.getMedication(mCursorMedicationsOfEntry.getInt(6));
						if (mCursorMedication.getCount() != 0) {
							if (mCursorMedication.getInt(DBAdapter.MEDICATIONS_COL_TYPE) == 1)
								medR = true;
							else
								medN = true;
						}
						mCursorMedication.close();
					} while (mCursorMedicationsOfEntry.moveToNext());

				}
				mCursorMedicationsOfEntry.close();
				VAS = mCursorEntry.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);
				
				mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(mCursorEntry.getLong(DBAdapter.ENTRY_COL_TIME));
				stringDate = ElneVel.MakeDateString(mCalendar);
				listActivity.add(new ActivityData(id, VAS, stringDate, mCalendar, medN, medR));

			} while (mCursorEntry.moveToNext());
		}
		db.close();
		// newest entries first
		Collections.sort(listActivity, new Comparator<ActivityData>() {
			@Override
			public int compare(ActivityData a1, ActivityData a2) {
				// Negating compareTo reverses the order. For entries at 10:00 and 12:00 the
				// comparison gives a negative number for the 12:00 entry, so it comes first.
				return -a1.calendar.compareTo(a2.calendar);
			}
		});

		activityAdapter = new SectionListAdapter(this);

		String text;
		// The header text has three forms: no entries, one entry, or many entries. The count forms
		// print the count and the date of the cursor's first row.
		if (mCursorEntry.getCount() == 0) {
			text = getResources().getString(R.string.you_have_not_saved_any_entries_);

		} else {
			mCursorEntry.moveToFirst();
			Calendar then = Calendar.getInstance();
			then.setTimeInMillis(mCursorEntry.getLong(DBAdapter.ENTRY_COL_TIME));

			if (mCursorEntry.getCount() == 1) {
				text = String.format(getResources().getString(R.string.entry_since), mCursorEntry.getCount(), ElneVel.MakeDateString(then));
			} 
			else
				text = String.format(getResources().getString(R.string.entries_since), mCursorEntry.getCount(), ElneVel.MakeDateString(then));

		}

		activityAdapter.addSection(text, new ActivityMenuListAdapter(this, inflater, listActivity));

		ListView listAll = new ListView(this);
		listAll.setAdapter(activityAdapter);
		// A cache colour hint of 0 is transparent, so the background stays visible while the list
		// scrolls.
		listAll.setCacheColorHint(0);
		listAll.setScrollbarFadingEnabled(false);
		AdapterView.OnItemClickListener listenerItem = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The extra is named "position", but it carries the entry's database id, not its
				// row index.
				Bundle bundle = new Bundle();
				// position 0 is the section header
				bundle.putInt("position", listActivity.get(position - 1).id);
				Intent newIntent = new Intent(mContext.getApplicationContext(), EntryEdit.class);
				newIntent.putExtras(bundle);
				startActivity(newIntent);
			}
		};
		listAll.setOnItemClickListener(listenerItem);

		LinearLayout activeLayout = new LinearLayout(this);
		activeLayout.setOrientation(LinearLayout.VERTICAL);
		// The top bar is added before the list so the tab button and the title logo can be found
		// under it.
		activeLayout.addView(inflater.inflate(R.layout.activity_menu, null));
		activeLayout.addView(listAll);
		Button but = (Button) activeLayout.findViewById(R.id.activity_menu_list_butt);
		but.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_orange_2));

		mCursorEntry.close();
		// The logo lookup has to come after setContentView, because Activity.findViewById searches
		// only the current content view.
		setContentView(activeLayout);

		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);

		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ElneVel.MakeBack(mContext);
				((Activity) mContext).finish();
			}
		});
	}

	/**
	 * Stacks three parts in a RelativeLayout: the top bar at the top, the chart controls below it,
	 * then the chart and its axis labels below the chart_menu view. The legend button cycles
	 * chartNumber and rebuilds the chart in place.
	 */
	public void setChart(View v) {
		RelativeLayout activeLayout = new RelativeLayout(this);
		LinearLayout topMenu = (LinearLayout) inflater.inflate(R.layout.activity_menu, null);

		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
		activeLayout.addView(topMenu, mParams);

		View chartMenu = inflater.inflate(R.layout.activity_menu_chart_control, null);
		RelativeLayout.LayoutParams mParams1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The chart controls are anchored to activity_menu_top, so that id must exist in the
		// activity_menu layout.
		mParams1.addRule(RelativeLayout.BELOW, R.id.activity_menu_top);
		activeLayout.addView(chartMenu, mParams1);
		Button legendNext = (Button) activeLayout.findViewById(R.id.next);
		legendImg = (ImageView) activeLayout.findViewById(R.id.img_info);
		
		legendImg.setImageResource(R.drawable.graph_head_0);
		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				chartNumber++;
				// The modulo wraps the counter: 3 becomes 4, then 0, so the sequence runs 0, 1, 2,
				// 3, 0.
				chartNumber = chartNumber % 4;
				switch (chartNumber) {
					case 0:
						legendImg.setImageResource(R.drawable.graph_head_0);
						break;
					case 1:
						legendImg.setImageResource(R.drawable.graph_head_1);
						break;
					case 2:
						legendImg.setImageResource(R.drawable.graph_head_2);
						break;
					case 3:
						legendImg.setImageResource(R.drawable.graph_head_3);
						break;
				}

				createGraphLayout(activeLayout, chartNumber);
				// The new chart starts unscrolled, so the saved offset is reapplied to keep the
				// same horizontal position across chart types.
				chart.scrollTo(positionChart, 0);
			}
		};
		legendNext.setOnClickListener(clickListener);

		createGraphLayout(activeLayout, 0);
		Button but = (Button) activeLayout.findViewById(R.id.activity_menu_chart_butt);

		but.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_orange_2));

		setContentView(activeLayout);

		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);

		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ElneVel.MakeBack(mContext);
				((Activity) mContext).finish();
			}
		});
	}

	/**
	 * Replaces the chart and its three axis labels. The labels show MAX_PICK_FLOW, HIGH and LOW at
	 * a left margin of 10 dp and top margins of 0, 70 and 175 dp, scaled by screen density. For
	 * example, at density 2 they sit 20 px from the left and 0, 140 and 350 px down.
	 */
	private void createGraphLayout(RelativeLayout activeLayout, int chartNumber) {
		if (chart != null) {
			// removeViewInLayout does not request a layout pass itself; the addView calls that
			// follow do.
			activeLayout.removeViewInLayout(low);
			activeLayout.removeViewInLayout(high);
			activeLayout.removeViewInLayout(max);
			activeLayout.removeViewInLayout(chart);
		}
		chart = MakeChartView(chartNumber, positionChart == -1);

		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mParams.addRule(RelativeLayout.BELOW, R.id.chart_menu);
		activeLayout.addView(chart, mParams);
		// New label views are created on every call, and the fields then point at them so the next
		// call can remove exactly these views.
		max = new TextView(this);
		high = new TextView(this);
		low = new TextView(this);

		max.setText(Integer.toString(ElneVel.MAX_PICK_FLOW));
		high.setText(Integer.toString(ElneVel.HIGH));
		low.setText(Integer.toString(ElneVel.LOW));
		float myDensity = getResources().getDisplayMetrics().density;

		RelativeLayout.LayoutParams mParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mParams1.addRule(RelativeLayout.BELOW, R.id.chart_menu);
		mParams1.setMargins((int) (10 * myDensity), 0, 0, 0);

		activeLayout.addView(max, mParams1);
		RelativeLayout.LayoutParams mParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mParams2.addRule(RelativeLayout.BELOW, R.id.chart_menu);
		mParams2.setMargins((int) (10 * myDensity), (int) (70 * myDensity), 0, 0);
		activeLayout.addView(high, mParams2);

		RelativeLayout.LayoutParams mParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mParams3.addRule(RelativeLayout.BELOW, R.id.chart_menu);
		mParams3.setMargins((int) (10 * myDensity), (int) (175 * myDensity), 0, 0);
		activeLayout.addView(low, mParams3);

	}

	/**
	 * Sizes the chart in days from the whole-day gap between the first and last entries. Gaps
	 * under 30 days give 30, and longer gaps add 5 days of room. For example, a 45-day gap gives
	 * 50, a 10-day gap gives 30, and an empty table gives 30. It also installs the drag handler
	 * that scrolls the chart.
	 */
	private DrawChart MakeChartView(int type, boolean isScrolled) {
		Cursor mCursor;
		int numberOfDays;
		DBAdapter db = new DBAdapter(mContext);
		db.openReadOnly();

		mCursor = db.getFirstEntry();
		Cursor lastEntry = db.getLastEntry();

		if (mCursor.getCount() != 0)
		{
			// 86400000 ms is one day. Integer division drops partial days, so a gap of 29.9 days
			// counts as 29.
			int nDays = (int) ((lastEntry.getLong(DBAdapter.ENTRY_COL_TIME) - mCursor.getLong(DBAdapter.ENTRY_COL_TIME)) / 86400000);

			if (nDays < 30)
				numberOfDays = 30;
			else 
				numberOfDays = nDays + 5;
		}
		else numberOfDays = 30;

		final DrawChart view = new DrawChart(this, numberOfDays, type, isScrolled);
		mCursor.close();
		lastEntry.close();
		db.close();

		// On touch-down the handler records x and, on the first touch since a reset, seeds
		// positionChart from the view's current scroll. Moves scroll the chart by twice the finger
		// travel, against the finger's direction, and clamp the offset to 0..oneWindowWidth.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {	
				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						scrollX = event.getX();
						if (positionChart == -1) 
						{
							positionChart = v.getScrollX();
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// For example, the finger moves from x=300 to x=250, so diff = (300-250)*2
						// = 100 and the chart scrolls 100 px to the right.
						float diff = ( scrollX -event.getX() ) * 2;
						// The furthest offset that still fills the screen. A 3000 px chart on a
						// 720 px wide screen gives 2280.
						int oneWindowWidth =  v.getMeasuredWidth() - mContext.getResources().getDisplayMetrics().widthPixels;
						scrollX = event.getX();
						// Moves that stay inside 0..oneWindowWidth are applied. Past the left
						// edge, the position clamps to 0, and past the right edge to
						// oneWindowWidth.
						if( (positionChart + diff >= 0) && (positionChart + diff <= oneWindowWidth) ) 
						{
							if (positionChart + diff > oneWindowWidth)
							{
								v.scrollTo(oneWindowWidth,0);
							} 
							else 
							{
								// The += casts the float sum back to int, dropping any fraction of
								// the step.
								positionChart += diff;
								v.scrollTo(positionChart,0);
							}
						}
						else
						{
							if (positionChart + diff < 0)
							{
								positionChart = 0;
							}
							else
							{
								positionChart = oneWindowWidth;
							}
							v.scrollTo(positionChart,0);
						}
						break;
				}
				// Returning true consumes every event, which keeps the view receiving the rest of
				// the gesture.
				return true;
			}
		});				
		return view;
	}
	
	/**
	 * Shows a month grid driven by CalendarAdapter, starting at the current month. The left and
	 * right arrows step adapter.mTime by one month, then update the title, regenerate the dates
	 * and redraw the grid.
	 */
	public void setDairy(View v) {
		positionChart = -1;
		LinearLayout activeLayout = new LinearLayout(this);
		activeLayout.setOrientation(LinearLayout.VERTICAL);
		activeLayout.addView(inflater.inflate(R.layout.activity_menu, null));
		activeLayout.addView(inflater.inflate(R.layout.activity_menu_dairy, null));
		Calendar relativeTime		= Calendar.getInstance();
		adapter 				= new CalendarAdapter(this, relativeTime, inflater);
		
		ImageView left = (ImageView) activeLayout.findViewById(R.id.left);
		ImageView right = (ImageView) activeLayout.findViewById(R.id.right);
		
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going back from January moves to December of the previous year; any other month
				// just steps back one month.
				if (adapter.mTime.get(Calendar.MONTH) == Calendar.JANUARY) {
					adapter.mTime.add(Calendar.YEAR, -1);
					adapter.mTime.set(Calendar.MONTH, Calendar.DECEMBER);
				}
				else adapter.mTime.add(Calendar.MONTH, -1);
				// %tB prints the full month name in the default locale, followed by the year.
				nowaDay.setText(String.format("%s %d", String.format(Locale.getDefault(), "%tB", adapter.mTime ), adapter.mTime.get(Calendar.YEAR)));	
				// The dates must be regenerated before notifyDataSetChanged, or the grid redraws
				// the old month.
				adapter.MakeDates();
				adapter.notifyDataSetChanged();
			}
		});
	
		right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (adapter.mTime.get(Calendar.MONTH) == Calendar.DECEMBER) {
					adapter.mTime.add(Calendar.YEAR, 1);
					adapter.mTime.set(Calendar.MONTH, Calendar.JANUARY);
				}
				else adapter.mTime.add(Calendar.MONTH, 1);
				nowaDay.setText(String.format("%s %d", String.format(Locale.getDefault(), "%tB", adapter.mTime), adapter.mTime.get(Calendar.YEAR)));
				adapter.MakeDates();
				adapter.notifyDataSetChanged();
			}
		});
		
		Button but = (Button) activeLayout.findViewById(R.id.activity_menu_dairy_butt);	
		but.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_orange_2));
		
		GridView gridview = (GridView) activeLayout.findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		
		// The arrow listeners read nowaDay when clicked, so assigning it after wiring them is
		// enough.
		nowaDay = (TextView) activeLayout.findViewById(R.id.nowaDay);
		nowaDay.setText(String.format("%s %d", String.format(Locale.getDefault(), "%tB", relativeTime), relativeTime.get(Calendar.YEAR)));
		
		TextView monday = (TextView) activeLayout.findViewById(R.id.mon);
		TextView tuesday = (TextView) activeLayout.findViewById(R.id.tue);
		TextView wednesday = (TextView) activeLayout.findViewById(R.id.wed);
		TextView thursday = (TextView) activeLayout.findViewById(R.id.thu);
		TextView friday = (TextView) activeLayout.findViewById(R.id.fri);
		TextView saturday = (TextView) activeLayout.findViewById(R.id.sat);
		TextView sunday = (TextView) activeLayout.findViewById(R.id.sun);
		
		// The seven weekday headers use the locale's medium-length day names.
		monday.setText(DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_MEDIUM));
		tuesday.setText(DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_MEDIUM));
		wednesday.setText(DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_MEDIUM));
		thursday.setText(DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_MEDIUM));
		friday.setText(DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_MEDIUM));
		saturday.setText(DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_MEDIUM));
		sunday.setText(DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_MEDIUM));

		setContentView(activeLayout);

		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);

		logo.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ElneVel.MakeBack(mContext);
				((Activity) mContext).finish();
			}
		});
	}

	/**
	 * Builds six statistics rows: best, worst and average peak flow, how often entries are made,
	 * smoking days and exercise days. Each row is shown in its own inflated
	 * activity_menu_statistics view inside a scroll view.
	 */
	public void setStatistics(View v) {
		positionChart = -1; 
		
		// This local list hides the field of the same name. Its six rows must be added in the same
		// order as the six inflated views they are paired with.
		ArrayList<CheckData> listActivity = new ArrayList<CheckData>();
		DBAdapter db = new DBAdapter(this);
		db.openReadOnly();

		Cursor mCursorBestEntry 	= db.getBestEntry();	
		Cursor mCursorWorstEntry 	= db.getWorstEntry();
		Cursor mCursorAllEntries 	= db.getAllEntry();
		long endEntry = 0;
		long beginEntry = 0;
		float time = 0;

		if (mCursorAllEntries.getCount() != 0)
		{
			mCursorAllEntries.moveToFirst();
			beginEntry = mCursorAllEntries.getLong(DBAdapter.ENTRY_COL_TIME);
			mCursorAllEntries.moveToLast();
			// A whole-day span between the first and last rows, used as the "out of" count. A span
			// of 10.5 days gives 10.
			endEntry = (mCursorAllEntries.getLong(DBAdapter.ENTRY_COL_TIME) - beginEntry) / 86400000;
		}

		mCursorAllEntries.moveToFirst();

		int bestVAS = 0;
		int worstVAS = 0;
		int averageVAS = 0;
		int numberOfEntries = mCursorAllEntries.getCount();
		int cigaretts = 0;
		int exercises = 0;

		if (mCursorBestEntry.getCount() != 0) {
			do {
				// The loop sums peak flow over all entries. It counts an exercise day when the
				// exercise column equals 3 and a smoking day when the cigarettes column is above
				// 1.
				averageVAS += mCursorAllEntries.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);
				exercises += (mCursorAllEntries.getInt(DBAdapter.ENTRY_COL_EXERCISES) == 3) ? 1 : 0;
				cigaretts += (mCursorAllEntries.getInt(DBAdapter.ENTRY_COL_CIGARETTES) > 1) ? 1 : 0;
			} while (mCursorAllEntries.moveToNext());

			int devider = mCursorAllEntries.getCount();

			// Integer division truncates, so a sum of 1000 over 3 entries gives 333.
			averageVAS /= devider;
			bestVAS = mCursorBestEntry.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);
			worstVAS = mCursorWorstEntry.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);
		}

		mCursorBestEntry.close();
		mCursorWorstEntry.close();
		ArrayList <LinearLayout> viewList = new ArrayList <LinearLayout>();

		viewList.add( (LinearLayout) inflater.inflate(R.layout.activity_menu_statistics, null ) );
		viewList.add( (LinearLayout) inflater.inflate(R.layout.activity_menu_statistics, null ) );
		viewList.add( (LinearLayout) inflater.inflate(R.layout.activity_menu_statistics, null ) );
		viewList.add( (LinearLayout) inflater.inflate(R.layout.activity_menu_statistics, null ) );
		viewList.add( (LinearLayout) inflater.inflate(R.layout.activity_menu_statistics, null ) );	
		viewList.add( (LinearLayout) inflater.inflate(R.layout.activity_menu_statistics, null ) );	

		// A points value of -1 means no arrow. Best and worst pass their values so an arrow is
		// chosen, while the average row passes -1 and shows only text.
		listActivity.add ( new CheckData(0, getResources().getString(R.string.best_entry), bestVAS, ElneVel.formatPeakFlow(bestVAS, mContext) ));
		listActivity.add ( new CheckData(0, getResources().getString(R.string.worst_entry), worstVAS, ElneVel.formatPeakFlow(worstVAS, mContext) ));
		listActivity.add ( new CheckData(0, getResources().getString(R.string.average), -1, ElneVel.formatPeakFlow(averageVAS, mContext) ));

		if (mCursorAllEntries.getCount() > 1) {
			mCursorAllEntries.moveToFirst();
			// begin is divided as a long before the cast, giving whole days since the epoch. end
			// is divided as a float, so it keeps a fraction of a day.
			float begin =  (float)(mCursorAllEntries.getLong(DBAdapter.ENTRY_COL_TIME)/86400000);
			mCursorAllEntries.moveToLast();
			float end;
			Calendar mCalendar 		= Calendar.getInstance();

			end = mCursorAllEntries.getLong(DBAdapter.ENTRY_COL_TIME);
			// end becomes whichever is later, the last entry or now, so the span runs up to today.
			if( end < mCalendar.getTimeInMillis() )
			{
				end = mCalendar.getTimeInMillis();
			}

			end /= 86400000;
			mCursorAllEntries.close();
			time = end - begin;

			if( time <= 1 )
			{
				time = mCursorAllEntries.getCount();
			}
		}
		else
		{
			mCursorAllEntries.close();
			time = 1;
		}

		String dataEntriesText ;			
		// The ratio is entries per day. Exactly 1 uses the every_day text; anything else is
		// formatted into every_1_8_days, for example 15 entries over 30 days gives 0.5.
		if ( numberOfEntries / time != 1 )
		{
			dataEntriesText = String.format(getResources().getString(R.string.every_1_8_days), numberOfEntries / time);
		}
		else
		{
			dataEntriesText = getResources().getString(R.string.every_day);
		}			

		listActivity.add ( new CheckData(0, getResources().getString(R.string.data_entries), -1, dataEntriesText ));

		String dataString;
		// A count of exactly 1 picks the singular string; every other count, including 0, picks
		// the plural. Both receive the count and endEntry.
		if(cigaretts == 1)
		{
			dataString = String.format( getResources().getString(R.string.day_out_of_6), cigaretts, endEntry);
		}
		else 
			dataString = String.format( getResources().getString(R.string.days_out_of_6), cigaretts, endEntry);

		listActivity.add ( new CheckData(0, getResources().getString(R.string.smoking), -1, dataString ));

		if(exercises == 1)
		{
			dataString = String.format( getResources().getString(R.string.day_out_of_6), exercises, endEntry);
		}
		else 
			dataString = String.format( getResources().getString(R.string.days_out_of_6), exercises, endEntry);

		listActivity.add ( new CheckData(0, getResources().getString(R.string.exercise), -1, dataString ));
		LinearLayout activeLayout = new LinearLayout(this);
		LinearLayout scrollInLayout = new LinearLayout(this);
		ScrollView scrollView = new ScrollView(this);
		scrollInLayout.setOrientation(LinearLayout.VERTICAL);
		activeLayout.setOrientation(LinearLayout.VERTICAL);
		activeLayout.addView(inflater.inflate(R.layout.activity_menu, null));

		// This loop pairs view i with row i, so each list needs its six items.
		for (int i = 0 ; i < viewList.size() ; i++)
		{
			scrollInLayout.addView(fillStatisticItem(viewList.get(i) , listActivity.get(i)));
		}

		scrollView.addView(scrollInLayout);
		activeLayout.addView(scrollView);

		Button but = (Button) activeLayout.findViewById(R.id.activity_menu_statistics_butt);		
		but.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_orange_2));

		db.close();
		setContentView(activeLayout);

		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);

		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ElneVel.MakeBack(mContext);
				((Activity) mContext).finish();
			}
		});
	}

	/**
	 * Opens the new-entry screen.
	 */
	public void onClickNewEntry(View v) {
		Intent newIntent = new Intent(this, NewEntry.class);
		startActivity(newIntent);
	}
	
	/**
	 * Runs every time the activity becomes visible, for example when returning from EntryEdit or
	 * NewEntry. It reloads and shows the list, so that list screen replaces whichever screen was
	 * showing before.
	 */
	@Override
	public void onStart() 
	{
		super.onStart();
		ElneVel.BackifTrue(mContext);
		View v = new View (this);
		setList(v);
	}
	
	/**
	 * Puts the row's label from data.date and its value text from data.type into the view. Points
	 * below LOW get arrow 0, points above HIGH get arrow 2, and points from LOW to HIGH inclusive
	 * get arrow 1. A value of -1 hides the image, and GONE frees its space in the row.
	 */
	private View fillStatisticItem (View v, final CheckData data)
	{
		final TextView name 		= (TextView) v.findViewById(R.id.settings_name);
		final TextView value 		= (TextView) v.findViewById(R.id.settings_value);
		final ImageView img 		= (ImageView) v.findViewById(R.id.settings_img);
		name.setText(data.date);
		value.setText(data.type);
		
		if(data.points != -1 )
		{
			if (data.points< ElneVel.LOW)
			{
				img.setImageResource(arrows.get(0));
			}
			else if(data.points > ElneVel.HIGH)
			{
				img.setImageResource(arrows.get(2));
			}
			else
			{
				img.setImageResource(arrows.get(1));
			}
		}
		else
		{
			img.setVisibility(View.GONE);
		}
		
		return v;
	}
}
