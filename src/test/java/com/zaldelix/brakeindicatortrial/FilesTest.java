/*
 * Checks the two files the app keeps in its folder on external storage. today_data.txt holds
 * today's braking values, a ";" line, then the acceleration values. history.txt starts with a
 * "Date" line, then holds acceleration lines, ";", and braking lines, each value followed by a
 * second number. Pausing writes both files, the next start reads them back, and a saved date other
 * than today opens a new day.
 */
package com.zaldelix.brakeindicatortrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class FilesTest extends AppTestBase {

	@Test
	public void pauseWritesBothFilesAndTheNextLaunchReadsThemBack() throws Exception {
		start(true, true);
		fix(0, 20, 5);
		fix(1, 16, 5);
		fix(3, 15.9f, 5); // braking of 4.1 m/s in 3 s
		fix(4, 19, 5);
		fix(5, 19.05f, 5); // acceleration of 3.15 m/s in 2 s
		// Only one value of each kind exists here, so these two are all that pause should write.
		float brake = DataSet.brakeValuesG[0], accel = DataSet.accelValuesG[0];
		controller.pause();
		assertEquals(Arrays.asList(Float.toString(brake), ";", Float.toString(accel)),
				Files.readAllLines(file("today_data.txt").toPath()));
		// Calendar.MONTH counts from 0, so the date line carries the zero-based month.
		Calendar cal = Calendar.getInstance();
		List<String> history = Files.readAllLines(file("history.txt").toPath());
		assertTrue(history.get(0), history.get(0).startsWith("Date " + cal.get(Calendar.DAY_OF_MONTH) + " "
				+ cal.get(Calendar.MONTH) + " " + cal.get(Calendar.YEAR) + " "));
		assertEquals(Arrays.asList(accel + " 0", ";", brake + " 0"), history.subList(1, history.size()));

		controller.stop().destroy();
		// newProcess resets the static state, so the values checked below can only have come from
		// the files.
		newProcess();
		start(true, true);
		assertEquals(1, DataSet.totalBrakes);
		assertEquals(1, DataSet.totalAccels);
		assertEquals(brake, DataSet.brakeValuesG[0], 0);
		assertEquals(accel, DataSet.maxDailyAcceleration, 0);
		assertEquals(0, DataSet.totalDays);
		assertEquals(brake, DataSet.dailyBrakes[0], 0);
		assertEquals(accel, DataSet.dailyAccels[0], 0);
	}

	@Test
	public void historyOfAnotherDayOpensANewDayAndEmptiesToday() throws Exception {
		file("").mkdirs();
		Files.write(file("history.txt").toPath(), Arrays.asList("Date 1 0 2000 0", "0.2 0", "0.3 1", ";", "0.4 0", "0.5 1"));
		Files.write(file("today_data.txt").toPath(), Arrays.asList("0.4", ";", "0.2"));
		start(true, true);
		// The file holds days 0 and 1, and its date is another day, so today becomes day 2; day 1
		// takes the file's last lines, with 0.3 acceleration, 0.5 braking and 1 in dailyTyres.
		assertEquals(2, DataSet.totalDays);
		assertEquals(0.5f, DataSet.dailyBrakes[1], 0);
		assertEquals(0.3f, DataSet.dailyAccels[1], 0);
		assertEquals(1, DataSet.dailyTyres[1]);
		assertEquals(0, DataSet.dailyBrakes[2], 0);
		assertEquals(0, DataSet.totalBrakes);
		// Today's file, written on that other day, is emptied and not counted in today's totals.
		assertEquals(0, file("today_data.txt").length());
	}

	@Test
	public void resumingOnANewDayClearsTheDailyMaxima() throws Exception {
		start(true, true);
		fix(0, 20, 5);
		fix(1, 16, 5);
		fix(3, 15.9f, 5);
		assertTrue(DataSet.maxDailyBraking > 0);
		controller.pause();
		List<String> history = Files.readAllLines(file("history.txt").toPath());
		// Backdating the saved date makes the next resume treat today as a new day.
		history.set(0, "Date 1 0 2000 0"); // saved on an earlier day
		Files.write(file("history.txt").toPath(), history);
		controller.resume();
		assertEquals(0, DataSet.totalBrakes);
		assertEquals(0, DataSet.maxDailyBraking, 0);
	}
}
