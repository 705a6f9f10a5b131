/*
 * Checks the launch counter that the app keeps as "MyInt" in the "TabWidget" preferences. A first
 * launch leaves 9 after it closes, and a count of 0 shows a rating dialog until the user has
 * rated.
 */
package com.zaldelix.brakeindicatortrial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTestBase {

	private SharedPreferences launches() {
		return app.getSharedPreferences("TabWidget", 0);
	}

	@Test
	public void firstLaunchStoresNine() {
		start(true, true);
		controller.pause().stop().destroy();
		assertEquals(9, launches().getInt("MyInt", -1));
	}

	@Test
	public void launchZeroAsksForARatingUntilRated() {
		launches().edit().putInt("MyInt", 0).commit();
		start(true, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button opens the store page for the package and sets isRated.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent market = shadowOf((Activity) tabWidget).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.zaldelix.brakeindicatortrial", market.getDataString());
		assertTrue(launches().getBoolean("isRated", false));

		// Clearing the recorded dialogs means that a null below shows this second start opened
		// none.
		ShadowAlertDialog.reset();
		launches().edit().putInt("MyInt", 0).commit();
		start(true, true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
