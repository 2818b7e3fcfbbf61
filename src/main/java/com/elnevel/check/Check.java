/*
 * Rebuilds the list from the database in loadChecks, which runs at each onStart, after a delete
 * and after a mail, and keeps the rows in mChecks in the order shown. A tap opens a dialog whose
 * three buttons mail, delete or close. Mailing reads the stored answers, writes the mailed flag
 * and hands NewCheck.MakeMail's text to a chooser. Every database use opens its own DBAdapter and
 * closes it before returning.
 */
package com.elnevel.check;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.adapters.CheckListAdapter;
import com.elnevel.adapters.SectionListAdapter;
import com.elnevel.data.CheckData;
import com.elnevel.database.DBAdapter;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The saved checks, newest first. Tapping one offers to send it by email, delete it or cancel.
 */
public class Check extends Activity {

	/**
	 * Lets the anonymous listeners below reach this activity as a Context and as the Activity to
	 * finish.
	 */
	private Context mContext = this;
	/**
	 * Rows in list order after the single header. The item click reads it at position minus one,
	 * so it must be refilled whenever the adapter is.
	 */
	private ArrayList<CheckData> mChecks = new ArrayList<CheckData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check);

		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);
		// The logo calls ElneVel.MakeBack and then closes this screen.
		logo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ElneVel.MakeBack(mContext);
				((Activity) mContext).finish();
			}
		});

		ListView list = (ListView) findViewById(R.id.list1);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The database id from mChecks is passed on, not the list id, which SectionListAdapter
			// sets to the position.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position 0 is the section header
				showCheckWindow(mChecks.get(position - 1).id);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		ElneVel.BackifTrue(mContext);
		// Loading here rather than in onCreate rebuilds the list each time the screen comes back
		// to the front.
		loadChecks();
	}

	private void loadChecks() {
		DBAdapter db = new DBAdapter(this);
		db.openReadOnly();
		Cursor cursor = db.getAllCheck();
		Calendar time = Calendar.getInstance();
		// Cleared first so that a reload replaces the rows instead of appending a second copy.
		mChecks.clear();
		// getAllCheck gives the oldest first, so the cursor is read backwards.
		for (cursor.moveToLast(); !cursor.isBeforeFirst(); cursor.moveToPrevious()) {
			time.setTimeInMillis(cursor.getLong(DBAdapter.CHECKS_COL_TIME));
			// A nonzero email column becomes true; the fourth argument is always an empty string
			// here.
			mChecks.add(new CheckData(cursor.getInt(DBAdapter.CHECKS_COL_ID), ElneVel.MakeDateString(time),
					cursor.getInt(DBAdapter.CHECKS_COL_RESULT), "", cursor.getInt(DBAdapter.CHECKS_COL_EMAIL) != 0));
		}
		// Kept when the cursor is empty, because moveToFirst then returns false.
		String caption = getString(R.string.you_have_not_saved_any_checks_);
		// After the backwards loop, the first cursor row is the oldest check. With three checks
		// the caption gets the plural string, 3 and that check's date.
		if (cursor.moveToFirst()) {
			time.setTimeInMillis(cursor.getLong(DBAdapter.CHECKS_COL_TIME));
			caption = String.format(getString(mChecks.size() == 1 ? R.string.check_since_22_04_2010
					: R.string.checks_since_22_04_2010), mChecks.size(), ElneVel.MakeDateString(time));
		}
		cursor.close();
		db.close();

		// A new adapter is built on every load, holding one section under the caption.
		SectionListAdapter adapter = new SectionListAdapter(this);
		adapter.addSection(caption, new CheckListAdapter(this, getLayoutInflater(), mChecks));
		((ListView) findViewById(R.id.list1)).setAdapter(adapter);
	}

	private void showCheckWindow(final int checkId) {
		final Dialog dialog = new Dialog(this);
		// The title feature has to be requested before setContentView, or Android refuses it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.tab);
		dialog.setContentView(R.layout.check_window);
		dialog.findViewById(R.id.send_email).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog is dismissed before sendCheck starts another activity.
				dialog.dismiss();
				sendCheck(checkId);
			}
		});
		dialog.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DBAdapter db = new DBAdapter(mContext);
				// Opened writable for the delete. The list is reloaded afterwards so the deleted
				// row and the count in the caption go away.
				db.open();
				db.deleteCheck(checkId);
				db.close();
				dialog.dismiss();
				loadChecks();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Marks the check as mailed and hands the NewCheck mail text to a mail app, addressed to the
	 * doctor kept in the "Checks" preferences.
	 */
	private void sendCheck(int checkId) {
		DBAdapter db = new DBAdapter(this);
		// Opened writable, not read-only, because updateCheck follows on the same adapter.
		db.open();
		Cursor check = db.getCheck(checkId);
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(check.getLong(DBAdapter.CHECKS_COL_TIME));
		String mes = NewCheck.MakeMail(date, check.getInt(DBAdapter.CHECKS_COL_RESULT),
				check.getInt(DBAdapter.CHECKS_COL_ANSWER1), check.getInt(DBAdapter.CHECKS_COL_ANSWER2),
				check.getInt(DBAdapter.CHECKS_COL_ANSWER3), check.getInt(DBAdapter.CHECKS_COL_ANSWER4),
				check.getInt(DBAdapter.CHECKS_COL_ANSWER5), this);
		check.close();
		// The flag is written before the chooser starts, so it is set whatever is then done in the
		// mail app.
		db.updateCheck(checkId, 1);
		db.close();

		// EXTRA_EMAIL takes an array of addresses. With no stored doctor address the one entry is
		// an empty string.
		String[] email = { getSharedPreferences("Checks", MODE_PRIVATE).getString("doctor_email", "") };
		startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_EMAIL, email).putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail00))
				.putExtra(Intent.EXTRA_TEXT, mes), "MySendMail"));
		// Reloads so that the row shows the new mailed flag.
		loadChecks();
	}
}
