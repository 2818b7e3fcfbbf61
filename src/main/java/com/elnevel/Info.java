/*
 * Shows the info screen, draws the disclaimer text underlined, and opens the terms-of-use dialog
 * when the view wired to onClickedTermsOfUse is clicked.
 */
package com.elnevel;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.elnevel.dialog.DialogTermsOfUse;

public class Info extends Activity {
	private TextView mDisclaimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.info);

		mDisclaimer = (TextView) findViewById(R.id.disclaimer);

		// The span covers the whole text, from 0 to its length; converting with toString drops any
		// styling the layout gave it.
		Spannable textToUnderline = new SpannableString(mDisclaimer.getText()
				.toString());
		textToUnderline.setSpan(new UnderlineSpan(), 0,
				textToUnderline.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mDisclaimer.setText(textToUnderline);

	}
	
	public void onClickedTermsOfUse(View v){
		DialogTermsOfUse t = new DialogTermsOfUse(this);
		
		t.show();
	}
}
