/*
 * Stores the application context in a static field for callers without a Context, then runs the
 * settings import when the process starts.
 */
package com.elnevel;

import android.app.Application;
import android.content.Context;

import com.elnevel.preferences.AsthmaPreferencesImport;

public class ElneVelApplication extends Application {

	private static Context mApllicationContext = null;

	@Override
	public void onCreate() {
		mApllicationContext = getApplicationContext();
		super.onCreate();

		//Load old settings
		AsthmaPreferencesImport importer = new AsthmaPreferencesImport(
				getApplicationContext());
		importer.importAll();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getContext() {
		return mApllicationContext;
	}
}
