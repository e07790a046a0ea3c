/*
 * Keeps a single SQLite table, "preview", holding one row per observation detail: branch, comment,
 * observation ids, position, image path, employee id, checkbox and names. Rows are written with
 * insertPreview and rewritten with updatePreview, which matches on observationdetailid. Rows are
 * removed by observationid or observationdetailid. Each query method returns its Cursor unread;
 * the caller moves through it and closes it. The table is built in onCreate the first time the
 * version-1 database file is opened.
 */
package com.valvoto.ublpledgesystem;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviewDatabase extends SQLiteOpenHelper {

	private HashMap hp;

	public static final String DATABASE_NAME = "preview.db";
	public static final String preview_TABLE_NAME = "preview";
	public static final String BRANCH_NAME = "branchname";
	public static final String BRANCH_NUM = "branchnum";
	public static final String COMMENT = "comment";
	public static final String IMAGE_PATH = "image";
	public static final String CHECK_BOX = "checkbox";
	public static final String OBSERVATION_NAME = "observationname";
	public static final String OBSERVATION_DETAIL_NAME = "observationdetailname";
	public static final int OBSERVATION_ID = 0;
	public static final int OBSERVATION_DETAIL_ID = 0;
	public static final int POSITION = 0;

	/**
	 * Version 1 is fixed here. SQLiteOpenHelper runs onCreate when the file does not exist yet and
	 * onUpgrade only when this number exceeds the stored one.
	 */
	public PreviewDatabase(Context context) {
		super(context, DATABASE_NAME, null, 1);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No key or uniqueness is declared. Inserting the same observationdetailid twice therefore
		// stores two rows, and updatePreview later rewrites both.
		db.execSQL("create table preview "
				+ "(branchname text, branchnum text, comment text, observationid int, observationdetailid int"
				+ ",position int, imagepath text, empid int, checkbox text, observationdetailname text, observationname text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public boolean insertPreview(String branchname, String branchnum,
			String comment, int observationid, int observationdetailid,
			int position, String imagepath, int empid, String checkbox,
			String observationdetailname, String observationname) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		System.out.println("observationdetail " + observationdetailname);
		// Keys must equal the column names created in onCreate, not the constants above. A null
		// String is stored as SQL NULL.
		contentValues.put("branchname", branchname);
		contentValues.put("branchnum", branchnum);
		contentValues.put("comment", comment);
		contentValues.put("observationid", observationid);
		contentValues.put("observationdetailid", observationdetailid);
		contentValues.put("position", position);
		contentValues.put("imagepath", imagepath);
		contentValues.put("empid", empid);
		contentValues.put("checkbox", checkbox);
		contentValues.put("observationdetailname", observationdetailname);
		contentValues.put("observationname", observationname);

		db.insert("preview", null, contentValues);

		return true;
	}

	/**
	 * queryNumEntries runs a COUNT(*) and returns a long, narrowed here to int.
	 */
	public int numberOfRows() {
		SQLiteDatabase db = this.getReadableDatabase();
		int numRows = (int) DatabaseUtils.queryNumEntries(db,
				preview_TABLE_NAME);
		return numRows;
	}

	public boolean updatePreview(String branchname, String branchnum,
			String comment, int observationid, int observationdetailid,
			int position, String imagepath, int empid, String checkbox,
			String observationdetailname, String observationname) {
		System.out.println("update observationdetail " + observationdetailname
				+ " observationdetailid " + observationdetailid);
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("branchname", branchname);
		contentValues.put("branchnum", branchnum);

		contentValues.put("comment", comment);
		contentValues.put("observationid", observationid);
		contentValues.put("observationdetailid", observationdetailid);
		contentValues.put("position", position);
		contentValues.put("imagepath", imagepath);
		contentValues.put("empid", empid);
		contentValues.put("checkbox", checkbox);
		contentValues.put("observationdetailname", observationdetailname);
		contentValues.put("observationname", observationname);

		// Every row whose observationdetailid equals the argument has all eleven columns
		// overwritten. If none match, nothing is changed or inserted, and the method still returns
		// true.
		db.update("preview", contentValues, "observationdetailid="
				+ observationdetailid, null);
		return true;
	}

	public Integer deletePreview(Integer observationid) {
		SQLiteDatabase db = this.getWritableDatabase();

		// Returns the number of rows removed, for example 0 when no row has that observationid.
		int result = db.delete("preview", "observationid = " + observationid, null);
		System.out.println("result " + result);
		return result;
	}

	public Cursor DeleteObservation(Integer id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// A DELETE through rawQuery only executes when the cursor is first filled. The getCount
		// call in the println below is what fills it, so that call carries out the delete. The
		// returned cursor has no rows.
		Cursor res = db.rawQuery("DELETE FROM " + preview_TABLE_NAME
				+ " WHERE observationid = " + id, null);
		System.out.println("dobservation " + res.getCount());
		return res;
	}

	public Cursor DeleteObservationdetail(Integer id) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Same as DeleteObservation, but keyed on observationdetailid. Here too, getCount is what
		// runs the delete.
		Cursor res = db.rawQuery("DELETE FROM " + preview_TABLE_NAME
				+ " WHERE observationdetailid = " + id, null);
		System.out.println("dobservationdetail " + res.getCount());
		return res;
	}

	public ArrayList getAllComments() {
		ArrayList array_list = new ArrayList();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from " + preview_TABLE_NAME, null);
		// On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
		// returned. A NULL comment is added as null.
		res.moveToFirst();

		while (res.isAfterLast() == false) {
			array_list.add(res.getString(res.getColumnIndex(COMMENT)));
			res.moveToNext();
		}
		return array_list;
	}

	public Cursor getUniqueObservation() {

		SQLiteDatabase db = this.getReadableDatabase();
		// Each distinct observationid appears once, in column 0.
		Cursor res = db.rawQuery("select DISTINCT observationid from "
				+ preview_TABLE_NAME, null);

		return res;
	}

	public Cursor getUniqueObservationDetail(int observationid) {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(
				"select DISTINCT observationdetailid from " + preview_TABLE_NAME
						+ " where observationid =" + observationid, null);

		return res;
	}

	public Cursor getUniqueObservationname() {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select DISTINCT observationname from "
				+ preview_TABLE_NAME, null);

		return res;
	}

	public Cursor compareimagepath(String path) {

		SQLiteDatabase db = this.getReadableDatabase();
		// path is bound as an argument rather than concatenated. String.valueOf(null) yields the
		// text "null", which is then matched literally.
		Cursor res = db.rawQuery("select observationdetailid from "
				+ preview_TABLE_NAME + " where imagepath = ?",
				new String[] { String.valueOf(path) });

		return res;
	}

	public Cursor getPreviousObservation(int observationid) {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db
				.rawQuery(
						"select position,checkbox,comment,imagepath, observationdetailname from "
								+ preview_TABLE_NAME
								+ " where observationid =" + observationid,
						null);

		return res;
	}

	public Cursor getPreviousPreview(int observationid) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db
				.rawQuery(
						"select position, observationdetailname, comment from "
								+ preview_TABLE_NAME
								+ " where observationid =" + observationid,
						null);

		return res;
	}

	public Cursor getdatabase() {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db
				.rawQuery(
						"select comment, observationdetailname, observationname from "
								+ preview_TABLE_NAME, null);

		return res;
	}

	public Cursor getobservationdetail(String observationname) {

		SQLiteDatabase db = this.getReadableDatabase();
		// observationname is bound as an argument. The result holds comment, observationdetailname
		// and imagepath for every row with that name.
		Cursor res = db
				.rawQuery(
						"select comment, observationdetailname, imagepath from "
								+ preview_TABLE_NAME
								+ "  where observationname = ?",
						new String[] { String.valueOf(observationname) });

		return res;
	}

	public Cursor getFilePath(int observationid) {

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select imagepath from " + preview_TABLE_NAME
				+ " where observationid =" + observationid, null);

		return res;
	}

	public Cursor getDetailFilePath(int observationid) {

		SQLiteDatabase db = this.getReadableDatabase();
		// The argument is compared with observationdetailid, so this returns the image path of one
		// detail rather than of a whole observation.
		Cursor res = db.rawQuery("select imagepath from " + preview_TABLE_NAME
				+ " where observationdetailid =" + observationid, null);

		return res;
	}

	public Cursor getCFTData() {

		SQLiteDatabase db = this.getReadableDatabase();
		// Reads four columns from every row with no filter. The result is empty when the table is.
		Cursor res = db
				.rawQuery(
						"select observationid, observationdetailid, comment, imagepath from "
								+ preview_TABLE_NAME + " ", null);

		return res;
	}

}
