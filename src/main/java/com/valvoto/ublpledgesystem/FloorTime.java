/*
 * Start screen that clears earlier work when it is created: it reads saved preferences, deletes
 * every row returned by the database's unique-observation query and removes the saved image folder
 * from disk. The floor-time button is enabled only when the floorenter preference is non-empty,
 * and it opens BranchLocation. The update button opens UpdateFloortime. Both buttons finish this
 * activity before starting the next one. The back key ends the whole process.
 */
package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FloorTime extends Activity {
	private static PreviewDatabase mydb;
	File FolderFile;

	ArrayList<String> oid = new ArrayList<String>();
	ArrayList<String> olist = new ArrayList<String>();
	
	String obliststr = null;
	static String result = null;
	static String Detailresult = null;

	public static final String PREFS_NAME = "MyPrefsFile";
	SharedPreferences settings;
	 SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.floortime);
		
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Both values default to empty when missing; matches("") below is true only for an empty
		// string.
		String checkfloorenter = settings.getString("floorenter", "");
		String folderpath = settings.getString("folderfile", "");
		mydb= new PreviewDatabase(this);
		if (!folderpath.matches("")) {
			FolderFile = new File(folderpath);
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("checkfolder", "");
		editor.commit();
		
		ImageButton flrbtn = (ImageButton) findViewById(R.id.floortimebtn);

		if (checkfloorenter.matches("")) {
			flrbtn.setEnabled(false);
			// An alpha of 130 out of 255 dims the disabled button to about half opacity.
			flrbtn.getBackground().setAlpha(130);
		} else {
			flrbtn.setEnabled(true);
			flrbtn.getBackground().setAlpha(255);
		}

		flrbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
				Intent intent = new Intent(FloorTime.this, BranchLocation.class);
				startActivity(intent);
			}
		});
		
		// Must come after mydb and FolderFile are set above, since the two deletions read them.
		DeletedbData();
		DeleteImageFolder();
		ImageButton updatebtn=(ImageButton) findViewById(R.id.updatebtn);
		updatebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				Intent i=new Intent(FloorTime.this,UpdateFloortime.class);
				startActivity(i);
				
			}
		});
		
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back and the volume keys are reported as handled, so nothing else acts
		// on them; the volume keys return false so the system still adjusts the volume.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.exit(0);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			handled = false;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			handled = false;

		}
		return handled;
	}
	public void DeletedbData(){
			// Column 0 of each row is taken as the id of the observation to delete; when there are
			// no rows the loop is skipped and the cursor is just closed.
			Cursor curunique= mydb.getUniqueObservation();
			int length=curunique.getCount();
			curunique.moveToFirst();
			if(length>0){
				for(int i=0;i<length;i++){
					int id=curunique.getInt(0);	
					mydb.DeleteObservation(id);	
					curunique.moveToNext();
				}
				
				
			}
			curunique.close();
		 
	}
	
	
	
	
	public void DeleteImageFolder(){
		System.out.println("deleteimagefolder");
		if (FolderFile != null) {
			String path = FolderFile.getAbsolutePath();
			System.out.println("path "+path);
			if (path != null) {
				File filelisting = new File(path);
				System.out.println(path);
				if (filelisting.exists()) {
					System.out.println(filelisting.exists());
					// path is passed as a single argument so spaces cannot split it
					String[] deleteCmd = {"rm", "-r", path};
					Runtime runtime = Runtime.getRuntime();
					try {
						// The rm process is started but not waited for, so the folder may still
						// exist when this method returns; an IOException from starting it is
						// ignored.
						runtime.exec(deleteCmd);
					} catch (IOException e) {
					}
				}
			}
		}
		
	}
}
