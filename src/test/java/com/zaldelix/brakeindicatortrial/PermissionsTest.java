/*
 * Checks how the main activity asks for its four permissions with request code 1 and what it does
 * on each answer. Granting starts GPS updates, and a denial shows one of two dialogs, chosen by
 * whether the system says to show a rationale. Without one, the settings dialog offers the app's
 * details page; with one, the permissions dialog offers to ask again. The negative button of
 * either dialog finishes the activity.
 */
package com.zaldelix.brakeindicatortrial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

public class PermissionsTest extends AppTestBase {
	private static final int DENY = PackageManager.PERMISSION_DENIED;
	/**
	 * One denial for each permission, matching the four in PERMISSIONS.
	 */
	private static final int[] DENIED = {DENY, DENY, DENY, DENY};

	private AlertDialog deny() {
		// Feeds the result directly, as the system would after the user denied all four, and
		// returns the dialog that answer opened.
		tabWidget.onRequestPermissionsResult(1, tabWidget.PERMISSIONS, DENIED);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void startRequestsAllFourAndGrantingStartsGps() {
		start(false, true);
		PermissionsRequest request = shadowOf((Activity) tabWidget).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertArrayEquals(tabWidget.PERMISSIONS, request.requestedPermissions);
		assertFalse(DataSet.gpsEnabled);

		shadowOf(app).grantPermissions(tabWidget.PERMISSIONS);
		// A zeroed array means every permission was granted, since PERMISSION_GRANTED is 0; the
		// shadow grants them first, as the system would before reporting the result.
		tabWidget.onRequestPermissionsResult(1, tabWidget.PERMISSIONS, new int[4]);
		assertTrue(DataSet.gpsEnabled);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(tabWidget.locationListener));
	}

	@Test
	public void grantedWithGpsOffLeavesGpsDisabled() {
		start(true, false);
		assertFalse(DataSet.gpsEnabled);
		// With the provider off, no location listener is registered even though permission is
		// granted.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void deniedForGoodOffersTheDetailsPageOrExit() {
		start(false, true);
		AlertDialog dialog = deny();
		assertEquals(tabWidget.settingsDialog, dialog);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent details = shadowOf((Activity) tabWidget).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.zaldelix.brakeindicatortrial", details.getDataString());
		assertTrue(tabWidget.isFinishing());

		// A second start builds a new activity, so the negative path is checked apart from the
		// first activity's finishing state.
		start(false, true);
		click(deny(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(tabWidget.isFinishing());
	}

	@Test
	public void deniedWithRationaleAsksAgainOrExits() {
		// Marking every permission as needing a rationale makes a denial show the permissions
		// dialog instead of the settings one.
		for (String permission : new TabWidget().PERMISSIONS)
			shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
		start(false, true);
		AlertDialog dialog = deny();
		assertEquals(tabWidget.permissionsDialog, dialog);
		PermissionsRequest first = shadowOf((Activity) tabWidget).getLastRequestedPermission();
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		// A new request object shows that the positive button asked for the permissions again, and
		// the activity stays open.
		assertNotSame(first, shadowOf((Activity) tabWidget).getLastRequestedPermission());
		assertFalse(tabWidget.isFinishing());
		click(deny(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(tabWidget.isFinishing());
	}
}
