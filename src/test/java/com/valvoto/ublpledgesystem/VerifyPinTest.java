/*
 * Checks that ThankActivity accepts only the code issued to employee 3003. A wrong code gives a
 * toast, starts nothing and leaves Verified unset; the issued code opens FloorTime and stores
 * Verified.
 */
package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VerifyPinTest extends AppHost {

	@Test
	public void onlyTheIssuedCodeVerifies() throws Exception {
		registered("3003", false);
		ThankActivity thank = start(ThankActivity.class, null);
		((EditText) thank.findViewById(R.id.pinedit)).setText("9999");
		click(thank, R.id.cont);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unverified Authentication ", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(thank).peekNextStartedActivity());
		assertEquals("", prefs().getString("Verified", ""));

		((EditText) thank.findViewById(R.id.pinedit)).setText(stub.codes.get("3003"));
		click(thank, R.id.cont);
		next(thank, FloorTime.class);
		assertEquals("Verified", prefs().getString("Verified", ""));
	}
}
