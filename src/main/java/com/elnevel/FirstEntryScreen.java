package com.elnevel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnevel.options.tabs.NewMedication;

public class FirstEntryScreen extends Activity {

	public Thread mSplashThread;

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.first_entry_screen);
		// load preferences
		SharedPreferences prefs =  getSharedPreferences("start_delete", MODE_PRIVATE);

		// Set number in prefs which says that user has already entered an entry
		SharedPreferences.Editor editor = prefs.edit();
		// -1 matches no case in ElneVel's start switch, so this screen shows only once. It is
		// written on creation, so leaving without pressing either button also counts.
		editor.putInt("welcome_screen", -1);
		editor.commit();

		// When "Add medicine now"-button is clicked,
		// NewMedication-activity is started
		final Button button = (Button) findViewById(R.id.add_medicine_now);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// opening new activity
				Intent i = new Intent(v.getContext(), NewMedication.class);
				i.putExtra("notify", 0);
				i.putExtra("position", -1);
				// This screen is finished before the next one starts, so Back from NewMedication
				// does not return here.
				finish();
				startActivity(i);
			}
		});

		// When "Add medicine later"-button is clicked,
		// In this case it is only necessary to finish the activity
		final Button button2 = (Button) findViewById(R.id.add_medicine_later);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

}
