/*
 * Tests the branch picker: name search, nearest-branch search from a fixed location, release of
 * location updates, the messages shown without location or network, and the limit on pending
 * visits. Each test starts from a verified number with floorenter set, so BranchLocation opens
 * directly. Pending visits are simulated with preference files and zip files, which checkXMLData
 * counts together. Helpers read the listed names, pick a row and read the latest alert message.
 */
package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class BranchLocationTest extends AppHost {
	/**
	 * Replaced in continueNeedsABranchAndFewerThanFourPendingVisits so the screen reads the
	 * pending files created after setup.
	 */
	BranchLocation screen;

	@Before
	public void open() {
		registered("1001", true);
		prefs().edit().putString("floorenter", "true").commit();
		screen = start(BranchLocation.class, null);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the adapter's items as strings, in display order.
	 */
	private List<String> listed() {
		ListView list = (ListView) screen.findViewById(R.id.branchlist);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add((String) list.getAdapter().getItem(i));
		}
		return names;
	}

	private void pick(int position) {
		ListView list = (ListView) screen.findViewById(R.id.branchlist);
		// The click passes no view, so the screen's listener can rely only on the position.
		list.performItemClick(null, position, 0);
	}

	private String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/**
	 * Each preference file gets a floortime key and each zip is an empty file in UBLFLOOR;
	 * pending(2, 2), for example, makes checkXMLData return 4.
	 */
	private void pending(int prefsFiles, int zips) throws Exception {
		for (int i = 0; i < prefsFiles; i++) {
			app().getSharedPreferences("0101-visit" + i, Context.MODE_PRIVATE).edit().putString("floortime", "x").commit();
		}
		File floor = new File(Environment.getExternalStorageDirectory(), "UBLFLOOR");
		floor.mkdirs();
		for (int i = 0; i < zips; i++) {
			new File(floor, "visit" + i + ".zip").createNewFile();
		}
	}

	@Test
	public void nameSearchPicksABranchAndContinueOpensObservation() throws Exception {
		EditText box = (EditText) screen.findViewById(R.id.edittxtbranch);
		// The lower-case "mall" matches "Lahore Mall Road", so matching ignores case; picking the
		// row fills every detail field and copies the name into the box.
		box.setText("mall");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.branchlist).getVisibility());
		assertEquals(List.of("Lahore Mall Road"), listed());
		pick(0);
		assertEquals("0202", text(R.id.branchcodetxtdetail));
		assertEquals("Lahore Mall Road", text(R.id.branchnametxtdetail));
		assertEquals("Lahore", text(R.id.districttxtdetail));
		assertEquals("Central", text(R.id.regiontxtdetail));
		assertEquals("The Mall, Lahore", text(R.id.addresstxtdetail));
		assertEquals("Lahore Mall Road", box.getText().toString());

		click(screen, R.id.continuebtn);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Observation.class.getName(), intent.getComponent().getClassName());
		assertEquals("Lahore Mall Road", intent.getStringExtra("brname"));
		assertEquals("0202", intent.getStringExtra("brnum"));
	}

	@Test
	public void searchKeepsApostrophesAndAnEmptyBoxHidesTheList() {
		EditText box = (EditText) screen.findViewById(R.id.edittxtbranch);
		// An apostrophe in the query still finds the one branch whose name contains it, and
		// clearing the box hides the list.
		box.setText("D'Gr");
		assertEquals(List.of("Faisalabad D'Ground"), listed());
		box.setText("");
		assertEquals(View.GONE, screen.findViewById(R.id.branchlist).getVisibility());
	}

	@Test
	public void findMyBranchPicksTheNearestAndListsEveryBranchByDistance() {
		// With the device at latitude 33.65 and longitude 73.05, the nearest branch is chosen and
		// every branch is listed by distance, so pick(5) selects the farthest.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(33.65);
		here.setLongitude(73.05);
		LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		click(screen, R.id.findbtn);
		assertEquals("Islamabad Blue Area", text(R.id.branchnametxtdetail));
		assertEquals("Islamabad Blue Area", ((EditText) screen.findViewById(R.id.edittxtbranch)).getText().toString());
		assertEquals(List.of("Islamabad Blue Area", "Peshawar Saddar", "Faisalabad D'Ground", "Lahore Mall Road",
				"Quetta Jinnah Road", "Karachi I.I. Chundrigar Road"), listed());
		pick(5);
		assertEquals("0101", text(R.id.branchcodetxtdetail));
		assertEquals("Karachi I.I. Chundrigar Road", text(R.id.branchnametxtdetail));
	}

	@Test
	public void leavingAfterFindMyBranchStopsLocationUpdates() {
		// Built through a controller so the test can destroy it: one GPS request exists after Find
		// My Branch and none after destroy.
		ActivityController<BranchLocation> controller = Robolectric.buildActivity(BranchLocation.class).setup();
		LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		click(controller.get(), R.id.findbtn);
		assertEquals(1, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
		click(controller.get(), R.id.outboxbtn);
		controller.destroy();
		assertEquals(0, shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).size());
	}

	@Test
	public void withoutLocationOrNetworkFindMyBranchSaysSo() {
		LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off the location message shows and the name stays Unspecified. The second
		// click, with GPS still off, shows the internet message, so connectivity is checked before
		// the provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(screen, R.id.findbtn);
		assertEquals("Please enable location Services through Settings menu of your device.", dialogMessage());
		assertEquals("Unspecified", text(R.id.branchnametxtdetail));

		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(screen, R.id.findbtn);
		assertEquals("Internet Not Available", dialogMessage());
	}

	@Test
	public void continueNeedsABranchAndFewerThanFourPendingVisits() throws Exception {
		// With nothing pending the outbox panel is hidden, and Continue without a picked branch
		// shows a dialog and starts nothing.
		assertEquals(View.GONE, screen.findViewById(R.id.outboxrl).getVisibility());
		click(screen, R.id.continuebtn);
		assertEquals("Select Branch Location", dialogMessage());
		assertNull(shadowOf(screen).getNextStartedActivity());

		pending(2, 2);
		assertEquals(4, screen.checkXMLData());
		// The screen is reopened so the count of four is shown as "(4)". Four pending visits block
		// Continue even with a branch picked, and the outbox button opens Outbox with checkout
		// "outbox".
		screen = start(BranchLocation.class, null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.outboxrl).getVisibility());
		assertEquals("(4)", text(R.id.outboxtxt));
		((EditText) screen.findViewById(R.id.edittxtbranch)).setText("Peshawar");
		pick(0);
		click(screen, R.id.continuebtn);
		assertEquals("Please send Floor Time visits from Outbox to proceed further", dialogMessage());
		assertNull(shadowOf(screen).getNextStartedActivity());

		click(screen, R.id.outboxbtn);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Outbox.class.getName(), intent.getComponent().getClassName());
		assertEquals("outbox", intent.getStringExtra("checkout"));
	}

	@Test
	public void pendingCountKeepsVisitsWithoutTheFloorFolder() throws Exception {
		// Only preference files are created, so UBLFLOOR stays empty and can be deleted; the count
		// stays 2 without the folder.
		pending(2, 0);
		assertEquals(2, screen.checkXMLData());
		new File(Environment.getExternalStorageDirectory(), "UBLFLOOR").delete();
		assertEquals(2, screen.checkXMLData());
	}
}
