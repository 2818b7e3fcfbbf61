/*
 * Presents the options menu and routes each tapped row to its settings screen. onClickOption
 * switches on the clicked view's id and starts the matching activity. The data export row checks
 * BillingPreferences.getDataExport(), so a stored purchase opens DataExport and otherwise
 * DataExportBilling. onClickInfo opens Info, the title logo leaves through ElneVel.MakeBack, and
 * onStart calls ElneVel.BackifTrue on every start.
 */
package com.elnevel.options;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.elnevel.ElneVel;
import com.elnevel.Info;
import com.elnevel.R;
import com.elnevel.billing.BillingPreferences;
import com.elnevel.options.tabs.Checks;
import com.elnevel.options.tabs.DataExport;
import com.elnevel.options.tabs.DataExportBilling;
import com.elnevel.options.tabs.Medications;
import com.elnevel.options.tabs.Notifications;
import com.elnevel.options.tabs.PersonalData;
import com.elnevel.options.tabs.StartDelete;

/**
 * Options menu screen: each row opens one settings screen, and the title logo leaves through
 * ElneVel.MakeBack.
 */
public class Options extends Activity
{
    /**
     * Lets the anonymous listener reach the activity, where this would mean the listener; it is
     * cast back to Activity to call finish.
     */
    private Context mContext = this;

    //====================================//
    //======== LIFECYCLE FUNCTIONS =======//
    //====================================//
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options);

        final ImageButton b = (ImageButton) findViewById(R.id.title_bar_logo);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // MakeBack gets the context first, then finish closes this screen.
                ElneVel.MakeBack(mContext);
                ((Activity) mContext).finish();
            }
        });
    }

    //=====================================//
    //=========== USER ACTIONS ============//
    //====================================//
    public void onClickOption(View v)
    {
        int id = v.getId();
        Intent intent;

        // Ids with no case here fall through with no action.
        switch(id)
        {
            case R.id.options_personal_data:

                intent = new Intent(this, PersonalData.class);
                startActivity(intent);
                break;

            case R.id.options_notifications:

                intent = new Intent(this, Notifications.class);
                startActivity(intent);
                break;

            case R.id.options_checks:

                intent = new Intent(this, Checks.class);
                startActivity(intent);
                break;

            case R.id.options_medications:

            	intent = new Intent(this, Medications.class);
            	startActivity(intent);
            	break;

            case R.id.options_data_export:

                // The stored purchase flag picks the destination: true opens the export screen,
                // false opens the purchase screen, which starts DataExport itself after a
                // successful buy.
                if(BillingPreferences.getDataExport()) {
                    intent = new Intent(this, DataExport.class);
                }
                else {
                    intent = new Intent(this, DataExportBilling.class);
                }
            	startActivity(intent);
            	break;

            case R.id.options_start_delete:

            	intent = new Intent(this, StartDelete.class);
            	startActivity(intent);
            	break;

            case R.id.dashboard_options:

				// An ACTION_VIEW intent on a market: details URI for this package; startActivity
				// throws ActivityNotFoundException if no installed app handles that scheme.
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.elnevel"));
				startActivity(intent); 
            	break;
        }
    }

    public void onClickInfo(View v)
    {
        Intent intent;
        intent = new Intent(this, Info.class);
        startActivity(intent);
    }

    protected void onStart()
    {
        super.onStart();
		// Runs on each start, including the return from any screen opened above, not only after
		// onCreate.
		ElneVel.BackifTrue(this);
    }
}
