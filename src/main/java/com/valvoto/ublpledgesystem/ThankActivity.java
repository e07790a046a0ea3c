/*
 * Shows a screen where an employee types a numeric code and sends it, with the employee number
 * kept in shared preferences, to a remote VerifyEmployee service. When the service answers TRUE,
 * the screen moves on to FloorTime. onCreate sizes the views as percentages of the display and
 * wires the continue button to onClick. onClick checks connectivity, shows a progress dialog and
 * starts the verifyemployee task. The task posts the form on a background thread and hands the raw
 * body to onPostExecute, which dismisses that same dialog, parses the JSON and stores a "Verified"
 * flag before switching screens.
 */
package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ThankActivity extends Activity implements OnClickListener {

	/**
	 * Name of the preferences file that supplies "number" and receives the "Verified" flag.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	ProgressDialog progressDialog;
	EditText pinedit;
	SharedPreferences settings;
	/**
	 * Employee number sent as EmpId; it is null if "number" was never stored in preferences.
	 */
	String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thankactivity);
		// =================================getwindowheight and
		// width=================================
		int contwidth = getWindowWidth() * 28 / 100;
		// Sizes are percentages of the display, multiplied before dividing so integer division
		// does not drop them to zero; on a 1080-pixel-wide screen the button is 1080 * 28 / 100 =
		// 302 pixels wide.
		int contheight = getWindowHeight() * 6 / 100;
		int contright = getWindowWidth() * 8 / 100;
		int contbottom = getWindowHeight() * 8 / 100;
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		number = settings.getString("number", null);
		RelativeLayout thanksrl = (RelativeLayout) findViewById(R.id.thanksrl);
		// Touching the background hides the soft keyboard; returning false leaves the touch
		// unconsumed so other handling still runs.
		thanksrl.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		int pintxtleft = getWindowWidth() * 5 / 100;
		int pintxttop = getWindowHeight() * 35 / 100;
		TextView pintxt = (TextView) findViewById(R.id.thanktxt);
		RelativeLayout.LayoutParams pintxtparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		pintxtparams.setMargins(pintxtleft, pintxttop, 0, 0);
		pintxt.setLayoutParams(pintxtparams);
		pintxt.setTextSize(15);
		pintxt.setTextColor(Color.WHITE);
		int pineditwidth = getWindowWidth() * 85 / 100;
		int pineditheight = getWindowHeight() * 8 / 100;
		int pineditleft = getWindowWidth() * 5 / 100;
		int pinedittop = getWindowHeight() * 1 / 100;
		pinedit = (EditText) findViewById(R.id.pinedit);
		RelativeLayout.LayoutParams pineditparams = new RelativeLayout.LayoutParams(
				pineditwidth, pineditheight);
		pineditparams.setMargins(pineditleft, pinedittop, 0, 0);
		pineditparams.addRule(RelativeLayout.BELOW, R.id.thanktxt);
		pinedit.setLayoutParams(pineditparams);
		pinedit.setInputType(InputType.TYPE_CLASS_NUMBER);
		ImageButton cont = (ImageButton) findViewById(R.id.cont);
		RelativeLayout.LayoutParams contparams = new RelativeLayout.LayoutParams(
				contwidth, contheight);
		contparams.setMargins(0, 0, contright, contbottom);
		contparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		contparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cont.setLayoutParams(contparams);
		cont.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.cont:
			if (isNetworkAvailable()) {
				// The dialog stays up until onPostExecute dismisses it, on both the parsed and the
				// unparsable reply paths.
				progressDialog = ProgressDialog.show(ThankActivity.this, "",
						"Verification Authentication");
				new verifyemployee()
						.execute("http://" + MainActivity.SERVICE_HOST + ":91/UBLFloorService.asmx/VerifyEmployee");
			} else {
				Toast.makeText(ThankActivity.this,
						"Make sure Internet is available", 3800).show();
			}
			break;
		}
	}

	/**
	 * Needs a focused view for its window token; with nothing focused it does nothing.
	 */
	private void hideKeyboard() {
		// Check if no view has focus:
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Posts EmpId, VCode and authKey as a URL-encoded form to the URL given as the first argument
	 * and returns the response body as a single string.
	 */
	public class verifyemployee extends AsyncTask<String, String, String> {

		/**
		 * Stays null if the request fails before reading starts, which makes doInBackground return
		 * an empty string.
		 */
		StringBuffer result;

		@Override
		protected String doInBackground(String... arg0) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(arg0[0]);

				// add header
				post.setHeader("User-Agent", "Android");
				List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
				urlParameters.add(new BasicNameValuePair("EmpId", number));
				urlParameters.add(new BasicNameValuePair("VCode", pinedit
						.getText().toString()));
				urlParameters.add(new BasicNameValuePair("authKey", "YOUR_AUTH_KEY"));

				try {
					post.setEntity(new UrlEncodedFormEntity(urlParameters));
					HttpResponse response = client.execute(post);
					System.out.println("Response Code : "
							+ response.getStatusLine().getStatusCode());

					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));

					result = new StringBuffer();
					String line = "";

					// readLine strips line breaks, so a multi-line body is joined into one line
					// with no separators.
					while ((line = rd.readLine()) != null) {
						result.append(line);
					}
					rd.close();
					client.getConnectionManager().shutdown();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {

			}
			// Example: if execute throws IOException, the trace is printed, result remains null
			// and "" is returned; new JSONObject("") then throws in onPostExecute.
			return result == null ? "" : result.toString();
		}

		protected void onPostExecute(String result) {
			System.out.println(result);
			try {
				// An empty or non-JSON body throws JSONException, which is handled below by only
				// dismissing the dialog, so no message is shown.
				JSONObject jsonobj = new JSONObject(result);
				String id = jsonobj.optString("RESPONSE");
				progressDialog.dismiss();
				// matches needs the whole string to fit the pattern, so only exactly "TRUE"
				// passes; a missing RESPONSE gives "" from optString and falls to the unverified
				// branch.
				if (id.matches("TRUE")) {
					Editor editor = settings.edit();
					editor.putString("Verified", "Verified");
					editor.commit();
					// finish only marks the activity to close after this callback returns, so the
					// following startActivity still runs.
					finish();
					Intent intent = new Intent(ThankActivity.this,
							FloorTime.class);
					startActivity(intent);
				} else {
					Toast.makeText(ThankActivity.this,
							"Unverified Authentication ", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
		}
	}

	public int getWindowHeight() {

		int windowheight = getWindowManager().getDefaultDisplay().getHeight();
		return windowheight;

	}

	public int getWindowWidth() {

		int windowwidth = getWindowManager().getDefaultDisplay().getWidth();
		return windowwidth;

	}

	/**
	 * Reports every key except volume up and down as handled without calling the superclass, so
	 * back and other keys are swallowed while the volume keys keep their default behavior.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			handled = false;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			handled = false;
			break;
		case KeyEvent.KEYCODE_BACK:
			break;

		}
		return handled;
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a null manager or a null network list
	 * yields false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
		}
		return false;
	}

}
