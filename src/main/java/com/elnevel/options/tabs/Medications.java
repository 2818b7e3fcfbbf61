/*
 * Lists the saved medications and lets the user open one for editing or start a new one. Setup
 * reads every row from getAllMedication(0) into listMedication and shows them as a single titled
 * section in a ListView, under an inflated action bar with a count label. Tapping a row or the new
 * button starts NewMedication with a "position" extra. onStart calls ElneVel.BackifTrue and then
 * reruns onCreate, so the screen is rebuilt from the database each time it starts.
 */
package com.elnevel.options.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.adapters.MedicationsListAdapter;
import com.elnevel.adapters.SectionListAdapter;
import com.elnevel.data.MedicationData;
import com.elnevel.database.DBAdapter;

import java.util.ArrayList;

public class Medications extends Activity {
	
	/**
	 * Lets the anonymous listeners start intents and finish this activity.
	 */
	private final Context mContext = this;
	private SectionListAdapter adapter;
	/**
	 * Kept in the same order as the section's rows, so a clicked row can be mapped back to its
	 * medication.
	 */
	private ArrayList<MedicationData> listMedication;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		adapter = new SectionListAdapter(this);
		
		DBAdapter dbAdapter = new DBAdapter(this);
		dbAdapter.openReadOnly();
		Cursor cur = dbAdapter.getAllMedication(0);
		listMedication = new ArrayList<MedicationData>();
		
		// Read before the cursor is closed, because the count label needs it later.
		int totalMedicine = cur.getCount();
		
		if(cur.getCount() != 0){
			do {
				// A type column value of 1 becomes true; any other value becomes false.
				listMedication.add(new MedicationData
						(
								cur.getInt(DBAdapter.MEDICATIONS_COL_ID),
								cur.getString(DBAdapter.MEDICATIONS_COL_NAME),
								(cur.getInt(DBAdapter.MEDICATIONS_COL_TYPE) == 1),
								cur.getInt(DBAdapter.MEDICATIONS_COL_SIZE),
								cur.getInt(DBAdapter.MEDICATIONS_COL_FILL),
								false,
								false,
								false,
								0
						)
					);
			} while (cur.moveToNext());
		}
		
		// With one section, the header sits at adapter position 0 and medication rows start at 1.
		adapter.addSection(getResources().getString(R.string.medications), new MedicationsListAdapter(this, inf, listMedication));

		cur.close();
		dbAdapter.close();

		
		ListView listAll = new ListView(this);
		listAll.setAdapter(adapter);
		listAll.setCacheColorHint(0);
		listAll.setScrollbarFadingEnabled(false);
		listAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index,
					long arg3) {
				
				Bundle extras = new Bundle();
				
				// index 0 is the section header
				extras.putInt("position",listMedication.get(index-1).id);
				// The medication's database id is sent, not its list index; tapping position 3
				// sends listMedication.get(2).id.
				Intent i = new Intent(mContext.getApplicationContext(),NewMedication.class);
				i.putExtras(extras);
				startActivity(i);
			}
		});
		
		LinearLayout lin = new LinearLayout(this);
		lin.setOrientation(LinearLayout.VERTICAL);
		lin.addView(inf.inflate(R.layout.medication_actionbar, null));
		TextView textnumberofmedicines = (TextView) lin.findViewById(R.id.number_of_medicines);
		// Zero and counts above one use the plural string and one uses the singular, so 3 shows "3
		// " followed by the medications string.
		if (totalMedicine == 0){
			textnumberofmedicines.setText( "0 " +getResources().getString(R.string.medications));
		}else if (totalMedicine == 1){
			textnumberofmedicines.setText(totalMedicine+" "+getResources().getString(R.string.medication));
		}else{
			textnumberofmedicines.setText(totalMedicine+" "+getResources().getString(R.string.medications));
		}
		lin.addView(listAll);
		
		setContentView(lin);
		
		// These lookups only work after setContentView, because the buttons live in the inflated
		// action bar.
		final Button new_medication = (Button) findViewById(R.id.new_medication);
		new_medication.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle extras = new Bundle();
				// -1 opens the editor for a new medication
				extras.putInt("position", -1);
				Intent i = new Intent(mContext, NewMedication.class);
				i.putExtras(extras);
				startActivity(i);
			}
		});
		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The context goes to ElneVel.MakeBack before this screen closes.
				ElneVel.MakeBack(mContext);
				((Activity)mContext).finish();
			}
		});
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		ElneVel.BackifTrue(mContext);
		// Passing null runs setup as if there were no saved state and replaces the whole content
		// view.
		onCreate(null);
	}


}
