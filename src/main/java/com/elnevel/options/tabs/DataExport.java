/*
 * Lets the user pick an export format and a date range, then runs the export and hands the result
 * to another app. onCreate binds the buttons and wires the main button to onClickedExport. The
 * first onStart selects EMAIL and fills the range from the earliest and latest stored check and
 * entry dates. Format buttons go through setExportType, which repaints the selected tab, and the
 * date pickers update the range through setStartDate and setEndDate. onClickedExport builds the
 * exporter for the chosen format with the current range and runs it in an ExportTask under a
 * DialogExport. When the result is COMPLETED, the matching finished handler builds a mail intent.
 */
package com.elnevel.options.tabs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import com.elnevel.R;
import com.elnevel.billing.Billing;
import com.elnevel.billing.BillingPreferences;
import com.elnevel.billing.IabHelper;
import com.elnevel.billing.IabResult;
import com.elnevel.billing.Purchase;
import com.elnevel.data.EntryData;
import com.elnevel.data.MedicationData;
import com.elnevel.database.DBAdapter;
import com.elnevel.dataexport.Export;
import com.elnevel.dataexport.ExportCSV;
import com.elnevel.dataexport.ExportEmail;
import com.elnevel.dataexport.ExportPDF;
import com.elnevel.dataexport.ExportTask;
import com.elnevel.dataexport.ExportType;
import com.elnevel.dialog.DialogExport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DataExport extends Activity
{
	  private static final String TAG = DataExport.class.getName();
	  /**
	   * Comes from Billing.getInstance(); onCreate gives it this activity as context and onDestroy
	   * clears it.
	   */
	  private Billing mBilling;
	
	  /**
	   * Export range, null until the first onStart fills it; read when an exporter is built and
	   * when a date picker opens.
	   */
	  private Date mExportStartDate;
	  private Date mExportEndDate;
	  /**
	   * Selected format, one of EMAIL, CSV or PDF once set; onClickedExport reads it to choose the
	   * exporter.
	   */
	  private ExportType mExportType;
	
	  private Button mButtonExportEmail;
	  private Button mButtonExportCSV;
	  private Button mButtonExportPDF;
	  private Button mButtonExportStartDate;
	  private Button mButtonExportEndDate;
	  private Button mButtonExportData;
	
	  /**
	   * Backgrounds for the three format tabs: normal for unselected tabs, selected for the
	   * current format.
	   */
	  private Drawable mButtonBackgroundNormal;
	  private Drawable mButtonBackgroundSelected;
	  private SimpleDateFormat mExportDatesFormat;
	
	  public DataExport()
	  {
	      mBilling = Billing.getInstance();
	  }
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState)
	  {
	      super.onCreate(savedInstanceState);
	      
	      setContentView(R.layout.data_export);
	
	      mButtonExportEmail = (Button) findViewById(R.id.button_export_email);
	      mButtonExportCSV = (Button) findViewById(R.id.button_export_csv);
	      mButtonExportPDF = (Button) findViewById(R.id.button_export_pdf);
	      mButtonExportStartDate = (Button) findViewById(R.id.data_export_start_date_button);
	      mButtonExportEndDate = (Button) findViewById(R.id.data_export_end_date_button);
	      mButtonExportData = (Button) findViewById(R.id.data_export_button);
	
	      mButtonBackgroundNormal = getResources().getDrawable(R.drawable.tab_g);
	      mButtonBackgroundSelected = getResources().getDrawable(R.drawable.tab_orange);
	
	      // The label pattern comes from a string resource and is used for both date buttons.
	      mExportDatesFormat =new SimpleDateFormat(getString(R.string.data_export_date_format));
	
	      // Runs after the buttons are bound, because it sets the label and listener on
	      // mButtonExportData.
	      setDataExportButton();
	
	      mBilling.setContext(this);
	  }
	
	  @Override
	  protected void onStart()
	  {
	      super.onStart();
	      
	      // Only the first start sets the type to EMAIL and the dates to the full data range, so
	      // choices made before leaving, for example to the mail app, are kept.
	      if (mExportType == null) {
	          setExportType(ExportType.EMAIL); // Defaults to EMAIL
	          setDefaultExportDates();
	      }
	  }
	
	  @Override
	  protected void onDestroy()
	  {
	      Billing.getInstance().clearContext();
	      super.onDestroy();
	  }
	
	  private void setDataExportButton()
	  {
		  setDataExportFeature();
	  }
	
	  private void setDataExportFeature()
	  {
	      // The main button runs onClickedExport, which chooses the exporter from mExportType at
	      // click time.
	      mButtonExportData.setText(R.string.data_export);
	      mButtonExportData.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	              onClickedExport();
	          }
	      });
	  }
	
	  private void puchasedDataExport()
	  {
		  mBilling.launchPurchaseFlow(this, new IabHelper.OnIabPurchaseFinishedListener() {
		      public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		      {
		          if (result.isFailure()) {
		              Toast.makeText(getApplicationContext(), "Error purchasing: " + result, Toast.LENGTH_LONG).show();
		          }
		          else {
		              Log.d(TAG, "Purchase successful.");
	
	                  if (purchase != null && purchase.getSku().equals("data_export"))
	                  {
	                      Log.d(TAG, "Purchase is data export upgrade. Congratulating user.");
	                      BillingPreferences.putDataExport(true);
	                      setDataExportButton();
	                  }
	              }
	          }
	      });
	  }
	
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	      // Results go to the billing helper first, so a purchase flow started from this activity
	      // can complete.
	      mBilling.getIabHelper().handleActivityResult(requestCode, resultCode, data);
	      super.onActivityResult(requestCode, resultCode, data);
	  }
	
	  public void onClickedLogo(View v)
	  {
	  }
	
	  public void onClickedStartDate(View v)
	  {
	      DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	      {
	          @Override
	          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	          {
	              // DatePicker months are zero-based, as GregorianCalendar expects, so the value
	              // passes straight through; the third month arrives as 2. The time is midnight in
	              // the default time zone.
	              GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
	              setStartDate(calendar.getTime());
	          }
	      };
	
	      // The picker opens on the current start date, which the first onStart has already set.
	      showDateDialog(mExportStartDate, dateSetListener);
	  }
	
	  public void onClickedEndDate(View v)
	  {
	      DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	      {
	          @Override
	          public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	          {
	              GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
	              // Same midnight conversion as the start date, so the end date also carries a
	              // time of 00:00.
	              setEndDate(calendar.getTime());
	          }
	      };
	
	      showDateDialog(mExportEndDate, dateSetListener);
	  }
	
	  public void onClickedExport()
	  {
	      // onStart sets mExportType before the screen can take clicks; a switch on a null enum
	      // would throw a NullPointerException.
	      switch(mExportType)
	      {
	          case EMAIL:
	              showEmailExportDialog();
	              break;
	
	          case CSV:
	              showCSVExportDialog();
	              break;
	
	          case PDF:
	              showPDFExportDialog();
	              break;

	          default:
	              break;
	      }
	  }
	
	  public void onClickedExportEmail(View v)
	  {
	      setExportType(ExportType.EMAIL);
	  }
	
	  public void onClickedExportCSV(View v)
	  {
	      setExportType(ExportType.CSV);
	  }
	
	  public void onClickedExportPDF(View v)
	  {
	      setExportType(ExportType.PDF);
	  }
	
	  protected void setExportType(ExportType exportType)
	  {
	      mExportType = exportType;
	      refreshExportType();
	  }
	
	  protected void refreshExportType()
	  {
	      // All three tabs are reset first, so only the tab for the current type ends up
	      // highlighted.
	      mButtonExportEmail.setBackgroundDrawable(mButtonBackgroundNormal);
	      mButtonExportCSV.setBackgroundDrawable(mButtonBackgroundNormal);
	      mButtonExportPDF.setBackgroundDrawable(mButtonBackgroundNormal);
	
	      switch(mExportType)
	      {
	          case EMAIL:
	              mButtonExportEmail.setBackgroundDrawable(mButtonBackgroundSelected);
	              break;
	
	          case CSV:
	              mButtonExportCSV.setBackgroundDrawable(mButtonBackgroundSelected);
	              break;
	
	          case PDF:
	              mButtonExportPDF.setBackgroundDrawable(mButtonBackgroundSelected);
	              break;
	
	          default:
	              break;
	      }
	  }
	
	  protected void refreshExportDates()
	  {
	      // Both labels are redrawn together, so either setter refreshes the whole range; both
	      // dates must be non-null here.
	      mButtonExportStartDate.setText(mExportDatesFormat.format(mExportStartDate));
	      mButtonExportEndDate.setText(mExportDatesFormat.format(mExportEndDate));
	  }
	
	  protected void setStartDate(Date startDate)
	  {
	      mExportStartDate = startDate;
	      refreshExportDates();
	  }
	
	  protected void setEndDate(Date endDate)
	  {
	      mExportEndDate = endDate;
	      refreshExportDates();
	  }
	
	  protected void setDefaultExportDates()
	  {
	      // Opened read-only and closed before the min and max step, since only the four dates are
	      // needed.
	      DBAdapter db = new DBAdapter(this);
	      db.openReadOnly();
	
	      List<Date> minDates = new ArrayList<Date>();
	      List<Date> maxDates = new ArrayList<Date>();
	
	      maxDates.add(db.getLastCheckDate());
	      maxDates.add(db.getLastEntryDate());
	      minDates.add(db.getFirstCheckDate());
	      minDates.add(db.getFirstEntryDate());
	
	      db.close();
	
	      // Takes the earlier of the two first dates and the later of the two last dates. With
	      // checks from day 10 to day 40 and entries from day 3 to day 25, the range is day 3 to
	      // day 40. Collections.min and max compare the elements, so a null date in either list
	      // throws.
	      mExportStartDate = Collections.min(minDates);
	      mExportEndDate = Collections.max(maxDates);
	
	      refreshExportDates();
	  }
	
	  protected void showDateDialog(Date date, DatePickerDialog.OnDateSetListener dateSetListener)
	  {
	      // use the given date as the default date in the picker
	      final Calendar c = new GregorianCalendar();
	      // Calendar.MONTH is zero-based, the same as DatePickerDialog takes, so no adjustment is
	      // needed.
	      c.setTime(date);
	      int year = c.get(Calendar.YEAR);
	      int month = c.get(Calendar.MONTH);
	      int day = c.get(Calendar.DAY_OF_MONTH);
	
	      // create a new DatePickerDialog with values you want to show
	      DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
	      dialog.show();
	  }
	
	  protected void onEmailExportFinished(ExportEmail exporter)
	  {
	      Log.d(TAG, "Email Export finished: " + exporter.getResult().toString());
	
	      // Only COMPLETED leads to an intent; any other result is logged and nothing else.
	      if(exporter.getResult() == Export.ExportResult.COMPLETED)
	      {
	          // ACTION_SENDTO with a mailto: URI aims at mail apps. Subject and body come from the
	          // exporter, and this format attaches no file.
	          final Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
	
	          emailIntent.setType("message/rfc822");
	          emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, exporter.getSubject());
	          emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, exporter.getBody());
	          emailIntent.setData(Uri.parse("mailto:"));
	          emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	          startActivity(emailIntent);
	      }
	  }
	
	  protected void onCSVExportFinished(ExportCSV exporter)
	  {
	      Log.d(TAG, "CSV Export finished: " + exporter.getResult().toString());
	
	      // Only COMPLETED leads to an intent; other results are only logged.
	      if(exporter.getResult() == Export.ExportResult.COMPLETED)
	      {
	          final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	
	          emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, exporter.getSubject());
	          emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, exporter.getBody());
	          emailIntent.setData(Uri.parse("mailto:"));
	
	          // The exporter's attachment file is passed as a file: URI in EXTRA_STREAM.
	          Uri uri = Uri.fromFile(exporter.getAttachment());
	          Log.d(TAG, String.format("Trying to attach file: >%s<", uri.toString()));
	
	          emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
	          emailIntent.setType("multipart/mixed");
	          emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	          // A chooser titled "Send email..." lets the user pick any app that accepts
	          // ACTION_SEND with this intent.
	          startActivity(Intent.createChooser(emailIntent, "Send email..."));
	      }
	  }
	
	  protected void onPDFExportFinished(ExportPDF exporter)
	  {
	      Log.d(TAG, "PDF Export finished: " + exporter.getResult().toString());
	
	      // Same intent as the CSV path; only the exporter type and its attachment differ.
	      if(exporter.getResult() == Export.ExportResult.COMPLETED)
	      {
	          final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	
	          emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, exporter.getSubject());
	          emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, exporter.getBody());
	          emailIntent.setData(Uri.parse("mailto:"));
	
	          Uri uri = Uri.fromFile(exporter.getAttachment());
	          Log.d(TAG, String.format("Trying to attach file: >%s<", uri.toString()));
	
	          emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
	          emailIntent.setType("multipart/mixed");
	          emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	          startActivity(Intent.createChooser(emailIntent, "Send email..."));
	      }
	  }
	
	  protected void showEmailExportDialog()
	  {
	      // The exporter gets the range as it stands now. Later picker changes assign new Date
	      // objects and leave the ones it holds unchanged.
	      ExportEmail exporter = new ExportEmail(this, mExportStartDate, mExportEndDate);
	      ExportTask exportTask = new ExportTask(exporter);
	
	      DialogExport dialog = new DialogExport(this, exportTask)
	      {
	          @Override
	          public void exportFinished(Export exporter)
	          {
	              // DialogExport hands back the finished Export. It is cast to ExportEmail to
	              // reach the subject and body, then the dialog dismisses itself.
	              onEmailExportFinished((ExportEmail) exporter);
	              this.dismiss();
	          }
	      };
	
	      dialog.show();
	  }
	
	  protected void showCSVExportDialog()
	  {
	      ExportCSV exporter = new ExportCSV(this, mExportStartDate, mExportEndDate);
	      ExportTask exportTask = new ExportTask(exporter);
	      DialogExport dialog = new DialogExport(this, exportTask)
	      {
	          @Override
	          public void exportFinished(Export exporter)
	          {
	              // Same flow as the email dialog, with the result cast to ExportCSV for its
	              // attachment.
	              onCSVExportFinished((ExportCSV) exporter);
	              this.dismiss();
	          }
	      };
	      dialog.show();
	  }
	
	  protected void showPDFExportDialog()
	  {
	      ExportPDF exporter = new ExportPDF(this, mExportStartDate, mExportEndDate);
	      ExportTask exportTask = new ExportTask(exporter);
	      DialogExport dialog = new DialogExport(this, exportTask)
	      {
	          @Override
	          public void exportFinished(Export exporter)
	          {
	              // Same flow again, cast to ExportPDF.
	              onPDFExportFinished((ExportPDF) exporter);
	              this.dismiss();
	          }
	      };
	      dialog.show();
	  }
	
	  protected void test()
	  {
	      DBAdapter db = new DBAdapter(this);
	      db.open();
	      List<EntryData> entries = db.getEntryData(mExportStartDate, mExportEndDate);
	      List<MedicationData> medications = db.getAllMedicationData();
	      Log.d("[mytag]", "Entries: " + entries.size());
	      Log.d("[mytag]", "Medications: " + medications.size());
	
	      for(EntryData entry : entries)
	      {
	          Log.d("[mytag]", entry.toString());
	      }
	
	      for(MedicationData medication : medications)
	      {
	          Log.d("[mytag]", medication.toString());
	      }
	      db.close();
	  }
	
	}
