/*
 * Drives the Observation screen for one branch visit under Robolectric and checks what it writes
 * to PreviewDatabase, which panel it shows and which alert it raises. Before each test, open()
 * calls registered("1001", true) and updateFloorData(), then visit opens the screen for Lahore
 * Mall Road, branch 0202. The rows field reads back what the screen stored. The helpers count
 * stored rows per observation id, read the latest alert, answer it and test a panel's visibility,
 * so each test can act through the UI and then assert on stored rows, files and views.
 */
package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ObservationTest extends AppHost {
	/**
	 * Rebuilt for every test by open(), so no test sees another's screen.
	 */
	Observation screen;
	/**
	 * A second PreviewDatabase on the same activity, used here only to read and count what the
	 * screen stored.
	 */
	PreviewDatabase rows;

	@Before
	public void open() throws Exception {
		registered("1001", true);
		updateFloorData();
		screen = visit("Lahore Mall Road", "0202");
		rows = new PreviewDatabase(screen);
	}

	/**
	 * Counts the rows stored for one observation id and closes the cursor so repeated counts leave
	 * none open. Ids are 1-based against list positions: position 0 is id 1 and position 1 is id
	 * 2, as the first test pairs them.
	 */
	private int rowsOf(int observationid) {
		Cursor kept = rows.getPreviousObservation(observationid);
		int count = kept.getCount();
		kept.close();
		return count;
	}

	/**
	 * Reads the newest AlertDialog, so a test expecting a second dialog with the same text resets
	 * ShadowAlertDialog first; otherwise the old message would pass the check.
	 */
	private String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Idling the main looper after the click lets the work the button posts run before the caller
	 * checks rows or files.
	 */
	private void answerDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean visible(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aVisitIsRecordedEditedTrimmedAndPreviewed() throws Exception {
		assertEquals("Lahore Mall Road", ((TextView) screen.findViewById(R.id.sltlocation)).getText().toString());
		// The loaded floor data gives three observations; the third, at position 2, is Wow
		// Fantastic Branch.
		assertEquals(3, ((ListView) screen.findViewById(R.id.oblist)).getAdapter().getCount());

		// Ticking observation 0 opens its detail panel. The header shows the observation's name.
		checkObservation(screen, 0);
		assertTrue(visible(R.id.obdetailrl));
		assertEquals("Branch Environment", ((TextView) screen.findViewById(R.id.txtheader)).getText().toString());
		checkEntry(screen, 1, "Replace the signboard lamp");
		checkEntry(screen, 4, "Service the air conditioner");
		File jpeg = photo(screen, 4);
		// A photo on entry 4 makes its pin icon visible.
		assertEquals(View.VISIBLE, detailRow(screen, 4).findViewById(R.id.pinimage).getVisibility());
		click(screen, R.id.backbtn);
		assertTrue(visible(R.id.observationrl));
		// Back stores one row per checked entry: entries 1 and 4 give 2 rows for id 1.
		assertEquals(2, rowsOf(1));

		checkObservation(screen, 1);
		checkEntry(screen, 1, "Open another cash counter");
		checkEntry(screen, 5, "Issue uniforms");
		File second = photo(screen, 5);
		click(screen, R.id.backbtn);
		assertEquals(2, rowsOf(2));

		// the edit icon reopens what was kept
		View recorded = observationRow(screen, 0);
		// An observation with stored rows stays ticked in the list.
		assertTrue(((CheckBox) recorded.findViewById(R.id.musiccheck)).isChecked());
		recorded.findViewById(R.id.obedit).performClick();
		View entry = detailRow(screen, 4);
		assertTrue(((CheckBox) entry.findViewById(R.id.checkob)).isChecked());
		assertEquals("Service the air conditioner", ((EditText) entry.findViewById(R.id.obedit)).getText().toString());
		assertEquals(View.VISIBLE, entry.findViewById(R.id.pinimage).getVisibility());
		// Entry 2 was never checked, so it reopens unchecked; only stored entries come back.
		assertFalse(((CheckBox) detailRow(screen, 2).findViewById(R.id.checkob)).isChecked());
		click(screen, R.id.backbtn);
		// Leaving the reopened panel again keeps the count at 2, so reopening adds no duplicate
		// rows.
		assertEquals(2, rowsOf(1));

		// unchecking deletes that observation's rows and photos
		observationRow(screen, 1).findViewById(R.id.musiccheck).performClick();
		assertEquals("This will delete data of this observation", dialogMessage());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming removes only observation 2: its rows and its photo file go, while observation
		// 1's photo stays.
		assertEquals(0, rowsOf(2));
		assertFalse(second.exists());
		assertTrue(jpeg.exists());

		// Wow Fantastic Branch excludes the others
		observationRow(screen, 2).findViewById(R.id.musiccheck).performClick();
		assertEquals("This will delete data of other observation(s)", dialogMessage());
		// The negative answer cancels, so observation 1 keeps both its rows.
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, rowsOf(1));

		click(screen, R.id.savebtn);
		assertTrue(visible(R.id.previewrl));
		ListView preview = (ListView) screen.findViewById(R.id.previewlist);
		// Preview lists 3 items for one observation with 2 entries: item 0 is the observation's
		// name, then one view per entry.
		assertEquals(3, preview.getAdapter().getCount());
		assertEquals("Branch Environment", preview.getAdapter().getItem(0));
		View planned = preview.getAdapter().getView(2, null, preview);
		assertEquals("Air conditioning not working", ((TextView) planned.findViewById(R.id.obdename)).getText().toString());
		// Each entry shows its plan prefixed with "Action: ".
		assertEquals("Action: Service the air conditioner", ((TextView) planned.findViewById(R.id.obdecomment)).getText().toString());
		assertEquals(View.VISIBLE, planned.findViewById(R.id.pinimage).getVisibility());

		click(screen, R.id.previewokbtn);
		// OK opens Outbox with checkout set to "save" and the branch name and number as extras.
		Intent outbox = shadowOf(screen).getNextStartedActivity();
		assertEquals(Outbox.class.getName(), outbox.getComponent().getClassName());
		assertEquals("save", outbox.getStringExtra("checkout"));
		assertEquals("Lahore Mall Road", outbox.getStringExtra("brname"));
		assertEquals("0202", outbox.getStringExtra("brnum"));
	}

	@Test
	public void everyCheckedEntryNeedsAnActionPlan() {
		checkObservation(screen, 0);
		// An empty plan on entry 1 is caught only when the next entry is ticked. The alert appears
		// and entry 2 is left unticked.
		checkEntry(screen, 1, "");
		checkEntry(screen, 2, "Clean the entrance");
		assertEquals("Please suggest an action plan", dialogMessage());
		assertFalse(((CheckBox) detailRow(screen, 2).findViewById(R.id.checkob)).isChecked());

		// Cleared so the next dialogMessage can only read an alert raised by Back.
		ShadowAlertDialog.reset();
		click(screen, R.id.backbtn);
		assertEquals("Please suggest an action plan", dialogMessage());
		// Back is refused while a checked entry lacks a plan, so the panel stays open and nothing
		// is stored.
		assertTrue(visible(R.id.obdetailrl));
		assertEquals(0, rows.numberOfRows());
	}

	@Test
	public void nothingCheckedKeepsNothingAndSaveAsksForAnObservation() {
		checkObservation(screen, 0);
		click(screen, R.id.backbtn);
		// An observation opened and left with nothing checked stores no rows and stays unticked.
		assertEquals(0, rows.numberOfRows());
		assertFalse(((CheckBox) observationRow(screen, 0).findViewById(R.id.musiccheck)).isChecked());
		click(screen, R.id.savebtn);
		// Save then asks for an observation instead of opening the preview.
		assertEquals("Please select an observation", dialogMessage());
		assertTrue(visible(R.id.observationrl));
	}

	@Test
	public void aCancelledShotMarksNoPhoto() {
		checkObservation(screen, 0);
		checkEntry(screen, 1, "Replace the signboard lamp");
		detailRow(screen, 1).findViewById(R.id.camimage).performClick();
		// The camera activity returns RESULT_CANCELED with no data.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(),
				android.app.Activity.RESULT_CANCELED, null);
		click(screen, R.id.previewbtn);
		Cursor kept = rows.getPreviousObservation(1);
		kept.moveToFirst();
		// The preview button also stores the rows. The row's fourth column holds "0", so the
		// cancelled shot marks no photo.
		assertEquals("0", kept.getString(3));
		assertTrue(visible(R.id.previewrl));
	}

	@Test
	public void wowOpensItsOwnDetailsWhicheverRowWasShownLast() {
		View wow = observationRow(screen, 2);
		// The Wow row's view is taken before row 0 is rendered, so its header must come from the
		// clicked row, not from the position the adapter built last.
		observationRow(screen, 0);
		wow.findViewById(R.id.musiccheck).performClick();
		assertEquals("Wow Fantastic Branch", ((TextView) screen.findViewById(R.id.txtheader)).getText().toString());
	}
}
