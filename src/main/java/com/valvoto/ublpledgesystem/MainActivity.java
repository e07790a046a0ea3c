/*
 * Registration screen. It copies the bundled ubldb.db asset into the app's database path and
 * places its labels, fields and save button using percentages of the screen size. When save is
 * pressed it checks the employee number and name. A valid entry, sent while a network is
 * connected, is posted as form fields by the addemployee task. If the JSON reply's RESPONSE is
 * SUCCESS, the number and name are stored in preferences and ThankActivity replaces this screen.
 * The location callbacks only show toasts.
 */
package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

public class MainActivity extends Activity implements LocationListener,
		View.OnClickListener {
	private LocationManager locationManager;
	private String provider;
	ProgressDialog progressDialog;
	public static final String PREFS_NAME = "MyPrefsFile";
	// Host of the web service: the system property ubl.host where it is set, else the service's own address.
	public static final String SERVICE_HOST = System.getProperty("ubl.host", "203.0.113.10");
	SharedPreferences preferences;
	SharedPreferences settings;
	EditText numberedit, nameedit;
	TextView errornumber, errorname;

	String number, name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		
		RelativeLayout mainrl = (RelativeLayout) findViewById(R.id.mainrl);
		// Touching the background hides the keyboard; returning false leaves the touch unconsumed.
		mainrl.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard();
				return false;
			}
		});
		try {
			// Runs on every creation and overwrites the database file; a failed copy is only
			// logged, and the screen is still built.
			copyAssets();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		TextView numbertxt = (TextView) findViewById(R.id.numbertxt);
		TextView nametxt = (TextView) findViewById(R.id.nametxt);

		// Sizes are integer percentages of the display in pixels: on a 1080 x 1920 screen numleft
		// is 1080*8/100 = 86 and numtop is 1920*20/100 = 384.
		int numleft = getWindowWidth() * 8 / 100;
		int numtop = getWindowHeight() * 20 / 100;
		int nameleft = getWindowWidth() * 8 / 100;
		int nametop = getWindowHeight() * 3 / 100;

		int editleft = getWindowWidth() * 10 / 100;
		int edittop = getWindowHeight() * 2 / 100;
		// The edit boxes are 75% wide and 9% high, which is 810 x 172 pixels on that screen.
		int editwidth = getWindowWidth() * 75 / 100;
		int editheight = getWindowHeight() * 9 / 100;

		RelativeLayout.LayoutParams numberparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		numberparams.setMargins(numleft, numtop, 0, 0);
		numbertxt.setLayoutParams(numberparams);
		numbertxt.setTextColor(Color.WHITE);

		numberedit = (EditText) findViewById(R.id.numberedit);
		RelativeLayout.LayoutParams numbereditparams = new RelativeLayout.LayoutParams(
				editwidth, editheight);
		// Each view is placed below the one before it, so the name label sits under the number
		// error text and each field sits under its own label.
		numbereditparams.addRule(RelativeLayout.BELOW, R.id.numbertxt);
		numbereditparams.setMargins(editleft, edittop, 0, 0);
		numberedit.setLayoutParams(numbereditparams);
		numberedit.setInputType(InputType.TYPE_CLASS_NUMBER);

		errornumber = (TextView) findViewById(R.id.errornumbertxt);
		errornumber.setTextColor(Color.RED);

		RelativeLayout.LayoutParams nameparams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nameparams.setMargins(nameleft, nametop, 0, 0);
		nameparams.addRule(RelativeLayout.BELOW, R.id.errornumbertxt);
		nametxt.setLayoutParams(nameparams);

		nametxt.setLayoutParams(nameparams);
		nametxt.setTextColor(Color.WHITE);

		nameedit = (EditText) findViewById(R.id.nameedit);
		RelativeLayout.LayoutParams nameeditparams = new RelativeLayout.LayoutParams(
				editwidth, editheight);
		nameeditparams.addRule(RelativeLayout.BELOW, R.id.nametxt);
		nameeditparams.setMargins(editleft, edittop, 0, 0);
		nameedit.setLayoutParams(nameeditparams);

		errorname = (TextView) findViewById(R.id.errornametxt);
		errorname.setTextColor(Color.RED);

		int savewidth = getWindowWidth() * 29 / 100;
		int saveheight = getWindowHeight() * 7 / 100;
		int savebottom = getWindowHeight() * 8 / 100;
		int saveright = getWindowWidth() * 6 / 100;

		ImageButton save = (ImageButton) findViewById(R.id.save);
		RelativeLayout.LayoutParams saveparams = new RelativeLayout.LayoutParams(
				savewidth, saveheight);
		// Anchored to the bottom-right corner, set in from those edges by 6% of the width and 8%
		// of the height.
		saveparams.setMargins(0, 0, saveright, savebottom);
		saveparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		saveparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		save.setLayoutParams(saveparams);
		save.setOnClickListener(this);
	}
	
	private void hideKeyboard() {   
	    // Check if no view has focus:
	    View view = this.getCurrentFocus();
	    // With no focused view there is no window token to pass, so nothing is hidden.
	    if (view != null) {  
	        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public int getWindowHeight() {
		Display defaultdisplay = getWindowManager().getDefaultDisplay();

		// Display.getHeight and getWidth give the size of the default display in pixels.
		int windowheight = defaultdisplay.getHeight();
		return windowheight;
	}

	public int getWindowWidth() {
		Display defaultdisplay = getWindowManager().getDefaultDisplay();
		int windowwidth = defaultdisplay.getWidth();
		return windowwidth;
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, "Enabled new provider " + provider,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(this, "Disabled provider " + provider,
				Toast.LENGTH_SHORT).show();
	}

	private void turnGPSOn() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		// Opens the location settings screen only when GPS is off; the user has to switch it on
		// there.
		if (!statusOfGPS) {
			Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			number = numberedit.getText().toString();
			name = nameedit.getText().toString();
			// Both errors are hidden first so only the current problem shows. The number is
			// checked before the name, so at most one error appears per press. matches("") rejects
			// only an empty string, so spaces count as input.
			errornumber.setVisibility(View.INVISIBLE);
			errorname.setVisibility(View.INVISIBLE);

			if (number.matches("")) {
				errornumber.setVisibility(View.VISIBLE);
			} else if (name.matches("")) {
				errorname.setVisibility(View.VISIBLE);
			} else {
				if (isNetworkAvailable()) {
					// The dialog is dismissed in onPostExecute, whether the reply parses or not.
					progressDialog = ProgressDialog.show(MainActivity.this,"", "Authenticating");
					// The task reads number and name from this activity, so they must be set
					// before execute is called.
					new addemployee().execute("http://" + SERVICE_HOST + ":91/UBLFloorService.asmx/AddEmployee");
				} else {
					Toast.makeText(this, "Please Connect your Internet", 3800).show();
				}
			}
			break;

		}

	}

	public boolean isNetworkAvailable() {
		ConnectivityManager conMgr;
		conMgr = (ConnectivityManager) getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		if (conMgr != null) {
			NetworkInfo[] net_info = conMgr.getAllNetworkInfo();
			if (net_info != null) {
				// Returns true as soon as any network reports CONNECTED; a missing service or
				// network list gives false.
				for (int i = 0; i < net_info.length; i++) {
					if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	public class addemployee extends AsyncTask<String, String, String> {
		/**
		 * Collects the reply body; it stays null if the request fails before reading starts.
		 */
		StringBuffer result;
		

		@SuppressWarnings("resource")
		@Override
		protected String doInBackground(String... params) {

			try {

				HttpClient httpclient;
				List<NameValuePair> nameValuePairs;
				HttpPost httppost;

				httpclient = new DefaultHttpClient();
				httppost = new HttpPost(params[0]); 
				httppost.setHeader("User-Agent", "Android");

				System.out.println(number + "newsidser " + name);
				nameValuePairs = new ArrayList<NameValuePair>();

				// Sent URL-encoded in the POST body as the fields id, name and authKey.
				nameValuePairs.add(new BasicNameValuePair("id", number));
				nameValuePairs.add(new BasicNameValuePair("name", name));
				nameValuePairs.add(new BasicNameValuePair("authKey", "YOUR_AUTH_KEY"));
				

				try {

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);

					// write response to log
					System.out.println("Response Code : "
							+ response.getStatusLine().getStatusCode());

					BufferedReader rd = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));

					result = new StringBuffer();
					String line = "";
					// readLine drops line breaks, so a reply that spans several lines is joined
					// into one string.
					while ((line = rd.readLine()) != null) {
						result.append(line);

					}
					rd.close();
					httpclient.getConnectionManager().shutdown();

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
			}
			// Exceptions are caught above, so this always returns a string: empty if nothing was
			// read, otherwise whatever lines arrived.
			return result == null ? "" : result.toString();

		}

		@Override
		protected void onPostExecute(String result1) {

			System.out.println(result1);
			try {
				// An empty or non-JSON reply throws JSONException, which only dismisses the dialog
				// and shows no message.
				JSONObject jsonobj = new JSONObject(result1);
				// optString gives an empty string when RESPONSE is missing, which leads to the
				// Unverified toast.
				String authenSuccess = jsonobj.optString("RESPONSE");
				progressDialog.dismiss();
				// matches("SUCCESS") holds only when the whole value is exactly SUCCESS.
				if (authenSuccess.matches("SUCCESS")) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("number", number);
					editor.putString("name", name);
					editor.putString("Verified", "");
					// commit writes the preferences before this activity finishes and
					// ThankActivity starts.
					editor.commit();
					finish();
					Intent intent = new Intent(MainActivity.this,ThankActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(MainActivity.this, "Unverified Authentication ", Toast.LENGTH_LONG).show();
				}				
			} catch (JSONException e1) {
				progressDialog.dismiss();
				e1.printStackTrace();
			}
		}

	}
	private void copyAssets() throws IOException {
		
		
		// The asset is opened before the target file is created, so a missing asset throws before
		// any file is touched.
		InputStream is = getAssets().open("ubldb.db");
		File dbFile = getDatabasePath("ubldb.db");
		final File parentDir = dbFile.getParentFile();
		// mkdir creates only the last directory, so its parent must already exist; a directory
		// that is already there is left as it is.
		parentDir.mkdir();
		OutputStream os = new FileOutputStream(dbFile);

		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, which ends the loop; each pass writes only the
		// bytes just read into the 1024-byte buffer.
		while ((length = is.read(buffer)) > 0)
			os.write(buffer, 0, length);

		os.flush();
		os.close();
		is.close();
	
	}
}
