package com.valvoto.ublpledgesystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the launcher activity, SplashScreen, under Robolectric with the
 * service stand-in running on this machine; prints each screen it passes and where it landed.
 */
public class StartApp extends AppHost {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
		System.out.println("[app] started " + screen.getClass().getSimpleName());
		waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app()).getNextStartedActivity();
		Class<? extends Activity> landed = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		screen = Robolectric.buildActivity(landed, intent).setup().get();
		System.out.println("[app] landed on " + screen.getClass().getSimpleName());
	}
}
