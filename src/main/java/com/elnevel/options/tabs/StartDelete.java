/*
 * Lets the user pick the peak flow unit, choose which screen the app opens on, and wipe stored
 * data. onCreate loads the layout, highlights the current unit through updateUnitButtons, reads
 * the saved start-screen index from the "start_delete" preferences file and shows the matching
 * label from mList, then attaches a confirmation dialog to the delete button. onClickSet writes a
 * new index under the same key and updates the label, while the two unit handlers store the unit
 * through AsthmaPreferences and recolor both tab buttons.
 */
package com.elnevel.options.tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.database.DBAdapter;
import com.elnevel.preferences.AsthmaPreferences;
import com.elnevel.preferences.AsthmaPreferences.PeakFlowUnit;

import java.util.ArrayList;

/**
 * Options activity.
 * 
 */
public class StartDelete extends Activity 
{	
	private Context mContext;
	private AsthmaPreferences mPreferences;
	private Button mButtonLitersPerMinute;
	private Button mButtonMililitersPerSecond;
	public LayoutInflater mInflater;
	/**
	 * Start-screen labels; a label's position in this list is the number stored under
	 * "welcome_screen", so its order must match the values written in onClickSet.
	 */
	public ArrayList<String> mList = new ArrayList<String>();
	private SharedPreferences mSettings; // key PICK_FLOW_TAG

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.options_start_delete);

		mSettings = getSharedPreferences(ElneVel.PICK_FLOW_TAG, Context.MODE_PRIVATE);
	
		mPreferences = new AsthmaPreferences(this);
		
		//peak flow unit
		mButtonMililitersPerSecond = (Button) findViewById(R.id.button_unit_mililiters_per_second);
		mButtonLitersPerMinute = 	(Button) findViewById(R.id.button_unit_liters_per_minute);
		// Must run after both unit buttons are looked up, because it sets the background of each
		// of them.
		updateUnitButtons();
		
		//title
		// go back to next view (or finish activity) by clicking title logo
		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);
		logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ElneVel.MakeBack(mContext);
				((Activity) mContext).finish();
			}
		});
		
		//set a welcome screen
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//string array of item names
	    mList.add(getResources().getString(R.string.menu));
	    // Appended in index order, 0 menu through 5 new entry, matching the values 1 to 5 that the
	    // dialog buttons in onClickSet store.
	    mList.add(getResources().getString(R.string.dashboard));
	    mList.add(getResources().getString(R.string.activity_menu));
	    mList.add(getResources().getString(R.string.check));
	    mList.add(getResources().getString(R.string.new_check));
	    mList.add(getResources().getString(R.string.new_entry));
	    
		SharedPreferences settings = getSharedPreferences("start_delete", Context.MODE_PRIVATE);
		// The choice is kept in its own "start_delete" file; with no saved value the default 0
		// selects the menu label.
		int startScreen = settings.getInt("welcome_screen", 0); //default value = 0.menu
		//if somethings ever happen to put wrong index to preferences
		if(startScreen < 0 || startScreen > 5)
			startScreen = 0;
		
		TextView welcome_screen = (TextView) findViewById(R.id.welcome_screen_set_str);
		// The index has already been forced into 0..5, so this get cannot go out of range; the -1
		// stored by the menu choice in onClickSet is read back as 0 and shows the menu label.
		welcome_screen.setText(mList.get(startScreen));
		
		//delete
		Button delete = (Button) findViewById(R.id.delete);
		// Held in a final local so the anonymous listeners can pass the activity to
		// AlertDialog.Builder, since inside them this refers to the listener.
		final StartDelete activity = this;
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
		        
			AlertDialog alertDialog;
		    alertDialog = new AlertDialog.Builder(activity).create();
	        alertDialog.setTitle(getResources().getString(R.string.clear_database));
	        alertDialog.setMessage(getResources().getString(R.string.are_you_sure));
	        alertDialog.setIcon(getResources().getDrawable(R.drawable.logo_im_check));
	        alertDialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {

	    			// The database is opened, cleared and closed inside the handler, so no
	    			// connection stays open after the wipe and the preference files are only
	    			// cleared once the table wipe has returned.
	    			DBAdapter db = new DBAdapter(v.getContext());
	    			db.open();
	    			db.clearDatabase();
	    			db.close();
	    			
	    	        //delete SharedPreferences data
	    	        SharedPreferences preferences = getSharedPreferences("Checks", Context.MODE_PRIVATE);
	    	        SharedPreferences.Editor editor = preferences.edit();
	    	        editor.clear();
	    			// commit writes synchronously, so the file is empty before the next file is
	    			// cleared.
	    			editor.commit();
	    			
	    			preferences = getSharedPreferences(ElneVel.PERSONAL_DATA_TAG, Context.MODE_PRIVATE);
	    			editor = preferences.edit();
	    			editor.clear();
	    			editor.commit();
	    			mPreferences.clearPersonalData();
	    			
	    			//delete notifications' data
	    			preferences = getSharedPreferences(getArrayNotifications().get(0), Context.MODE_PRIVATE);
	    			editor = preferences.edit();
	    			editor.clear();
	    			editor.commit();
	    			
	    			preferences = getSharedPreferences(getArrayNotifications().get(1), Context.MODE_PRIVATE);
	    			editor = preferences.edit();
	    			editor.clear();
	    			editor.commit();
							
	    			preferences = getSharedPreferences(getArrayNotifications().get(3), Context.MODE_PRIVATE);
	    			editor = preferences.edit();
	    			editor.clear();
	    			editor.commit();
	    			
	    			preferences = getSharedPreferences("reminderMedicationLimit", Context.MODE_PRIVATE);
	    			editor = preferences.edit();
	    			editor.clear();
	    			editor.commit();
	    			
	    			preferences = getSharedPreferences("Checks", Context.MODE_PRIVATE);
					editor = preferences.edit();
					editor.clear();
					editor.commit();	    			
	            	}
				});
	        // The negative button only dismisses the dialog, so no data is touched.
	        alertDialog.setButton2(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            	return;
	            	}
				});
	        // This later setIcon call replaces the drawable set earlier, so the dialog shows
	        // R.drawable.icon.
	        alertDialog.setIcon(R.drawable.icon);
	        alertDialog.show();
			}
		});
	}
	
	////////
	//HELPERS
	//////
	
	private void updateUnitButtons() {
    	// Orange marks the selected unit and tab_g the other one; any unit other than
    	// ML_PER_SECOND, such as L_PER_MINUTE, highlights the liters per minute button.
    	if (mPreferences.getPeakFlowUnit() == PeakFlowUnit.ML_PER_SECOND) {
    		mButtonMililitersPerSecond.setBackgroundResource(R.drawable.tab_orange);
    		mButtonLitersPerMinute.setBackgroundResource(R.drawable.tab_g);
    	}
    	else {
    		mButtonMililitersPerSecond.setBackgroundResource(R.drawable.tab_g);
    		mButtonLitersPerMinute.setBackgroundResource(R.drawable.tab_orange);    		
    	}
	}
	
	/////////////
	//ON_CLICK
	///////////
	
	public void onClickedUnitMililitersPerSecond(View v) {
    	// The unit is stored first, and the buttons are then recolored directly, with the same
    	// outcome updateUnitButtons would give for this unit.
    	mPreferences.setPeakFlowUnit(PeakFlowUnit.ML_PER_SECOND);
		mButtonMililitersPerSecond.setBackgroundResource(R.drawable.tab_orange);
		mButtonLitersPerMinute.setBackgroundResource(R.drawable.tab_g);
	}

	public void onClickedUnitLitersPerMinute(View v) {
		mPreferences.setPeakFlowUnit(PeakFlowUnit.L_PER_MINUTE);
		mButtonLitersPerMinute.setBackgroundResource(R.drawable.tab_orange);
		mButtonMililitersPerSecond.setBackgroundResource(R.drawable.tab_g);
	}
	public void onClickSet(View v){
		// Builds a titleless dialog with six choice buttons; each one stores its index under
		// "welcome_screen" with commit, updates the label, and dismisses the dialog.
		final Dialog mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
		mDialog.setContentView(R.layout.dialog_start_window);
		
		Button pressMenu = (Button) mDialog.findViewById(R.id.choose_menu);
		pressMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("start_delete", Context.MODE_PRIVATE);
				// The menu choice stores -1, not 0, so any reader of this key sees -1 for the
				// menu; onCreate's range check maps it back to 0.
				settings.edit().putInt("welcome_screen", -1).commit();
				// Called on the activity, not on mDialog, because the label is part of the
				// activity layout.
				TextView welcome_screen = (TextView) findViewById(R.id.welcome_screen_set_str);
				welcome_screen.setText(StartDelete.this.getString(R.string.menu));
				mDialog.dismiss();
			}
		});
		Button pressDashboard = (Button) mDialog.findViewById(R.id.choose_dashboard);
		pressDashboard.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("start_delete", Context.MODE_PRIVATE);
				settings.edit().putInt("welcome_screen", 1).commit();
				TextView welcome_screen = (TextView) findViewById(R.id.welcome_screen_set_str);
				welcome_screen.setText(StartDelete.this.getString(R.string.dashboard));
				mDialog.dismiss();
			}
		});
		Button pressActivityMenu = (Button) mDialog.findViewById(R.id.choose_activity_menu);
		pressActivityMenu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("start_delete", Context.MODE_PRIVATE);
				settings.edit().putInt("welcome_screen", 2).commit();
				TextView welcome_screen = (TextView) findViewById(R.id.welcome_screen_set_str);
				welcome_screen.setText(StartDelete.this.getString(R.string.activity_menu));
				mDialog.dismiss();
			}
		});
		Button pressCheck = (Button) mDialog.findViewById(R.id.choose_check);
		pressCheck.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("start_delete", Context.MODE_PRIVATE);
				settings.edit().putInt("welcome_screen", 3).commit();
				TextView welcome_screen = (TextView) findViewById(R.id.welcome_screen_set_str);
				welcome_screen.setText(StartDelete.this.getString(R.string.check));
				mDialog.dismiss();
			}
		});
		Button pressNewCheck = (Button) mDialog.findViewById(R.id.choose_new_check);
		pressNewCheck.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("start_delete", Context.MODE_PRIVATE);
				settings.edit().putInt("welcome_screen", 4).commit();
				TextView welcome_screen = (TextView) findViewById(R.id.welcome_screen_set_str);
				welcome_screen.setText(StartDelete.this.getString(R.string.new_check));
				mDialog.dismiss();
			}
		});
		Button pressNewEntry = (Button) mDialog.findViewById(R.id.choose_new_entry);
		pressNewEntry.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("start_delete", Context.MODE_PRIVATE);
				settings.edit().putInt("welcome_screen", 5).commit();
				TextView welcome_screen = (TextView) findViewById(R.id.welcome_screen_set_str);
				welcome_screen.setText(StartDelete.this.getString(R.string.new_entry));
				mDialog.dismiss();
			}
		});
		
		mDialog.show();

	}

	
	/**
	 * Returns a new list of four preference file names in a fixed order; the delete handler reads
	 * from it by index, so reordering it changes which files get cleared.
	 */
	private ArrayList<String> getArrayNotifications() {
		ArrayList<String> notifications = new ArrayList<String>();
		notifications.add("remind_to_enter_pain_value_vas");
		notifications.add("remind_of_checks");
		notifications.add("reminderMedicationLimit");
		notifications.add("remind_about_visit_to_doctor");
		return notifications;
	}
	
}
