/*
 * Runs a five-question yes/no check on a ViewFlipper, one page per question, then swaps in a
 * result screen. Each answer is stored as 0 or 1 in the static points list at the static position
 * index. onClick moves both forward and onBackPressed moves both back. When position reaches 5,
 * the answers are summed into a score that picks an icon and two texts. The result buttons then
 * store the check through DBAdapter, and the email button also opens a send chooser with text
 * built by MakeMail. MakeMail adds peak flow lines from the last week's entries and the best
 * entry.
 */
package com.elnevel.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elnevel.ElneVel;
import com.elnevel.R;
import com.elnevel.database.DBAdapter;
import com.elnevel.preferences.AsthmaPreferences;

import java.util.ArrayList;
import java.util.Calendar;

public class NewCheck extends Activity implements OnClickListener{

	protected ViewFlipper vf;
	protected Button A, B, C, save, sendEmail;
	/**
	 * Index of the question page on screen. It is static, so it is shared across instances, and it
	 * is reset to 0 in onCreate and after the fifth answer.
	 */
	protected static int position;
	/**
	 * Holds one slot per question, read by index 0 to 4. It is static, like position, so it
	 * outlives a single screen.
	 */
	protected static ArrayList<Integer> points = new ArrayList<Integer>();
	/**
	 * Count of 1 answers, from 0 to 5. It is set when the result screen is built and read later by
	 * the save and email handlers.
	 */
	private int sum;
	/**
	 * Time the result screen was built. Both handlers store and mail this time, not the time of
	 * the button press.
	 */
	private Calendar date;
	private Context mContext = this;
	
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.new_check);
		
        vf = (ViewFlipper) findViewById(R.id.ViewFlipper01);
        
        A = (Button)findViewById(R.id.new_check_answer1);
        B = (Button)findViewById(R.id.new_check_answer2);
        
        A.setOnClickListener(this);
        B.setOnClickListener(this);
		
		// The slots must exist before onClick calls set on them, because set on a missing index
		// throws.
		for (int i=0;i<5;i++){
			points.add(0);
		}
		position = 0;
		
		ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);
    	logo.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				ElneVel.MakeBack(mContext);
				((Activity)mContext).finish();
			}
    	});

	}

	/**
	 * Answer A stores 0 and B stores 1 for the current question. The flipper and position then
	 * move one page on together, keeping position in step with the page shown.
	 */
	public void onClick(View v) {
		if(v==A){
			vf.showNext();
            points.set(position, 0);
            position++;
		}
		if(v==B){
			vf.showNext();
            points.set(position, 1);
            position++;
		}
        
        // After the fifth answer the layout is replaced, so the logo listener set in onCreate no
        // longer applies and is bound again below.
        if(position==5){
        	position = 0;
        	
            setContentView(R.layout.new_check_result);
            
            ImageButton logo = (ImageButton) findViewById(R.id.title_bar_logo);
        	logo.setOnClickListener(new OnClickListener(){
    			public void onClick(View v) {
    				ElneVel.MakeBack(mContext);
    				((Activity)mContext).finish();
    			}
        	});
        	
        	sum = 0;
        	for (int i=0; i<5;i++){
        		sum = sum + points.get(i);
        	}
        	String point = "";
        	String conclusion ="";
        	
        	date = Calendar.getInstance();
        	
        	ImageView face = (ImageView) findViewById(R.id.img_trend);
        	// The score picks the trend icon: 0 to 2 gives the down icon, 5 the up icon, and 3 or
        	// 4 the normal one. For example, answers B, B, A, B, A sum to 3 and show the normal
        	// icon.
        	if (sum<3){
        		face.setImageResource(R.drawable.icon_30x30_down);
        	} else if (sum==5) {
        		face.setImageResource(R.drawable.icon_30x30_up);
        	} else {
        		face.setImageResource(R.drawable.icon_30x30_normal);
        	}
            
    		// A score of exactly 1 uses the singular format string; any other score uses the
    		// plural one.
    		if (sum==1){
    			point = String.format(getResources().getString(R.string.point_of_20_5),sum);
    		} else {
    			point = String.format(getResources().getString(R.string.points_of_33_15),sum);
    		}
    		
    		TextView text1 = (TextView)findViewById(R.id.label1);
    		text1.setText(point);
    		
    		TextView text2 = (TextView)findViewById(R.id.label2);
    		// Scores 0 to 2 share one text, 3 and 4 share another, and 5 falls to the default.
    		switch(sum){
    		case 0: conclusion = getResources().getString(R.string.check_result1);
    			text2.setText(conclusion);
    			break;
    		case 1: conclusion = getResources().getString(R.string.check_result1);
    			text2.setText(conclusion);
    			break;
    		case 2: conclusion = getResources().getString(R.string.check_result1);
    			text2.setText(conclusion);
    			break;
    		case 3: conclusion = getResources().getString(R.string.check_result3);
    			text2.setText(conclusion);
    			break;
    		case 4: conclusion = getResources().getString(R.string.check_result3);
    			text2.setText(conclusion);
    			break;
    		default: conclusion = getResources().getString(R.string.check_result2);
    			text2.setText(conclusion);
    			break;
    		}
    		 
    		save = (Button)findViewById(R.id.save);
    		// Stores the check with a false flag and closes the screen without mailing.
    		save.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
    				DBAdapter db = new DBAdapter(mContext);
    		    	db.open();
    		    	db.insertCheck(false, sum, date.getTimeInMillis(), points);
    		    	db.close();
    		    	((Activity)mContext).finish();
				}
    		});
    		
    		sendEmail = (Button)findViewById(R.id.send_email);
    		sendEmail.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					
					DBAdapter db = new DBAdapter(mContext);
			    	db.open();
			    	// The check is stored with a true flag before the mail is built, so it is kept
			    	// whichever app is then chosen.
			    	db.insertCheck(true, sum, date.getTimeInMillis(), points);
			    	db.close();
			    	
					SharedPreferences settings = getSharedPreferences("Checks", MODE_PRIVATE);
			        
			        // The recipient comes from the Checks preferences; an unset address gives an
			        // empty string as the recipient.
			        String[] email = {settings.getString("doctor_email","")};
			        
			        Intent sendIntent = new Intent(Intent.ACTION_SEND); 
			        sendIntent.putExtra(Intent.EXTRA_EMAIL, email); 
			        sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.mail00)); 

			        String mes = MakeMail(date,sum,points.get(0),points.get(1),points.get(2),points.get(3),points.get(4),mContext); 
		            		            
			        sendIntent.putExtra(Intent.EXTRA_TEXT, mes); 

			        sendIntent.setType("text/plain"); 
			        startActivity(Intent.createChooser(sendIntent,"MySendMail")); 
			        
			        ((Activity)mContext).finish();
				}
    		});
		}
    }
	
	@Override
    public void onBackPressed() {
		// Back steps to the previous question and undoes the position count, leaving that answer
		// to be overwritten when it is answered again. On the first question it leaves the screen.
		if (position==0) {
	        finish();
	        }
		else {
			vf.showPrevious();
	        position--;
		}
    }
	
	public void onClickCancel(View v) {
		finish();
	}
	public static String MakeMail(Calendar date, int points, int q1, int q2, int q3, int q4, int q5, Context mContext){
		String mes = "";
		
		// Calendar.MONTH counts from 0, hence the +1; a MONTH value of 0 prints as 1.
		mes = mes + String.format(mContext.getResources().getString(R.string.mail02)+"\n\n", 
                	String.valueOf(date.get(Calendar.DAY_OF_MONTH))+"."+
    			(date.get(Calendar.MONTH) + 1)+"."+date.get(Calendar.YEAR));
		
		mes = mes + mContext.getResources().getString(R.string.mail03) + "\n\n";
		
		mes = mes + String.format(mContext.getResources().getString(R.string.mail04)+"\n\n", YesOrNot(mContext, q1))
				+ String.format(mContext.getResources().getString(R.string.mail05)+"\n\n", YesOrNot(mContext, q2))
				+ String.format(mContext.getResources().getString(R.string.mail06)+"\n\n", YesOrNot(mContext, q3))
				+ String.format(mContext.getResources().getString(R.string.mail07)+"\n\n", YesOrNot(mContext, q4))
				+ String.format(mContext.getResources().getString(R.string.mail08)+"\n\n", YesOrNot(mContext, q5));
			
    	DBAdapter db = new DBAdapter(mContext);
    	db.openReadOnly();
    	
    	// The do-while below reads the row the cursor is on before its first moveToNext, and it is
    	// entered only when the count is not zero.
    	Cursor mCursorEntriesFromLastWeek = db.getEntryFromLastWeek(date);
    	
    	if (mCursorEntriesFromLastWeek.getCount()!=0){//if there is any new entries
    		// A single weekly entry adds one extra text before the best value line.
    		if (mCursorEntriesFromLastWeek.getCount()==1) {// if it is only one
    			mes = mes + String.format(mContext.getResources().getString(R.string.mail09));
    		}
    		
    		// The best entry is read at the cursor's current row without a move, and its line
    		// comes once, before the list of weekly values.
    		Cursor best = db.getBestEntry();
    		mes = mes + String.format(mContext.getResources().getString(R.string.mail11)+"\n\n", 
    				ElneVel.formatPeakFlow(best.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW),mContext));
    		best.close();
    		
    		Calendar time = Calendar.getInstance();
    		do{
    			time.setTimeInMillis(mCursorEntriesFromLastWeek.getLong(DBAdapter.ENTRY_COL_TIME));
    			mes = mes + String.format(mContext.getResources().getString(R.string.mail12)+"\n",
    					ElneVel.formatPeakFlow(mCursorEntriesFromLastWeek.getInt(DBAdapter.ENTRY_COL_PEAK_FLOW), mContext),
    					ElneVel.MakeDateString(time));
    		} while(mCursorEntriesFromLastWeek.moveToNext());
    	} 
    	mCursorEntriesFromLastWeek.close();
    	
    	mes = mes + mContext.getResources().getString(R.string.mail14)+"\n\n";
    	
    	
    	AsthmaPreferences prefs = new AsthmaPreferences(mContext);
    	String name = prefs.getFirstName();
    	String surname = prefs.getSurname();
    	// The signature ends the mail: the name from the personal data, or "your patient"
    	String sign;
    	// With both names empty, surname adds nothing and the signature is just the your_patient
    	// text. Otherwise trim drops the space left when one of the names is empty.
    	if (name.equals("") && surname.equals("")){
    		sign = surname+mContext.getResources().getString(R.string.your_patient);
    	} else {
    		sign = (name+" "+surname).trim();
    	}
    	
    	// The database stays open until here because the cursors above are read from it.
    	db.close();
    	
    	return mes + sign;
	}
	
	/**
	 * Answer 0, given by button A, maps to the yes text; any other value maps to no.
	 */
	private static String YesOrNot(Context mContext, int a){
		if(a==0){
			return mContext.getResources().getString(R.string.yes);
		} else {
			return mContext.getResources().getString(R.string.no);
		}
	}
}
