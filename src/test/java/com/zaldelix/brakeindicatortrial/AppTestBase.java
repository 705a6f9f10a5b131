package com.zaldelix.brakeindicatortrial;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the app as its host would, feeds it GPS fixes and draws its tabs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	Application app;
	LocationManager locationManager;
	ActivityController<TabWidget> controller;
	TabWidget tabWidget;
	long startTime;

	/** Static state lives as long as the process: each test starts with what a new process has. */
	@Before
	public void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] {DataSet.class, PanelBRT.class, TabWidget.class}) {
			for (Field f : c.getDeclaredFields()) {
				Class<?> t = f.getType();
				if (f.getModifiers() != (Modifier.PUBLIC | Modifier.STATIC)) continue;
				if (t.isArray()) f.set(null, Array.newInstance(t.getComponentType(), Array.getLength(f.get(null))));
				else if (t.isPrimitive()) f.set(null, Array.get(Array.newInstance(t, 1), 0));
			}
		}
		app = RuntimeEnvironment.getApplication();
		locationManager = app.getSystemService(LocationManager.class);
	}

	void start(boolean granted, boolean gpsOn) {
		if (granted) shadowOf(app).grantPermissions(new TabWidget().PERMISSIONS);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
		controller = Robolectric.buildActivity(TabWidget.class).setup();
		tabWidget = controller.get();
		startTime = SystemClock.elapsedRealtime();
	}

	/** Hands the location manager a fix at the given seconds after the start. */
	void fix(double seconds, float speed, float accuracy) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(startTime + Math.round(seconds * 1000) - SystemClock.elapsedRealtime()));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setSpeed(speed);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(location);
		shadowOf(getMainLooper()).idle();
	}

	/** A file in the app's folder on external storage. */
	static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), "SmartSpeedometer/" + name);
	}

	PanelBRT panel(int tab) {
		tabWidget.getTabHost().setCurrentTab(tab);
		return ((BrakingActivity) tabWidget.getLocalActivityManager().getCurrentActivity()).panelBRT;
	}

	/** Selects the tab and draws its panel, as the drawing thread would, after any number animation. */
	Canvas draw(int tab, Bitmap bitmap) {
		PanelBRT panel = panel(tab);
		panel.doDraw(new Canvas(bitmap));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		Canvas canvas = new Canvas(bitmap);
		panel.doDraw(canvas);
		return canvas;
	}

	/** The text that the tab draws. */
	List<String> text(int tab) {
		ShadowCanvas canvas = shadowOf(draw(tab, Bitmap.createBitmap(720, 1200, Bitmap.Config.ARGB_8888)));
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) texts.add(canvas.getDrawnTextEvent(i).text);
		return texts;
	}
}
