/*
 * Robolectric tests for the paid data export: the purchase gate in Options, the email, CSV and PDF
 * formats, the date range, the page splitting of report tables, and stopping a running export.
 * setUp saves a profile, two medications, two entries five days apart with takings on the first,
 * and one check on the last day. Export results are picked up by polling for the started activity
 * while idling the main looper, and file formats arrive as a chooser wrapping a send intent with
 * the file as stream.
 */
package com.elnevel.dataexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.elnevel.R;
import com.elnevel.billing.BillingPreferences;
import com.elnevel.database.DBAdapter;
import com.elnevel.options.Options;
import com.elnevel.options.tabs.DataExport;
import com.elnevel.options.tabs.DataExportBilling;
import com.elnevel.preferences.AsthmaPreferences;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataExportTest {
	private static final long DAY = 86400000L;
	private final SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
	private Context context;
	private long first, last;
	private int spray;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		AsthmaPreferences prefs = new AsthmaPreferences(context);
		prefs.setFirstName("Anna");
		prefs.setSurname("Berg");
		prefs.setBirthDate(new GregorianCalendar(1980, 4, 17).getTime());
		// The range ends a day ago and starts ten days earlier; the export screen takes these as
		// its default start and end dates.
		last = System.currentTimeMillis() - DAY;
		first = last - 10 * DAY;
		DBAdapter db = new DBAdapter(context).open();
		// 15 of 20 left is 75 %; the spray's 4 of 10 is 40 %, both shown in the exports.
		int inhaler = (int) db.insertMedication("Inhaler", false, 20, 0, 15, 2, 0, 0, -1, -1, -1, 0);
		spray = (int) db.insertMedication("Spray", true, 10, 0, 4, 0, 0, 0, -1, -1, -1, 0);
		int entry = (int) db.insertEntry(first, 380, 2, 3, 1, "Windy day");
		// The first slot of the inhaler is worth 2 units, which the exports show as "2 × Inhaler"
		// and "Inhaler 2.0"; the spray taking is a rescue count of 2.
		db.insertTaking(1, 0, 0, 0, entry, inhaler);
		db.insertTaking(0, 0, 0, 2, entry, spray);
		db.insertEntry(first + 5 * DAY, 420, 1, 1, 2, "");
		db.insertCheck(false, 4, last, new ArrayList<Integer>(Arrays.asList(0, 1, 1, 1, 1)));
		db.close();
	}

	@Test
	public void purchaseIsRefusedUntilBought() {
		// Without the purchase flag, Options opens the billing screen rather than the export.
		Options options = Robolectric.buildActivity(Options.class).setup().get();
		options.findViewById(R.id.options_data_export).performClick();
		Intent billing = shadowOf(options).getNextStartedActivity();
		assertEquals(DataExportBilling.class.getName(), billing.getComponent().getClassName());
		DataExportBilling screen = Robolectric.buildActivity(DataExportBilling.class, billing).setup().get();
		assertTrue(((TextView) screen.findViewById(R.id.data_export_billing_benefits)).getText().toString()
				.startsWith("- Send your whole diary by email\n- "));
		screen.findViewById(R.id.data_export_billing_buy).performClick();
		// Under Robolectric the purchase fails, a toast shows the error, and the screen stays open
		// without starting anything.
		assertEquals("Error purchasing: Billing unavailable (response: 3)", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(BillingPreferences.getDataExport());

		// Once the flag is set, the same button leads to the export screen.
		BillingPreferences.putDataExport(true);
		options.findViewById(R.id.options_data_export).performClick();
		assertEquals(DataExport.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
	}

	private DataExport open() {
		// The flag is set before building, so the tests work on an unlocked export.
		BillingPreferences.putDataExport(true);
		return Robolectric.buildActivity(DataExport.class).setup().get();
	}

	private static Intent exported(Activity activity) throws InterruptedException {
		activity.findViewById(R.id.data_export_button).performClick();
		// The export finishes later, so this polls up to 400 times with 25 ms pauses, about 10
		// seconds, idling the main looper each time so posted results run, and returns the first
		// intent started.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null)
				return started;
			Thread.sleep(25);
		}
		throw new AssertionError("the export started nothing");
	}

	private static File attachment(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Name: Berg Anna"));
		// The stream Uri's path is read as a local file path.
		return new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void emailExportSendsTheDiaryAsText() throws Exception {
		DataExport screen = open();
		// Email is the format selected when the screen opens.
		assertEquals(R.drawable.tab_orange, shadowOf(screen.findViewById(R.id.button_export_email).getBackground()).getCreatedFromResId());
		assertEquals(format.format(new Date(first)), ((TextView) screen.findViewById(R.id.data_export_start_date_button)).getText().toString());
		assertEquals(format.format(new Date(last)), ((TextView) screen.findViewById(R.id.data_export_end_date_button)).getText().toString());

		Intent mail = exported(screen);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		// The subject carries today's date, not the range.
		assertEquals("Asthma diary of " + format.format(new Date()), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("Name: Berg Anna\nBirth date: 17.05.1980"));
		assertTrue(body.contains("Reading: 380 ml/s\nRegular: 2 × Inhaler\nRescue: 2 × Spray\n"));
		assertTrue(body.contains("Symptoms: Moderate, exercise: Intensive, cigarettes: None\nNotes: Windy day"));
		assertTrue(body.contains("Checks: 1\n"));
		assertTrue(body.contains("Best reading: 420 on " + format.format(new Date(first + 5 * DAY))));
		// Average of 380 and 420 over the two entries is 400.
		assertTrue(body.contains("Average reading: 400 ml/s of 2 entries"));
	}

	@Test
	public void csvExportAttachesAllSections() throws Exception {
		DataExport screen = open();
		screen.findViewById(R.id.button_export_csv).performClick();
		// Choosing CSV moves the orange highlight from the email button to the CSV button.
		assertEquals(R.drawable.tab_orange, shadowOf(screen.findViewById(R.id.button_export_csv).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.tab_g, shadowOf(screen.findViewById(R.id.button_export_email).getBackground()).getCreatedFromResId());
		File file = attachment(exported(screen));
		// The file is written to the external cache directory.
		assertEquals(context.getExternalCacheDir(), file.getParentFile());
		String csv = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(csv.contains("\"Berg\",\"Anna\","));
		assertTrue(csv.contains("\"" + format.format(new Date(first)) + "\",\"380\",\"Moderate\",\"Intensive\",\"None\",\"Inhaler 2.0\",\"Spray 2.0\",\"Windy day\","));
		// The count label reads "1 checks" as written by the export, without a singular form.
		assertTrue(csv.contains("Checks\nDate,Points,1 checks\n\"" + format.format(new Date(last)) + "\",\"4\","));
		assertTrue(csv.contains("\"Medicines taken\",\"Inhaler\",\"Spray\","));
		assertTrue(csv.contains("\"Number of entries\",\"2\","));
		assertTrue(csv.contains("\"Inhaler\",\"15\",\"of\",\"20\",\"(75 %)\","));
	}

	@Test
	public void exportLeavesOutTakingsOfADeletedMedicine() throws Exception {
		DBAdapter db = new DBAdapter(context).open();
		// Only the medication row is deleted; its taking of the first entry stays in the database.
		db.deleteMedication(spray);
		db.close();
		DataExport screen = open();
		screen.findViewById(R.id.button_export_csv).performClick();
		String csv = new String(Files.readAllBytes(attachment(exported(screen)).toPath()), "UTF-8");
		// The deleted medication's cell is empty while the inhaler's stays filled.
		assertTrue(csv.contains("\"380\",\"Moderate\",\"Intensive\",\"None\",\"Inhaler 2.0\",\"\",\"Windy day\","));
		assertFalse(csv.contains("Spray"));
	}

	@Test
	public void pdfExportWritesALandscapeReport() throws Exception {
		DataExport screen = open();
		screen.findViewById(R.id.button_export_pdf).performClick();
		// The start date button opens a DatePickerDialog.
		screen.findViewById(R.id.data_export_start_date_button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		GregorianCalendar start = new GregorianCalendar();
		start.setTimeInMillis(first + 2 * DAY);
		picker.updateDate(start.get(GregorianCalendar.YEAR), start.get(GregorianCalendar.MONTH), start.get(GregorianCalendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the picker's result reaches the button label.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(format.format(start.getTime()), ((TextView) screen.findViewById(R.id.data_export_start_date_button)).getText().toString());

		File file = attachment(exported(screen));
		PdfReader reader = new PdfReader(file.getPath());
		// Wider than high means landscape.
		assertTrue(reader.getPageSizeWithRotation(1).getWidth() > reader.getPageSizeWithRotation(1).getHeight());
		String text = PdfTextExtractor.getTextFromPage(reader, 1);
		assertTrue(text.contains("Berg Anna"));
		assertTrue(text.contains("15 of 20 left (75 %)"));
		assertTrue(text.contains("4 of 10 left (40 %)"));
		assertTrue(text.contains("420 ml/s"));
		assertFalse(text.contains("380 ml/s")); // before the chosen start
		// The checks summary is on the last page, however many pages the report has.
		assertTrue(PdfTextExtractor.getTextFromPage(reader, reader.getNumberOfPages()).contains("Checks: 1"));
		reader.close();
	}

	@Test
	public void tableBreakerPadsTheLastPageOnlyWhenAsked() {
		List<Integer> checks = Arrays.asList(1, 2, 3, 4, 5);
		// Five items cut into chunks of two make three chunks; with the flag set the page is
		// filled up to four chunks.
		assertEquals(4, new ExportTableBreaker<Integer>(checks, 2, 4, true).getPage().size());
		List<List<Integer>> page = new ExportTableBreaker<Integer>(checks, 2, 4, false).getPage();
		// Without the flag the last chunk keeps its single item and no chunk is added.
		assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), page);
	}

	@Test
	public void stopAbortsTheExport() throws Exception {
		DataExport screen = open();
		screen.findViewById(R.id.button_export_csv).performClick();
		screen.findViewById(R.id.data_export_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		progress.findViewById(R.id.dialog_export_progress_stop).performClick();
		// Polls for up to about 10 seconds until the progress dialog closes.
		for (int i = 0; i < 400 && progress.isShowing(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
		// A stopped export starts no mail.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void pdfExportStoppedBeforeItsFirstStepEndsIsAborted() {
		ExportPDF export = new ExportPDF(context, new Date(last - 30 * DAY), new Date(last));
		// The abort flag is set before export() runs, so the run ends aborted and on this thread.
		export.setAbort(true);
		export.export();
		assertEquals(Export.ExportResult.ABORTED, export.getResult());
	}
}
