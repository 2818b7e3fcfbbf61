package com.elnevel.options.tabs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.preferences.AsthmaPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Options activity.
 * 
 */

public class PersonalData extends Activity implements DatePickerDialog.OnDateSetListener {

	/**
	 * Edits the user's name, birth date and tracking flags. Changes stay in the views and in
	 * mBirthDate until onClickSave writes them to AsthmaPreferences.
	 */
	private Context mContext;
	private AsthmaPreferences mPreferences;
	private EditText mFirstName;
	private EditText mSurname;
	private Button mBirthDateButton;
	private CheckBox mExerciseTracking;
	private CheckBox mSmokingTracking;
	/**
	 * Null means no birth date is stored and none has been picked yet. A picked date is held here
	 * and persisted only on save.
	 */
	private Date mBirthDate;
	private SimpleDateFormat mDateFormatter;
	
    /** Called when the activity is first created. */    
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.options_personal_data);
		
		//title
    	// go back to next view (or finish activity) by clicking title logo
    	ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);
    	// Leaving through the logo finishes the activity without calling onClickSave, so unsaved
    	// edits are dropped.
    	logo.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			ElneVel.MakeBack(mContext);
    			((Activity) mContext).finish();
    		}
    	});
    	
    	// date format
    	/**
    	 *    G       Era designator         Text               AD
			   y       Year                   Year               1996; 96
			   M       Month in year          Month              July; Jul; 07
			   d       Day in month           Number             10
			   h       Hour in am/pm (1-12)   Number             12
			   H       Hour in day (0-23)     Number             0
			   m       Minute in hour         Number             30
			   s       Second in minute       Number             55
			   S       Millisecond            Number             978
			   E       Day in week            Text               Tuesday; Tue
			   D       Day in year            Number             189
			   w       Week in year           Number             27
			   W       Week in month          Number             2
			   a       Am/pm marker           Text               PM
			   k       Hour in day (1-24)     Number             24
			   K       Hour in am/pm (0-11)   Number             0
			   z       Time zone              General time zone  Pacific Standard Time; PST; GMT-08:00
			   '       Escape for text        Delimiter          
			   ''      Single quote           Literal            '“

    	 */
		mDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
		
		mPreferences = new AsthmaPreferences(this);
	
		mBirthDate = mPreferences.getBirthDate();
		
		mFirstName = 		(EditText) findViewById(R.id.first_name);
		mSurname = 			(EditText) findViewById(R.id.surname);
		mBirthDateButton = 	(Button) findViewById(R.id.birth_date);
		mExerciseTracking = (CheckBox) findViewById(R.id.checkbox_exercise_tracking);
		mSmokingTracking = 	(CheckBox) findViewById(R.id.checkbox_cigarettes_tracking);
			
		
		mFirstName.setText(mPreferences.getFirstName());
		mSurname.setText(mPreferences.getSurname());
		// Shows an empty label when no birth date is stored.
		mBirthDateButton.setText(formatBirthDate());		
		mExerciseTracking.setChecked(mPreferences.getExerciseTracking());
		mSmokingTracking.setChecked(mPreferences.getSmokingTracking());
    }

	// save button click event 
	public void onClickSave(View v)
	{
		mPreferences.setFirstName(mFirstName.getText().toString()); 
		mPreferences.setSurname(mSurname.getText().toString()); 
		// A null date is not written, so the stored birth date is left as it was rather than
		// cleared.
		if (mBirthDate != null)
			mPreferences.setBirthDate(mBirthDate);
		mPreferences.setExerciseTracking(mExerciseTracking.isChecked());
		mPreferences.setSmokingTracking(mSmokingTracking.isChecked());
		
    	finish();
	}

	// date button click
	public void onClickedBirthDate(View v) {
		
		int day, month, year;		
		
		// The no-argument calendar holds the current time, so the picker opens on today when no
		// birth date exists yet.
		Calendar date = new GregorianCalendar();
		if (mBirthDate != null)
			date.setTime(mBirthDate);
		year = date.get(Calendar.YEAR);
		month = date.get(Calendar.MONTH);
		day = date.get(Calendar.DAY_OF_MONTH);
		
		// Month is zero-based here, as in Calendar.MONTH, so 10 July 1996 is passed as (1996, 6,
		// 10).
		DatePickerDialog dlg = new DatePickerDialog(this, this, year, month, day);
		dlg.show();
	}

	/**
	 * Implementation of OnDateSetListener.
	 * @param view date picker view
	 * @param year year
	 * @param month month
	 * @param day day
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar date;
		
		// The picker reports a zero-based month, the same convention GregorianCalendar takes, so
		// no adjustment is needed. Picking (1996, 6, 10) is displayed as "1996-07-10".
		date = new GregorianCalendar(year, month, day);
		mBirthDate = date.getTime();
	
		mBirthDateButton.setText(formatBirthDate());
	}
	
	//- PRIVATE HELPERS -//
	
	private String formatBirthDate()
	{
		String dateReturn;
		// Returns "" for a null date so the button never shows a literal "null".
		if (mBirthDate != null)
		{	
			dateReturn = mDateFormatter.format(mBirthDate);
		
		}
		else
			dateReturn = "";
		
		return dateReturn;
	}
	
}
