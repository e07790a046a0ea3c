package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import floorservice.FloorServiceStub;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the app's screens under Robolectric against the service stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	static FloorServiceStub stub;
	/** What the app's background threads threw: on a device each of these ends the app. */
	static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	/** A fresh service for every test; a test may stop it to play an unreachable server. */
	@Before
	public void startStub() throws Exception {
		stub = new FloorServiceStub(MainActivity.SERVICE_HOST,
				new File(System.getProperty("ubl.stubs"), "floordata.json"),
				Files.createTempDirectory("uploads").toFile());
		crashes.clear();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	@After
	public void stopStub() {
		stub.stop();
		assertEquals(List.of(), crashes);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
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

	/** FloorTime's Update as a user presses it, against the stand-in, until its toast tells the outcome. */
	static UpdateFloortime updateFloorData() throws InterruptedException {
		FloorTime home = start(FloorTime.class, null);
		click(home, R.id.updatebtn);
		UpdateFloortime update = next(home, UpdateFloortime.class);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return update;
	}

	/** Observation for a branch, as BranchLocation's Continue opens it. */
	static Observation visit(String brname, String brnum) {
		Intent intent = new Intent(app(), Observation.class);
		intent.putExtra("brname", brname);
		intent.putExtra("brnum", brnum);
		return start(Observation.class, intent);
	}

	static View observationRow(Observation screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.oblist);
		return list.getAdapter().getView(position, null, list);
	}

	static View detailRow(Observation screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.obdetaillist);
		return list.getAdapter().getView(position, null, list);
	}

	/** Checks an observation in the list, which opens its details. */
	static void checkObservation(Observation screen, int position) {
		observationRow(screen, position).findViewById(R.id.musiccheck).performClick();
	}

	/** Checks a detail entry and types its action plan. */
	static void checkEntry(Observation screen, int position, String plan) {
		View row = detailRow(screen, position);
		row.findViewById(R.id.checkob).performClick();
		((EditText) row.findViewById(R.id.obedit)).setText(plan);
	}

	/** The device's media scanner, which the platform asks about a camera's file output; it hands the file back. */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void deviceMediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Takes a photo for a checked entry: the camera writes a JPEG where it is told to. */
	static File photo(Observation screen, int position) throws Exception {
		detailRow(screen, position).findViewById(R.id.camimage).performClick();
		Intent shot = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		File jpeg = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(jpeg.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
		return jpeg;
	}

	static void click(Activity on, int id) {
		View view = on.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}
}
