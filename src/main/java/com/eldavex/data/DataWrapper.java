/*
 * Non-instantiable factory: every getInstance call builds a fresh DataWrapperBase around the given
 * Activity.
 */
package com.eldavex.data;

import android.app.Activity;

public class DataWrapper {

	private DataWrapper() {}

	public static DataWrapperBase getInstance(Activity activity)
	{
		return new DataWrapperBase(activity);
	}
}
