/*
 * Runs the floor-data update and checks its results. The observations and details are stored in
 * prefs and the start button on FloorTime is enabled. On BranchLocation the list is filtered by
 * the search text and branch 0707 is added. When the service is stopped, a failure toast shows and
 * floorenter stays empty.
 */
package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UpdateFloortimeTest extends AppHost {

	@Test
	public void updateAppliesBranchesKeepsObservationsAndEnablesStart() throws Exception {
		registered("1001", true);
		UpdateFloortime update = updateFloorData();
		assertEquals("Floor data updated", ShadowToast.getTextOfLatestToast());
		JSONArray observations = new JSONArray(prefs().getString("result", ""));
		assertEquals("Wow Fantastic Branch", observations.getJSONObject(2).getString("name"));
		assertEquals(3, new JSONArray(prefs().getString("Detailresult", "")).length());

		click(update, R.id.back);
		FloorTime home = next(update, FloorTime.class);
		assertTrue(home.findViewById(R.id.floortimebtn).isEnabled());
		click(home, R.id.floortimebtn);
		BranchLocation branches = next(home, BranchLocation.class);
		EditText box = (EditText) branches.findViewById(R.id.edittxtbranch);
		box.setText("Latifabad");
		// Latifabad matches one branch and Quetta none.
		assertEquals(1, ((ListView) branches.findViewById(R.id.branchlist)).getAdapter().getCount());
		box.setText("Quetta");
		assertEquals(0, ((ListView) branches.findViewById(R.id.branchlist)).getAdapter().getCount());
		Cursor added = new UBLdb(branches).GetQuery("select * from Branches where BranchNo = '0707'");
		added.moveToFirst();
		// The added row for 0707 holds Hyderabad in column 3 and 25.37 in column 5.
		assertEquals("Hyderabad", added.getString(3));
		assertEquals(25.37, added.getDouble(5), 1e-6);
	}

	@Test
	public void aFailedUpdateLeavesStartDisabled() throws Exception {
		registered("1001", true);
		stub.stop();
		try {
			updateFloorData();
		} finally {
			// Restarting in finally keeps the service up for later tests even if the update
			// throws.
			startStub();
		}
		assertEquals("Floor data could not be updated", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("floorenter", ""));
	}
}
