/*
 * Checks what the panel tabs draw by collecting the text events that AppTestBase.text records
 * while a panel draws, after the GPS fixes or preference changes each test makes. Tab 0 shows
 * braking, tab 1 acceleration, tab 2 speed and the status line, tab 3 today's totals and averages,
 * and tab 4 the history. Each preference edit is committed before drawing, because the panel reads
 * it through DataSet.sp when it draws.
 */
package com.zaldelix.brakeindicatortrial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class DrawTest extends AppTestBase {

	private static void assertDrawn(List<String> drawn, String... texts) {
		for (String text : texts) assertTrue(text + " in " + drawn, drawn.contains(text));
	}

	@Test
	public void brakingAndAccelTabsDrawTheCurrentGAndTheirScale() {
		start(true, true);
		fix(0, 20, 5);
		// Losing 4 m/s in 1 s is 4 / 9.8 = 0.408 g, which is drawn to two places as 0.41.
		fix(1, 16, 5); // 0.41 g
		assertDrawn(text(0), "0.41", "G", "0.61 g");
		fix(2, 18, 5); // 0.20 g
		assertDrawn(text(1), "0.20", "G", "0.31 g");
		// With "auto" off, each tab's scale label follows its own preference: 0.5 for acceleration
		// and 0.9 for braking.
		DataSet.sp.edit().putBoolean("auto", false).putString("brakingPref", "0.9").putString("accelPref", "0.5").commit();
		assertDrawn(text(1), "0.50 g");
		assertDrawn(text(0), "0.90 g");
	}

	@Test
	public void speedTabDrawsMphOrKmh() {
		start(true, true);
		// 50 / 3.6 m/s is 50 km/h, or 31.07 mph, so the tab draws 31 until metric_unit is set.
		fix(0, 50 / 3.6f, 5);
		fix(1, 50 / 3.6f + 0.01f, 5);
		assertDrawn(text(2), "31", "mph");
		DataSet.sp.edit().putBoolean("metric_unit", true).commit();
		assertDrawn(text(2), "50", "kmh");
	}

	@Test
	public void todaysStatsAndHistoryDrawTotalsAveragesAndDays() {
		start(true, true);
		fix(0, 20, 5);
		fix(1, 16, 5);
		fix(2, 12, 5);
		fix(3, 11.8f, 5); // closes a braking of 8.2 m/s in 3 s: 0.28 g
		fix(4, 16, 5);
		fix(5, 16.1f, 5); // closes an acceleration of 4.3 m/s in 2 s: 0.22 g
		assertDrawn(text(3), "total: 1 brakings", "total: 1 accelerations", "average: 0.28 g", "average: 0.22 g");
		DataSet.sp.edit().putString("minBrakePref1", "0.3").commit();
		// The braking average of 0.28 is below the new minimum of 0.3, so it gains the LOW mark;
		// the acceleration average is unaffected.
		assertDrawn(text(3), "average: 0.28 g (LOW)", "average: 0.22 g");
		DataSet.totalDays = 2;
		// The history tab draws one more day than totalDays holds, so 2 is drawn as 3.
		assertDrawn(text(4), "Days: 3");
	}

	@Test
	public void statusBarShowsGpsStateAndAccuracy() {
		start(true, false);
		assertDrawn(text(2), "GPS is disabled");
		DataSet.gpsEnabled = true;
		assertDrawn(text(2), "waiting for GPS fix...");
		DataSet.isFixed = true;
		// 6 m is 19.7 ft, drawn as 20 and marked HIGH; 16 m is 52.5 ft, drawn as 53 and marked
		// MEDIUM.
		DataSet.accuracy = 6;
		assertDrawn(text(2), "Accuracy 20 ft (HIGH)");
		DataSet.accuracy = 16;
		assertDrawn(text(2), "Accuracy 53 ft (MEDIUM)");
		DataSet.sp.edit().putBoolean("metric_unit", true).commit();
		DataSet.accuracy = 30;
		assertDrawn(text(2), "Accuracy 30 m (LOW)");
	}

	@Test
	public void surfaceStartsTheDrawingThreadAndPauseStopsIt() {
		start(true, true);
		PanelBRT panel = panel(2);
		panel.surfaceCreated(panel.getHolder());
		Thread thread = null;
		// The drawing thread is found among all live threads by its type; the check after pause
		// means it has already stopped when pause returns.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof CanvasThreadBRT) thread = t;
		assertTrue(thread.isAlive());
		controller.pause();
		assertFalse(thread.isAlive());
	}
}
