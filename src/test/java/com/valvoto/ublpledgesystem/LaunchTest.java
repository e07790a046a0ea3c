/*
 * Checks where the splash screen leads: registration on a fresh install, the PIN screen for an
 * unverified number, FloorTime once verified, and no screen when Back is pressed during the
 * splash.
 */
package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppHost {

	private void launchesTo(Class<?> expected) throws InterruptedException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// next waits through waitUntil until the splash starts an activity, then checks its class.
		next(splash, expected.asSubclass(android.app.Activity.class));
	}

	@Test
	public void freshInstallOpensRegistration() throws Exception {
		launchesTo(MainActivity.class);
	}

	@Test
	public void registeredButUnverifiedOpensPinScreen() throws Exception {
		registered("1001", false);
		launchesTo(ThankActivity.class);
	}

	@Test
	public void verifiedOpensFloorTime() throws Exception {
		registered("1001", true);
		launchesTo(FloorTime.class);
	}

	@Test
	public void backDuringTheSplashOpensNothing() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		splash.onBackPressed();
		// After three real seconds the main looper is drained, and still no activity may have been
		// started.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
