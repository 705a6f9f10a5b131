package com.zaldelix.brakeindicatortrial;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The Settings tab: the preference screen whose values the charts and the GPS listener read
 * through DataSet.sp.
 */
public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
