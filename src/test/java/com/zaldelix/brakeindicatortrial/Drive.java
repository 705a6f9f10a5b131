/*
 * Replays a text file of GPS fixes through the running app and prints what it computed after each
 * fix. Each line that is not blank and does not start with # holds the seconds since start, the
 * speed in m/s and the accuracy, and is fed to fix in order, so the times must rise. After the
 * last fix it saves each tab as a PNG named by its tab tag. It draws the settings tab through the
 * window's views, closes the activity so that it writes its files, and prints those files.
 */
package com.zaldelix.brakeindicatortrial;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start command, not a test: runs the app under Robolectric on a recorded drive, prints what it
 * computed and saves its screens to target/screens. Run it by name:
 * mvn -q test -Dtest=Drive -Dfixes=stubs/drive.txt
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Drive extends AppTestBase {

	private static void save(Bitmap bitmap, String name) throws Exception {
		File screens = new File("target/screens");
		screens.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void drive() throws Exception {
		start(true, true);
		// The path comes from the "fixes" system property, falls back to stubs/drive.txt, and is
		// read relative to the working directory.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("fixes", "stubs/drive.txt")))) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] fix = line.trim().split("\\s+");
			fix(Double.parseDouble(fix[0]), Float.parseFloat(fix[1]), Float.parseFloat(fix[2]));
			// DataSet.speed is printed as km/h, as the format says; brakeG and accelG are the
			// values after this fix.
			System.out.printf("%5s s  speed %6.1f km/h  brake %.2f g  accel %.2f g%n",
					fix[0], DataSet.speed, DataSet.brakeG, DataSet.accelG);
		}
		// totalDays indexes today's slot in the daily arrays.
		System.out.printf("total: %d brakings, %d accelerations; today's average: brake %.2f g, accel %.2f g%n",
				DataSet.totalBrakes, DataSet.totalAccels,
				DataSet.dailyBrakes[DataSet.totalDays], DataSet.dailyAccels[DataSet.totalDays]);

		// Tabs 0 to 4 are panels drawn through doDraw; the settings tab is not a panel and is
		// drawn below.
		for (int tab = 0; tab < 5; tab++) {
			Bitmap bitmap = Bitmap.createBitmap(720, 1200, Bitmap.Config.ARGB_8888);
			draw(tab, bitmap);
			save(bitmap, tabWidget.getTabHost().getCurrentTabTag());
		}
		tabWidget.getTabHost().setCurrentTabByTag("set");
		shadowOf(getMainLooper()).idle();
		// The settings screen is a view hierarchy, so the decor view must be measured and laid out
		// at the bitmap's size before it can draw.
		View window = tabWidget.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 720, 1200);
		Bitmap bitmap = Bitmap.createBitmap(720, 1200, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		save(bitmap, "set");

		// Pausing writes today_data.txt and history.txt, which are read back and printed below.
		controller.pause().stop().destroy();
		for (String name : new String[] {"today_data.txt", "history.txt"}) {
			System.out.println("== " + name);
			System.out.print(new String(Files.readAllBytes(file(name).toPath())));
		}
	}
}
