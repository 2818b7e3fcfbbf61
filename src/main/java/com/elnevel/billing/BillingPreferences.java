/*
 * Reads and writes the bought-export flag through a new AsthmaPreferences on the application
 * context at each call, so callers need no Context.
 */
package com.elnevel.billing;

import com.elnevel.ElneVelApplication;
import com.elnevel.preferences.AsthmaPreferences;

/**
 * Whether the data export was bought, kept in AsthmaPreferences.
 */
public class BillingPreferences {

	public static boolean getDataExport() {
		return new AsthmaPreferences(ElneVelApplication.getContext()).getDataExportAvailable();
	}

	public static void putDataExport(boolean dataExport) {
		new AsthmaPreferences(ElneVelApplication.getContext()).setDataExportAvailable(dataExport);
	}
}
