/*
 * Drives the GPS listener with fixes one second apart and checks what DataSet holds after each:
 * the speed, the real-time window of recent speeds, and braking and acceleration episodes. An
 * episode is counted only when it closes, once the speed stops changing fast. Its g is the whole
 * speed change over the whole time, divided by 9.8.
 */
package com.zaldelix.brakeindicatortrial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.location.LocationProvider;

import org.junit.Test;

public class GpsTest extends AppTestBase {

	@Test
	public void brakingAndAccelerationEpisodesAreRecordedOnce() {
		start(true, true);
		fix(0, 20, 5);
		// 20 m/s times 3.6 is 72 km/h, and a single fix leaves the speed window empty.
		assertEquals(72, DataSet.speed, 0.01);
		assertEquals(0, DataSet.speedCount);
		fix(1, 16, 5);
		fix(2, 12, 5);
		fix(3, 9, 5);
		assertTrue(DataSet.isBraking);
		// Still braking, so nothing is counted yet; the slow fix at 6 s closes the episode.
		assertEquals(0, DataSet.totalBrakes);
		fix(6, 8, 5);
		assertEquals(1, DataSet.totalBrakes);
		// From 20 to 8 m/s over 6 s gives 12 / 6 / 9.8 = 0.204 g, which also becomes today's value
		// and today's maximum.
		assertEquals(12 / 6f / 9.8f, DataSet.brakeValuesG[0], 1e-4);
		assertEquals(DataSet.brakeValuesG[0], DataSet.dailyBrakes[0], 1e-6);
		assertEquals(DataSet.brakeValuesG[0], DataSet.maxDailyBraking, 1e-6);

		fix(7, 12, 5);
		fix(8, 16, 5);
		fix(9, 16.5f, 5);
		assertEquals(1, DataSet.totalBrakes);
		assertEquals(1, DataSet.totalAccels);
		// From 8 to 16.5 m/s over the 3 s from 6 to 9 gives 8.5 / 3 / 9.8 = 0.289 g, while the
		// braking count stays at 1.
		assertEquals(8.5f / 3 / 9.8f, DataSet.accelValuesG[0], 1e-4);
		assertEquals(DataSet.accelValuesG[0], DataSet.dailyAccels[0], 1e-6);
		assertEquals(DataSet.accelValuesG[0], DataSet.maxDailyAcceleration, 1e-6);
	}

	@Test
	public void changeOfThreeMetresPerSecondOrLessIsNotRecorded() {
		start(true, true);
		fix(0, 10, 5);
		fix(1, 12, 5);
		assertTrue(DataSet.isAcceleration);
		fix(2, 12.5f, 5);
		// 2 m/s in 1 s starts an acceleration, but the episode ends with a total change of 2.5 m/s
		// and is dropped.
		assertFalse(DataSet.isAcceleration);
		assertEquals(0, DataSet.totalAccels);
	}

	@Test
	public void sensitivityMovesTheThreshold() {
		start(true, true);
		// With sensitivity 1, a rise of 1.2 m/s in 1 s (0.12 g) does not start an acceleration,
		// while with 3 a rise of 0.6 m/s in 1 s (0.06 g) does.
		DataSet.sp.edit().putString("sensPref1", "1").commit();
		fix(0, 10, 5);
		fix(1, 11.2f, 5); // 0.12 g
		assertFalse(DataSet.isAcceleration);
		fix(2, 11.8f, 5); // 0.06 g
		DataSet.sp.edit().putString("sensPref1", "3").commit();
		fix(3, 12.4f, 5);
		assertTrue(DataSet.isAcceleration);
	}

	@Test
	public void realTimeWindowDropsItsOldestThirdAndMovesOnAfterAGap() {
		start(true, true);
		// With timePref 3 the window keeps four speeds at one fix a second. At 5 s the oldest
		// drops and the rest shift down, and after the gap from 5 to 20 s only the latest four, at
		// 26 to 29 s, remain.
		DataSet.sp.edit().putString("timePref", "3").commit();
		for (int i = 0; i < 5; i++) fix(i, 10 + i * 0.1f, 5);
		assertEquals(4, DataSet.speedCount);
		long second = DataSet.speedTimes[1];
		fix(5, 10.5f, 5);
		assertEquals(4, DataSet.speedCount);
		assertEquals(second, DataSet.speedTimes[0]);
		assertEquals(startTime + 5000, DataSet.speedTimes[3]);
		for (int i = 20; i < 30; i++) fix(i, 11 + (i - 20) * 0.1f, 5);
		assertEquals(4, DataSet.speedCount);
		assertEquals(startTime + 26000, DataSet.speedTimes[0]);
		assertEquals(startTime + 29000, DataSet.speedTimes[3]);
	}

	@Test
	public void statusAndProviderChangesReachTheListener() {
		start(true, true);
		fix(0, 10, 5);
		assertTrue(DataSet.isFixed);
		// onStatusChanged is called directly, but provider changes go through the location manager
		// and need the looper idled to arrive.
		tabWidget.locationListener.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.OUT_OF_SERVICE, null);
		assertFalse(DataSet.isFixed);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(getMainLooper()).idle();
		assertFalse(DataSet.gpsEnabled);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(getMainLooper()).idle();
		assertTrue(DataSet.gpsEnabled);
	}
}
