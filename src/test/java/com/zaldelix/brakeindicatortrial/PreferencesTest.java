/*
 * Checks that the settings screen lists the preference keys in this order and that its widgets
 * write through to DataSet.sp, where the app reads them.
 */
package com.zaldelix.brakeindicatortrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PreferencesTest extends AppTestBase {

	@Test
	public void settingsTabHoldsTheKeysThatTheCodeReads() {
		start(true, true);
		tabWidget.getTabHost().setCurrentTabByTag("set");
		Preferences preferences = (Preferences) tabWidget.getLocalActivityManager().getCurrentActivity();
		PreferenceScreen screen = preferences.getPreferenceScreen();
		List<String> keys = new ArrayList<>();
		for (int i = 0; i < screen.getPreferenceCount(); i++) keys.add(screen.getPreference(i).getKey());
		assertEquals(Arrays.asList("sensPref1", "timePref", "auto", "brakingPref", "accelPref", "minBrakePref1",
				"minAccelPref1", "speedPref", "metric_unit", "historyPref", "tyres", "weather"), keys);
		// Selecting the settings tab leaves selectedTab at 2, the speed tab's index.
		assertEquals(2, DataSet.selectedTab);

		ListPreference history = (ListPreference) preferences.findPreference("historyPref");
		// With no stored value, the history setting shows its default entry of 90 days.
		assertEquals("90 days", history.getEntry());
		history.setValue("13");
		// Setting the value through the widget stores it as a string in DataSet.sp at once.
		assertEquals("13", DataSet.sp.getString("historyPref", "4"));
		((CheckBoxPreference) preferences.findPreference("auto")).setChecked(false);
		assertFalse(DataSet.sp.getBoolean("auto", true));
	}
}
