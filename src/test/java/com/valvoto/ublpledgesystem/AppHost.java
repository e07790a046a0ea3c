package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import floorservice.FloorServiceStub;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app's screens under Robolectric against the service stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	static FloorServiceStub stub;

	@BeforeClass
	public static void startStub() throws Exception {
		stub = new FloorServiceStub(MainActivity.SERVICE_HOST,
				new File(System.getProperty("ubl.stubs"), "floordata.json"),
				Files.createTempDirectory("uploads").toFile());
	}

	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("MyPrefsFile", 0);
	}

	/** What Register (which copies the branch database) and Verify PIN leave behind. */
	static void registered(String number, boolean verified) {
		Robolectric.buildActivity(MainActivity.class).setup();
		stub.codes.put(number, "1234");
		if (verified) {
			stub.verified.add(number);
		}
		prefs().edit().putString("number", number).putString("name", "Test Employee")
				.putString("Verified", verified ? "Verified" : "").commit();
	}

	/** Runs the main looper, with the time moved on, until the condition holds (10 s at most). */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("condition not reached");
	}

	/** Opens the screen that `from` started, as the system would. */
	static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static void started(Activity from, Class<?> expected) {
		assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void click(Activity on, int id) {
		View view = on.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}
}
