package com.sellanix.scorebox.service;

import android.content.Context;

/**
 * Odds service.
 */

public class OddsService {

	static String TAG = "OddsService";
	static Context context;
	
	/**
	 * Create a new instance of the Odds Service
	 * @param context context
	 */
	public OddsService(Context context) {
		// Assigns the static field, so all instances share the last context given.
		this.context = context;
	}
	
	public void get_Odds(){
	}
	
}
