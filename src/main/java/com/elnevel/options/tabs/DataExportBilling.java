/*
 * Sells the data export upgrade: it shows a bullet list of benefits and starts the purchase flow
 * through the Billing instance. A successful purchase whose SKU is data_export stores the flag
 * with BillingPreferences.putDataExport(true) and replaces this screen with DataExport; a failure
 * shows a toast with the result. Billing gets this activity as context in onCreate, has it cleared
 * in onDestroy, and receives activity results through onActivityResult so the flow can finish.
 */
package com.elnevel.options.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnevel.R;
import com.elnevel.billing.Billing;
import com.elnevel.billing.BillingPreferences;
import com.elnevel.billing.IabHelper;
import com.elnevel.billing.IabResult;
import com.elnevel.billing.Purchase;

public class DataExportBilling extends Activity
{
    private static final String TAG = DataExportBilling.class.getSimpleName();
    private TextView mBenefits;
    private Billing mBilling;

    public DataExportBilling()
    {
        mBilling = Billing.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_export_billing);
        initializeBenefits();
        mBilling.setContext(this);
        // Turns on the billing helper's debug logging under this class's tag.
        mBilling.getIabHelper().enableDebugLogging(true, TAG);
    }

    @Override
    protected void onDestroy()
    {
        mBilling.clearContext();
        super.onDestroy();
    }

    /*
     * Benefits info
     */
    private void initializeBenefits()
    {
        mBenefits = (TextView) this.findViewById(R.id.data_export_billing_benefits);
        StringBuilder sb = new StringBuilder();
        String[] summaryLines = getResources().getStringArray(R.array.data_export_billing_benefits_info);

        // Build summary information
        for(int i = 0 ; i < summaryLines.length ; i++)
        {
            sb.append("- " + summaryLines[i]);
            // Newlines go only between items: lines A and B give "- A", a newline, then "- B",
            // with no trailing newline; an empty array leaves the text empty.
            if(i < summaryLines.length - 1)
            {
                sb.append("\n");
            }
        }

        mBenefits.setText(sb.toString());
    }

    public void onClickedBuy(View v)
    {
        mBilling.launchPurchaseFlow(this, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase)
            {
                if (result.isFailure()) {
                    Toast.makeText(getApplicationContext(), "Error purchasing: " + result, Toast.LENGTH_LONG).show();
                }
                else if (purchase != null && "data_export".equals(purchase.getSku())) {
                    // Comparing from the literal also handles a null SKU; a successful purchase of
                    // any other SKU does nothing here.
                    BillingPreferences.putDataExport(true);
                    // finish comes before DataExport starts, so going back from the export screen
                    // skips this purchase screen.
                    finish();
                    startActivity(new Intent(DataExportBilling.this, DataExport.class));
                }
            }
        });
    }

    public void onClickedLogo(View v)
    {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwarded to the billing helper first, so the purchase flow started by onClickedBuy can
        // complete.
        mBilling.getIabHelper().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
