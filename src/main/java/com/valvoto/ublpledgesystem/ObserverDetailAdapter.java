/*
 * Binds a sectioned list of observation entries, where each entry row has a checkbox, a comment
 * box, a camera icon and a pin icon that marks an attached image. Per-row state lives in parallel
 * arrays indexed by list position (selection, pin, comment, image path, title), and the getters
 * hand these same arrays to the caller. When checkdb is true, the first entry row to be bound
 * loads the saved rows for observationid from PreviewDatabase, then clears the flag. A non-empty
 * "envircheck" value in the ListFile preferences replaces the selection on every entry bind.
 * Ticking is refused while any ticked row has an empty comment. The hosting Observation activity
 * supplies the window size and the camera, and it reports the captured image back through setclip.
 */
package com.valvoto.ublpledgesystem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ObserverDetailAdapter extends ArrayAdapter<Item> {
	/**
	 * Name of the SharedPreferences file from which the "envircheck" selection string is read.
	 */
	public static final String PREFS_NAME = "ListFile";

	private PreviewDatabase mydb;
	private ArrayList<Item> items;
	private LayoutInflater vi;
	boolean[] checkBoxState;
	boolean[] pinstate;
	String[] comments;
	String[] imagepath;
	Context context;
	/**
	 * Holds the last EditText bound at each position.
	 */
	EditText[] obdedit;
	ImageView obpinimage;
	String[] previewtitle;
	String observationid;
	int polength;
	/**
	 * A one-shot flag: saved data is loaded on the first entry bind, and only then.
	 */
	boolean checkdb = false;
	/**
	 * Holds the result of the latest empty-comment scan run by a tick.
	 */
	boolean checkcomments = true;
	/**
	 * Becomes true after any comment edit, allowed tick, untick or camera tap on a ticked row;
	 * getcheckback reports it.
	 */
	boolean checkback = false;
	SharedPreferences settings;
	SharedPreferences.Editor editor;

	public ObserverDetailAdapter(Context context, ArrayList<Item> items,
			String observationid, boolean checkdb) {
		super(context, 0, items);

		this.context = context;
		mydb = new PreviewDatabase(context);
		this.items = items;
		this.checkdb = checkdb;
		// comments is still null at this point, so the arrays are always allocated; imagepath
		// starts as "" while comments and previewtitle start as null.
		if (comments == null) {
			comments = new String[items.size()];
			imagepath = new String[items.size()];
			obdedit = new EditText[items.size()];
			previewtitle = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				imagepath[i] = "";
			}
		}
		this.observationid = observationid;
		checkBoxState = new boolean[items.size()];
		pinstate = new boolean[items.size()];
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		editor = settings.edit();

	}

	private class ViewHolder {
		TextView txtViewTitle;
		CheckBox cbplay;
		EditText obedit;
		RelativeLayout detailrl;
		ImageView pinimage, camimage;
	}

	public int getCount() {

		return items.size();
	}

	public String[] getComments() {

		return comments;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Item i = items.get(position);
		// Rows alternate between a lighter gray (128) on even positions and a darker one (85) on
		// odd positions, and section rows count toward the parity.
		int pos = position%2;
		if (i != null) {
			if (i.isSection()) {
				SectionItem si = (SectionItem) i;
				// Section headers get no click or long-click handling.
				v = vi.inflate(R.layout.list_item_section, null);

				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v
						.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
			} else {
				final EntryItem ei = (EntryItem) i;
				v = vi.inflate(R.layout.observerdetail, null);
				final RelativeLayout detailrl=(RelativeLayout)v.findViewById(R.id.detailrl);
				
				if (pos == 0) {
				   
				    detailrl.setBackgroundColor(Color.rgb(128, 128, 128));
				    
				  }
				  else {
				    
				    detailrl.setBackgroundColor(Color.rgb(85, 85, 85));
				  }
				
				// The stored value is comma-separated booleans, so "true,false,true" gives
				// {true,false,true}; the array's length then sets which positions can be indexed.
				String boxcheck = settings.getString("envircheck", "");
				if(!boxcheck.matches("")) {
					checkBoxState=parseBooleans(boxcheck);
				}
				
				final TextView title = (TextView) v.findViewById(R.id.textob);
				CheckBox cbplay = (CheckBox) v.findViewById(R.id.checkob);
	            final	ImageView camimage = (ImageView) v.findViewById(R.id.camimage);
				final EditText obedit = (EditText) v.findViewById(R.id.obedit);
				obdedit[position] = obedit;

				title.setTextSize(12);

				if (ei.title.matches("No Observation.")) {
					obedit.setHint("Please give your feedback");
				} else {
					obedit.setHint("Please suggest an action plan");
				}

				// The comment box is 6% of the screen height and 60% of its width, so a 1920x1080
				// display gives 115 by 648 pixels.
				int obeditheight=getWindowHeight()*6/100;
				int obeditwidth=getWindowWidth()*60/100;
				RelativeLayout.LayoutParams obeditparams = new RelativeLayout.LayoutParams(
						obeditwidth, obeditheight);
				obeditparams.addRule(RelativeLayout.BELOW, R.id.pinrl);
				obeditparams.addRule(RelativeLayout.RIGHT_OF,R.id.checkob);
				obedit.setLayoutParams(obeditparams);
				obedit.setTextSize(10);
				obedit.setVisibility(View.GONE);
				obedit.setVisibility(View.GONE);
				if (checkdb) {
					// restore saved selections, comments and images for this observation
					Cursor po = editobserver();
					po.moveToFirst();
					polength = po.getCount();
					if (polength > 0) {
						for (int k = 0; k < polength; k++) {
							// Column 0 holds the list position, 2 the comment, 3 the image path
							// and 4 the title; an image path of "0" means no pin.
							int posi = po.getInt(0);
							checkBoxState[posi] = true;
							comments[posi] = po.getString(2);
							imagepath[posi] = po.getString(3);
							previewtitle[posi] = po.getString(4);
							if (imagepath[posi].matches("0")) {
								pinstate[posi] = false;
							} else {
								pinstate[posi] = true;
							}

							po.moveToNext();
						}

					}
					po.close();
					// Clearing the flag keeps later binds from overwriting in-session edits with
					// the saved data.
					checkdb = false;

				}

				ImageView pinimage = (ImageView) v.findViewById(R.id.pinimage);
				// Keeps only the most recently bound pin view.
				this.obpinimage = pinimage;
				if (pinstate[position]) {
					pinimage.setVisibility(View.VISIBLE);
				} else {
					pinimage.setVisibility(View.GONE);
				}

				if (comments != null) {
					// The text is set before the watcher is attached, so filling the box does not
					// mark checkback.
					obedit.setText(comments[position]);
				}
				TextWatcher mTextEditorWatcher = new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					public void afterTextChanged(Editable s) {
						try {

							checkback = true;
							// Each edit is stored straight into comments for this position.
							comments[position] = String.valueOf(s);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				};
				obedit.addTextChangedListener(mTextEditorWatcher);
				if (checkBoxState != null) {
					if (checkBoxState[position]) {
						obedit.setVisibility(View.VISIBLE);
					} else {
						obedit.setVisibility(View.GONE);
					}
				}

				cbplay.setChecked(checkBoxState[position]);
				cbplay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Scans every row, and the first ticked row with an empty comment blocks
						// this tick; for example, if row 2 is ticked with "" and the user ticks
						// row 5, a notice shows and row 5 is reverted. The clicked row is not yet
						// true in checkBoxState, so its own empty comment does not block it.
						if (((CheckBox) v).isChecked()) {
							checkback = true;
							int count = getCount();
							for (int i = 0; i < count; i++) {
								System.out.println("comments " + i + " "
										+ "checkboxstate " + checkBoxState[i]);
								if (checkBoxState[i]) {
									if (comments[i].matches("")) {
										checkcomments = false;
										infoDialog(context, "Notification",
												"Please suggest an action plan");
										checkBoxState[position] = false;
										obedit.setVisibility(View.GONE);
										obedit.setText("");
										cbplay.setChecked(false);
										break;
									} else {
										checkcomments = true;
									}
								} else {
									checkcomments = true;
								}
							}
							// Holds the value from the last row scanned, or false when the scan
							// stopped at a blocking row.
							if (checkcomments) {
								checkBoxState[position] = true;
								obedit.setVisibility(View.VISIBLE);

								if (comments != null) {
									obedit.setText(comments[position]);
								}
							}
						} else {
							// Unticking clears the row's pin, image path and comment.
							pinimage.setVisibility(View.GONE);
							pinstate[position] = false;
							imagepath[position] = "";
							comments[position] = "";
							checkBoxState[position] = false;
							obedit.setVisibility(View.GONE);
						}

					}
				});
				camimage.setBackgroundResource(R.drawable.camera);
				camimage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The camera opens only for a ticked row, and it receives the pin view so
						// that setclip can show it later.
						if (checkBoxState[position]) {
							if (context instanceof Observation) {
								checkback = true;
								((Observation) context).CameraOn(position,
										pinimage);
							}
						}
						else
				          {
				             infoDialog(context, "Notification", "Please select the observation");
				          } 
					}
				});

				// Reading the text back turns a null comment into "", so a bound row's comment is
				// never null afterwards.
				comments[position] = obedit.getText().toString();

				title.setText(ei.title);
				previewtitle[position] = ei.title;
			}
		}

		return v;
	}
	protected void startActivityForResult(Intent intent, int requestCode) {

	}

	public boolean[] GetList() {
		return checkBoxState;

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	/**
	 * Any token other than "true" (ignoring case) parses as false, and an empty string returns
	 * null.
	 */
	public static boolean[] parseBooleans(String str)
	{
		 if(!str.matches(""))
		 {
			 String[] items = str.split(",");
			 boolean[] results = new boolean[items.length];
		      
			   for (int i = 0; i < items.length; i++) 
			   {
				   results[i] = Boolean.parseBoolean(items[i]);
			   }
			   return results;
		}
		 else
			return null;
		
	}
	public static void infoDialog(Context ctx, String title, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		b.setMessage(message);
		b.setCancelable(false);
		b.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setTitle(title);

		AlertDialog ad = b.create();
		ad.show();
	}

	/**
	 * Records the image path for the row and shows its pin.
	 */
	public void setclip(int position, ImageView iv, String path) {

		pinstate[position] = true;
		iv.setVisibility(View.VISIBLE);
		imagepath[position] = path;
	}

	public boolean[] getpin() {

		return pinstate;
	}

	public int getWindowHeight() {
		int windowheight=((Observation)context).getWindowManager().getDefaultDisplay().getHeight();
		return windowheight;
	}
	
	public int getWindowWidth() {
		int windowwidth=((Observation)context).getWindowManager().getDefaultDisplay().getWidth();
		return windowwidth;
	}
	/**
	 * These getters return the same arrays the adapter writes to, so later edits show through
	 * them.
	 */
	public boolean[] getcheckbox() {
		if (checkBoxState != null) {
			return checkBoxState;
		} else {
			return null;
		}

	}
	public String[] getimagepath() {
		if (imagepath != null) {

			return imagepath;
		} else {

			return null;
		}
	}

	public String[] getcomments() {
		if (comments != null) {

			return comments;
		} else {
			return null;
		}
	}

	public boolean getcheckback() {
		return checkback;
	}

	public String[] getpreviewtitle() {

		if (previewtitle != null) {
			return previewtitle;

		} else {
			return null;
		}
	}

	public Cursor editobserver() {

		// observationid must be a decimal integer; Integer.parseInt throws NumberFormatException
		// otherwise.
		Cursor po = mydb.getPreviousObservation(Integer.parseInt(observationid));
		return po;

	}

	/**
	 * Returns true when the database table has at least one row.
	 */
	public boolean checkDatabase() {
		Cursor po1 = mydb.getdatabase();
		int po1length = po1.getCount();
		po1.close();
		if (po1length > 0) {

			return true;
		} else {
			return false;
		}

	}

	/**
	 * Returns true when at least one comment is non-null and non-empty; a null array gives false.
	 */
	public boolean checkcomment() {
		boolean chk = false;
		if (comments != null) {
			for (int i = 0; i < comments.length; i++) {
				if (comments[i] != null && !comments[i].matches("")) {
					chk = true;
				}

			}
			return chk;
		} else {
			return chk;
		}

	}

	/**
	 * Returns true when any row is ticked.
	 */
	public boolean checkbox() {
		boolean chk = false;
		if (checkBoxState != null) {
			for (int i = 0; i < checkBoxState.length; i++) {
				if (checkBoxState[i]) {
					chk = true;
				}

			}
			return chk;
		} else {
			return chk;
		}

	}
	
}
