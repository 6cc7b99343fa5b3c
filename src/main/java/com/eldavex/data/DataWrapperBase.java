/*
 * Keeps the Activity passed at construction for subclasses; outside this package it is obtained
 * through DataWrapper.getInstance.
 */
package com.eldavex.data;

import android.app.Activity;

public class DataWrapperBase {
	
	protected Activity mActivity;

	DataWrapperBase(Activity activity) {
		mActivity = activity;
	}

}
