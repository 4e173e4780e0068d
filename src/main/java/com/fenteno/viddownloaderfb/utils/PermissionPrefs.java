/*
 * Stores one boolean under the key "Permission" in the app's default SharedPreferences and reads
 * it back, giving false when it was never set.
 */
package com.fenteno.viddownloaderfb.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Creates a permission preference
 */
public class PermissionPrefs {

	/**
	 * Set granted permission
	 */
	public static void setPermissionGranted(Context context,
			boolean isGranted) {
		// commit() writes synchronously, and its success result is ignored.
		getPrefs(context).edit().putBoolean("Permission", isGranted).commit();
		
	}
	
	/**
	 * Is permission granted
	 */
	public static boolean isPermissionGranted(Context context){
		 return getPrefs(context).getBoolean("Permission", false);
	}
	
	private static SharedPreferences getPrefs(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
}
