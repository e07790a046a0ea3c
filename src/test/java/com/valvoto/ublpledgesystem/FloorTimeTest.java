/*
 * Tests FloorTime on opening. Leftover preview rows, the checkfolder flag and the previous visit's
 * photo folder are cleared, and the Start button stays disabled and dimmed until floorenter is
 * stored.
 */
package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ImageButton;

import java.io.File;

import org.junit.Test;

public class FloorTimeTest extends AppHost {

	@Test
	public void leftoverRowsAndThePhotoFolderAreCleared() throws Exception {
		registered("1001", true);
		File folder = new File(Environment.getExternalStorageDirectory(), "UBLFLOOR/0202_leftover");
		folder.mkdirs();
		new File(folder, "1_101.jpg").createNewFile();
		// One preview row plus a photo in the folder named by folderfile represent an unfinished
		// visit.
		prefs().edit().putString("folderfile", folder.getAbsolutePath()).putString("checkfolder", "true").commit();
		PreviewDatabase rows = new PreviewDatabase(app());
		rows.insertPreview("Lahore Mall Road", "0202", "plan", 1, 101, 1, "0", 1001, "true", "detail", "Branch Environment");
		start(FloorTime.class, null);
		assertEquals(0, rows.numberOfRows());
		assertEquals("", prefs().getString("checkfolder", null));
		// The folder's removal is awaited with waitUntil, since it may finish after start returns.
		waitUntil(() -> !folder.exists());
	}

	@Test
	public void startIsDimmedUntilFloorDataThenOpensBranchLocation() throws Exception {
		registered("1001", true);
		FloorTime home = start(FloorTime.class, null);
		ImageButton startbtn = (ImageButton) home.findViewById(R.id.floortimebtn);
		assertFalse(startbtn.isEnabled());
		// Alpha 130 is the dimmed state; after floorenter is set to "true" the button is enabled
		// at full 255.
		assertEquals(130, startbtn.getBackground().getAlpha());
		click(home, R.id.updatebtn);
		started(home, UpdateFloortime.class);

		prefs().edit().putString("floorenter", "true").commit();
		home = start(FloorTime.class, null);
		startbtn = (ImageButton) home.findViewById(R.id.floortimebtn);
		assertTrue(startbtn.isEnabled());
		assertEquals(255, startbtn.getBackground().getAlpha());
		click(home, R.id.floortimebtn);
		started(home, BranchLocation.class);
	}
}
