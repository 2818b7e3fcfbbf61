/*
 * Edits the default recipient name and email kept in the private "Checks" SharedPreferences file.
 * onCreate fills both fields from the keys doctor_name and doctor_email. Save writes the current
 * text back under the same keys and closes the screen, while the title logo leaves through
 * ElneVel.MakeBack without saving.
 */
package com.elnevel.options.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elnevel.ElneVel;
import com.elnevel.R;

public class Checks extends Activity
{
    private EditText name, email;
    String doctor_name, doctor_email;

    private Context mContext = this;
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        SharedPreferences settings = this.getSharedPreferences("Checks", MODE_PRIVATE);

        setContentView(R.layout.options_checks);
        
        TextView text = (TextView) findViewById(R.id.list_header_title);
        text.setText(getResources().getString(R.string.default_recipient));
        
        name = (EditText) findViewById(R.id.recipient_name);
        email = (EditText) findViewById(R.id.recipient_email);
        
        // Missing keys fall back to the empty default, so a first visit shows blank fields.
        name.setText(settings.getString("doctor_name", ""));
        email.setText(settings.getString("doctor_email", ""));
        
        Button b = (Button) findViewById(R.id.save);
        
        b.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
			{
                // Uses the same file and keys that onCreate loaded, so the next visit shows what
                // is saved here.
                SharedPreferences settings = getSharedPreferences("Checks", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
				
                doctor_name = name.getText().toString();
                doctor_email = email.getText().toString();
                
				editor.putString("doctor_name", doctor_name);
				editor.putString("doctor_email", doctor_email);
				// commit writes synchronously, so the values are stored before finish closes the
				// screen.
				editor.commit();
				
				((Activity)mContext).finish();
			}
        	
        });
        
        final ImageButton butt = (ImageButton) findViewById(R.id.title_bar_logo);
        butt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// Leaving by the logo never touches the editor, so unsaved changes in the fields
            	// are dropped.
            	ElneVel.MakeBack(mContext);
            	((Activity) mContext).finish();
            }
        });
    }
}
