/*
 * Keeps the user's profile and app settings in one private SharedPreferences file. Each getter
 * reads with a fixed default: empty names, tracking on, milliliters per second, export off, and a
 * null birth date. Each setter writes through one shared editor and commits at once. The peak flow
 * unit is stored as a boolean, not as the enum.
 */
package com.elnevel.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class AsthmaPreferences
{
	public enum PeakFlowUnit
	{
		ML_PER_SECOND,
		L_PER_MINUTE
	};
	
	private static final String mPreferencesFileName = "asthma_preferences";
	
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_USER_SURNAME = "user_surname";
	private static final String KEY_USER_BIRTH_DATE_MS = "user_birth_date_ms";
	private static final String KEY_EXERCISE_TRACKING = "exercise_tracking";
	private static final String KEY_SMOKING_TRACKING = "smoking_tracking";
	private static final String KEY_PEAK_FLOW_UNIT = "peak_flow_unit";
	private static final String KEY_DATA_EXPORT = "data_export";
	private static final String KEY_SHOW_INFO_ABOUT_FFBH = "show_info_about_ffbh";

	/**
	 * Created once in the constructor and reused by every setter. Each commit is synchronous, so
	 * the next getter already sees the new value.
	 */
	private SharedPreferences.Editor mEditor;
	private SharedPreferences mPreferences;
	private Context mContext;
	
	public AsthmaPreferences (Context context)
	{
		mPreferences = context.getSharedPreferences (mPreferencesFileName, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		mContext = context;
	}
	public void clear()
	{
		// Removes every key in the file, including the peak flow unit and the export flag, which
		// clearPersonalData keeps.
		mEditor.clear();
		mEditor.commit();
	}
	public String getFirstName()
	{
		return mPreferences.getString (KEY_USER_NAME, "");
	}
	public void setFirstName (String name)
	{
		mEditor.putString (KEY_USER_NAME, name).commit();
	}
	public String getSurname()
	{
		return mPreferences.getString (KEY_USER_SURNAME, "");
	}
	public void setSurname (String surname)
	{
		mEditor.putString (KEY_USER_SURNAME, surname).commit();		
	}
	public void setExerciseTracking (boolean track)
	{
		mEditor.putBoolean (KEY_EXERCISE_TRACKING, track).commit();
	}
	public boolean getExerciseTracking()
	{
		return mPreferences.getBoolean (KEY_EXERCISE_TRACKING, true);
	}
	public void setSmokingTracking (boolean track)
	{
		mEditor.putBoolean (KEY_SMOKING_TRACKING, track).commit();
	}
	public boolean getSmokingTracking()
	{
		return mPreferences.getBoolean (KEY_SMOKING_TRACKING, true);
	}
	public Date getBirthDate()
	{
		Date date = null;
		// The contains check keeps an absent key apart from a stored 0. Without it, a missing
		// birth date would come back as the epoch date rather than null.
		if (mPreferences.contains (KEY_USER_BIRTH_DATE_MS)) {
			try {
				long timestamp = mPreferences.getLong (KEY_USER_BIRTH_DATE_MS, 0);
				date = new Date (timestamp);
			}
			catch (ClassCastException cce) {
				// stored with another type: treated as no birth date
			}
		}
		return date;
	}
	public void setBirthDate (Date birthDate)
	{
		// birthDate must not be null. It is stored as milliseconds since the epoch, the value
		// getBirthDate reads back.
		mEditor.putLong (KEY_USER_BIRTH_DATE_MS, birthDate.getTime()).commit();
	}
	public PeakFlowUnit getPeakFlowUnit()
	{
		// A missing key or false gives ML_PER_SECOND, and true gives L_PER_MINUTE. setPeakFlowUnit
		// writes the matching boolean, so a saved unit reads back unchanged.
		boolean usePredefinedUnit = mPreferences.getBoolean (KEY_PEAK_FLOW_UNIT, false);
		PeakFlowUnit peakFlowUnit = (usePredefinedUnit == false) ? PeakFlowUnit.ML_PER_SECOND : PeakFlowUnit.L_PER_MINUTE;
		return peakFlowUnit;
	}
	public void setPeakFlowUnit (PeakFlowUnit peakFlowUnit)
	{
		if (peakFlowUnit == PeakFlowUnit.ML_PER_SECOND) {
			mEditor.putBoolean (KEY_PEAK_FLOW_UNIT, false).commit();
		}
		else {
			mEditor.putBoolean (KEY_PEAK_FLOW_UNIT, true).commit();
		}
	}
	public boolean getDataExportAvailable()
	{
		return mPreferences.getBoolean(KEY_DATA_EXPORT, false);
	}
	public void setDataExportAvailable (boolean dataExportAvailable)
	{
		mEditor.putBoolean(KEY_DATA_EXPORT, dataExportAvailable).commit();
	}
	public void clearPersonalData()
	{
		// Only the profile and tracking keys are dropped, so the peak flow unit and the export
		// flag survive. The removals are batched and committed once.
		mEditor.remove(KEY_USER_NAME);
		mEditor.remove(KEY_USER_SURNAME);
		mEditor.remove(KEY_USER_BIRTH_DATE_MS);
		mEditor.remove(KEY_EXERCISE_TRACKING);
		mEditor.remove(KEY_SMOKING_TRACKING);
		mEditor.commit();
	}
}
