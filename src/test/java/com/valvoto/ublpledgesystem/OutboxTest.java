/*
 * Follows a saved visit from the Observation screen into Outbox and on to the server, and checks
 * what stays on the device in between. saveVisit starts FloorTime, records one Branch Environment
 * entry with or without a photo, then presses preview and OK to reach Outbox. kept finds the
 * shared-preferences files named after a branch number, which hold each pending record under
 * "floortime", and entries lists the names inside a photo zip. The tests cover the stored record
 * and zip, submitting two visits, an empty visit, escaping of plans, a failed photo upload,
 * refused or unreachable sending, and the back button.
 */
package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class OutboxTest extends AppHost {
	/**
	 * The plan used by every saveVisit call except the escaping test.
	 */
	static final String PLAN = "Service the air conditioner";
	/**
	 * Folder on external storage where the photo zips are expected; after a full submit it should
	 * be empty.
	 */
	File floor;

	@Before
	public void verifiedWithFloorData() throws Exception {
		registered("1001", true);
		updateFloorData();
		floor = new File(Environment.getExternalStorageDirectory(), "UBLFLOOR");
	}

	/** A visit from FloorTime on: one Branch Environment entry, with or without its photo, then OK. */
	private Outbox saveVisit(String brname, String brnum, boolean withPhoto, String plan) throws Exception {
		start(FloorTime.class, null);
		Observation screen = visit(brname, brnum);
		checkObservation(screen, 0);
		checkEntry(screen, 4, plan);
		if (withPhoto) {
			photo(screen, 4);
		}
		click(screen, R.id.previewbtn);
		click(screen, R.id.previewokbtn);
		return next(screen, Outbox.class);
	}

	/**
	 * Shared-preference files sit in shared_prefs beside the app's files folder. Names beginning
	 * with brnum plus "-" are returned without ".xml", so each can be passed back to
	 * getSharedPreferences. The hyphen keeps "0202" from matching a file of a longer number such
	 * as "02021".
	 */
	private String[] kept(String brnum) {
		List<String> names = new ArrayList<String>();
		for (String name : new File(app().getFilesDir().getParent(), "shared_prefs").list()) {
			if (name.startsWith(brnum + "-")) {
				names.add(name.replace(".xml", ""));
			}
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Reads only the entry names, not their contents, so a test can check which photos a zip
	 * holds.
	 */
	private static List<String> entries(File zip) throws Exception {
		List<String> names = new ArrayList<String>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				names.add(e.getName());
			}
		}
		return names;
	}

	@Test
	public void saveKeepsTheRecordZipsThePhotosAndClearsTheRows() throws Exception {
		Outbox outbox = saveVisit("Lahore Mall Road", "0202", true, PLAN);
		// folderfile names the photo folder. The test waits for that folder to vanish before
		// reading the zip of the same name plus ".zip" in floor.
		File folder = new File(prefs().getString("folderfile", ""));
		waitUntil(() -> !folder.exists());
		File zip = new File(floor, folder.getName() + ".zip");
		// The single entry 1_103.jpg matches FloorObs 1 and FloorObservationDetail 103 in the
		// stored record.
		assertEquals(List.of("1_103.jpg"), entries(zip));

		String[] kept = kept("0202");
		assertEquals(1, kept.length);
		// The part of the prefs name after "0202-" is the visit time; it reappears as the record's
		// third field.
		String time = kept[0].substring("0202-".length());
		// The record is pipe-separated: key, branch number, time, employee, photo folder name,
		// then ConductFloorTime XML with one Detail per kept entry.
		assertEquals("AUTH_KEY_PLACEHOLDER|0202|" + time + "|1001|" + folder.getName()
				+ "|<ConductFloorTime><Detail FloorObs=\"1\" FloorObservationDetail=\"103\" ActionStep=\""
				+ PLAN + "\"/></ConductFloorTime>",
				app().getSharedPreferences(kept[0], Context.MODE_PRIVATE).getString("floortime", ""));
		// Saving clears the observation rows from PreviewDatabase.
		assertEquals(0, new PreviewDatabase(outbox).numberOfRows());
		ListView list = (ListView) outbox.findViewById(R.id.listforoutbox);
		// One visit gives 2 list items and two visits give 3, so the list holds one item beyond
		// its visits.
		assertEquals(2, list.getAdapter().getCount());
		// The back button is hidden when Outbox is reached by saving; the last test shows it for
		// checkout "outbox".
		assertEquals(View.GONE, outbox.findViewById(R.id.backbtn).getVisibility());
	}

	@Test
	public void twoVisitsAreSentThenFloorTimeOpens() throws Exception {
		saveVisit("Lahore Mall Road", "0202", true, PLAN);
		// Taken before the second save, which adds no photo.
		String photos = new File(prefs().getString("folderfile", "")).getName();
		Outbox outbox = saveVisit("Peshawar Saddar", "0404", false, PLAN);
		ListView list = (ListView) outbox.findViewById(R.id.listforoutbox);
		assertEquals(3, list.getAdapter().getCount());

		click(outbox, R.id.submitbtn);
		next(outbox, FloorTime.class);
		assertEquals(2, stub.visits.size());
		for (Map<String, String> visit : stub.visits) {
			assertEquals("1001", visit.get("empId"));
			// imgId carries the photo folder's name for the visit with a photo and "0" for the one
			// without.
			assertEquals(visit.get("bCode").equals("0202") ? photos : "0", visit.get("imgId"));
			assertTrue(visit.get("CFT").contains("FloorObservationDetail=\"103\" ActionStep=\"" + PLAN + "\""));
			assertFalse(visit.get("dov").isEmpty());
		}
		// Only the one zip is uploaded. After a full submit, no prefs record remains for either
		// branch and floor is empty.
		assertEquals(List.of(photos + ".zip"), stub.zips);
		assertEquals(List.of("1_103.jpg"), entries(new File(stub.uploads, photos + ".zip")));
		assertEquals(0, kept("0202").length + kept("0404").length);
		assertEquals(0, floor.list().length);
	}

	@Test
	public void aVisitWithNothingCheckedIsKeptAsAnEmptyRecord() throws Exception {
		start(FloorTime.class, null);
		Observation screen = visit("Peshawar Saddar", "0404");
		checkObservation(screen, 0);
		click(screen, R.id.previewbtn);
		click(screen, R.id.previewokbtn);
		next(screen, Outbox.class);
		String[] kept = kept("0404");
		assertEquals(1, kept.length);
		assertTrue(app().getSharedPreferences(kept[0], Context.MODE_PRIVATE).getString("floortime", "")
				.endsWith("|1001|0|<ConductFloorTime></ConductFloorTime>"));
	}

	@Test
	public void actionPlansWithQuotesBracketsAndPipesArriveWhole() throws Exception {
		String plan = "Mend the \"Cash\" sign <today> | A&B";
		Outbox outbox = saveVisit("Peshawar Saddar", "0404", false, plan);
		click(outbox, R.id.submitbtn);
		next(outbox, FloorTime.class);
		// Parsing CFT as XML and comparing the ActionStep attribute shows that quotes, brackets
		// and the ampersand arrive escaped, and that the "|" does not cut the plan.
		Element detail = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(stub.visits.get(0).get("CFT"))))
				.getElementsByTagName("Detail").item(0);
		assertEquals(plan, detail.getAttribute("ActionStep"));
	}

	@Test
	public void aFailedPhotoUploadWaitsForTheNextSubmit() throws Exception {
		Outbox outbox = saveVisit("Lahore Mall Road", "0202", true, PLAN);
		File zip = new File(floor, new File(prefs().getString("folderfile", "")).getName() + ".zip");
		// Only the upload server is stopped, so the visit post still succeeds.
		stub.upload.stop(0);
		// This submit should show three more dialogs. After the last one closes, the test idles 5
		// seconds of looper time and 500 ms of real time to show that no fourth dialog follows.
		int dialogs = ShadowDialog.getShownDialogs().size() + 3;
		click(outbox, R.id.submitbtn);
		waitUntil(() -> ShadowDialog.getShownDialogs().size() == dialogs && !ShadowDialog.getLatestDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(1, stub.visits.size());
		// The zip stays for the next submit and Outbox stays open.
		assertTrue(zip.exists());
		assertFalse(outbox.isFinishing());
	}

	@Test
	public void nothingIsSentUnauthorisedUnreachableOrOffline() throws Exception {
		Outbox outbox = saveVisit("Peshawar Saddar", "0404", false, PLAN);
		// With no verified ids, the authorization check answers FALSE: a toast appears, nothing is
		// posted and the record is kept.
		stub.verified.clear();
		ShadowToast.reset();
		click(outbox, R.id.submitbtn);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unverified Authentication ", ShadowToast.getTextOfLatestToast());
		assertEquals(0, stub.visits.size());
		assertEquals(1, kept("0404").length);

		// With the service down, the progress dialog closes and the record still stays.
		stub.stop();
		click(outbox, R.id.submitbtn);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, kept("0404").length);

		ConnectivityManager cm = (ConnectivityManager) outbox.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network, the toast appears at once, with no wait.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).clearAllNetworks();
		click(outbox, R.id.submitbtn);
		assertEquals("Internet Not Available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backFromTheOutboxButtonReturnsToBranchLocation() {
		Outbox outbox = start(Outbox.class, new Intent(app(), Outbox.class).putExtra("checkout", "outbox"));
		assertEquals(View.VISIBLE, outbox.findViewById(R.id.backbtn).getVisibility());
		click(outbox, R.id.backbtn);
		started(outbox, BranchLocation.class);
	}
}
