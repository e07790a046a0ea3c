package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageButton;

import org.junit.Test;

public class FloorTimeTest extends AppHost {

	@Test
	public void startIsDimmedUntilFloorDataThenOpensBranchLocation() throws Exception {
		registered("1001", true);
		FloorTime home = start(FloorTime.class, null);
		ImageButton startbtn = (ImageButton) home.findViewById(R.id.floortimebtn);
		assertFalse(startbtn.isEnabled());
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
