/*
 * Wraps the ubldb.db SQLite database at schema version 3 and offers raw queries, an
 * insert-or-update of branch rows keyed by BranchNo, and deletion by branch number on the Branches
 * table. onCreate creates nothing itself; onUpgrade drops Branches and then reruns onCreate.
 */
package com.valvoto.ublpledgesystem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class UBLdb extends SQLiteOpenHelper {
	// //////////////////////////////////////Var
	SQLiteDatabase db1;
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "ubldb.db";

	public UBLdb(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		System.out.println("Welcome to database1");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("Welcome to database");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS Branches");
		onCreate(db);
	}

	/**
	 * Runs the SQL with no bound arguments; the caller owns the returned cursor and must close it.
	 */
	public Cursor GetQuery(String query) {
		SQLiteDatabase db = getWritableDatabase();
		System.out.println(query);
		Cursor cursor = db.rawQuery(query, null);
		return cursor;

	}

	/**
	 * Takes parallel lists in which index i of each list describes one branch; every list must
	 * hold at least as many entries as BranchNo, or get throws IndexOutOfBoundsException.
	 */
	public void newrecord(ArrayList<String> Address,
			ArrayList<String> BranchName, ArrayList<String> BranchNo,
			ArrayList<String> District, ArrayList<String> Latitude,
			ArrayList<String> Longitude, ArrayList<String> Region,
			ArrayList<String> Unverifiedcoordinat) {
		SQLiteDatabase dbwrite = this.getWritableDatabase();
		SQLiteDatabase dbread = this.getReadableDatabase();
		for (int i = 0; i < BranchNo.size(); i++) {

			String que = "select BranchNo from Branches where BranchNo = ?";
			// Looks up the branch first and closes the cursor before writing. Example: with
			// BranchNo ["101", "102"] and only 101 stored, 101 is updated and 102 is inserted.
			Cursor c = dbread.rawQuery(que, new String[] { BranchNo.get(i) });
			int count = c.getCount();
			c.close();
			System.out.println("Count"+ count);
			if (count == 0) {
				ContentValues values = new ContentValues();
				values.put("BranchNo", BranchNo.get(i));
				values.put("BranchName", BranchName.get(i));
				values.put("Address", Address.get(i));
				values.put("District", District.get(i));
				values.put("Region", Region.get(i));
				values.put("Latitude", Latitude.get(i));
				values.put("Longitude", Longitude.get(i));
				values.put("UnverifiedCoordinates", Unverifiedcoordinat.get(i));
				dbwrite.insert("Branches", null, values);
				System.out.println("Inserted");
			}else{
				// BranchNo is left out here because it is the key used in the where clause.
				ContentValues values = new ContentValues();
				values.put("BranchName", BranchName.get(i));
				values.put("Address", Address.get(i));
				values.put("District", District.get(i));
				values.put("Region", Region.get(i));
				values.put("Latitude", Latitude.get(i));
				values.put("Longitude", Longitude.get(i));
				values.put("UnverifiedCoordinates", Unverifiedcoordinat.get(i));	
				dbwrite.update("Branches", values, "BranchNo = ?", new String[] { BranchNo.get(i) });
				System.out.println("updated");
			}
		}
	}

	public void deletebranch(String[] branchNos) {
		SQLiteDatabase lv_database = getWritableDatabase();
		// Deletes each number separately and prints the affected row count; an empty array only
		// opens and closes the database.
		for(int i  =0 ; i< branchNos.length;i++){
			  String que = "BranchNo=?"; 
			System.out.println(lv_database.delete("Branches", que, new String[] { branchNos[i] }));
		}
		lv_database.close();
	}

}
