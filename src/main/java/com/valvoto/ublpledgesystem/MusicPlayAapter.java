/*
 * Binds a list of observation titles to rows that each show a checkbox and an edit icon, and
 * routes the user's ticks to the hosting Observation activity through ChangeUI, maindelete and its
 * FolderFile. Titles found in unobstr start ticked with the edit icon showing. Ticking a row
 * passes through gates: the "Wow Fantastic Branch" row needs confirmation when other rows are
 * already recorded, and its Delete wipes the preview database and the activity's image folder.
 * Other rows are refused while the stored observation is the Wow one, or while four or more
 * pending files wait on the device. Unticking asks for confirmation before the activity deletes
 * that row's data, and checkBoxState carries the selection back to callers through GetList.
 */
package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.json.JSONException;

public class MusicPlayAapter extends BaseAdapter{

	 /**
	  * Titles that already have saved data; a row whose title equals one of these is shown ticked
	  * with its edit icon visible.
	  */
	 String []  unobstr;
	 Activity context; 
	 ArrayList <String> title;
	 /**
	  * Set when the Wow row is ticked, so that the later Delete button in AlertDialogWow knows
	  * which row to tick and report.
	  */
	 int wowposition;
	 private PreviewDatabase mydb;
	 /**
	  * Selection per position, returned live by GetList; entries become true only after a tick
	  * passes its gate.
	  */
	 boolean[] checkBoxState;
	 /**
	  * Marks rows whose title was found in unobstr; it is filled only as getView binds each row,
	  * so rows never shown stay false.
	  */
	 boolean[] uncheck; 
	 
	 public MusicPlayAapter(Activity context, ArrayList <String> title,  String [] unobstr) { 
	        super(); 
	        this.context = context; 
	        this.title = title; 
	        this.unobstr=unobstr;
	        mydb = new PreviewDatabase(context);
	        // Both arrays are sized once from the title count, so the title list must not grow
	        // after construction.
	        checkBoxState = new boolean[title.size()];
	        uncheck= new boolean[title.size()]; 
	        
	    } 
	 
	 private class ViewHolder { 
			TextView txtViewTitle; 
			CheckBox cbplay; 
			
			ImageView  edit;
		} 
	 
	@Override
	public int getCount() {
		return title.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are identified only by their position, so the item and its id are never looked up.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	 
	public View getView(final int position, View view, ViewGroup parent) { 
		
		LayoutInflater inflater = context.getLayoutInflater();// Activity's LayoutInflater
        // A new row is inflated on every call and the recycled view is ignored, so each row's
        // listeners capture its own holder and position.
        view = inflater.inflate(R.layout.musicplaylist, null);
        final ViewHolder holder = new ViewHolder();// viewholder object use for add the view to viewholder 
                                                   //this    class and set data to view which used for display 
        
        holder.txtViewTitle =  (TextView)view.findViewById(R.id.musictxt);// textview for list title
        
        holder.cbplay = (CheckBox) view.findViewById(R.id.musiccheck);
        
        holder.edit= (ImageView) view.findViewById(R.id.obedit);
        
        view.setTag(holder);
        
        // The edit icon passes true to ChangeUI, while every checkbox path passes false.
        holder.edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					((Observation)context).ChangeUI(position,true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
        
        // Defaults are reset before matching against unobstr.
        holder.cbplay.setChecked(false);
        holder.edit.setVisibility(View.GONE);
       
        holder.txtViewTitle.setTextColor(Color.WHITE);
        holder.txtViewTitle.setText(title.get(position));
        if(unobstr!=null)
        {
        	
        	for(int i=0;i<unobstr.length;i++)
        	{
        		// The title must equal the whole unobstr entry. The first match wins because of
        		// the break.
        		if(unobstr[i].equals(title.get(position)))
        		{
        			holder.cbplay.setChecked(true);
               		uncheck[position]=true;
               		
        			holder.edit.setVisibility(View.VISIBLE);
        			 
        			break; 
        		}
        		else
        		{
        			
        			holder.cbplay.setChecked(false);
        			// Only entries before a match reach this branch, because a match breaks out;
        			// for unobstr {"A","B"} and title "B", i=0 sets false, then i=1 sets true and
        			// stops.
        			uncheck[position] = false;
        			
        		}
        			
        	}
        }
        
         holder.cbplay.setOnClickListener( new View.OnClickListener() {
				@Override 
				
				public void onClick(View v) {
					
					
					// isChecked already reports the state after the click.
					if (((CheckBox) v).isChecked()) {
						boolean checkbox = false;
						// checkbox becomes true when any bound row was pre-recorded, which decides
						// whether ticking the Wow row needs confirmation.
						for(int i=0;i<uncheck.length;i++)
						{
							System.out.println("checkboxstate "+i+" "+ uncheck[i]);
							if(uncheck[i])
							{
								checkbox=true;
								break;
							}
						}
						// Only the first row's name is read, and getCount is checked before
						// getString so an empty cursor is never read.
						Cursor  chkwow= mydb.getUniqueObservationname();
						chkwow.moveToFirst();
 						// The pattern has no regex special characters, so matches behaves as
 						// whole-string equality here.
 						if(title.get(position).matches("Wow Fantastic Branch"))
						{
							// the Wow row's own position, which the Wow dialog reads as well
							wowposition=position;
							System.out.println("checkbox "+checkbox);
							if(checkbox)
							{
								
								AlertDialogWow(context, "Alert", "This will delete data of other observation(s)",holder);
								
							}
							else
							{
								holder.cbplay.setChecked(true);
								checkBoxState[wowposition] = true;
								if(context instanceof Observation)
								{
									try {
										((Observation)context).ChangeUI(wowposition,false);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
 							}
						}
						else
						{
							// With the Wow observation stored, any other tick is reverted
							// silently.
							if(chkwow.getCount()>0 && chkwow.getString(0).matches("Wow Fantastic Branch"))
							{
								holder.cbplay.setChecked(false);
							}
							else
							{
								int filelength=checkXMLData();
								System.out.println("file length"+filelength);
								// Four or more pending files block new observations; for example,
								// two extra preference files and two zip archives give 4.
								if(filelength>=4)
								{
									holder.cbplay.setChecked(false);
									infoDialog(context, "Alert", "Please send Floor Time visits from Outbox to proceed further");
								}
								else
								{
								checkBoxState[position] = true;
								if(context instanceof Observation)
								{
									try {
										((Observation)context).ChangeUI(position,false);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								}
							}
							
						}
						// The cursor is closed on every path of the ticked branch; the unticked
						// branch never opens one.
						chkwow.close();
						
					} else {
						System.out.println("uncheck");
						
						checkBoxState[position] = false;
						// The state is cleared before the dialog; Cancel checks the view and this
						// array again.
						AlertDialog(context, "Alert", "This will delete data of this observation",title.get(position),holder);
						
						
					}

					}
					}); 
        
        return view;
        
        
	} 
	
	 public boolean[] GetList(){
		 return this.checkBoxState;
	 
	 }
	  
	  	/**
	  	 * On Delete the row stays unticked and the activity deletes by row title; on Cancel the
	  	 * tick is restored, and indexOf finds the first row with that title.
	  	 */
	  	public void AlertDialog( Context ctx, String title, String message,String rowtitle,ViewHolder holder )
		{
			 AlertDialog.Builder b = new AlertDialog.Builder(ctx);
			 		b.setMessage(message);
			 		b.setCancelable(false);
			
			 		b.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
			 			public void onClick(DialogInterface dialog, int which) {
			 				dialog.dismiss();
			 				((Observation) context).maindelete(rowtitle);
			 				
			 		}
			 		});
			b.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					holder.cbplay.setChecked(true);
					checkBoxState[MusicPlayAapter.this.title.indexOf(rowtitle)] = true;
				}
			});
			 		b.setTitle(title);
			 
			 AlertDialog ad = b.create();
			 ad.show();
		}
	  	
/**
 * On Delete the database rows and image files are removed before ChangeUI is told about the Wow
 * row; Cancel leaves it unticked.
 */
public void AlertDialogWow( Context ctx, String title, String message,ViewHolder holder)
{
	 AlertDialog.Builder b = new AlertDialog.Builder(ctx);
	 		b.setMessage(message);
	 		b.setCancelable(false);
	
	 		b.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
	 			public void onClick(DialogInterface dialog, int which) {
	 				dialog.dismiss();
	 				holder.cbplay.setChecked(true);
					DeletedbData();
					DeleteImageFolder();
					
					checkBoxState[wowposition] = true;
					if(context instanceof Observation)
					{
						try {
							((Observation)context).ChangeUI(wowposition,false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	 				
	 		}
	 		});
	 		b.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					holder.cbplay.setChecked(false);
					
				}
			});
	 		b.setTitle(title);
	 		
	 AlertDialog ad = b.create();
	 ad.show();
}


/**
 * Counts pending files: every shared-preferences file except MyPrefsFile.xml, plus each .zip
 * directly inside UBLFLOOR on external storage.
 */
public int checkXMLData()
{
	int length=0;
	// The app's shared_prefs folder sits beside the files directory, under the same parent.
	File prefdirs=new File(context.getFilesDir().getParent()+"/shared_prefs/");  
	String prefdirsfile[]=prefdirs.list();
	for(int i=0;i<prefdirsfile.length;i++)
	{
		if(!prefdirsfile[i].matches("MyPrefsFile.xml"))
			length++;
	}
	
	String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
	filepath=filepath+"/UBLFLOOR/";

    Log.d("Files", "Path: " + filepath);
    File f = new File(filepath);        
    File file[]=null;
    if(f.exists())
    {
    	 // When UBLFLOOR does not exist, file stays null and adds nothing to the count.
    	 file = f.listFiles(new FilenameFilter() {

 		    @Override
 		    public boolean accept(File dir, String name) {
 		        return name.toLowerCase().endsWith(".zip");
 		    }
 		});
    }
    
   
    if(file!=null){
    	length=length+file.length;
    }
	return length;
}
	/**
	 * Shows a message with a single Ok button that only closes it.
	 */
	public static void  infoDialog( Context ctx, String title, String message )
	{
		 AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		 b.setMessage(message);
		 b.setCancelable(false);
		 b.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();  
		 }
		 });
		 b.setTitle(title);
		 AlertDialog ad = b.create();
		 ad.show();
		}
	
	/**
	 * Walks every row of the unique-observation cursor and deletes the preview whose id is in
	 * column 0.
	 */
	public void DeletedbData()
	{
		
		Cursor curunique=mydb.getUniqueObservation();
		final int length = curunique.getCount();
		curunique.moveToFirst();
		if (length > 0) {

			
			for (int i = 0; i < length; i++) {
				final int id = curunique.getInt(0);
				int dcheck = mydb.deletePreview(id);
				System.out.println("delete " + dcheck);  
				curunique.moveToNext(); 
			}

		}
		curunique.close();
	} 

	/**
	 * Deletes only the entries directly inside the activity's FolderFile; the folder itself is
	 * kept, and nested folders are not descended into.
	 */
	public void DeleteImageFolder() {
		
		System.out.println("MusicPlay Adapter Delete Image Folder");
		if(((Observation)context).FolderFile!= null){
			String path = ((Observation)context).FolderFile.getAbsolutePath();
			System.out.println("Delete path "+ path);
					File filelisting = new File(path);
					System.out.println(path);
					if (filelisting.exists()) {
						File[] listoffile = filelisting.listFiles();
						for(int i =0; i<listoffile.length;i++){
							System.out.println("files "+listoffile[i].getAbsolutePath());
							listoffile[i].delete();
						}
					}
		}
	
	}
}
