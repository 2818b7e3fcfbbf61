/*
 * Copies settings from two other SharedPreferences files into AsthmaPreferences, personal data
 * first and then the peak flow unit. Each helper counts the keys it found, empties its source file
 * only if the count is above zero, and logs the count. Because the sources are emptied, a second
 * importAll finds nothing and leaves the stored values as they are.
 */
package com.elnevel.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elnevel.ElneVel;
import com.elnevel.R;

import java.util.Date;

/**
 * Copies settings from the files named by ElneVel tags into AsthmaPreferences, then empties
 * each source file.
 */
public class AsthmaPreferencesImport
{
	private static final String TAG = AsthmaPreferencesImport.class.getSimpleName();
	
	private Context mContext;
	
	public AsthmaPreferencesImport (Context context)
	{
		mContext = context;
	}
	public void importAll()
	{
		importPersonalData();
		importPeakUnitData();
	}
	private void importPeakUnitData()
	{
		final SharedPreferences settings = mContext.getSharedPreferences (ElneVel.PICK_FLOW_TAG, Context.MODE_PRIVATE);
		final AsthmaPreferences asthma_prefs = new AsthmaPreferences(mContext);
		int importedItems = 0;
		
		final String key_peak_flow_unit = ElneVel.UNITS_TAG;
		
		if (settings.contains(key_peak_flow_unit)) {
			// The source keeps the unit as the same boolean that AsthmaPreferences uses, so false
			// maps to ML_PER_SECOND and true to L_PER_MINUTE.
			boolean usePredefinedUnit = settings.getBoolean(key_peak_flow_unit, false);
			if (usePredefinedUnit == false) {
				asthma_prefs.setPeakFlowUnit(AsthmaPreferences.PeakFlowUnit.ML_PER_SECOND);
			}
			else {
				asthma_prefs.setPeakFlowUnit(AsthmaPreferences.PeakFlowUnit.L_PER_MINUTE);
			}
			importedItems++;
		}
		
		// Clearing deletes every key in the source, including any that were never imported. An
		// empty count leaves the file untouched.
		if (importedItems > 0) {
			settings.edit().clear().commit();
		}
		Log.d (TAG, String.format ("Imported %d of 1 peak flow unit settings from previous version", importedItems));
	}
	private void importPersonalData()
	{
		final SharedPreferences settings = mContext.getSharedPreferences (ElneVel.PERSONAL_DATA_TAG, Context.MODE_PRIVATE);
		final AsthmaPreferences asthma_prefs = new AsthmaPreferences(mContext);
		int importedItems = 0;
		
		// Three keys are the text of string resources, so changing those resources changes which
		// keys are looked up. The two tracking keys are constants.
		final String key_first_name = mContext.getString (R.string.first_name);
		final String key_surname = mContext.getString (R.string.surname);
		final String key_birth_date = mContext.getString (R.string.birth_date);
		final String key_exercise_tracing = ElneVel.EXERCISES_TAG;
		final String key_smoking_tracking = ElneVel.CIGARETTES_TAG;
		
		// Each copied value is committed separately. The source is cleared only after all five
		// checks, so an interrupted run copies the values again on the next call.
		if (settings.contains(key_first_name)) {
			asthma_prefs.setFirstName(settings.getString(key_first_name, ""));
			importedItems++;
		}
		if (settings.contains(key_surname)) {
			asthma_prefs.setSurname(settings.getString(key_surname, ""));
			importedItems++;
		}
		if (settings.contains(key_birth_date)) {
			// the old value is the birth date in milliseconds, as AsthmaPreferences keeps it
			asthma_prefs.setBirthDate(new Date(settings.getLong(key_birth_date, 0)));
			importedItems++;
		}
		if (settings.contains (key_exercise_tracing)) {
			// The default of true matches the tracking default in AsthmaPreferences.
			asthma_prefs.setExerciseTracking(settings.getBoolean (key_exercise_tracing, true));
			importedItems++;
		}
		if (settings.contains (key_smoking_tracking)) {
			asthma_prefs.setSmokingTracking(settings.getBoolean (key_smoking_tracking, true));
			importedItems++;
		}
		if (importedItems > 0) {
			settings.edit().clear().commit();
		}
		Log.d(TAG, String.format("Imported %d of 5 personal data settings values from previous version", importedItems));
	}
}
