/*
 * Builds one scrolling dashboard list from the database. It has a section of peak flow figures
 * (last, best and average entry), a section with the last check, and a medications section only
 * when the query returns rows. Each section is a list of data objects handed to its own adapter,
 * which is added to a SectionListAdapter. All cursors and the database are closed before the list
 * is shown. The list sits under an inflated header in a vertical layout built in code, and the
 * header's click handlers start the new-entry and info screens.
 */
package com.elnevel.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnevel.ElneVel;
import com.elnevel.Info;
import com.elnevel.R;
import com.elnevel.activitymenu.NewEntry;
import com.elnevel.adapters.CheckListAdapter;
import com.elnevel.adapters.DashboardActivityListAdapter;
import com.elnevel.adapters.MedicationsListAdapter;
import com.elnevel.adapters.SectionListAdapter;
import com.elnevel.data.ActivityData;
import com.elnevel.data.CheckData;
import com.elnevel.data.MedicationData;
import com.elnevel.database.DBAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class Dashboard extends Activity {
	
	private Context mContext = this;

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	     
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
        // Opened read-only once for all three sections and closed only after the last cursor.
        DBAdapter db = new DBAdapter(this);
        db.openReadOnly();
	    
	    SectionListAdapter adapter = new SectionListAdapter(this);
	    
	    //Activity entries
	    
	    Cursor mCursorEntry = db.getAllEntry();					// Get all entries
    	Cursor mCursorBestEntry = db.getBestEntry();			// Get best entry
    	Cursor mCursorLastEntry = db.getLastEntry();			// Get last entry
    	
    	ArrayList<ActivityData> listActivity = new ArrayList<ActivityData>();
    	
    	
    	
    	// Integer mean of the peak flows read in the loop. For 400, 410 and 425, the sum 1235
    	// divided by 3 gives 411, with the fraction dropped.
    	int aver = 0;
	    //Calculate average
    	if(mCursorEntry.getCount()!=0){
    		while(mCursorEntry.moveToNext()){
    			aver = aver + mCursorEntry.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);
    		}
    		// This sits inside the count check, so the divisor is never zero.
    		aver = aver/mCursorEntry.getCount();
    	}
	    // Previous, best and average entries
    	if(mCursorEntry.getCount()!=0){
    		int peakFlow = 0;
    		String time = "";
    		// One Calendar is reused for both rows, and each row's text is built before the
    		// Calendar is set again.
    		Calendar bufTime = Calendar.getInstance();
	    	if(mCursorLastEntry.getCount()!=0){
		    	peakFlow = mCursorLastEntry.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);				// Get value of last entry
		    	bufTime.setTimeInMillis(mCursorLastEntry.getLong(DBAdapter.ENTRY_COL_TIME));
	    		time = ElneVel.MakeDateString(bufTime)+"\n"+ElneVel.howManyDays(bufTime,mContext);
        	}
	    	
	    	listActivity.add(
	    			new ActivityData(
	    					mCursorLastEntry.getInt(DBAdapter.ENTRY_COL_ID),
	    					peakFlow,
	    					time,
	    					getResources().getString(R.string.previous_entry),false,false
	    					)
	    			);
	    	
	    	peakFlow = 0;
	    	if(mCursorLastEntry.getCount()!=0){
	    		peakFlow	= mCursorBestEntry.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW);				// Get value of best entry
	    		bufTime.setTimeInMillis(mCursorBestEntry.getLong(DBAdapter.ENTRY_COL_TIME));
	    		time = ElneVel.MakeDateString(bufTime)+"\n"+ElneVel.howManyDays(bufTime,mContext);
	    	}
	    	
	    	listActivity.add(
	    			new ActivityData(
	    					mCursorBestEntry.getInt(DBAdapter.ENTRY_COL_ID),
	    					peakFlow,
	    					time,
	    					getResources().getString(R.string.best_entry),false,false
	    					)
	    			);
	    	
	    	// A count of 1 uses a fixed text; otherwise the count is formatted into the plural
	    	// text.
	    	String outOfText = "";
	    	if (mCursorEntry.getCount() == 1){
	    		outOfText = getResources().getString(R.string.out_of_one_entry);	
	        } else {
	        	outOfText = String.format(getResources().getString(R.string.out_of_3_entries), mCursorEntry.getCount());
	        }
	    	
	    	// The average row has no single entry behind it, so its id is -1.
	    	listActivity.add(
	    			new ActivityData(
	    					-1,
	    					aver,
	    					outOfText,
	    					getResources().getString(R.string.average),
	    					false,false
	    					)
	    			);
    	} else {
    		// With no entries, each row carries -1 as peak flow and empty text in place of values.
    		listActivity.add(
	    			new ActivityData(
	    					0,
	    					-1,
	    					"",
	    					getResources().getString(R.string.previous_entry),false,false
	    					)
	    			);
    		
    		listActivity.add(
	    			new ActivityData(
	    					0,
	    					-1,
	    					"",
	    					getResources().getString(R.string.best_entry),false,false
	    					)
	    			);
    		
    		listActivity.add(
	    			new ActivityData(
	    					-1,
	    					-1,
	    					"",
	    					getResources().getString(R.string.average),
	    					false,false
	    					)
	    			);
    	}
	    
    	adapter.addSection(
				getResources().getString(R.string.activity_menu),
	    		new DashboardActivityListAdapter(
	    				this,
	    				inflater,
	    				listActivity)
				);
    	
    	// The cursors are closed only after every value has been copied into ActivityData.
    	mCursorEntry.close();
    	mCursorBestEntry.close();
    	mCursorLastEntry.close();
    	
    	//Check entries
    	Cursor lastCheck = db.getLastCheck();
    	
    	ArrayList<CheckData> listCheck = new ArrayList<CheckData>();
    	
    	// Without a stored check, a row with a dash and a -1 result stands in its place.
    	if (lastCheck.getCount() == 0){
    		listCheck.add(new CheckData(-1,"-",-1,getResources().getString(R.string.last_check)));
    	} else {
    		Calendar thisDate = Calendar.getInstance();
    		// The last check is read at the cursor's current row without a move.
    		thisDate.setTimeInMillis(lastCheck.getLong(DBAdapter.CHECKS_COL_TIME));
    		listCheck.add(new CheckData(
    				-1,
    				ElneVel.MakeDateString(thisDate)+"\n"+ElneVel.howManyDays(thisDate,mContext),
    				lastCheck.getInt(DBAdapter.CHECKS_COL_RESULT),
    				getResources().getString(R.string.last_check)
    				));
    			    				
    	}
    	lastCheck.close();
    	
    	adapter.addSection(
				getResources().getString(R.string.check),
    			new CheckListAdapter(
    					this,
    					inflater,
    					listCheck)
				);
    	
    	//Medications
    	Cursor cur = db.getAllMedication(0);
    	
    	ArrayList<MedicationData> listMedication = new ArrayList<MedicationData>();
    	// The do-while reads the current row before moving, and the non-zero count keeps it off an
    	// empty cursor.
    	if (cur.getCount() != 0){
			do{
				// A type of 1 is passed as true and any other type as false.
				listMedication.add(new MedicationData(
        				cur.getInt(DBAdapter.MEDICATIONS_COL_ID),
        				cur.getString(DBAdapter.MEDICATIONS_COL_NAME),
        				(cur.getInt(DBAdapter.MEDICATIONS_COL_TYPE)==1),
        				cur.getInt(DBAdapter.MEDICATIONS_COL_SIZE),
        				cur.getInt(DBAdapter.MEDICATIONS_COL_FILL),
        				false,
        				false,
        				false,
        				0
        				));
	        	   
			} while(cur.moveToNext());
			
			adapter.addSection(
    				getResources().getString(R.string.medications),
    				new MedicationsListAdapter(
    						this, 
    						inflater, 
    						listMedication)
    				);
		} 
    	cur.close();
    	db.close();
    
	    ListView listAll = new ListView(this);
	    listAll.setAdapter(adapter);
	    // A cache color hint of 0 keeps the list background transparent while scrolling.
	    listAll.setCacheColorHint(0);
	    listAll.setSelector(R.drawable.tab_transparent);
	    listAll.setScrollbarFadingEnabled(false);
        
        // The header from the dashboard layout sits above the list. The logo lookup below works
        // only after setContentView has attached that header.
        LinearLayout activeLayout = new LinearLayout(this);
        activeLayout.setOrientation(LinearLayout.VERTICAL);
        activeLayout.addView(inflater.inflate(R.layout.dashboard, null));
        activeLayout.addView(listAll);
        setContentView(activeLayout);
        
        ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);
    	// The logo only closes the dashboard.
    	logo.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
    	});

	}
	/**
	 * Public, with a single View argument, the form Android needs for click handlers named in a
	 * layout.
	 */
	public void onClickNewEntry(View v) {
		startActivity(new Intent(this, NewEntry.class));
	}
	public void onClickInfo(View v) {
		startActivity(new Intent(this, Info.class));
	}
}
