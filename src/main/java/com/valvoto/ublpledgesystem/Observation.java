/*
 * Lets a user record one branch visit: pick observations, check detail entries with action plans
 * and photos, and review them before handing the visit to Outbox. onCreate loads the observation
 * list and every detail from JSON strings in MyPrefsFile, fixes the photo folder for the visit and
 * wires the buttons. Three panels share the screen, and ShowList, ChangeUI and ShowPreview each
 * make exactly one of them visible. ChangeUI fills items and detailid for the chosen observation,
 * and SaveDetail, CameraOn and onActivityResult index them by row position, so ChangeUI must run
 * first. Checked rows live in PreviewDatabase, which ShowList and ShowPreview read back.
 */
package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The visit screen: the observation list, one observation's details with action plans and
 * photos, and the preview. The checked details are kept in PreviewDatabase; OK hands the visit to
 * the Outbox.
 */
public class Observation extends Activity {
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Request code that onActivityResult matches to recognise the camera's answer.
	 */
	static final int CAMERA_REQUEST = 1888;
	SharedPreferences settings;
	PreviewDatabase mydb;
	/**
	 * Photo folder for the current visit; its path is kept in MyPrefsFile, so reopening the screen
	 * while checkfolder is set reuses the same folder.
	 */
	File FolderFile;
	String brname, brnum, empid;
	RelativeLayout observationrl, obdetailrl, previewrl;
	ListView oblist, obdetaillist, previewlist;
	TextView txtheader;
	ObserverDetailAdapter detailadapter;
	/**
	 * obid and obtitle are parallel: index i of both describes entry i of the stored "result"
	 * array, and the list position passed to ChangeUI indexes them.
	 */
	ArrayList<String> obid = new ArrayList<String>();
	ArrayList<String> obtitle = new ArrayList<String>();
	/**
	 * Details of all observations; ChangeUI keeps only those whose ObservationId matches the
	 * chosen one.
	 */
	JSONArray details;
	// the observation shown in the details panel, its rows and each row's detail id
	int obposition;
	ArrayList<Item> items;
	ArrayList<String> detailid;
	/**
	 * camposition, campin and camfile hold the row, pin view and target file between CameraOn and
	 * onActivityResult, because the camera answers later.
	 */
	int camposition;
	ImageView campin;
	File camfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.observation);
		brname = getIntent().getStringExtra("brname");
		brnum = getIntent().getStringExtra("brnum");
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// SaveDetail parses this with Integer.parseInt, so it must hold digits; "0" is used when
		// no number is stored.
		empid = settings.getString("number", "0");
		mydb = new PreviewDatabase(this);

		String checkfolder = settings.getString("checkfolder", "");
		// An empty checkfolder means no visit folder is chosen yet, so a name is built from the
		// branch number and the local time, such as "0202_" followed by fourteen digits. The
		// folder itself is only created when CameraOn calls mkdirs.
		if (checkfolder.matches("")) {
			String folder = brnum + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			FolderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/UBLFLOOR/" + folder);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("folderfile", FolderFile.getAbsolutePath());
			editor.putString("checkfolder", "true");
			editor.commit();
		} else {
			FolderFile = new File(settings.getString("folderfile", ""));
		}

		observationrl = (RelativeLayout) findViewById(R.id.observationrl);
		obdetailrl = (RelativeLayout) findViewById(R.id.obdetailrl);
		previewrl = (RelativeLayout) findViewById(R.id.previewrl);
		oblist = (ListView) findViewById(R.id.oblist);
		obdetaillist = (ListView) findViewById(R.id.obdetaillist);
		previewlist = (ListView) findViewById(R.id.previewlist);
		txtheader = (TextView) findViewById(R.id.txtheader);
		((TextView) findViewById(R.id.sltlocation)).setText(brname);

		try {
			// A missing key gives "[]", an empty array, which leaves the observation list empty.
			JSONArray observations = new JSONArray(settings.getString("result", "[]"));
			for (int i = 0; i < observations.length(); i++) {
				obid.add(observations.getJSONObject(i).getString("id"));
				obtitle.add(observations.getJSONObject(i).getString("name"));
			}
			details = new JSONArray(settings.getString("Detailresult", "[]"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ShowList();

		((ImageButton) findViewById(R.id.savebtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preview needs at least one stored row; with none, a dialog asks the user to
				// select an observation.
				if (mydb.numberOfRows() == 0) {
					MusicPlayAapter.infoDialog(Observation.this, "Notification", "Please select an observation");
				} else {
					ShowPreview();
				}
			}
		});
		((ImageButton) findViewById(R.id.backbtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back and Preview both save first, and SaveDetail returns false while a checked
				// entry lacks a plan, which keeps the user on the details panel.
				if (SaveDetail()) {
					ShowList();
				}
			}
		});
		((ImageButton) findViewById(R.id.previewbtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SaveDetail()) {
					ShowPreview();
				}
			}
		});
		((ImageButton) findViewById(R.id.previeweditbtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit returns to the list without changing any stored rows.
				ShowList();
			}
		});
		((ImageButton) findViewById(R.id.previewokbtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PreviewDatabase rows and the photo folder are not cleared here; Outbox gets
				// checkout "save" with the branch name and number.
				finish();
				Intent intent = new Intent(Observation.this, Outbox.class);
				intent.putExtra("checkout", "save");
				intent.putExtra("brname", brname);
				intent.putExtra("brnum", brnum);
				startActivity(intent);
			}
		});
	}

	// the observation list, with those already recorded checked
	public void ShowList() {
		Cursor cur = mydb.getUniqueObservationname();
		// The array is sized from getCount, so each cursor row fills one slot.
		String[] unobstr = new String[cur.getCount()];
		for (int i = 0; cur.moveToNext(); i++) {
			unobstr[i] = cur.getString(0);
		}
		cur.close();
		oblist.setAdapter(new MusicPlayAapter(this, obtitle, unobstr));
		observationrl.setVisibility(View.VISIBLE);
		obdetailrl.setVisibility(View.GONE);
		previewrl.setVisibility(View.GONE);
	}

	/**
	 * For every detail of the observation at position, each section adds a SectionItem with an
	 * empty detail id, then one EntryItem per entry with its id. This keeps items and detailid the
	 * same length and aligned: one section with two entries gives three rows and detailid ["",
	 * id1, id2]. edit is passed through to the adapter.
	 */
	public void ChangeUI(int position, boolean edit) throws JSONException {
		obposition = position;
		txtheader.setText(obtitle.get(position));
		items = new ArrayList<Item>();
		detailid = new ArrayList<String>();
		for (int d = 0; d < details.length(); d++) {
			JSONObject detail = details.getJSONObject(d);
			if (!detail.getString("ObservationId").matches(obid.get(position))) {
				continue;
			}
			JSONArray sections = detail.getJSONArray("Sections");
			for (int s = 0; s < sections.length(); s++) {
				items.add(new SectionItem(sections.getJSONObject(s).getString("Title")));
				detailid.add("");
				JSONArray entries = sections.getJSONObject(s).getJSONArray("Entries");
				for (int e = 0; e < entries.length(); e++) {
					items.add(new EntryItem(entries.getJSONObject(e).getString("name")));
					detailid.add(entries.getJSONObject(e).getString("id"));
				}
			}
		}
		detailadapter = new ObserverDetailAdapter(this, items, obid.get(position), edit);
		obdetaillist.setAdapter(detailadapter);
		observationrl.setVisibility(View.GONE);
		previewrl.setVisibility(View.GONE);
		obdetailrl.setVisibility(View.VISIBLE);
	}

	// replaces the observation's rows by its checked entries; false while one lacks an action plan
	public boolean SaveDetail() {
		boolean[] check = detailadapter.getcheckbox();
		String[] comments = detailadapter.getcomments();
		String[] imagepath = detailadapter.getimagepath();
		for (int i = 0; i < items.size(); i++) {
			// Every row is validated before anything is deleted, so a failed check leaves the
			// stored rows untouched.
			if (check[i] && (comments[i] == null || comments[i].matches(""))) {
				ObserverDetailAdapter.infoDialog(this, "Notification", "Please suggest an action plan");
				return false;
			}
		}
		int observationid = Integer.parseInt(obid.get(obposition));
		// All rows of the observation are deleted and only the checked ones are inserted again, so
		// unchecking an entry removes its row. A checked row is cast to EntryItem, so it must be
		// an entry.
		mydb.deletePreview(observationid);
		for (int i = 0; i < items.size(); i++) {
			if (check[i]) {
				// "0" marks a row without a photo, and ShowPreview and maindelete read it that
				// way.
				String image = imagepath[i].matches("") ? "0" : imagepath[i];
				mydb.insertPreview(brname, brnum, comments[i], observationid,
						Integer.parseInt(detailid.get(i)), i, image, Integer.parseInt(empid),
						"true", ((EntryItem) items.get(i)).title, obtitle.get(obposition));
			}
		}
		return true;
	}

	// a header per recorded observation, then each detail with its action plan and photo pin
	public void ShowPreview() {
		PreviewAdapter preview = new PreviewAdapter(this);
		Cursor names = mydb.getUniqueObservationname();
		while (names.moveToNext()) {
			preview.addSectionHeaderItem(names.getString(0));
			Cursor rows = mydb.getobservationdetail(names.getString(0));
			while (rows.moveToNext()) {
				// A row shows its pin only when its stored path, column 2, is not "0".
				preview.addItem(rows.getString(1), rows.getString(0), !rows.getString(2).matches("0"));
			}
			rows.close();
		}
		names.close();
		previewlist.setAdapter(preview);
		observationrl.setVisibility(View.GONE);
		obdetailrl.setVisibility(View.GONE);
		previewrl.setVisibility(View.VISIBLE);
	}

	public void maindelete(String title) {
		// The title is looked up in obtitle; a title that is not in the list gives index -1, and
		// get throws. Photo files are deleted before the rows that name them.
		int observationid = Integer.parseInt(obid.get(obtitle.indexOf(title)));
		Cursor paths = mydb.getFilePath(observationid);
		while (paths.moveToNext()) {
			if (!paths.getString(0).matches("0")) {
				new File(paths.getString(0)).delete();
			}
		}
		paths.close();
		mydb.deletePreview(observationid);
		ShowList();
	}

	public void CameraOn(int position, ImageView pinimage) {
		camposition = position;
		campin = pinimage;
		FolderFile.mkdirs();
		// The file is named observationId_detailId.jpg, for example 3_101.jpg, so retaking a photo
		// for the same entry writes over the earlier file.
		camfile = new File(FolderFile, obid.get(obposition) + "_" + detailid.get(position) + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(camfile));
		startActivityForResult(intent, CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed capture leaves the row unchanged; only RESULT_OK passes the path
		// to the adapter.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			detailadapter.setclip(camposition, campin, camfile.getAbsolutePath());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys return false and reach the system; every other key, Back included, is
		// consumed here and does nothing.
		return keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN;
	}
}
