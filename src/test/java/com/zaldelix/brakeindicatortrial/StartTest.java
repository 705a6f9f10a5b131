/*
 * Checks the state right after a start with permission granted and GPS on: six tabs, the speed tab
 * at index 2 selected, the app folder made, nothing counted and GPS updates registered. It also
 * checks that the tab backgrounds mark the current tab.
 */
package com.zaldelix.brakeindicatortrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startsOnSpeedTabWithGpsUpdates() {
		start(true, true);
		assertEquals(6, tabWidget.getTabWidget().getTabCount());
		assertEquals(2, tabWidget.getTabHost().getCurrentTab());
		assertEquals(2, DataSet.selectedTab);
		BrakingActivity speed = (BrakingActivity) tabWidget.getLocalActivityManager().getCurrentActivity();
		assertNotNull(speed.panelBRT);
		assertTrue(file("").isDirectory());
		// A new process with no files starts with no brakings, accelerations or past days.
		assertEquals(0, DataSet.totalBrakes + DataSet.totalAccels + DataSet.totalDays);
		assertTrue(DataSet.gpsEnabled);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(tabWidget.locationListener));
	}

	@Test
	public void currentTabIsBlueAndTheOthersRed() {
		start(true, true);
		tabWidget.getTabHost().setCurrentTab(4);
		for (int i = 0; i < 6; i++) {
			// Each tab's background is a plain color: blue for the current tab and red for the
			// others.
			ColorDrawable background = (ColorDrawable) tabWidget.getTabWidget().getChildTabViewAt(i).getBackground();
			assertEquals(i == 4 ? Color.BLUE : Color.RED, background.getColor());
		}
	}
}
