/*
 * Downloads observations, observation details and branch changes in one background task, and
 * stores them only when all three calls report success. onCreate checks connectivity and starts
 * getfloordata with the three service URLs in a fixed order, and onPostExecute reads the answers
 * by index 0, 1 and 2, so that order matters. On success the branch changes go to UBLdb through
 * updateBranches, the two arrays go to FloorTime's static fields and to MyPrefsFile under result
 * and Detailresult, and floorenter is set to "true". Otherwise a failure toast is shown.
 */
package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the observations, their details and the branch changes from the service, applies the
 * branches to UBLdb and keeps the observations in MyPrefsFile for Observation.
 */
public class UpdateFloortime extends Activity {
	public static final String PREFS_NAME = "MyPrefsFile";
	ProgressDialog progressDialog;
	SharedPreferences settings;
	String number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updatefloortime);
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// This is null when no number is stored; it is sent as EmpId with every request.
		number = settings.getString("number", null);

		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Intent intent = new Intent(UpdateFloortime.this, FloorTime.class);
				startActivity(intent);
			}
		});

		// With no connection only a toast is shown, and progressDialog is never created.
		if (isNetworkAvailable()) {
			progressDialog = ProgressDialog.show(UpdateFloortime.this, "", "Updating Floor Data");
			String service = "http://" + MainActivity.SERVICE_HOST + ":91/UBLFloorService.asmx/";
			new getfloordata().execute(service + "GetObservations",
					service + "GetObservationDetails", service + "GetBranchUpdates");
		} else {
			Toast.makeText(UpdateFloortime.this, "Internet Not Available", 3800).show();
		}
	}

	/**
	 * Returns true at the first network whose state is CONNECTED, and false when the service, the
	 * list or any connected network is missing.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// posts EmpId and authKey to each url; an answer is null when its call failed
	public class getfloordata extends AsyncTask<String, String, String[]> {

		@Override
		protected String[] doInBackground(String... urls) {
			String[] answers = new String[urls.length];
			// Each URL gets its own client and POST, and failures are caught per URL, so later
			// calls still run and a failed slot stays null.
			for (int u = 0; u < urls.length; u++) {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost post = new HttpPost(urls[u]);
					post.setHeader("User-Agent", "Android");
					List<NameValuePair> urlParameters = new ArrayList<NameValuePair>();
					urlParameters.add(new BasicNameValuePair("EmpId", number));
					urlParameters.add(new BasicNameValuePair("authKey", "AUTH_KEY_PLACEHOLDER"));
					post.setEntity(new UrlEncodedFormEntity(urlParameters));
					HttpResponse response = client.execute(post);
					BufferedReader rd = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent()));
					StringBuffer result = new StringBuffer();
					String line;
					// readLine drops line breaks, so a multi-line answer is joined into one
					// string.
					while ((line = rd.readLine()) != null) {
						result.append(line);
					}
					rd.close();
					client.getConnectionManager().shutdown();
					answers[u] = result.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return answers;
		}

		@Override
		protected void onPostExecute(String[] answers) {
			// The dialog is dismissed before parsing, so it closes whatever the outcome.
			progressDialog.dismiss();
			try {
				// A null answer makes the constructor throw, and the catch turns that into the
				// failure toast.
				JSONObject observations = new JSONObject(answers[0]);
				JSONObject details = new JSONObject(answers[1]);
				JSONObject branches = new JSONObject(answers[2]);
				// optString returns "" for a missing key, so an answer without RESPONSE fails this
				// check.
				if (observations.optString("RESPONSE").matches("SUCCESS")
						&& details.optString("RESPONSE").matches("SUCCESS")
						&& branches.optString("RESPONSE").matches("SUCCESS")) {
					// Branches are applied before the observation arrays are read, so an exception
					// after this line leaves UBLdb updated but the preferences unchanged.
					updateBranches(branches);
					FloorTime.result = observations.getJSONArray("Observations").toString();
					FloorTime.Detailresult = details.getJSONArray("Details").toString();
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("result", FloorTime.result);
					editor.putString("Detailresult", FloorTime.Detailresult);
					// FloorTime enables its Start button only when floorenter is "true", as
					// FloorTimeTest shows.
					editor.putString("floorenter", "true");
					editor.commit();
					Toast.makeText(UpdateFloortime.this, "Floor data updated", Toast.LENGTH_LONG).show();
					// Returning here skips the failure toast below.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(UpdateFloortime.this, "Floor data could not be updated", Toast.LENGTH_LONG).show();
		}
	}

	// Branches holds the added or changed branches with the eight Branches columns, Removed the
	// branch numbers to delete.
	public void updateBranches(JSONObject branches) throws JSONException {
		// values.get(c) collects columns[c] for every changed branch, in the argument order of
		// newrecord. A missing field gives "" through optString, so two branches give eight lists
		// of two strings each.
		String[] columns = { "Address", "BranchName", "BranchNo", "District", "Latitude",
				"Longitude", "Region", "UnverifiedCoordinates" };
		List<ArrayList<String>> values = new ArrayList<ArrayList<String>>();
		for (int c = 0; c < columns.length; c++) {
			values.add(new ArrayList<String>());
		}
		JSONArray changed = branches.getJSONArray("Branches");
		for (int i = 0; i < changed.length(); i++) {
			for (int c = 0; c < columns.length; c++) {
				values.get(c).add(changed.getJSONObject(i).optString(columns[c]));
			}
		}
		// Both Branches and Removed are required: getJSONArray throws when either is missing, and
		// that happens before UBLdb is touched.
		JSONArray removed = branches.getJSONArray("Removed");
		String[] branchNos = new String[removed.length()];
		for (int i = 0; i < removed.length(); i++) {
			branchNos[i] = removed.getString(i);
		}
		UBLdb ubldb = new UBLdb(this);
		ubldb.newrecord(values.get(0), values.get(1), values.get(2), values.get(3),
				values.get(4), values.get(5), values.get(6), values.get(7));
		ubldb.deletebranch(branchNos);
	}
}
