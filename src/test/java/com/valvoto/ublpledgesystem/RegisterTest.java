/*
 * Checks registration on MainActivity. Each empty field shows only its own error. A filled pair
 * leads to ThankActivity, is saved in prefs as number and name, and gets a code issued for the
 * number. When the service is stopped, the dialog closes, nothing is saved and the screen stays
 * open.
 */
package com.valvoto.ublpledgesystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppHost {

	@Test
	public void emptyFieldsShowTheirErrorsAndAGoodPairIsRegistered() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		// Six branches are expected in the Branches table before any floor update.
		assertEquals(6, new UBLdb(main).GetQuery("select * from Branches").getCount());
		// With both fields empty, only the number error shows; the name error appears once the
		// number is filled.
		click(main, R.id.save);
		assertEquals(View.VISIBLE, main.findViewById(R.id.errornumbertxt).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.errornametxt).getVisibility());

		((EditText) main.findViewById(R.id.numberedit)).setText("2002");
		click(main, R.id.save);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.errornumbertxt).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.errornametxt).getVisibility());

		((EditText) main.findViewById(R.id.nameedit)).setText("Ayesha Khan");
		click(main, R.id.save);
		next(main, ThankActivity.class);
		assertEquals("2002", prefs().getString("number", null));
		assertEquals("Ayesha Khan", prefs().getString("name", null));
		assertNotNull(stub.codes.get("2002"));
	}

	@Test
	public void anUnreachableServiceClosesTheDialogAndSavesNothing() throws Exception {
		MainActivity main = start(MainActivity.class, null);
		((EditText) main.findViewById(R.id.numberedit)).setText("2002");
		((EditText) main.findViewById(R.id.nameedit)).setText("Ayesha Khan");
		stub.stop();
		click(main, R.id.save);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(prefs().getString("number", null));
		assertFalse(main.isFinishing());
	}
}
