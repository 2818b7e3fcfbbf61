/*
 * Wraps an on-device SQLite database with four tables: assessment checks, medications, diary
 * entries, and the medication takings attached to entries. It exposes insert, update, delete and
 * query calls for each table, while a nested SQLiteOpenHelper creates the schema. Callers must
 * call open() or openReadOnly() before any other method, because every query goes through the db
 * field those set, and close() when done. Cursor-returning methods hand back cursors, usually
 * already moved to the first row, which the caller closes. The getXxxData methods instead copy
 * rows into CheckData, EntryData, MedicationData and TakingData objects, with each entry pulling
 * in its takings and each taking pulling in its medication.
 */
package com.elnevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnevel.data.CheckData;
import com.elnevel.data.EntryData;
import com.elnevel.data.MedicationData;
import com.elnevel.data.TakingData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Each instance builds its own DatabaseHelper, so two adapters in one process hold two helpers on
 * the same database file.
 */
public class DBAdapter {

	/**
	 * Primary-key column of all four tables; Android's CursorAdapter expects a column with exactly
	 * this name.
	 */
	public static final String KEY_ROWID = "_id";

	private static final String DATABASE_NAME = "ElneVel";
	private static final String DATABASE_TABLE_CHECKS = "Checks";
	private static final String DATABASE_TABLE_MEDICATIONS = "Medications";
	private static final String DATABASE_TABLE_TAKING = "Taking";
	private static final String DATABASE_TABLE_ENTRY = "Entry";
	/**
	 * Raising this number makes the helper run onUpgrade on the next open, which drops all four
	 * tables and every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Created once in the constructor; it owns the connection that close() shuts.
	 */
	private DatabaseHelper DBHelper;
	/**
	 * Null until open() or openReadOnly() runs; every data method dereferences it without a check,
	 * so calling one before opening throws a NullPointerException.
	 */
	private SQLiteDatabase db;

	private final Context context;
	/**
	 * Reflects only this adapter's own open and close calls, not the state of the underlying
	 * handle.
	 */
	private boolean isOpen;

	public static final String CHECKS_KEY_ID = "_id";
	public static final String CHECKS_KEY_TIME = "time";
	public static final String CHECKS_KEY_EMAIL = "email";
	public static final String CHECKS_KEY_RESULT = "result";
	public static final String CHECKS_KEY_ANSWER1 = "answer1";
	public static final String CHECKS_KEY_ANSWER2 = "answer2";
	public static final String CHECKS_KEY_ANSWER3 = "answer3";
	public static final String CHECKS_KEY_ANSWER4 = "answer4";
	public static final String CHECKS_KEY_ANSWER5 = "answer5";

	/**
	 * Projection used by getCheckData; the CHECKS_COL_* constants are positions within this array,
	 * so reordering it means renumbering them.
	 */
	private static final String[] CHECKS_COLUMNS = new String[] {
			CHECKS_KEY_ID, CHECKS_KEY_TIME, CHECKS_KEY_EMAIL,
			CHECKS_KEY_RESULT, CHECKS_KEY_ANSWER1, CHECKS_KEY_ANSWER2,
			CHECKS_KEY_ANSWER3, CHECKS_KEY_ANSWER4, CHECKS_KEY_ANSWER5 };

	public static final int CHECKS_COL_ID = 0;
	public static final int CHECKS_COL_TIME = 1;
	public static final int CHECKS_COL_EMAIL = 2;
	public static final int CHECKS_COL_RESULT = 3;
	public static final int CHECKS_COL_ANSWER1 = 4;
	public static final int CHECKS_COL_ANSWER2 = 5;
	public static final int CHECKS_COL_ANSWER3 = 6;
	public static final int CHECKS_COL_ANSWER4 = 7;
	public static final int CHECKS_COL_ANSWER5 = 8;

	public static final String MEDICATIONS_KEY_ID = "_id";
	public static final String MEDICATIONS_KEY_NAME = "name";
	public static final String MEDICATIONS_KEY_TYPE = "type";
	public static final String MEDICATIONS_KEY_SIZE = "size";
	public static final String MEDICATIONS_KEY_FREQUENCY_OF_INTAKE = "frequency_of_intake";
	public static final String MEDICATIONS_KEY_FILL = "fill";
	public static final String MEDICATIONS_KEY_DOSE1 = "dose1";
	public static final String MEDICATIONS_KEY_DOSE2 = "dose2";
	public static final String MEDICATIONS_KEY_DOSE3 = "dose3";
	public static final String MEDICATIONS_KEY_NOTIFICATION1 = "notification1";
	public static final String MEDICATIONS_KEY_NOTIFICATION2 = "notification2";
	public static final String MEDICATIONS_KEY_NOTIFICATION3 = "notification3";
	/**
	 * The column written from the deleted arguments and filtered on by getAllMedication and
	 * getAllMedicationsForNotifications; its SQL name is last_notification_date, so any raw SQL
	 * must use that name.
	 */
	public static final String MEDICATIONS_KEY_DELETED = "last_notification_date";

	/**
	 * Listed in the same order as the CREATE statement; the MEDICATIONS_COL_* constants index into
	 * this array, and getMedicationsData reads its cursor by these positions.
	 */
	private static final String[] MEDICATIONS_COLUMNS = new String[] {
			MEDICATIONS_KEY_ID, MEDICATIONS_KEY_NAME, MEDICATIONS_KEY_FILL,
			MEDICATIONS_KEY_FREQUENCY_OF_INTAKE, MEDICATIONS_KEY_SIZE,
			MEDICATIONS_KEY_TYPE, MEDICATIONS_KEY_DOSE1, MEDICATIONS_KEY_DOSE2,
			MEDICATIONS_KEY_DOSE3, MEDICATIONS_KEY_DELETED,
			MEDICATIONS_KEY_NOTIFICATION1, MEDICATIONS_KEY_NOTIFICATION2,
			MEDICATIONS_KEY_NOTIFICATION3 };

	public static final int MEDICATIONS_COL_ID = 0;
	public static final int MEDICATIONS_COL_NAME = 1;
	public static final int MEDICATIONS_COL_FILL = 2;
	public static final int MEDICATIONS_COL_FREQUENCY_OF_INTAKE = 3;
	public static final int MEDICATIONS_COL_SIZE = 4;
	public static final int MEDICATIONS_COL_TYPE = 5;
	public static final int MEDICATIONS_COL_DOSE1 = 6;
	public static final int MEDICATIONS_COL_DOSE2 = 7;
	public static final int MEDICATIONS_COL_DOSE3 = 8;
	public static final int MEDICATIONS_COL_DELETED = 9;
	public static final int MEDICATIONS_COL_NOTIFICATION1 = 10;
	public static final int MEDICATIONS_COL_NOTIFICATION2 = 11;
	public static final int MEDICATIONS_COL_NOTIFICATION3 = 12;

	public static final String ENTRY_KEY_ID = "_id";
	public static final String ENTRY_KEY_TIME = "time";
	public static final String ENTRY_KEY_PEAK_FLOW = "peak_flow";
	public static final String ENTRY_KEY_SYMPTOMS = "symptoms";
	public static final String ENTRY_KEY_EXERCISES = "exercises";
	public static final String ENTRY_KEY_CIGARETTES = "cigarettes";
	public static final String ENTRY_KEY_MEMO = "notes";

	/**
	 * ENTRY_COL_* index into this array, whose order also matches the projection of every entry
	 * query below.
	 */
	public static String[] ENTRY_COLUMNS = new String[] { ENTRY_KEY_ID,
			ENTRY_KEY_TIME, ENTRY_KEY_PEAK_FLOW, ENTRY_KEY_SYMPTOMS,
			ENTRY_KEY_EXERCISES, ENTRY_KEY_CIGARETTES, ENTRY_KEY_MEMO };

	public static final int ENTRY_COL_ID = 0;
	public static final int ENTRY_COL_TIME = 1;
	public static final int ENTRY_COL_PEAK_FLOW = 2;
	public static final int ENTRY_COL_SYMPTOMS = 3;
	public static final int ENTRY_COL_EXERCISES = 4;
	public static final int ENTRY_COL_CIGARETTES = 5;
	public static final int ENTRY_COL_MEMO = 6;

	public static final String TAKING_KEY_ID = "_id";
	public static final String TAKING_KEY_DRUG_DOSE1 = "drugdose1";
	public static final String TAKING_KEY_DRUG_DOSE2 = "drugdose2";
	public static final String TAKING_KEY_DRUG_DOSE3 = "drugdose3";
	public static final String TAKING_KEY_DRUG_R = "takingR";
	/**
	 * keyMedicine holds the medication row id a taking refers to, and taking holds the entry row
	 * id it belongs to, as insertTaking and deleteEntry use them.
	 */
	public static final String TAKING_KEY_MEDICINE = "keyMedicine";
	public static final String TAKING_KEY_TAKING = "taking";

	/**
	 * TAKING_COL_* are positions in this array, which getTakingDataForEntry uses as its
	 * projection.
	 */
	public static final String[] TAKING_COLUMNS = new String[] { TAKING_KEY_ID,
			TAKING_KEY_DRUG_DOSE1, TAKING_KEY_DRUG_DOSE2, TAKING_KEY_DRUG_DOSE3,
			TAKING_KEY_DRUG_R, TAKING_KEY_MEDICINE, TAKING_KEY_TAKING };

	public static final int TAKING_COL_ID = 0;
	public static final int TAKING_COL_DRUG_DOSE1 = 1;
	public static final int TAKING_COL_DRUG_DOSE2 = 2;
	public static final int TAKING_COL_DRUG_DOSE3 = 3;
	public static final int TAKING_COL_DRUG_R = 4;
	public static final int TAKING_COL_MEDICINE = 5;
	public static final int TAKING_COL_TAKING = 6;

	/**
	 * Every data column is INTEGER NOT NULL, so an insert must supply all eight; booleans such as
	 * email are stored as 1 or 0.
	 */
	private static final String DATABASE_CREATE_CHECKS = "CREATE TABLE "
			+ DATABASE_TABLE_CHECKS + " (" + CHECKS_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + CHECKS_KEY_TIME
			+ " INTEGER NOT NULL, " + CHECKS_KEY_EMAIL + " INTEGER NOT NULL, "
			+ CHECKS_KEY_RESULT + " INTEGER NOT NULL, " + CHECKS_KEY_ANSWER1
			+ " INTEGER NOT NULL, " + CHECKS_KEY_ANSWER2
			+ " INTEGER NOT NULL, " + CHECKS_KEY_ANSWER3
			+ " INTEGER NOT NULL, " + CHECKS_KEY_ANSWER4
			+ " INTEGER NOT NULL, " + CHECKS_KEY_ANSWER5 + " INTEGER NOT NULL);";

	/**
	 * Only name is TEXT; the boolean category is stored in type as 1 or 0, and getMedicationsData
	 * reads it back by comparing with 1.
	 */
	private static final String DATABASE_CREATE_MEDICATIONS = "CREATE TABLE "
			+ DATABASE_TABLE_MEDICATIONS + " (" + MEDICATIONS_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + MEDICATIONS_KEY_NAME
			+ " TEXT NOT NULL, " + MEDICATIONS_KEY_FILL
			+ " INTEGER NOT NULL, " + MEDICATIONS_KEY_FREQUENCY_OF_INTAKE
			+ " INTEGER NOT NULL, " + MEDICATIONS_KEY_SIZE
			+ " INTEGER NOT NULL, " + MEDICATIONS_KEY_TYPE
			+ " INTEGER NOT NULL, " + MEDICATIONS_KEY_DOSE1
			+ " INTEGER NOT NULL, " + MEDICATIONS_KEY_DOSE2
			+ " INTEGER NOT NULL, " + MEDICATIONS_KEY_DOSE3
			+ " INTEGER NOT NULL, " + MEDICATIONS_KEY_DELETED
			+ " INTEGER NOT NULL, " + MEDICATIONS_KEY_NOTIFICATION1
			+ " INTEGER NOT NULL, " + MEDICATIONS_KEY_NOTIFICATION2
			+ " INTEGER NOT NULL, " + MEDICATIONS_KEY_NOTIFICATION3
			+ " INTEGER NOT NULL);";

	/**
	 * time holds epoch milliseconds, since the range queries below compare it with
	 * Calendar.getTimeInMillis values; notes is TEXT NOT NULL, so memo must not be null.
	 */
	private static final String DATABASE_CREATE_ENTRY = "CREATE TABLE "
			+ DATABASE_TABLE_ENTRY + " (" + ENTRY_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + ENTRY_KEY_TIME
			+ " INTEGER NOT NULL, " + ENTRY_KEY_PEAK_FLOW
			+ " INTEGER NOT NULL, " + ENTRY_KEY_SYMPTOMS
			+ " INTEGER NOT NULL, " + ENTRY_KEY_EXERCISES
			+ " INTEGER NOT NULL, " + ENTRY_KEY_CIGARETTES
			+ " INTEGER NOT NULL, " + ENTRY_KEY_MEMO + " TEXT NOT NULL);";

	/**
	 * The taking column carries a foreign key to Entry(_id); SQLite checks such keys only when
	 * foreign-key enforcement is switched on for the connection.
	 */
	private static final String DATABASE_CREATE_TAKING = "CREATE TABLE "
			+ DATABASE_TABLE_TAKING + " (" + TAKING_KEY_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + TAKING_KEY_DRUG_DOSE1
			+ " INTEGER NOT NULL, " + TAKING_KEY_DRUG_DOSE2
			+ " INTEGER NOT NULL, " + TAKING_KEY_DRUG_DOSE3
			+ " INTEGER NOT NULL, " + TAKING_KEY_DRUG_R + " INTEGER NOT NULL, "
			+ TAKING_KEY_MEDICINE + " INTEGER NOT NULL, " + TAKING_KEY_TAKING
			+ " INTEGER NOT NULL, FOREIGN KEY(" + TAKING_KEY_TAKING
			+ ") REFERENCES " + DATABASE_TABLE_ENTRY + "(" + KEY_ROWID + "));";

	/**
	 * The helper opens the file lazily, on the first getWritableDatabase or getReadableDatabase
	 * call, and then calls onCreate or onUpgrade as the stored version requires.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet, inside a transaction the helper
			// opens around it.
			db.execSQL(DATABASE_CREATE_CHECKS);
			db.execSQL(DATABASE_CREATE_MEDICATIONS);
			db.execSQL(DATABASE_CREATE_TAKING);
			db.execSQL(DATABASE_CREATE_ENTRY);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all checks, medications, entries and takings before
			// recreating empty tables through onCreate.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CHECKS);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_MEDICATIONS);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ENTRY);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TAKING);
			onCreate(db);
		}
	}

	/**
	 * Constructing the adapter does not touch the disk; the file is opened or created only in
	 * open() or openReadOnly().
	 */
	public DBAdapter(Context ctx) {
		this.context = ctx;
		this.isOpen = false;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * Empties all four tables by dropping and recreating them. This needs a writable handle from
	 * open(), and because dropping a table removes its AUTOINCREMENT counter, new rows start
	 * numbering from 1 again.
	 */
	public void clearDatabase() {
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_CHECKS);
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_MEDICATIONS);
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ENTRY);
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_TAKING);
		db.execSQL(DATABASE_CREATE_CHECKS);
		db.execSQL(DATABASE_CREATE_MEDICATIONS);
		db.execSQL(DATABASE_CREATE_TAKING);
		db.execSQL(DATABASE_CREATE_ENTRY);
	}

	/**
	 * Closes any handle this adapter already holds before fetching a writable one, so repeated
	 * calls do not leave extra handles open; the schema may be created or upgraded during this
	 * call.
	 */
	public DBAdapter open() throws SQLException {
		if (db != null && db.isOpen()) db.close();
		db = DBHelper.getWritableDatabase();
		isOpen = true;
		return this;
	}

	/**
	 * getReadableDatabase normally returns the same writable handle and falls back to read-only
	 * only when the file cannot be opened for writing, so writes may still succeed after this
	 * call.
	 */
	public DBAdapter openReadOnly() {
		if (db != null && db.isOpen()) db.close();
		db = DBHelper.getReadableDatabase();
		isOpen = true;
		return this;
	}

	/**
	 * Closes the helper's handle; db keeps its stale reference until the next open() or
	 * openReadOnly() replaces it.
	 */
	public void close() {
		DBHelper.close();
		isOpen = false;
	}

	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * points must hold at least five values, read in order for answer1 to answer5; fewer throws
	 * IndexOutOfBoundsException, and a null element violates NOT NULL. The boolean email is stored
	 * as 1 or 0. Returns the new row id, or -1 when the insert fails.
	 */
	public long insertCheck(boolean email, int result, long time,
			ArrayList<Integer> points) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(CHECKS_KEY_EMAIL, email);
		initialValues.put(CHECKS_KEY_RESULT, result);
		initialValues.put(CHECKS_KEY_TIME, time);
		initialValues.put(CHECKS_KEY_ANSWER1, points.get(0));
		initialValues.put(CHECKS_KEY_ANSWER2, points.get(1));
		initialValues.put(CHECKS_KEY_ANSWER3, points.get(2));
		initialValues.put(CHECKS_KEY_ANSWER4, points.get(3));
		initialValues.put(CHECKS_KEY_ANSWER5, points.get(4));
		return db.insert(DATABASE_TABLE_CHECKS, null, initialValues);
	}

	/**
	 * True only when a row with that id existed and was removed.
	 */
	public boolean deleteCheck(long rowId) {
		return db.delete(DATABASE_TABLE_CHECKS, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * All checks, oldest first, with columns in CHECKS_COLUMNS order, so the CHECKS_COL_* indices
	 * apply; the cursor is not positioned yet.
	 */
	public Cursor getAllCheck() {
		return db.query(DATABASE_TABLE_CHECKS, new String[] { KEY_ROWID,
				CHECKS_KEY_TIME, CHECKS_KEY_EMAIL, CHECKS_KEY_RESULT,
				CHECKS_KEY_ANSWER1, CHECKS_KEY_ANSWER2, CHECKS_KEY_ANSWER3,
				CHECKS_KEY_ANSWER4, CHECKS_KEY_ANSWER5 }, null, null, null,
				null, CHECKS_KEY_TIME + " ASC", null);
	}

	/**
	 * _id is unique, so at most one row comes back; when none matches, moveToFirst returns false
	 * and the cursor is empty, so callers should test getCount before reading.
	 */
	public Cursor getCheck(long rowId) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE_CHECKS, new String[] {
				KEY_ROWID, CHECKS_KEY_TIME, CHECKS_KEY_EMAIL,
				CHECKS_KEY_RESULT, CHECKS_KEY_ANSWER1, CHECKS_KEY_ANSWER2,
				CHECKS_KEY_ANSWER3, CHECKS_KEY_ANSWER4, CHECKS_KEY_ANSWER5 },
				KEY_ROWID + "=" + rowId, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Sorting by time descending with a limit of one row gives the most recent check; an empty
	 * table yields an empty cursor.
	 */
	public Cursor getLastCheck() throws SQLException {
		Cursor mCursor = db.query(DATABASE_TABLE_CHECKS, new String[] {
				KEY_ROWID, CHECKS_KEY_TIME, CHECKS_KEY_EMAIL,
				CHECKS_KEY_RESULT, CHECKS_KEY_ANSWER1, CHECKS_KEY_ANSWER2,
				CHECKS_KEY_ANSWER3, CHECKS_KEY_ANSWER4, CHECKS_KEY_ANSWER5 },
				null, null, null, null, CHECKS_KEY_TIME + " DESC", "1");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * The highest result wins; when several checks share it, SQLite returns any one of the tied
	 * rows.
	 */
	public Cursor getBestCheck() throws SQLException {
		Cursor mCursor = db.query(DATABASE_TABLE_CHECKS, new String[] {
				KEY_ROWID, CHECKS_KEY_TIME, CHECKS_KEY_EMAIL,
				CHECKS_KEY_RESULT, CHECKS_KEY_ANSWER1, CHECKS_KEY_ANSWER2,
				CHECKS_KEY_ANSWER3, CHECKS_KEY_ANSWER4, CHECKS_KEY_ANSWER5 },
				null, null, null, null, CHECKS_KEY_RESULT + " DESC", "1");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Changes time, email and result but keeps the five answers; returns true if the id matched a
	 * row.
	 */
	public boolean updateCheck(int rowId, long date, int email, long result) {
		ContentValues args = new ContentValues();
		args.put(CHECKS_KEY_TIME, date);
		args.put(CHECKS_KEY_EMAIL, email);
		args.put(CHECKS_KEY_RESULT, result);
		return db.update(DATABASE_TABLE_CHECKS, args, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	/**
	 * Updates only the email flag and returns the number of rows changed, which is 0 or 1 because
	 * _id is unique.
	 */
	public int updateCheck(int rowId, int email) {
		ContentValues args = new ContentValues();
		args.put(CHECKS_KEY_EMAIL, email);
		return db.update(DATABASE_TABLE_CHECKS, args, KEY_ROWID + "=" + rowId,
				null);
	}

	/**
	 * N_usage goes to the fill column and the boolean N_category to type as 1 or 0. Every argument
	 * lands in a NOT NULL column, so a null N_name makes the insert fail and return -1.
	 */
	public long insertMedication(String N_name, boolean N_category,
			int N_packageSize, int N_frequencyOfIntake, int N_usage,
			int N_dosageMorning, int N_dosageNoon, int N_dosageEvening,
			int N_firstReminder, int N_secondReminder, int N_thirdReminder,
			int deleted) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(MEDICATIONS_KEY_NAME, N_name);
		initialValues.put(MEDICATIONS_KEY_FILL, N_usage);
		initialValues.put(MEDICATIONS_KEY_FREQUENCY_OF_INTAKE,
				N_frequencyOfIntake);
		initialValues.put(MEDICATIONS_KEY_SIZE, N_packageSize);
		initialValues.put(MEDICATIONS_KEY_TYPE, N_category);
		initialValues.put(MEDICATIONS_KEY_DOSE1, N_dosageMorning);
		initialValues.put(MEDICATIONS_KEY_DOSE2, N_dosageNoon);
		initialValues.put(MEDICATIONS_KEY_DOSE3, N_dosageEvening);
		initialValues.put(MEDICATIONS_KEY_NOTIFICATION1, N_firstReminder);
		initialValues.put(MEDICATIONS_KEY_NOTIFICATION2, N_secondReminder);
		initialValues.put(MEDICATIONS_KEY_NOTIFICATION3, N_thirdReminder);
		initialValues.put(MEDICATIONS_KEY_DELETED, deleted);
		return db.insert(DATABASE_TABLE_MEDICATIONS, null, initialValues);
	}

	/**
	 * Removes only the medication row; takings that still refer to it stay in the Taking table and
	 * are skipped later by getTakingDataForEntry.
	 */
	public boolean deleteMedication(int rowId) {
		return db.delete(DATABASE_TABLE_MEDICATIONS, KEY_ROWID + "=" + rowId,
				null) > 0;
	}

	/**
	 * Unfiltered and unsorted; this cursor is not moved, so the caller must call moveToFirst or
	 * moveToNext before reading.
	 */
	public Cursor getAllMedicationsCursor() {
		return db.query(DATABASE_TABLE_MEDICATIONS, new String[] {
				MEDICATIONS_KEY_ID, MEDICATIONS_KEY_NAME,
				MEDICATIONS_KEY_FILL, MEDICATIONS_KEY_FREQUENCY_OF_INTAKE,
				MEDICATIONS_KEY_SIZE, MEDICATIONS_KEY_TYPE,
				MEDICATIONS_KEY_DOSE1, MEDICATIONS_KEY_DOSE2,
				MEDICATIONS_KEY_DOSE3, MEDICATIONS_KEY_DELETED,
				MEDICATIONS_KEY_NOTIFICATION1, MEDICATIONS_KEY_NOTIFICATION2,
				MEDICATIONS_KEY_NOTIFICATION3 }, null, null, null, null, null);
	}

	/**
	 * The cursor starts on the matching row if there is one; its column order matches
	 * MEDICATIONS_COLUMNS, so MEDICATIONS_COL_* apply.
	 */
	public Cursor getMedication(long rowId) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE_MEDICATIONS,
				new String[] { KEY_ROWID, MEDICATIONS_KEY_NAME,
						MEDICATIONS_KEY_FILL, MEDICATIONS_KEY_FREQUENCY_OF_INTAKE,
						MEDICATIONS_KEY_SIZE, MEDICATIONS_KEY_TYPE,
						MEDICATIONS_KEY_DOSE1, MEDICATIONS_KEY_DOSE2,
						MEDICATIONS_KEY_DOSE3, MEDICATIONS_KEY_DELETED,
						MEDICATIONS_KEY_NOTIFICATION1,
						MEDICATIONS_KEY_NOTIFICATION2,
						MEDICATIONS_KEY_NOTIFICATION3 }, KEY_ROWID + "=" + rowId, null, null,
				null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Filters on the deleted column by exact equality, so passing 0 lists the rows stored with 0
	 * and any other number lists only rows stored with that same number.
	 */
	public Cursor getAllMedication(int isDeleted) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE_MEDICATIONS,
				new String[] { KEY_ROWID, MEDICATIONS_KEY_NAME,
						MEDICATIONS_KEY_FILL, MEDICATIONS_KEY_FREQUENCY_OF_INTAKE,
						MEDICATIONS_KEY_SIZE, MEDICATIONS_KEY_TYPE,
						MEDICATIONS_KEY_DOSE1, MEDICATIONS_KEY_DOSE2,
						MEDICATIONS_KEY_DOSE3, MEDICATIONS_KEY_DELETED,
						MEDICATIONS_KEY_NOTIFICATION1,
						MEDICATIONS_KEY_NOTIFICATION2,
						MEDICATIONS_KEY_NOTIFICATION3 }, MEDICATIONS_KEY_DELETED
						+ "=" + isDeleted, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * category is compared with type, which holds the 1 or 0 written from the boolean on insert,
	 * so only 1 and 0 can match any row.
	 */
	public Cursor getAllMedicationOfCategory(long category)
			throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE_MEDICATIONS,
				new String[] { KEY_ROWID, MEDICATIONS_KEY_NAME,
						MEDICATIONS_KEY_FILL, MEDICATIONS_KEY_FREQUENCY_OF_INTAKE,
						MEDICATIONS_KEY_SIZE, MEDICATIONS_KEY_TYPE,
						MEDICATIONS_KEY_DOSE1, MEDICATIONS_KEY_DOSE2,
						MEDICATIONS_KEY_DOSE3, MEDICATIONS_KEY_DELETED,
						MEDICATIONS_KEY_NOTIFICATION1,
						MEDICATIONS_KEY_NOTIFICATION2,
						MEDICATIONS_KEY_NOTIFICATION3 }, MEDICATIONS_KEY_TYPE
						+ "=" + category, null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Adds deleted=0 to the category filter, so a medication whose deleted column holds any
	 * non-zero value is left out.
	 */
	public Cursor getAllMedicationsForNotifications(
			long category) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE_MEDICATIONS,
				new String[] { KEY_ROWID, MEDICATIONS_KEY_NAME,
						MEDICATIONS_KEY_FILL, MEDICATIONS_KEY_FREQUENCY_OF_INTAKE,
						MEDICATIONS_KEY_SIZE, MEDICATIONS_KEY_TYPE,
						MEDICATIONS_KEY_DOSE1, MEDICATIONS_KEY_DOSE2,
						MEDICATIONS_KEY_DOSE3, MEDICATIONS_KEY_DELETED,
						MEDICATIONS_KEY_NOTIFICATION1,
						MEDICATIONS_KEY_NOTIFICATION2,
						MEDICATIONS_KEY_NOTIFICATION3 }, MEDICATIONS_KEY_TYPE + "="
						+ category + " AND " + MEDICATIONS_KEY_DELETED + "=0",
				null, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Rewrites every column except _id, using the same argument-to-column mapping as
	 * insertMedication; returns false when no row has that id.
	 */
	public boolean updateMedication(int rowId, String N_name,
			boolean N_category, int N_packageSize, int N_frequencyOfIntake,
			int N_usage, int N_dosageMorning, int N_dosageNoon,
			int N_dosageEvening, int N_firstReminder, int N_secondReminder,
			int N_thirdReminder, long deleted) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(MEDICATIONS_KEY_NAME, N_name);
		initialValues.put(MEDICATIONS_KEY_FILL, N_usage);
		initialValues.put(MEDICATIONS_KEY_FREQUENCY_OF_INTAKE,
				N_frequencyOfIntake);
		initialValues.put(MEDICATIONS_KEY_SIZE, N_packageSize);
		initialValues.put(MEDICATIONS_KEY_TYPE, N_category);
		initialValues.put(MEDICATIONS_KEY_DOSE1, N_dosageMorning);
		initialValues.put(MEDICATIONS_KEY_DOSE2, N_dosageNoon);
		initialValues.put(MEDICATIONS_KEY_DOSE3, N_dosageEvening);
		initialValues.put(MEDICATIONS_KEY_NOTIFICATION1, N_firstReminder);
		initialValues.put(MEDICATIONS_KEY_NOTIFICATION2, N_secondReminder);
		initialValues.put(MEDICATIONS_KEY_NOTIFICATION3, N_thirdReminder);
		initialValues.put(MEDICATIONS_KEY_DELETED, deleted);
		return db.update(DATABASE_TABLE_MEDICATIONS, initialValues, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}

	/**
	 * Changes only the deleted column and leaves the rest of the medication as it was.
	 */
	public boolean updateMedication(int rowId, long deleted) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(MEDICATIONS_KEY_DELETED, deleted);
		return db.update(DATABASE_TABLE_MEDICATIONS, initialValues, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}

	/**
	 * Overwrites fill with N_usage as given; nothing here adds or subtracts, so the caller
	 * supplies the final value.
	 */
	public boolean updateMedicationForTaking(int rowId,
			int N_usage) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(MEDICATIONS_KEY_FILL, N_usage);
		return db.update(DATABASE_TABLE_MEDICATIONS, initialValues, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}

	/**
	 * The returned id is what callers pass as fKey to insertTaking to attach takings to this
	 * entry; memo must be non-null because of the NOT NULL column.
	 */
	public long insertEntry(long time, int peak_flow, int symptoms,
							int exercises, int cigarettes, String memo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ENTRY_KEY_TIME, time);
		initialValues.put(ENTRY_KEY_PEAK_FLOW, peak_flow);
		initialValues.put(ENTRY_KEY_SYMPTOMS, symptoms);
		initialValues.put(ENTRY_KEY_EXERCISES, exercises);
		initialValues.put(ENTRY_KEY_CIGARETTES, cigarettes);
		initialValues.put(ENTRY_KEY_MEMO, memo);
		return db.insert(DATABASE_TABLE_ENTRY, null, initialValues);
	}

	/**
	 * Takings are deleted first so none are left referring to the removed entry. The result
	 * reflects only the entry delete, so it is false when no entry had that id, even if matching
	 * takings were removed.
	 */
	public boolean deleteEntry(long rowId) {
		boolean deleted = false;
		deleteTaking(rowId);
		if (db.delete(DATABASE_TABLE_ENTRY, KEY_ROWID + "=" + rowId, null) > 0)
			deleted = true;
		return deleted;
	}

	/**
	 * All entries, oldest first; the cursor is not positioned.
	 */
	public Cursor getAllEntry() {
		return db.query(DATABASE_TABLE_ENTRY, new String[] { KEY_ROWID,
				ENTRY_KEY_TIME, ENTRY_KEY_PEAK_FLOW, ENTRY_KEY_SYMPTOMS,
				ENTRY_KEY_EXERCISES, ENTRY_KEY_CIGARETTES, ENTRY_KEY_MEMO },
				null, null, null, null, ENTRY_KEY_TIME + " ASC", null);
	}

	/**
	 * Latest entry by time, limited to one row.
	 */
	public Cursor getLastEntry() throws SQLException {
		Cursor mCursor = db.query(DATABASE_TABLE_ENTRY, new String[] {
				KEY_ROWID, ENTRY_KEY_TIME, ENTRY_KEY_PEAK_FLOW,
				ENTRY_KEY_SYMPTOMS, ENTRY_KEY_EXERCISES, ENTRY_KEY_CIGARETTES,
				ENTRY_KEY_MEMO }, null, null, null, null, ENTRY_KEY_TIME
				+ " DESC", "1");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Earliest entry by time, limited to one row.
	 */
	public Cursor getFirstEntry() throws SQLException {
		Cursor mCursor = db.query(DATABASE_TABLE_ENTRY, new String[] {
				KEY_ROWID, ENTRY_KEY_TIME, ENTRY_KEY_PEAK_FLOW,
				ENTRY_KEY_SYMPTOMS, ENTRY_KEY_EXERCISES, ENTRY_KEY_CIGARETTES,
				ENTRY_KEY_MEMO }, null, null, null, null, ENTRY_KEY_TIME
				+ " ASC", "1");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Highest peak_flow; when several entries share it, any one of the tied rows is returned.
	 */
	public Cursor getBestEntry() throws SQLException {
		Cursor mCursor = db.query(DATABASE_TABLE_ENTRY, new String[] {
				KEY_ROWID, ENTRY_KEY_TIME, ENTRY_KEY_PEAK_FLOW,
				ENTRY_KEY_SYMPTOMS, ENTRY_KEY_EXERCISES, ENTRY_KEY_CIGARETTES,
				ENTRY_KEY_MEMO }, null, null, null, null, ENTRY_KEY_PEAK_FLOW
				+ " DESC", "1");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Lowest peak_flow, limited to one row.
	 */
	public Cursor getWorstEntry() throws SQLException {
		Cursor mCursor = db.query(DATABASE_TABLE_ENTRY, new String[] {
				KEY_ROWID, ENTRY_KEY_TIME, ENTRY_KEY_PEAK_FLOW,
				ENTRY_KEY_SYMPTOMS, ENTRY_KEY_EXERCISES, ENTRY_KEY_CIGARETTES,
				ENTRY_KEY_MEMO }, null, null, null, null, ENTRY_KEY_PEAK_FLOW
				+ " ASC", "1");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * At most one row, because _id is unique; an unknown id gives an empty cursor.
	 */
	public Cursor getEntry(long rowId) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE_ENTRY, new String[] {
				KEY_ROWID, ENTRY_KEY_TIME, ENTRY_KEY_PEAK_FLOW,
				ENTRY_KEY_SYMPTOMS, ENTRY_KEY_EXERCISES, ENTRY_KEY_CIGARETTES,
				ENTRY_KEY_MEMO }, KEY_ROWID + "=" + rowId, null, null, null,
				null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Works on clones, so the caller's Calendar is unchanged. For 10 March 14:30 the window runs
	 * from 10 March 00:00:00.000 to 23:59:59.999 in the Calendar's time zone, and both comparisons
	 * are strict. The final argument is the limit, and no ordering is given, so at most one of
	 * that day's entries comes back.
	 */
	public Cursor getEntryForDate(Calendar time) throws SQLException {
		Calendar start = (Calendar) time.clone();
		Calendar end = (Calendar) time.clone();
		start.set(Calendar.MILLISECOND, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MILLISECOND, 999);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.HOUR_OF_DAY, 23);
		Cursor mCursor = db.query(true, DATABASE_TABLE_ENTRY, new String[] {
				KEY_ROWID, ENTRY_KEY_TIME, ENTRY_KEY_PEAK_FLOW,
				ENTRY_KEY_SYMPTOMS, ENTRY_KEY_EXERCISES, ENTRY_KEY_CIGARETTES,
				ENTRY_KEY_MEMO }, ENTRY_KEY_TIME + "<" + end.getTimeInMillis()
				+ " AND " + ENTRY_KEY_TIME + ">" + start.getTimeInMillis(),
				null, null, null, null, "1");
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor getEntryFromLastWeek(
			Calendar time) throws SQLException {
		Calendar start = (Calendar) time.clone();
		Calendar end = (Calendar) time.clone();
		start.set(Calendar.MILLISECOND, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.HOUR_OF_DAY, 0);
		// Only start moves back seven days, so the range spans eight calendar days. For 10 March
		// it covers 3 March 00:00 through 10 March 23:59:59.999, and the rows come newest first.
		start.add(Calendar.DAY_OF_YEAR, -7);
		end.set(Calendar.MILLISECOND, 999);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.HOUR_OF_DAY, 23);
		Cursor mCursor = db.query(true, DATABASE_TABLE_ENTRY, new String[] {
				KEY_ROWID, ENTRY_KEY_TIME, ENTRY_KEY_PEAK_FLOW,
				ENTRY_KEY_SYMPTOMS, ENTRY_KEY_EXERCISES, ENTRY_KEY_CIGARETTES,
				ENTRY_KEY_MEMO }, ENTRY_KEY_TIME + "<" + end.getTimeInMillis()
				+ " AND " + ENTRY_KEY_TIME + ">" + start.getTimeInMillis(),
				null, null, null, ENTRY_KEY_TIME + " DESC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Selects every entry in the calendar month that contains time, oldest first, by placing
	 * exclusive bounds just outside that month.
	 */
	public Cursor getEntryFromThisMonth(
			Calendar time) throws SQLException {
		Calendar start = (Calendar) time.clone();
		Calendar end = (Calendar) time.clone();
		start.set(Calendar.MILLISECOND, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.HOUR_OF_DAY, 0);
		// Adding the month before setting day 1 keeps the result inside the next month. For 17
		// March this gives 17 April and then 1 April 00:00; for 31 January, Calendar clamps to 28
		// or 29 February and day 1 still gives 1 February.
		start.add(Calendar.MONTH, 1);
		start.set(Calendar.DAY_OF_MONTH, 1);
		end.set(Calendar.MILLISECOND, 999);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.HOUR_OF_DAY, 23);
		// end becomes day 1 of the given month at 23:59:59.999; subtracting 86,400,000 ms, one
		// day, moves it to the last millisecond of the previous month, for example 28 or 29
		// February 23:59:59.999 when time is in March.
		end.set(Calendar.DAY_OF_MONTH, 1);
		end.setTimeInMillis(end.getTimeInMillis() - 86400000l);
		// Here end is the lower bound and start the upper one, so the first millisecond of the
		// month is included and the first millisecond of the next month is not.
		Cursor mCursor = db.query(true, DATABASE_TABLE_ENTRY, new String[] {
				KEY_ROWID, ENTRY_KEY_TIME, ENTRY_KEY_PEAK_FLOW,
				ENTRY_KEY_SYMPTOMS, ENTRY_KEY_EXERCISES, ENTRY_KEY_CIGARETTES,
				ENTRY_KEY_MEMO }, ENTRY_KEY_TIME + ">" + end.getTimeInMillis()
				+ " AND " + ENTRY_KEY_TIME + "<" + start.getTimeInMillis(),
				null, null, null, ENTRY_KEY_TIME + " ASC", null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Rewrites all six data columns of the entry; its takings are untouched.
	 */
	public boolean updateEntry(int rowId, long time, int peak_flow,
			int symptoms, int exercises, int cigarettes, String memo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ENTRY_KEY_TIME, time);
		initialValues.put(ENTRY_KEY_PEAK_FLOW, peak_flow);
		initialValues.put(ENTRY_KEY_SYMPTOMS, symptoms);
		initialValues.put(ENTRY_KEY_EXERCISES, exercises);
		initialValues.put(ENTRY_KEY_CIGARETTES, cigarettes);
		initialValues.put(ENTRY_KEY_MEMO, memo);
		return db.update(DATABASE_TABLE_ENTRY, initialValues, KEY_ROWID + "="
				+ rowId, null) > 0;
	}

	/**
	 * Changes only time, peak_flow and memo, keeping the stored symptoms, exercises and
	 * cigarettes.
	 */
	public boolean updateEditEntry(int rowId, long time, int peak_flow,
								   String memo) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(ENTRY_KEY_TIME, time);
		initialValues.put(ENTRY_KEY_PEAK_FLOW, peak_flow);
		initialValues.put(ENTRY_KEY_MEMO, memo);
		return db.update(DATABASE_TABLE_ENTRY, initialValues, KEY_ROWID + "="
				+ rowId, null) > 0;
	}

	/**
	 * fKey is stored in taking as the entry id and mKey in keyMedicine as the medication id. The
	 * three doses are raw values that getTakingDataForEntry later multiplies by the medication's
	 * own dosages.
	 */
	public long insertTaking(int doseMorning, int doseNoon, int doseEvening,
			int takingR, int fKey, int mKey) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TAKING_KEY_DRUG_DOSE1, doseMorning);
		initialValues.put(TAKING_KEY_DRUG_DOSE2, doseNoon);
		initialValues.put(TAKING_KEY_DRUG_DOSE3, doseEvening);
		initialValues.put(TAKING_KEY_DRUG_R, takingR);
		initialValues.put(TAKING_KEY_TAKING, fKey);
		initialValues.put(TAKING_KEY_MEDICINE, mKey);
		return db.insert(DATABASE_TABLE_TAKING, null, initialValues);
	}

	/**
	 * entry is matched against the taking column, so this removes every taking of that entry and
	 * returns true if at least one existed.
	 */
	public boolean deleteTaking(long entry) {
		return db.delete(DATABASE_TABLE_TAKING, TAKING_KEY_TAKING + "=" + entry,
				null) > 0;
	}

	/**
	 * This projection lists taking before keyMedicine, so column 5 here is taking and column 6 is
	 * keyMedicine, the reverse of the TAKING_COL_* positions, which describe TAKING_COLUMNS.
	 */
	public Cursor getAllTaking() {
		return db.query(DATABASE_TABLE_TAKING, new String[] { KEY_ROWID,
				TAKING_KEY_DRUG_DOSE1, TAKING_KEY_DRUG_DOSE2,
				TAKING_KEY_DRUG_DOSE3, TAKING_KEY_DRUG_R, TAKING_KEY_TAKING,
				TAKING_KEY_MEDICINE }, null, null, null, null, null);
	}

	/**
	 * Finds the takings of one entry through the taking column; its columns are in the same order
	 * as getAllTaking.
	 */
	public Cursor getTaking(long taking) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE_TAKING, new String[] {
				KEY_ROWID, TAKING_KEY_DRUG_DOSE1, TAKING_KEY_DRUG_DOSE2,
				TAKING_KEY_DRUG_DOSE3, TAKING_KEY_DRUG_R, TAKING_KEY_TAKING,
				TAKING_KEY_MEDICINE }, TAKING_KEY_TAKING + "=" + taking, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Filters on keyMedicine, so it returns the takings that refer to medication row mKey across
	 * all entries.
	 */
	public Cursor getTakingForEntry(int mKey) throws SQLException {
		Cursor mCursor = db.query(true, DATABASE_TABLE_TAKING, new String[] {
				KEY_ROWID, TAKING_KEY_DRUG_DOSE1, TAKING_KEY_DRUG_DOSE2,
				TAKING_KEY_DRUG_DOSE3, TAKING_KEY_DRUG_R, TAKING_KEY_TAKING,
				TAKING_KEY_MEDICINE }, TAKING_KEY_MEDICINE + "=" + mKey, null,
				null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * MIN over an empty table still yields one row holding NULL, hence the isNull test; with no
	 * entries the method returns the current time instead.
	 */
	public Date getFirstEntryDate() {
		String query = String.format("SELECT MIN(%s) FROM %s", ENTRY_KEY_TIME,
				DATABASE_TABLE_ENTRY);
		Cursor cursor = db.rawQuery(query, null);
		Date date;
		cursor.moveToFirst();
		if (cursor.getCount() > 0 && !cursor.isNull(0)) {
			long milis = cursor.getLong(0);
			date = new Date(milis);
		} else {
			date = new Date();
		}
		cursor.close();
		return date;
	}

	/**
	 * The same pattern with MAX gives the newest entry time, or the current time when the table is
	 * empty.
	 */
	public Date getLastEntryDate() {
		String query = String.format("SELECT MAX(%s) FROM %s", ENTRY_KEY_TIME,
				DATABASE_TABLE_ENTRY);
		Cursor cursor = db.rawQuery(query, null);
		Date date;
		cursor.moveToFirst();
		if (cursor.getCount() > 0 && !cursor.isNull(0)) {
			long milis = cursor.getLong(0);
			date = new Date(milis);
		} else {
			date = new Date();
		}
		cursor.close();
		return date;
	}

	/**
	 * Earliest check time, or the current time when there are no checks.
	 */
	public Date getFirstCheckDate() {
		String query = String.format("SELECT MIN(%s) FROM %s",
				CHECKS_KEY_TIME, DATABASE_TABLE_CHECKS);
		Cursor cursor = db.rawQuery(query, null);
		Date date;
		cursor.moveToFirst();
		if (cursor.getCount() > 0 && !cursor.isNull(0)) {
			long milis = cursor.getLong(0);
			date = new Date(milis);
		} else {
			date = new Date();
		}
		cursor.close();
		return date;
	}

	/**
	 * Latest check time, or the current time when there are no checks.
	 */
	public Date getLastCheckDate() {
		String query = String.format("SELECT MAX(%s) FROM %s",
				CHECKS_KEY_TIME, DATABASE_TABLE_CHECKS);
		Cursor cursor = db.rawQuery(query, null);
		Date date;
		cursor.moveToFirst();
		if (cursor.getCount() > 0 && !cursor.isNull(0)) {
			long milis = cursor.getLong(0);
			date = new Date(milis);
		} else {
			date = new Date();
		}
		cursor.close();
		return date;
	}

	/**
	 * Both bounds are inclusive and rows come newest first. Only id, time, email and result are
	 * read, not the five answers. The integer time is fetched with getString, so CheckData
	 * receives its decimal text, for example 1700000000000 as "1700000000000".
	 */
	public List<CheckData> getCheckData(Date from, Date to) {
		List<CheckData> checks = new ArrayList<CheckData>();
		Cursor cursor = db.query(DATABASE_TABLE_CHECKS, CHECKS_COLUMNS,
				CHECKS_KEY_TIME + ">=" + from.getTime() + " AND "
						+ CHECKS_KEY_TIME + "<=" + to.getTime(), null, null,
				null, CHECKS_KEY_TIME + " DESC", null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(CHECKS_COL_ID);
				String date = cursor.getString(CHECKS_COL_TIME);
				// A stored 1 or 0 turns back into the boolean that insertCheck wrote.
				boolean email = cursor.getInt(CHECKS_COL_EMAIL) != 0;
				int result = cursor.getInt(CHECKS_COL_RESULT);
				CheckData check = new CheckData(id, date, result, "", email);
				checks.add(check);
				cursor.moveToNext();
			}
			cursor.close();
			return checks;
		}
		return checks;
	}

	/**
	 * Both bounds are inclusive and entries come newest first. Each entry row triggers two taking
	 * queries, one per category, and every taking row in each of those triggers a medication
	 * lookup, so the number of queries grows with entries times takings.
	 */
	public List<EntryData> getEntryData(Date from, Date to) {
		List<EntryData> entries = new ArrayList<EntryData>();
		Cursor cursor = db.query(true, DATABASE_TABLE_ENTRY, ENTRY_COLUMNS,
				ENTRY_KEY_TIME + ">=" + from.getTime() + " AND "
						+ ENTRY_KEY_TIME + "<=" + to.getTime(), null, null,
				null, ENTRY_KEY_TIME + " DESC", null);

		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				int id = cursor.getInt(ENTRY_COL_ID);
				// time was stored as epoch milliseconds, so it converts straight to a Date.
				Date time = new Date(cursor.getLong(ENTRY_COL_TIME));
				int peakFlow = cursor.getInt(ENTRY_COL_PEAK_FLOW);
				// The stored ints are turned back into EntryData's enum types by its static
				// helpers.
				EntryData.Symptoms symptoms = EntryData.symptoms(cursor
						.getInt(ENTRY_COL_SYMPTOMS));
				EntryData.Exercise exercises = EntryData.exercises(cursor
						.getInt(ENTRY_COL_EXERCISES));
				EntryData.Cigarettes cigarettes = EntryData.cigarettes(cursor
						.getInt(ENTRY_COL_CIGARETTES));
				String memo = cursor.getString(ENTRY_COL_MEMO);

				// Both lists come from the same Taking rows, split by the medication's category
				// flag: a taking goes to the special list when its medication's category is true.
				List<TakingData> specialTakings = getSpecialTakingDataForEntry(id);
				List<TakingData> regularTakings = getRegularTakingDataForEntry(id);

				EntryData entry = new EntryData(id, time, peakFlow, symptoms,
						exercises, cigarettes, memo, regularTakings,
						specialTakings);

				entries.add(entry);
				cursor.moveToNext();
			}
			cursor.close();
			return entries;
		}
		return entries;
	}

	/**
	 * Takings of the entry whose medication category is true.
	 */
	public List<TakingData> getSpecialTakingDataForEntry(
			int entryId) {
		return getTakingDataForEntry(entryId, true);
	}

	/**
	 * Takings of the entry whose medication category is false.
	 */
	public List<TakingData> getRegularTakingDataForEntry(
			int entryId) {
		return getTakingDataForEntry(entryId, false);
	}

	/**
	 * Builds the constraint "_id=<rowId>" and returns the first match, or null when no medication
	 * has that id; getTakingDataForEntry relies on that null.
	 */
	public MedicationData getMedicationData(int rowId) {
		String sqlConstraint = String.format("%s=%s", MEDICATIONS_KEY_ID, rowId);
		List<MedicationData> meds = getMedicationsData(sqlConstraint);
		return (meds.size() == 0) ? null : meds.get(0);
	}

	/**
	 * A null selection returns every medication row, including those with a non-zero deleted
	 * value.
	 */
	public List<MedicationData> getAllMedicationData() {
		return getMedicationsData(null);
	}

	/**
	 * Reads id, name, type, size, fill, frequency and the three doses. The reminder and deleted
	 * columns are fetched but not passed on, and the constructor's last four arguments receive the
	 * fixed values false, false, false and 0.
	 */
	private List<MedicationData> getMedicationsData(String sqlConstraint) {
		List<MedicationData> medications = new ArrayList<MedicationData>();
		Cursor cursor = db.query(DATABASE_TABLE_MEDICATIONS,
				MEDICATIONS_COLUMNS, sqlConstraint, null, null, null, null);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			int id = cursor.getInt(MEDICATIONS_COL_ID);
			String name = cursor.getString(MEDICATIONS_COL_NAME);
			// Only a stored 1 counts as true, which matches insertMedication writing booleans as 1
			// or 0.
			boolean category = cursor.getInt(MEDICATIONS_COL_TYPE) == 1;
			int size = cursor.getInt(MEDICATIONS_COL_SIZE);
			int fill = cursor.getInt(MEDICATIONS_COL_FILL);
			int foi = cursor.getInt(MEDICATIONS_COL_FREQUENCY_OF_INTAKE);
			int dose1 = cursor.getInt(MEDICATIONS_COL_DOSE1);
			int dose2 = cursor.getInt(MEDICATIONS_COL_DOSE2);
			int dose3 = cursor.getInt(MEDICATIONS_COL_DOSE3);
			MedicationData med = new MedicationData(id, name, category, size, fill,
					foi, dose1, dose2, dose3, false, false, false, 0);
			medications.add(med);
		}
		cursor.close();
		return medications;
	}

	/**
	 * Returns the takings of one entry whose medication category equals isSpecial, in the order
	 * SQLite returns them.
	 */
	public List<TakingData> getTakingDataForEntry(
			int entryId, boolean isSpecial) {
		List<TakingData> takings = new ArrayList<TakingData>();

		Cursor cursor = db.query(true, DATABASE_TABLE_TAKING, TAKING_COLUMNS,
				TAKING_KEY_TAKING + "=" + entryId, null, null, null, null, null);

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			int id = cursor.getInt(TAKING_COL_ID);
			int medicineId = cursor.getInt(TAKING_COL_MEDICINE);
			int doseMorning = cursor.getInt(TAKING_COL_DRUG_DOSE1);
			int doseNoon = cursor.getInt(TAKING_COL_DRUG_DOSE2);
			int doseEvening = cursor.getInt(TAKING_COL_DRUG_DOSE3);
			int doseSpecial = cursor.getInt(TAKING_COL_DRUG_R);
			MedicationData medication = getMedicationData(medicineId);
			// A taking whose medication row has been deleted is left out.
			if (medication == null)
				continue;
			String medicineName = medication.name;
			// Each stored dose acts as a multiplier of the medication's configured dosage: a
			// stored 1 with dosageMorning 2 gives 2, and a stored 0 gives 0. doseSpecial is passed
			// through unscaled.
			doseMorning *= medication.dosageMorning;
			doseNoon *= medication.dosageNoon;
			doseEvening *= medication.dosageEvening;
			// Rows of the other category are read and scaled but then dropped, which is why the
			// regular and special lists need separate calls.
			if (medication.category == isSpecial) {
				TakingData taking = new TakingData(id, medicineId, medicineName,
						doseMorning, doseNoon, doseEvening, doseSpecial, null);
				takings.add(taking);
			}
		}
		cursor.close();
		return takings;
	}
}
