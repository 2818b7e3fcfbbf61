/*
 * Screen for adding, editing or deleting one medication record and then rebuilding its alarms.
 * onCreate finds the widgets and installs the click handlers. When the intent's "position" extra
 * is not -1, it loads that row from DBAdapter into the fields; -1 means a new record. Edits are
 * held in the activity's fields (package size, usage, frequency index, three doses, and three
 * reminder times as milliseconds since midnight, where -1 means none), and the wheel dialogs,
 * reset and category buttons change them. Save and delete write through DBAdapter, cancel the
 * broadcast alarms counted in the "MedicationNotificatorId" preferences, ask MedicationsAlarm to
 * schedule again, then finish the activity.
 */
package com.elnevel.options.tabs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.NumericWheel;
import com.elnevel.R;
import com.elnevel.StringWheel;
import com.elnevel.database.DBAdapter;
import com.elnevel.notifications.MedicationsAlarm;

import java.util.ArrayList;

/**
 * Activity for creating, editing, or deleting medication. 
 * Creates an {@link AlarmManager} for the corresponding medication.
 */
public class NewMedication extends Activity {

	/**
	 * Evaluates to 86,400,000 milliseconds.
	 */
	private static int dayInMilis = 24*60*60*1000;   // Milis in day
	/**
	 * The anonymous listeners below use this reference to reach the activity, for example to
	 * finish it or to build dialogs and intents.
	 */
	private Context mContext = this;                // Context
	
	private EditText name;                          // Medication name
	/**
	 * Shows the remaining count as "<usage> <of> <package size>", for example "8 of 10".
	 */
	private TextView usage;                         // Usage
	private Button   sizeOfPackage,                 // Size of package
				     frequencyOfIntakeButton,       // Frequency of intake
				     dosage1,                       // Dosage 1
				     dosage2,                       // Dosage 2
				     dosage3,                       // Dosage 3
					 reminder1,                     // Reminder 1
					 reminder2,                     // Reminder 2
					 reminder3,                     // Reminder 3 
					 buttonReset,                   // Reset usage
					 categoryValueButton1,          // Picks regular
					 categoryValueButton2,          // Picks special
					 delete;                        // Deletes medication
	
	/**
	 * Frequency labels in a fixed order; the stored frequency is an index into this list, so the
	 * order must match the database values.
	 */
	private ArrayList<String> listFOI;              // Frequency of intake list
	/**
	 * Index into listFOI; it starts at 0, which is the first entry, "daily".
	 */
	private int frequencyOfIntake;                  // Frequency of intake
			
	/**
	 * Reminder values are milliseconds after midnight, or -1 for no reminder. Dose values are
	 * whole numbers from 0 to 99, built from two digit wheels.
	 */
	private int sizeOfPackageValue,                 // Size of package
				usageValue,                         // Usage
				dosage1Value,                       // Dosage 1
				dosage2Value,                       // Dosage 2
				dosage3Value,                       // Dosage 3
				reminder1Value,                     // Reminder 1
				reminder2Value,                     // Reminder 2
				reminder3Value;                     // Reminder 3
	
	/**
	 * False selects the regular category and true the special one; save stores it, and a loaded
	 * row sets it when its type column equals 1.
	 */
	private boolean categoryValue;                  // Category
	
	/**
	 * Holds the extra settings; it is hidden whenever the special category is chosen.
	 */
	protected LinearLayout vf;                      // Layout hidden for special medication
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those calls find nothing.
		setContentView(R.layout.new_medication);
		
		vf = (LinearLayout)findViewById(R.id.ViewFlipper01);
		
		// initial values of parameters
		sizeOfPackageValue    =  10;
		// Usage starts equal to the package size, so a new record reads as a full package, "10 of
		// 10".
		usageValue            =  10;
		categoryValue         =   false;
		dosage1Value          =  0;
		dosage2Value          =  0;
		dosage3Value          =  0;
		// -1 marks a reminder as unset; the reminder dialog and the display code both test for
		// this value.
		reminder1Value        = -1;
		reminder2Value        = -1;
		reminder3Value        = -1;


		//////////////////////////////
		// Retrieve items from View //
		//////////////////////////////
		buttonReset         = (Button)   findViewById(R.id.usage_reset);
		// Widgets read by the handlers below must be assigned before those handlers are installed,
		// because the handler setup writes to them straight away.
		name                = (EditText) findViewById(R.id.medication_name);
		sizeOfPackage       = (Button)   findViewById(R.id.package_size);
	    usage               = (TextView) findViewById(R.id.usage_text);
	    
	    
	    // Preparation of FOI list
		listFOI 		    = MakeListFOI(); 
		
		// Handlers for the size of package, save and usage reset buttons //
		OnClickSizePackage  ();		
		// OnClickSave reads every value field at click time, not at install time, so later changes
		// made in the dialogs are saved.
		OnClickSave         ();
		OnClickReset        ();  

		// The title-bar logo goes back through ElneVel.MakeBack and then closes this screen.
		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);
		logo.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            ElneVel.MakeBack(mContext);
	            ((Activity) mContext).finish();
	        }
	    }); 
	  	// if special medication, do not initialize other stuff
	    if (!categoryValue) {
			// categoryValue is still false at this point, so these regular-medication widgets are
			// found and wired before any row is loaded.
			frequencyOfIntakeButton  = (Button) findViewById(R.id.frequency_of_intake);
			dosage1                  = (Button) findViewById(R.id.dosage_set1);
			dosage2                  = (Button) findViewById(R.id.dosage_set2);
			dosage3                  = (Button) findViewById(R.id.dosage_set3);
			reminder1                = (Button) findViewById(R.id.reminder_set1);
			reminder2                = (Button) findViewById(R.id.reminder_set2);
			reminder3                = (Button) findViewById(R.id.reminder_set3);
			
			// initialize external names of parameters for button texts
			String text   = getResources().getString(R.string.never);
			// New records show the "never" label until a reminder time is picked.
			reminder1.setText(text);
			reminder2.setText(text);
			reminder3.setText(text);
			// Handlers of reminders, dosage and Frequency of intake wheels //
			OnClickReminder();		
			OnClickDosage  ();
			// OnClickFOI uses listFOI and frequencyOfIntake, so it has to run after MakeListFOI.
			OnClickFOI     ();
	    }
	    
	    // Handler for the category button1
	    categoryValueButton1 = (Button)findViewById(R.id.category_regular);
	    // Picking regular shows the extra settings and swaps the highlight: this button gets
	    // tab_orange and the special button gets tab_g.
	    categoryValueButton1.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) 
	            {
	            	categoryValue = false;
	                vf.setVisibility(View.VISIBLE);
	                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_orange));
	                categoryValueButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_g));
	            }
	    });	    

	    // Handler for the category button2
	    categoryValueButton2 = (Button)findViewById(R.id.category_special);
	    // Picking special hides the extra settings with GONE, so they take no space, and moves the
	    // highlight to this button.
	    categoryValueButton2.setOnClickListener(new View.OnClickListener() {
	    	
	            public void onClick(View v) {
	            	categoryValue = true;
	                vf.setVisibility(View.GONE);
	                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_orange));
	                categoryValueButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_g));
	            }
	    });	    
	    
	    // Initial values of parameters from medications database
	    Bundle bundle = this.getIntent().getExtras();	    
	    // Bundle.getInt returns 0 for a missing key, so a non-zero value means the screen was
	    // opened from a notification, and that notification is cleared here.
	    int notiId = bundle.getInt("notify");
	    if (notiId != 0) {
	    	// Erase the notify item
	    	String ns = Context.NOTIFICATION_SERVICE;
	    	NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
	    	mNotificationManager.cancel(notiId);
	    }
	    // The value is final so the delete listener can capture it; -1 means a new record and
	    // anything else is the row to load.
	    final int position = bundle.getInt("position");
	    if (position != -1){
	    	DBAdapter db = new DBAdapter(this);
	    	db.openReadOnly();
	    	// Reads one row. Its column values fill both the button labels and the backing fields,
	    	// so the two stay in step.
	    	Cursor mCursor = db.getMedication(position);
	    	db.close();
	    	name.setText(mCursor.getString(DBAdapter.MEDICATIONS_COL_NAME)); 
	    	sizeOfPackage.setText(""+mCursor.getInt(DBAdapter.MEDICATIONS_COL_SIZE));
	    	sizeOfPackageValue = mCursor.getInt(DBAdapter.MEDICATIONS_COL_SIZE);
	    	// The stored frequency is an index; this list turns it into its label, for example
	    	// index 0 becomes the daily string.
	    	ArrayList<String> listFOI = MakeListFOI();
		    frequencyOfIntakeButton.setText(listFOI.get(mCursor.getInt(DBAdapter.MEDICATIONS_COL_FREQUENCY_OF_INTAKE)));
		    frequencyOfIntake = mCursor.getInt(DBAdapter.MEDICATIONS_COL_FREQUENCY_OF_INTAKE);
	    	// Builds the usage label from the fill and size columns, for example fill 8 and size
	    	// 30 give "8 <of> 30".
	    	usage.setText(mCursor.getInt(DBAdapter.MEDICATIONS_COL_FILL) + " "+ this.getResources().getString(R.string.of) + " "+ mCursor.getInt(DBAdapter.MEDICATIONS_COL_SIZE) );
	    	usageValue = mCursor.getInt(DBAdapter.MEDICATIONS_COL_FILL);
	    	// Type 1 is read as the special category; any other value is read as regular.
	    	categoryValue = mCursor.getInt(DBAdapter.MEDICATIONS_COL_TYPE)==1;
	    	dosage1.setText(""+mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE1));
	    	dosage1Value = mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE1);
	    	dosage2.setText(""+mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE2));
	    	dosage2Value = mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE2);
	    	dosage3.setText(""+mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE3));
	    	dosage3Value = mCursor.getInt(DBAdapter.MEDICATIONS_COL_DOSE3);
	        // The category highlight and panel visibility follow the loaded category, because the
	        // click handlers that normally set them have not run.
	        if (categoryValue) {
	        	vf.setVisibility(View.GONE);
	        	categoryValueButton2.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_orange));
	        } else {
	        	categoryValueButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_orange));
	        }
	    	reminder1Value = mCursor.getInt(DBAdapter.MEDICATIONS_COL_NOTIFICATION1); 
	    	reminder2Value = mCursor.getInt(DBAdapter.MEDICATIONS_COL_NOTIFICATION2);
	    	reminder3Value = mCursor.getInt(DBAdapter.MEDICATIONS_COL_NOTIFICATION3);
	    	// The format string built here is "%02d", so each part is padded to two digits.
	    	String format = String.format("%%0%dd", 2);  		
	    	
	    	if (reminder1Value != -1) {
	    		// Splits milliseconds into hours and minutes. For example, 27,000,000 / 3,600,000
	    		// = 7 and (27,000,000 / 60,000) % 60 = 30, which shows "07:30".
	    		reminder1.setText(String.format(format + ":" + format, reminder1Value/(60*60*1000), (reminder1Value/(60*1000))%60));
	    	}
	        else {
	        	reminder1.setText(this.getResources().getString(R.string.never));
	        }
	    	
	        if (reminder2Value != -1) {
	        	reminder2.setText(String.format(format + ":" + format, reminder2Value/(60*60*1000), (reminder2Value/(60*1000))%60));
	        }
	        else {
	        	reminder2.setText(this.getResources().getString(R.string.never));
	        }
	        
	        if (reminder3Value != -1){
	        	reminder3.setText(String.format(format + ":" + format, reminder3Value/(60*60*1000), (reminder3Value/(60*1000))%60));
	        }
	        else {
	        	reminder3.setText(this.getResources().getString(R.string.never));
	        }   
	        
	        // The cursor is closed only after every column has been copied into the fields.
	        mCursor.close();
	    }
	    else {
	    	// A new record has no usage history, so the usage line and its reset button are
	    	// hidden.
	    	LinearLayout usageLine = (LinearLayout)findViewById(R.id.usage_line);
	    	usageLine.setVisibility(View.GONE);
	        categoryValueButton1.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_orange));
	    }
	    
	    delete = (Button)findViewById(R.id.delete);
	    // Deletion works only on an existing row. With position -1 the click just closes the
	    // screen.
	    delete.setOnClickListener(new View.OnClickListener() {
	    	
            public void onClick(View v) {
            	if (position != -1){
                	DBAdapter db = new DBAdapter(v.getContext());
                	db.open();
                	// Calls the two-argument update on this row with the value 1.
                	db.updateMedication(position, 1);
                	db.close();

    		    	/////////////////////////////
    		        // Stopping the Alarm      //
    		        /////////////////////////////
                	SharedPreferences settings = mContext.getSharedPreferences("MedicationNotificatorId", 0);
                    SharedPreferences.Editor editor = settings.edit();	
                    // The stored ID is the alarm request-code counter. It defaults to 1 when
                    // nothing is stored, and it is reset to 0 before the alarms are rebuilt.
                    int idNotificator=settings.getInt("ID", 1);
                    editor.putInt("ID", 0);
                    editor.commit();		

                    // creating the AlarmManager and removing pending intents
    			    for (int i = idNotificator+1; i >= 0; i--) {
    			        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE); 			
    			        Intent broadcast_intent = new Intent(mContext, MedicationsAlarm.class);
    			        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, i, broadcast_intent, 0);
    			        alarmManager.cancel(pendingIntent);	
    			    }  

                	// Calling for new pending intents
                	MedicationsAlarm.setMedicineAlarm(db, mContext);

            	}
        	    ((Activity)mContext).finish();	
            }
    });	    
	    
	}
	
	/**
	 * Handler for reminders button clicked.
	 * 
	 * @param v - reminder clicked (1-3).
	 */
	protected void HandleReminder(View v) {
        // One dialog is shared by all three reminder buttons. The button's id decides which
        // reminder field is read and written.
        final Dialog  mDialog   =  new Dialog(this);
        final Button  listV     = (Button) v;
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
        mDialog.setContentView(R.layout.dialog_wheel_two);
 	    TextView label1 = (TextView) mDialog.findViewById(R.id.label1);
 	    TextView label2 = (TextView) mDialog.findViewById(R.id.label2);
 	    label1.setText("Hour");
 	    label2.setText("Minutes");

 	    // The first wheel picks the hour, 0 to 23, and starts at 12 when no reminder is set.
 	    final NumericWheel tens = (NumericWheel) mDialog.findViewById(R.id.wheel_1);
 	    tens.setMaxValue( 23);
			tens.setValue( 12);
			tens.fillFlag = true;
		final NumericWheel ones = (NumericWheel) mDialog.findViewById(R.id.wheel_2);
		// The second wheel picks minutes in 15-minute steps, with positions 0 to 3.
		ones.setInterval(15);
		 	    ones.setMaxValue( 3);
			ones.setValue( 0);
	 	    ones.fillFlag = true;
       	    // Stays -1 if the id matches none of the reminder buttons, which leaves the wheel
       	    // defaults in place.
       	    int variable = -1;
     	    switch (listV.getId()) {
     	    case R.id.reminder_set1: variable = reminder1Value;
     	    break;
     	    case R.id.reminder_set2: variable = reminder2Value;
     	    break;
     	    case R.id.reminder_set3: variable = reminder3Value;
     	    break;
     	    }
     	    // Turns a stored time back into wheel positions. For example, 07:30 gives hour 7 and
     	    // minute position 30 / 15 = 2.
     	    if (variable != -1){
     	    	tens.setValue(variable/(60*60*1000));
     	    	ones.setValue(((variable/(60*1000))%60)/15);
     	    }
        Button accept = (Button) mDialog.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	String format = String.format("%%0%dd", 2);
            	// The label is built from the same wheel values that are stored below, so the text
            	// and the field agree.
            	String text = String.format(format + ":" + format, tens.getValue(), ones.getValue());

         	    switch (listV.getId()) {
         	    // Stores (hours × 60 + minutes) × 60,000 milliseconds. For example, 7 and 30 give
         	    // 450 × 60,000 = 27,000,000.
         	    case R.id.reminder_set1: reminder1Value = (tens.getValue()*60 + ones.getValue())*(60*1000);
         	    						 reminder1.setText(text);         	    						 
         	    break;
         	    case R.id.reminder_set2: reminder2Value = (tens.getValue()*60 + ones.getValue())*(60*1000);
         	    						 reminder2.setText(text);
         	    break;
         	    case R.id.reminder_set3: reminder3Value = (tens.getValue()*60 + ones.getValue())*(60*1000);
         	    						 reminder3.setText(text);         	    						 
         	    break;
         	    }
                mDialog.dismiss();
            }
        });
        Button cancel = (Button) mDialog.findViewById(R.id.cancel);
        // Here the cancel button is made visible and clears the reminder instead of just closing
        // the dialog.
        cancel.setVisibility(View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	String text = getResources().getString(R.string.never);
         	    switch (listV.getId()) {
         	    // -1 marks the reminder as unset, and the button goes back to the "never" label.
         	    case R.id.reminder_set1: reminder1Value = -1;
         	    						 reminder1.setText(text);         	    						 
         	    break;
         	    case R.id.reminder_set2: reminder2Value = -1;
         	    						 reminder2.setText(text);
         	    break;
         	    case R.id.reminder_set3: reminder3Value = -1;
         	    						 reminder3.setText(text);         	    						 
         	    break;
         	    }
                mDialog.dismiss();
            }
        });
        mDialog.show();  		
	} 
	
	/**
	 * Handler for frequency of intake button clicked
	 * 
	 */
	protected void OnClickFOI() {
		// Shows the label for the current index. When a row is loaded, onCreate later overwrites
		// this text with the stored frequency.
		frequencyOfIntakeButton.setText(String.format("%s",listFOI.get(frequencyOfIntake)));
		frequencyOfIntakeButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                final Dialog  mDialog  =  new Dialog(mContext);
	                final Button  listV    = (Button) v;
	                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
	                mDialog.setContentView(R.layout.new_medication_dialog_foi);
	                final StringWheel wheel = (StringWheel) mDialog.findViewById(R.id.wheel_1);
	    		    // The wheel covers indices 0 to size−1 of listFOI, which is 0 to 15 for the
	    		    // sixteen labels, and starts on the current choice.
	    		    wheel.setList(listFOI);
	    		    wheel.setMinValue(0);
	    		    wheel.setMaxValue(listFOI.size()-1);
	    		    wheel.setValue(frequencyOfIntake);
	                Button accept = (Button) mDialog.findViewById(R.id.accept);
	                accept.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v) 
	                    {
	                        // Only the index is kept; the label is looked up again from listFOI.
	                        frequencyOfIntake=wheel.getValue();
	                        listV.setText(listFOI.get(frequencyOfIntake));
	                        mDialog.dismiss();
	                    }
	                });
	                mDialog.show();  
	            }
	    });
	    }
	 
		/**
		 * Handler for usage reset button clicked
		 * 
		 */	
	protected void OnClickReset() {
		buttonReset.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
					// Reset refills the package, so usage is set to the package size, for example
					// "30 of 30".
					usageValue = sizeOfPackageValue;
					usage.setText(sizeOfPackageValue + " " + 
								  getResources().getString(R.string.of) + " " + 
								  sizeOfPackageValue);
            }
        });
	}
	/**
	 * Handler for save button clicked.
	 * 
	 */
	protected void OnClickSave() {
        final Button save = (Button) findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	// The database is opened on every click and closed again after the insert or
            	// update.
            	DBAdapter db = new DBAdapter(v.getContext());
            	db.open();
            	String medicationName = name.getText().toString();
                // The position is read again from the intent because the onCreate local is out of
                // scope here; the same -1 test chooses between insert and update.
                Bundle bundle = ((Activity) mContext).getIntent().getExtras();	    

        	    final int position = bundle.getInt("position");   

                // An empty name is replaced by the medication label plus the current row count.
                // For example, with 3 rows the name is that label followed by 3.
                if (medicationName.length() == 0) {
                	Cursor all = db.getAllMedicationsCursor();
                	medicationName = mContext.getString(R.string.medication) + all.getCount();
                	all.close();
                } 
                	
            	if (position == -1){
        	    	// Passes every value field in one call; the last argument is always 0 here.
        	    	db.insertMedication(medicationName,
        	    		              categoryValue, 
        	    		              sizeOfPackageValue,
        	    		              frequencyOfIntake, 
        	    		              usageValue, 
        	    		              dosage1Value,
        	    		              dosage2Value,
        	    		              dosage3Value, 
        	    		              reminder1Value, 
        	    		              reminder2Value, 
        	    		              reminder3Value, 
        	    		              0);       
            	}
            	else {
        	    	db.updateMedication(position, 
        	    			            medicationName,
        	    		              categoryValue, 
        	    		              sizeOfPackageValue,
        	    		              frequencyOfIntake, 
        	    		              usageValue, 
        	    		              dosage1Value,
        	    		              dosage2Value,
        	    		              dosage3Value, 
        	    		              reminder1Value, 
        	    		              reminder2Value, 
        	    		              reminder3Value, 
        	    		              0);       
            	}
        	    // The database is closed before alarms are cancelled, so the rebuild starts after
        	    // the write.
        	    db.close();
		    	/////////////////////////////
		        // Stopping the Alarm      //
		        /////////////////////////////
            	SharedPreferences settings = mContext.getSharedPreferences("MedicationNotificatorId", 0);
                SharedPreferences.Editor editor = settings.edit();	
                // Same alarm reset as in delete: read the counter, default 1, store 0, then cancel
                // codes ID+1 down to 0.
                int idNotificator=settings.getInt("ID", 1);
                editor.putInt("ID", 0);
                editor.commit();		

                // creating the AlarmManager and removing pending intents
			    for (int i = idNotificator+1; i >= 0; i--) {
			        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);   
			        Intent broadcast_intent = new Intent(mContext, MedicationsAlarm.class);
			        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, i, broadcast_intent, 0);
			        alarmManager.cancel(pendingIntent);
			    }  

            	// Calling for new pending intents
            	MedicationsAlarm.setMedicineAlarm(db, mContext);
        	    ((Activity)mContext).finish();
            }
        });
	}
		
	/**
	 * Handler for reminder buttons clicked
	 * 
	 */
	protected void OnClickReminder() {
		// All three buttons call HandleReminder, which tells them apart by view id.
		reminder1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
        	   HandleReminder(v);
            }
        });
		reminder2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
        	   HandleReminder(v);      
            }
        });
		reminder3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
        	   HandleReminder(v);      
            }
        });
	}
	
	/**
	 * Handler for dosage button clicked 
	 *  
	 */	
	protected void OnClickDosage() {
		// All three dosage buttons call runDialogDosage, which tells them apart by view id.
		dosage1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
        	   runDialogDosage(v);      
            }
        });
		dosage2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
        	   runDialogDosage(v);       
            }
        });
		dosage3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
        	   runDialogDosage(v);       
             }
        });
	}

	/**
	 * Dialog box of dosage values. 
	 * 
	 * @param v - view parameter from button clicked. 
	 */
	protected void runDialogDosage(View v) {
        // A two-wheel dialog builds a dose from 0 to 99, with a tens digit and a ones digit.
        final Dialog  mDialog   =  new Dialog(this);
        final Button  listV     = (Button) v;
     	int variable = 0;
     	this.getResources().getString(R.string.dosage);
 		// Picks the current dose for the clicked button; an unmatched id leaves it at 0.
 		switch (listV.getId()) {
     	case R.id.dosage_set1: 
     						   variable = dosage1Value;
     						   break;
     	case R.id.dosage_set2:
     						   variable = dosage2Value;
     						   break;
     	case R.id.dosage_set3: 
     						   variable = dosage3Value;
     						   break;
     	}
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
        mDialog.setContentView(R.layout.dialog_wheel_two);
	    final NumericWheel tens = (NumericWheel) mDialog.findViewById(R.id.wheel_1);
	    tens.setMaxValue(9);
		// Splits the dose into digits. For example, 12 puts the tens wheel on 1 and the ones wheel
		// on 2.
		tens.setValue(variable / 10);
	    final NumericWheel ones = (NumericWheel) mDialog.findViewById(R.id.wheel_2);
	    ones.setMaxValue(9);
		// An unset dose of 0 starts the dialog on 1 rather than 0.
		if (variable==0) ones.setValue(1); else ones.setValue(variable%10);
        Button accept = (Button) mDialog.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {
            	// Joins the digits again, for example 1 and 2 give 12, and stores the result in
            	// the field that matches the clicked button.
            	int doseValue = tens.getValue()*10 + ones.getValue() ;
            	listV.setText(""+doseValue);
            	switch (listV.getId()) {
            	case R.id.dosage_set1: 
            						   dosage1Value = doseValue; 
            						   break;
            	case R.id.dosage_set2:
            						   dosage2Value = doseValue; 
            						   break;
            	case R.id.dosage_set3: 
            						   dosage3Value = doseValue; 
            						   break;
            	}
                mDialog.dismiss();
            }
        });
        mDialog.show();  
	}
	
	
	/**
	 * Handler for size of package button clicked
	 * 
	 */
	protected void OnClickSizePackage() {
	    // Shows the starting size, 10. For a loaded row, onCreate later overwrites this text with
	    // the stored size.
	    sizeOfPackage.setText(String.format("%d",sizeOfPackageValue));
	    sizeOfPackage.setOnClickListener(new View.OnClickListener()
          {
	            public void onClick(View v) 
	            {
	                final Dialog  mDialog  =  new Dialog(mContext);
	                final Button  listV    = (Button) v;
	                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	                mDialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
	                getResources().getString(R.string.package_size);
	                mDialog.setContentView(R.layout.dialog_wheel_three);
	        	    // Three digit wheels give a package size from 0 to 999. For example, 125 puts
	        	    // them on 1, 2 and 5.
	        	    final NumericWheel hundreds = (NumericWheel) mDialog.findViewById(R.id.wheel_1);
	        	    hundreds.setMaxValue(9);
	    			hundreds.setValue(sizeOfPackageValue/100);
	        	    final NumericWheel tens = (NumericWheel) mDialog.findViewById(R.id.wheel_2);
	        	    tens.setMaxValue(9);
	    			tens.setValue((sizeOfPackageValue/10)% 10);
	        	    final NumericWheel ones = (NumericWheel) mDialog.findViewById(R.id.wheel_3);
	        	    ones.setMaxValue(9);
	    			ones.setValue(sizeOfPackageValue % 10);
	                Button accept = (Button) mDialog.findViewById(R.id.accept);
	                accept.setOnClickListener(new View.OnClickListener()
	                {
	                    public void onClick(View v) 
	                    {
	                        // Rebuilds the size from the three digits, for example 1, 2 and 5 give
	                        // 125.
	                        sizeOfPackageValue = hundreds.getValue()*100 + tens.getValue()*10 + ones.getValue();
	                        listV.setText(""+sizeOfPackageValue);
	                        Intent intent = ((Activity) mContext).getIntent();
	        	    	    Bundle bundle = intent.getExtras();	    
	        	    	    int position = bundle.getInt("position");
	                        // A new record keeps usage equal to the size. An existing record keeps
	                        // its usage unless the new size is smaller; for example, usage 30 with
	                        // a new size of 20 becomes 20.
	                        if (position == -1 || sizeOfPackageValue < usageValue) usageValue = sizeOfPackageValue;
	        				usage.setText(usageValue + " " + getResources().getString(R.string.of) + " " + sizeOfPackageValue);
	                        mDialog.dismiss();
	                    }
	                });
	                mDialog.show();  
	            }
	        });
	    }

		/**
		 * Creates the list for frequency of intake Adapter
		 * 
		 * @return list
		 */
		private ArrayList<String>  MakeListFOI() {
			// The order here defines the stored index: 0 is daily, 1 to 7 are Monday to Sunday,
			// and 8 onward are the longer intervals. Reordering would change what saved records
			// mean.
			ArrayList<String> list =  new ArrayList<String>();
			list.add(getResources().getString(R.string.daily));
			list.add(getResources().getString(R.string.mondays));
			list.add(getResources().getString(R.string.tuesdays));
			list.add(getResources().getString(R.string.wednesdays));
			list.add(getResources().getString(R.string.thursdays));
			list.add(getResources().getString(R.string.fridays));
			list.add(getResources().getString(R.string.saturdays));
			list.add(getResources().getString(R.string.sundays));
			list.add(getResources().getString(R.string.every_2nd_day));
			list.add(getResources().getString(R.string.every_3nd_day));
			list.add(getResources().getString(R.string.every_2_weeks));
			list.add(getResources().getString(R.string.every_4_weeks));
			list.add(getResources().getString(R.string.every_6_weeks));
			list.add(getResources().getString(R.string.every_12_weeks));
			list.add(getResources().getString(R.string.every_6_months));
			list.add(getResources().getString(R.string.every_12_months));
			return list;
		}    

}
