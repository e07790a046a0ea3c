/*
 * Lets the user pick a branch in one of two ways: typing part of its name, which runs a LIKE query
 * on the local Branches table and shows the matches in a drop-down list, or pressing find, which
 * takes a device location fix, ranks every branch by distance and fills the detail fields with the
 * nearest one. The text watcher, the list click handler and the location path share the lists
 * address (what the list shows) and dbrec (the record behind each row), filled in the same order
 * so a row position indexes both. The flags checkfind, checkaddlist and checklist1 keep setText
 * calls made by the code from restarting the text search, and distcheck limits the nearest-branch
 * search to once per find. Continue hands the chosen branch name and number to Observation unless
 * checkXMLData counts four or more pending items; the same count drives the outbox badge.
 */
package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Passes itself as the LocationListener to requestLocationUpdates, so fixes from both the network
 * and GPS providers arrive in onLocationChanged on this activity.
 */
public class BranchLocation extends Activity implements LocationListener{
	
	/**
	 * Replaced with a new BranchAdapter each time address is refilled, by the text watcher or by
	 * Printdis.
	 */
	BranchAdapter adapter;
	RelativeLayout outboxrl;
	TextView branchcode,branchcodedetail,branchname,branchnamedetail,districttxt,
	districttxtdetail,regiontxt,regiontxtdetail,addresstxt,addresstxtdetail,outboxtxt;
	EditText edittxtbranch;
	String[] latitude=null,longitude=null;
	/**
	 * Copied from the first usable fix in onLocationChanged and used by getlocation as the
	 * starting point for every branch distance.
	 */
	float currentlng=0,currentlat=0;
	/**
	 * distcheck is 0 while a find is waiting for a fix and 1 once getlocation has run for it; the
	 * find button and onResume reset it to 0.
	 */
	int listdistance[],distcheck=0;
	ListView branchlist;
	/**
	 * Holds the names the list shows, index for index with dbrec, so onItemClick can use the
	 * clicked position directly in dbrec.
	 */
	ArrayList<String> address;
	ArrayList<DatabaseRecord> dbrec;
	/**
	 * checkfind is true while a location search is filling the screen, checkaddlist is false only
	 * for the setText made by a list selection, and checklist1 is true after a selection so the
	 * next typed search keeps the list hidden.
	 */
	boolean checkfind =false,checklist1=false,checkaddlist=true;


	/**
	 * Written by getappLocation and kept between calls. When only GPS is enabled and this field
	 * already holds a fix, GPS is not asked again and the old fix is returned.
	 */
	Location location; 	// location
		double llatitude; // latitude
		double llongitude; // longitude
		
		
		// The minimum time between updates in milliseconds
		 private static final long MIN_TIME_BW_UPDATES = 1; 
	    // The minimum distance to change Updates in meters
		 private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;  
		 /**
		  * Static and assigned only in getappLocation; onDestroy unregisters this activity from it
		  * only when it has been set.
		  */
		 private static LocationManager locationManager;     
		private String provider;
		
		// Updating Location
		static ProgressDialog progressDialog;
		
		/**
		 * Filled by a list selection or by Printdis and sent to Observation as the brname and
		 * brnum extras. Both stay null until one of those runs.
		 */
		String branchnamestr=null,branchnumstr=null;
		boolean checkedit=true;
		
		// flag for GPS status
	    public boolean isGPSEnabled = false;
	     
	    // flag for network status
	    boolean isNetworkEnabled = false;
	     
	    // flag for whether a location provider is available
	    boolean canGetLocation = false;
	    
	    
	  @Override
      public void onCreate(Bundle savedInstanceState) { 
       	 // Every size and margin below is a percentage of the current window size, so the layout
       	 // scales with the screen. branchlist is looked up near the end of this method, but the
       	 // listeners that use it only run on user events, after onCreate has returned.
       	 super.onCreate(savedInstanceState);
       	 setContentView(R.layout.branchlocation);
             
       	 dbrec = new ArrayList<DatabaseRecord>();
       	 	
       	 address = new ArrayList<String>();
    	  RelativeLayout branchlrl=(RelativeLayout) findViewById(R.id.branchlrl); 
     	 // A touch anywhere on the background closes the keyboard and the drop-down list.
     	 branchlrl.setOnTouchListener(new View.OnTouchListener() {

     	        @Override    
     	        public boolean onTouch(View v, MotionEvent event) {
     	        	hideKeyboard();
     	        	if (branchlist.getVisibility()==ListView.VISIBLE)
     	        		branchlist.setVisibility(ListView.GONE);
     	            // Returning false leaves the touch unconsumed, so the layout still handles it
     	            // as usual.
     	            return false;
     	        }
     	    });
     	 
     	 
     	// The percentage is multiplied before dividing to keep integer precision; for example, a
     	// 1280 px window height gives 13*1280/100 = 166 px.
     	int sbrtxttop=13*getWindowHeight()/100;
        int sbrtxtleft=9*getWindowWidth()/100;
        TextView selectbranchxt=(TextView) findViewById(R.id.selectbrtxt);
     	RelativeLayout.LayoutParams sbrtxtparams = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT),
     			(ViewGroup.LayoutParams.WRAP_CONTENT));
     	sbrtxtparams.setMargins(sbrtxtleft, sbrtxttop, 0,0);
     	selectbranchxt.setLayoutParams(sbrtxtparams);
     	
     	
     	// EditText box
     	int etbheight=6*getWindowHeight()/100;
     	int etbwidth=68*getWindowWidth()/100;
     	int etbtop=1*getWindowHeight()/100;
     	int etbleft=9*getWindowWidth()/100;
     	edittxtbranch=(EditText) findViewById(R.id.edittxtbranch);
     	RelativeLayout.LayoutParams edtxtbparams = new RelativeLayout.LayoutParams(etbwidth,etbheight);
     	edtxtbparams.setMargins(etbleft, etbtop, 0,0);
     	edtxtbparams.addRule(RelativeLayout.BELOW, R.id.selectbrtxt);
     	edittxtbranch.setLayoutParams(edtxtbparams);
     	edittxtbranch.setTextSize(11);
     	
    
        // Runs a name search on each edit, except while a location search or a list selection is
        // writing into the box.
        TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, 
        int count, int after) {
        	
        }
        public void onTextChanged(CharSequence s, int start, 
        		int before, int count) {
        	// A selection sets checkaddlist to false and a find sets checkfind to true before
        	// their setText calls, so that text does not start a query of its own.
        	if (checkaddlist==true &&checkfind==false){

        	String str=String.valueOf(s);
        	
        	// An empty box hides the list, and address and dbrec keep their previous contents.
        	if (str.matches("")){
        		branchlist.setVisibility(ListView.GONE);
        	}
        	else {
        	UBLdb ubldb=new UBLdb(BranchLocation.this);
        	// Single quotes are doubled so the typed text stays inside the SQL string literal; a'b
        	// becomes '%a''b%'.
        	Cursor cdb=ubldb.GetQuery("Select * from Branches where BranchName like '%"+str.replace("'","''")+"%'");
        	int count1=cdb.getCount();
        	cdb.moveToFirst();
        	
        	try{
        		
        			
        		// Right after a selection checklist1 is true, so this query refreshes the lists
        		// but keeps them hidden; it is reset to false below, and the next keystroke shows
        		// the list.
        		if (checklist1==false)
        			branchlist.setVisibility(ListView.VISIBLE);
        		else
        			branchlist.setVisibility(ListView.GONE);
        		// Both lists are cleared together so that they refill in step, row for row.
        		address.clear();
        		dbrec.clear();
        		
        		// The cursor starts on the first row (moveToFirst above), and each pass reads one
        		// row before advancing. A zero count leaves both lists empty.
        		for (int i=0;i<count1;i++){
					 address.add(cdb.getString(1));
					 dbrec.add(new DatabaseRecord(cdb.getFloat(5),cdb.getFloat(6),cdb.getString(2),
							cdb.getString(4),cdb.getString(3),cdb.getString(0),cdb.getString(1)));
					 cdb.moveToNext();
				 }
        		cdb.close();
        		ubldb.close();
        		// A fresh adapter is attached so the list reflects the newly filled address.
        		adapter = new BranchAdapter(BranchLocation.this,address);
     		   branchlist.setAdapter(adapter);
     		   checklist1=false;
        		
        	}
        	catch(Exception ex){
        		ex.printStackTrace();
        	}
        	}
        	}
        	// Runs for every edit, so a blocked setText from a selection only blocks that one
        	// change.
        	checkaddlist=true;	
		}
        	
    
        	public void afterTextChanged(Editable s) {
        		
        	}
        };
        edittxtbranch.addTextChangedListener(mTextEditorWatcher);
        
        // Tapping the box toggles the list. Opening it needs at least one entry in address, and
        // closing it also hides the keyboard.
        edittxtbranch.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (branchlist.getVisibility()==ListView.VISIBLE){
	        		branchlist.setVisibility(ListView.GONE);
	        		hideKeyboard();
				}
				else{
	        		if (address.size()!=0)
	        			branchlist.setVisibility(ListView.VISIBLE);
	        	}

        		
				
			}
		});
        
        // Half a percent of height cannot be done in integer math, so this uses float and
        // truncates; for a 1280 px height, 0.5*1280/100 = 6.4 gives 6 px.
        int editbtnheight=6*getWindowHeight()/100;
     	int editbtnwidth=17*getWindowWidth()/100;
     	int editbtntop=(int) (0.5f*getWindowHeight()/100f);
     	ImageButton editbtn=(ImageButton) findViewById(R.id.editbtn);
     	RelativeLayout.LayoutParams editbtnparams = new RelativeLayout.LayoutParams(editbtnwidth,editbtnheight);
     	editbtnparams.addRule(RelativeLayout.BELOW, R.id.selectbrtxt);
     	editbtnparams.addRule(RelativeLayout.RIGHT_OF, R.id.edittxtbranch);
     	editbtnparams.setMargins(0, editbtntop, 0,0);
     	editbtn.setLayoutParams(editbtnparams);
     	
    
     	
     	// Same toggle as tapping the text box, but the keyboard is left as it is.
     	editbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				 if (branchlist!=null){
					 if (branchlist.getVisibility() == ListView.GONE)
					 {

						if (address.size()!=0)
							branchlist.setVisibility(ListView.VISIBLE);
	 
					 }
					 else
					 {
						 
						 branchlist.setVisibility(ListView.GONE);
					 }
				 }
				

	     		  	     
	       	}
			});
     	
     	
     	// The find button sits under the text box, 52% of the width from the left edge.
     	int findheight=(int) (6.5f*getWindowHeight()/100f);
     	int findwidth=43*getWindowWidth()/100;
     	int findleft=52*getWindowWidth()/100;
     	int findtop=(int) (1.5f*getWindowHeight()/100f);
     	ImageButton findbtn=(ImageButton) findViewById(R.id.findbtn);
     	RelativeLayout.LayoutParams findbtnparams = new RelativeLayout.LayoutParams(findwidth,findheight);
     	findbtnparams.addRule(RelativeLayout.BELOW, R.id.edittxtbranch);
     	findbtnparams.setMargins(findleft, findtop, 0,0);
     	findbtn.setLayoutParams(findbtnparams);
     	
    
     	
     	// Starts a nearest-branch search. It needs an active network; the position comes from
     	// getappLocation.
     	findbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

	    		  if (isNetworkAvailable() == true)
	    	       	 {
	    		        			 
	    		            // checkfind blocks the text watcher while Printdis writes the nearest
	    		            // branch name into the box, and distcheck 0 lets the next usable fix
	    		            // run the search.
	    		            checkfind=true;
	    	    		    distcheck=0;
				        	// The lists are emptied because getlocation appends a record for every
				        	// branch to dbrec.
				        	if (dbrec.size()!=0){
				        		    dbrec.clear();
				    	    		address.clear();
				        	}
	    		        	
	    	             // Getting location co-ordinates
	    		           Location location = getappLocation();	 
	    		           if (location!=null){
	    		           // A last known fix is used at once through the same path as a live
	    		           // update. When there is none, the updates registered in getappLocation
	    		           // can still deliver one later.
	    		           onLocationChanged(location);}
	    		           else
	    		           {
	    		        	   checkfind=false;
	    		        	   // Clears checkfind so typing works again. The dialog's Ok opens the
	    		        	   // "Updating Locations" progress dialog that onResume and
	    		        	   // onLocationChanged check for.
	    		        	   noLocationDialog(BranchLocation.this,"Location Service Disabled","Please "+"enable location Services through Settings menu of your device.");
	    		           }
	    			 }
	    		   else
	    		   {
					noNetworkDialog(BranchLocation.this,"Alert","Internet Not Available");
	    		   }
			}
		});
     	
     	
     	// Divider lines are 0.5% of the height thick and 85% of the width wide, centred under the
     	// row above.
     	int lineheight=(int) (0.5f*getWindowHeight()/100f);
     	int linewidth=85*getWindowWidth()/100;
     	int linetop=1*getWindowHeight()/100;
      	ImageView line1 = (ImageView)findViewById(R.id.line1);
      	RelativeLayout.LayoutParams line1params = new RelativeLayout.LayoutParams(linewidth,lineheight);
      	line1params.addRule(RelativeLayout.BELOW,R.id.findbtn);
      	line1params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      	line1params.setMargins(0, linetop, 0,0);
      	line1.setLayoutParams(line1params);
      	
      	
    
      	
        // Labels start at 9% of the width and their detail values at 35%, so each label and its
        // value share one row.
        int brcleft=9*getWindowWidth()/100;
        int brctop=1*getWindowHeight()/100;
        int brcdleft=35*getWindowWidth()/100;
     	branchcode=(TextView) findViewById(R.id.branchcodetxt);
     	RelativeLayout.LayoutParams brcparams = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT),
     			(ViewGroup.LayoutParams.WRAP_CONTENT));
     	brcparams.setMargins(brcleft, brctop, 0,0);
     	brcparams.addRule(RelativeLayout.BELOW,R.id.line1);
     	branchcode.setLayoutParams(brcparams);
     	
    
     
     	
     	branchcodedetail=(TextView) findViewById(R.id.branchcodetxtdetail);
     	RelativeLayout.LayoutParams brcdparams = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT),
     			(ViewGroup.LayoutParams.WRAP_CONTENT));
     	brcdparams.setMargins(brcdleft, brctop, 0,0);
     	brcdparams.addRule(RelativeLayout.BELOW,R.id.line1);
     	branchcodedetail.setLayoutParams(brcdparams);
     	
    
     	
     	
        ImageView line2 = (ImageView)findViewById(R.id.line2);
      	RelativeLayout.LayoutParams line2params = new RelativeLayout.LayoutParams(linewidth,lineheight);
      	line2params.addRule(RelativeLayout.BELOW,R.id.branchcodetxtdetail);
      	line2params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      	line2params.setMargins(0, linetop, 0,0);
      	line2.setLayoutParams(line2params);
      	
      	
    
      	
        // Name and address cells are limited to 60% of the width so long text wraps instead of
        // running off the screen.
        int brnwidth=60*getWindowWidth()/100;
     	branchname=(TextView) findViewById(R.id.branchnametxt);
     	RelativeLayout.LayoutParams brnparams = new RelativeLayout.LayoutParams(brnwidth,(ViewGroup.LayoutParams.WRAP_CONTENT));
     	brnparams.setMargins(brcleft, brctop, 0,0);
     	brnparams.addRule(RelativeLayout.BELOW,R.id.line2);
     	branchname.setLayoutParams(brnparams);
     
     	
     	branchnamedetail=(TextView) findViewById(R.id.branchnametxtdetail);
     	RelativeLayout.LayoutParams brndparams = new RelativeLayout.LayoutParams(brnwidth,(ViewGroup.LayoutParams.WRAP_CONTENT));
     	brndparams.setMargins(brcdleft, brctop, 0,0);
     	brndparams.addRule(RelativeLayout.BELOW,R.id.line2);
     	branchnamedetail.setLayoutParams(brndparams);
     
     	
        ImageView line3 = (ImageView)findViewById(R.id.line3);
      	RelativeLayout.LayoutParams line3params = new RelativeLayout.LayoutParams(linewidth,lineheight);
      	line3params.addRule(RelativeLayout.BELOW,R.id.branchnametxtdetail);
      	line3params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      	line3params.setMargins(0, linetop, 0,0);
      	line3.setLayoutParams(line3params);
      	

      	
     	districttxt=(TextView) findViewById(R.id.districttxt);
     	RelativeLayout.LayoutParams dtxtparams = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT),
     			(ViewGroup.LayoutParams.WRAP_CONTENT));
     	dtxtparams.setMargins(brcleft, brctop, 0,0);
     	dtxtparams.addRule(RelativeLayout.BELOW,R.id.line3);
     	districttxt.setLayoutParams(dtxtparams);
     	

      	districttxtdetail=(TextView) findViewById(R.id.districttxtdetail);
     	RelativeLayout.LayoutParams dtxtdparams = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT),
     			(ViewGroup.LayoutParams.WRAP_CONTENT));
     	dtxtdparams.setMargins(brcdleft, brctop, 0,0);
     	dtxtdparams.addRule(RelativeLayout.BELOW,R.id.line3);
     	districttxtdetail.setLayoutParams(dtxtdparams);
     	
     
      	
        ImageView line4 = (ImageView)findViewById(R.id.line4);
      	RelativeLayout.LayoutParams line4params = new RelativeLayout.LayoutParams(linewidth,lineheight);
      	line4params.addRule(RelativeLayout.BELOW,R.id.districttxtdetail);
      	line4params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      	line4params.setMargins(0, linetop, 0,0);
      	line4.setLayoutParams(line4params);
      	
    
    
      	
     	regiontxt=(TextView) findViewById(R.id.regiontxt);
     	RelativeLayout.LayoutParams rtxtparams = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT),
     			(ViewGroup.LayoutParams.WRAP_CONTENT));
     	rtxtparams.setMargins(brcleft, brctop, 0,0);
     	rtxtparams.addRule(RelativeLayout.BELOW,R.id.line4);
     	regiontxt.setLayoutParams(rtxtparams);
     	
    
     	
     	
     	regiontxtdetail=(TextView) findViewById(R.id.regiontxtdetail);
     	RelativeLayout.LayoutParams rtxtdparams = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT),
     			(ViewGroup.LayoutParams.WRAP_CONTENT));
     	rtxtdparams.setMargins(brcdleft, brctop, 0,0);
     	rtxtdparams.addRule(RelativeLayout.BELOW,R.id.line4);
     	regiontxtdetail.setLayoutParams(rtxtdparams);
     	
     
     	
      	
        ImageView line5 = (ImageView)findViewById(R.id.line5);
      	RelativeLayout.LayoutParams line5params = new RelativeLayout.LayoutParams(linewidth,lineheight);
      	line5params.addRule(RelativeLayout.BELOW,R.id.regiontxtdetail);
      	line5params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      	line5params.setMargins(0, linetop, 0,0);
      	line5.setLayoutParams(line5params);
     
      	// The address row uses a 3% top margin instead of 1%, and line6 below uses the same gap.
      	int atxttop=3*getWindowHeight()/100;
      	int atxtwidth=60*getWindowWidth()/100;
     	addresstxt=(TextView) findViewById(R.id.addresstxt);
     	RelativeLayout.LayoutParams atxtparams = new RelativeLayout.LayoutParams(atxtwidth,(ViewGroup.LayoutParams.WRAP_CONTENT));
     	atxtparams.setMargins(brcleft, atxttop, 0,0);
     	atxtparams.addRule(RelativeLayout.BELOW,R.id.line5);
     	addresstxt.setLayoutParams(atxtparams);
     
     	
     	addresstxtdetail=(TextView) findViewById(R.id.addresstxtdetail);
     	RelativeLayout.LayoutParams atxtdparams = new RelativeLayout.LayoutParams(atxtwidth,(ViewGroup.LayoutParams.WRAP_CONTENT));
     	atxtdparams.setMargins(brcdleft, atxttop, 0,0);
     	atxtdparams.addRule(RelativeLayout.BELOW,R.id.line5);
     	addresstxtdetail.setLayoutParams(atxtdparams);
     
     	
        ImageView line6 = (ImageView)findViewById(R.id.line6);
      	RelativeLayout.LayoutParams line6params = new RelativeLayout.LayoutParams(linewidth,lineheight);
      	line6params.addRule(RelativeLayout.BELOW,R.id.addresstxtdetail);
      	line6params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      	line6params.setMargins(0, atxttop, 0,0);
      	line6.setLayoutParams(line6params);
      	

     	int contheight=(int) (6.5f*getWindowHeight()/100f);
     	int contwidth=33*getWindowWidth()/100;
     	int contleft=61*getWindowWidth()/100;
     	// Continue and outbox both sit 86.5% down the window, so they line up near the bottom.
     	int conttop=(int) (86.5f*getWindowHeight()/100f);
     	ImageButton contbtn=(ImageButton) findViewById(R.id.continuebtn);
     	RelativeLayout.LayoutParams contbtnparams = new RelativeLayout.LayoutParams(contwidth,contheight);
     	contbtnparams.setMargins(contleft,conttop, 0,0);
     	contbtn.setLayoutParams(contbtnparams);
     	
     
     	
     	
     	// Moves on only when a branch is shown and fewer than four pending items exist.
     	contbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
			System.out.println("cont.. branch name "+branchname.getText().toString());
			// The detail still reads "Unspecified" until a selection or a find has written a
			// branch name into it.
			if (branchnamedetail.getText().toString().matches("Unspecified"))
				infoDialog(BranchLocation.this,"Notification", "Select Branch Location");
			else {
				int filelength=checkXMLData();
				System.out.println("file length"+filelength);
				// For example, three pending files let the user continue, while four or more block
				// Continue until the outbox is sent.
				if(filelength>=4)
				{
					infoDialog(BranchLocation.this,"Notification", "Please send Floor Time visits from Outbox to proceed further");
				}
				else {
					// finish() closes this screen, so going back from Observation does not return
					// here.
					finish();
					Intent intent = new Intent(BranchLocation.this, Observation.class);
					intent.putExtra("brname",branchnamestr);
					intent.putExtra("brnum",branchnumstr);
					startActivity(intent);
				}
				
			}
				
			}
		});
  
         
	 // The drop-down matches the text box's left margin and width and opens directly beneath it.
	 int listwidth=68*getWindowWidth()/100;
	 int listheight=50*getWindowHeight()/100;
	 int branchleft=9*getWindowWidth()/100;
	 branchlist=(ListView)findViewById(R.id.branchlist);
	 RelativeLayout.LayoutParams listparams = new RelativeLayout.LayoutParams(listwidth,listheight);
	 listparams.addRule(RelativeLayout.BELOW,R.id.edittxtbranch);
	 listparams.setMargins(branchleft, 0, 0,0);
	 branchlist.setLayoutParams(listparams);	
	 branchlist.setBackgroundColor(Color.BLACK);
	 // A semi-transparent black background keeps the fields behind the list faintly visible.
	 branchlist.setAlpha(0.7f);

	 // Copies the clicked record into the detail fields and the text box.
	 branchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      	       public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
      	    	 branchlist.setVisibility(ListView.GONE);
  				hideKeyboard();
      	    	   checklist1=true;
      	    	   // checkaddlist false makes the text watcher skip the setText below, so
      	    	   // selecting a name does not trigger another query.
      	    	   checkaddlist=false;
      	    	   System.out.println("position "+position+" dbrec size "+dbrec.size());
      		 		// position indexes dbrec directly, because address and dbrec are always
      		 		// refilled in the same order.
      		 		if (dbrec.size()!=0){
      		 		branchnamestr=dbrec.get(position).getbranchname();
 					branchnumstr=dbrec.get(position).getbranchno();
			     	branchcode.setText("Branch Code:");
			     	branchcodedetail.setText(""+dbrec.get(position).getbranchno());
			     	branchname.setText("Branch Name:");
			     	branchnamedetail.setText(""+dbrec.get(position).getbranchname());
			     	districttxt.setText("District:");
			     	districttxtdetail.setText(""+dbrec.get(position).getdistrict());
			     	regiontxt.setText("Region:");
			     	regiontxtdetail.setText(""+dbrec.get(position).getregion());
			     	addresstxt.setText("Address:");
			     	addresstxtdetail.setText(""+dbrec.get(position).getaddress());
			     	// The watcher sees this change, skips it because checkaddlist is false, and
			     	// then sets checkaddlist back to true.
			     	edittxtbranch.setText(dbrec.get(position).getbranchname());
			     	
			     	checklist1=true;
		     	}
      		 		checkfind=false;
      		 		checklist1=true;
                   } });
      
      
      	// The outbox group shares the bottom row with Continue, starting 5% from the left.
      	int outbtnwidth=32*getWindowWidth()/100;
      	int outbtnheight=6*getWindowHeight()/100;
      	int outbtnleft=5*getWindowWidth()/100;
      	int outbtntop=(int) (86.5f*getWindowHeight()/100f);
      	outboxrl=(RelativeLayout) findViewById(R.id.outboxrl);
      	RelativeLayout.LayoutParams outboxrlparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
  				ViewGroup.LayoutParams.WRAP_CONTENT);
          outboxrlparams.addRule(RelativeLayout.BELOW, R.id.oblist);
          outboxrlparams.setMargins(outbtnleft, outbtntop, 0,0);
         	outboxrl.setLayoutParams(outboxrlparams);
      	
      	ImageButton outbox=(ImageButton) findViewById(R.id.outboxbtn);
      	RelativeLayout.LayoutParams outboxparams = new RelativeLayout.LayoutParams(outbtnwidth,outbtnheight);
      	outbox.setLayoutParams(outboxparams);
      	// Like Continue, this finishes the screen before opening Outbox, passing checkout=outbox.
      	outbox.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v){
				finish();
				Intent outboxintent = new Intent(BranchLocation.this,Outbox.class);
				outboxintent.putExtra("checkout","outbox");
				startActivity(outboxintent);
			
			}
  		});
          
          outboxtxt=(TextView) findViewById(R.id.outboxtxt);
          outboxtxt.setTextSize(14);
          outboxtxt.setTextColor(Color.RED);
          // checkXMLData never returns a negative number, so a count of zero hides the badge and
          // any other count shows it in red as "(n)".
          int chkout=checkXMLData();
        	if (chkout == 0)
        		outboxrl.setVisibility(RelativeLayout.GONE);
        	else if (chkout > 0)
        	{
        		outboxrl.setVisibility(RelativeLayout.VISIBLE);
        		outboxtxt.setText("("+chkout+")");
        	}
          
          
          
}
	  
	  /**
	   * Does nothing when no view has focus, because a window token is needed to hide the soft
	   * keyboard.
	   */
	  private void hideKeyboard() {   
		    // Check if no view has focus:
		    View view = this.getCurrentFocus();
		    if (view != null) {
		        InputMethodManager inputManager = (InputMethodManager)
		        getSystemService(Context.INPUT_METHOD_SERVICE); 
		        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 
		        InputMethodManager.HIDE_NOT_ALWAYS);
		    }       
		}
	  	/**
	  	 * From Honeycomb on, the text stays selectable with a text input type set; older versions
	  	 * get TYPE_NULL instead.
	  	 */
	  	public static void disableSoftInputFromAppearing(EditText editText) {
	  	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	  	        editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
	  	        editText.setTextIsSelectable(true);
	  	    } else {
	  	        editText.setRawInputType(InputType.TYPE_NULL);
	  	        editText.setFocusable(true);
	  	    }
	  	}
	 
	  
       /**
        * Reads the default display size in pixels, which is the basis for every percentage in
        * onCreate.
        */
       public int getWindowHeight()
      	{
         	int windowheight=getWindowManager().getDefaultDisplay().getHeight();
         	return windowheight;
      	}
      
       public int getWindowWidth()
      	{
         	int windowwidth=getWindowManager().getDefaultDisplay().getWidth();
         	return windowwidth;
      	}
       
       /**
        * If the "Updating Locations" progress dialog is still up, the find steps are repeated so a
        * fix now available can finish the search.
        */
       @Override
   	protected void onResume(){
    		 super.onResume();
    		  if (progressDialog!=null && progressDialog.isShowing()){
    			 		            
    			checkfind=true;
	    		distcheck=0;
	        	if (dbrec.size()!=0){
	        		    dbrec.clear();
	    	    		address.clear();
	        	}
	        	
	    	             // Getting location co-ordinates
	    		           Location location = getappLocation();	 
	    		           if (location!=null){
	    		           onLocationChanged(location);}
    		  }

  	}
       
       /**
        * Used both by live provider updates and directly by find and onResume, with a last known
        * fix.
        */
       public void onLocationChanged(Location location) {
         float lat = (float) location.getLatitude();
         float lng = (float) location.getLongitude();
        
         // Any fix closes the progress dialog, even one that the checks below ignore.
         if (progressDialog!=null &&  progressDialog.isShowing()){
         	progressDialog.dismiss();
         	}
      
         // A latitude of exactly 0 is treated as no fix. distcheck is set to 1 once the search
         // has run, which makes later fixes no-ops.
         if (lat!=0){

       		if (distcheck==0){
       			// The fix is stored in fields because getlocation reads them rather than taking
       			// parameters.
       			currentlat=lat;currentlng=lng;
       			getlocation();
       			distcheck=1;

       		}
         }

         else
              System.out.println("lat "+lat);

   	}
       /**
        * Unregisters the listener, because the registrations in getappLocation last until
        * removeUpdates is called.
        */
       @Override
       protected void onDestroy() {
    	   super.onDestroy();
    	   if (locationManager != null)
    		   locationManager.removeUpdates(this);
       }
   	public void onStatusChanged(String provider, int status, Bundle extras) {
    	   
    }
       /**
        * Only shows toasts; enabling a provider does not retry a find.
        */
       public void onProviderEnabled(String provider) {
 	   	 Toast.makeText(this, "Enabled new provider " + provider,Toast.LENGTH_SHORT).show();
    }
       public void onProviderDisabled(String provider) {
 	   	 Toast.makeText(this, "Disabled provider " + provider,
 	   	  Toast.LENGTH_SHORT).show();
    }
       
       /**
        * Opens the system location settings only when GPS is off.
        */
       private void turnGPSOn(){
   	    // open the location settings if gps is disabled
   	    if(!((LocationManager) getSystemService(LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)){
   	    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
   	    startActivity(intent);
   	    }

   	}
       /**
        * Returns a last known fix, network first, or null when neither provider is enabled or none
        * has a cached fix. Any exception is printed and whatever the field holds is returned.
        */
       public Location getappLocation() {
           try {
               locationManager = (LocationManager) this
                       .getSystemService(LOCATION_SERVICE);
      
               
            // getting GPS status
               isGPSEnabled = locationManager
                  .isProviderEnabled(LocationManager.GPS_PROVIDER);
            
               // getting network status
               isNetworkEnabled = locationManager
                  .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            
               // With both providers off, nothing is registered, so no later update can arrive.
               if (!isGPSEnabled && !isNetworkEnabled) {
                   // no network provider is enabled
   	             	Toast.makeText(this, "no network provider is enabled ", Toast.LENGTH_SHORT).show();
    	             
               } else {
                   // Set to true here and not read anywhere in this class.
                   this.canGetLocation = true;
                   //First get location from Network Provider
                   if (isNetworkEnabled) {
                       // Network is tried first. GPS is asked only when the network gave no last
                       // known fix. Both register this activity for updates every 1 ms or 1 m until
                       // it is destroyed, so onLocationChanged can keep firing after the search.
                       // distcheck absorbs those later calls.
                       locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                               MIN_TIME_BW_UPDATES,
                               MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                       Log.d("Network", "Network Enabled");
                       if (locationManager != null) {
                           location = locationManager
                              .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                           if (location != null) {
                               llatitude = location.getLatitude();
                               llongitude = location.getLongitude();
                           }
                       }
                   }
                   //get the location by gps
                   if (isGPSEnabled) {
                       // GPS is registered and asked only when the network path left location
                       // null, including when the network provider is disabled.
                       if (location == null) {
                           locationManager.requestLocationUpdates(
                                   LocationManager.GPS_PROVIDER,
                                   MIN_TIME_BW_UPDATES,
                                   MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                           Log.d("GPS", "GPS Enabled");
                           if (locationManager != null) {
                               location = locationManager
                                  .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                               if (location != null) {
                                   llatitude = location.getLatitude();
                                   llongitude = location.getLongitude();
                             }
                           }
                       }
                   }
                   
               }
      
           } catch (Exception e) {
               e.printStackTrace();
           }
      
           // A null result makes the find button show the location dialog.
           return location;
       }
       /**
        * Loads every branch, measures its distance from the current fix, then hands off to
        * Printdis for sorting and display.
        */
       public void getlocation(){
            UBLdb ubldb=new UBLdb(BranchLocation.this);
    		Cursor ublcur=ubldb.GetQuery("select * from Branches");
   	 	int length=ublcur.getCount();
   	 	ublcur.moveToFirst();
   	 	longitude=new String[length];
   	 	latitude=new String[length];
   	 	listdistance=new int[length];
   	 	System.out.println("ubldb length"+length);
   	 	for (int i=0;i<length;i++){
   	 	// Appends to dbrec. The callers clear it first, so after this it holds exactly one record
   	 	// per table row.
   	 	dbrec.add(new DatabaseRecord(ublcur.getFloat(5),ublcur.getFloat(6),ublcur.getString(2),
   	 	ublcur.getString(4),ublcur.getString(3),ublcur.getString(0),ublcur.getString(1)));
	       ublcur.moveToNext();
	       // This runs after moveToNext but reads only the record just added at index i, so the
	       // cursor move does not change it.
	       dbrec.get(i).adddistance(BranchDistance(currentlat,currentlng,dbrec.get(i).getlatitude(),dbrec.get(i).getlongitude()));
	       }
   	 	ublcur.close();
   	 	ubldb.close();
   	 	 Printdis();
   	}
       /**
        * Sorts by distance, rebuilds address in that order, and shows the nearest branch (index 0)
        * in every detail field.
        */
       public void Printdis(){
   	 
   	 	branchlist.setVisibility(ListView.GONE);
   	 	 // Sorted in place so that address, built next, matches dbrec row for row for later list
   	 	 // clicks.
   	 	 Collections.sort(dbrec,new DistanceComparator());
   	 	 address.clear();
   	 	 int dblength=dbrec.size();
   	 	 System.out.println("dbrec length "+dbrec.size());
   	 	 for (int j=0;j<dblength;j++){
	    	    address.add(dbrec.get(j).getbranchname());
	    	    System.out.println("address length "+address.size());
	     }
   	 	 // This setText reaches the text watcher while checkfind is still true, so it does not
   	 	 // start a query.
   	 	 edittxtbranch.setText(dbrec.get(0).getbranchname());
   	 	 branchcode.setText("Branch Code:");
	     branchcodedetail.setText(""+dbrec.get(0).getbranchno());
	     branchname.setText("Branch Name:");
	     branchnamedetail.setText(""+dbrec.get(0).getbranchname());
	     districttxt.setText("District:");
	     districttxtdetail.setText(""+dbrec.get(0).getdistrict());
	     regiontxt.setText("Region:");
	     regiontxtdetail.setText(""+dbrec.get(0).getregion());
	     addresstxt.setText("Address:");
	     addresstxtdetail.setText(""+dbrec.get(0).getaddress());
	     branchnamestr=dbrec.get(0).getbranchname();
	     branchnumstr=dbrec.get(0).getbranchno();
	     // Cleared only after the text box is filled, so typing triggers searches again from here
	     // on.
	     checkfind=false;
   	 	 
   	 	System.out.println("Enter address "+address.size());
	    adapter = new BranchAdapter(this,address);
	    branchlist.setAdapter(adapter);
}
       /**
        * Location.distanceTo gives the distance in metres between the two points, which is the
        * value stored on each record for sorting.
        */
       public float BranchDistance(float latA,float lngA,float latB,float lngB)
       {
		Location locationA = new Location("point A");
		locationA.setLatitude(latA);
		locationA.setLongitude(lngA);
		Location locationB = new Location("point B");
		locationB.setLatitude(latB);
		locationB.setLongitude(lngB);
		float distance = locationA.distanceTo(locationB);
	
		return distance;
	}
       /**
        * Orders records by their distance field, nearest first; a null record compares as equal to
        * anything.
        */
       class DistanceComparator implements Comparator<DatabaseRecord>
       {
               public int compare(DatabaseRecord record1, DatabaseRecord record2)
               {
               if ((record1 == null) || (record2 == null))
               return 0;
               return(record1.distance.compareTo(record2.distance));
               }
               }
       
       /**
        * Volume keys return false so the system handles them. Back and every other key fall
        * through with handled still true, so this screen consumes them.
        */
       @Override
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
		        	handled = true;
		            break;
		        default:
		            break;
		          
		    }
		    return handled;
		}


		    
    
    /**
     * Shows a modal message with one Ok button. Because it is not cancelable, it closes only
     * through Ok.
     */
    public static void infoDialog(Context ctx,String title,String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		b.setMessage(message);
		b.setCancelable(false);
		b.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}});
		b.setTitle(title);
		AlertDialog ad = b.create();
		ad.show();
		}
    
    /**
     * Ok shows the static progressDialog, which onResume uses to retry and onLocationChanged
     * dismisses when a fix arrives.
     */
    public static void noLocationDialog(final Context ctx,String title,String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		b.setMessage(message);
		b.setCancelable(false);
		b.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		        progressDialog = ProgressDialog.show(ctx, "", "Updating Locations");
		        progressDialog.show();
			}});
		b.setTitle(title);
		AlertDialog ad = b.create();
		ad.show();
		}
    /**
     * Same modal as infoDialog, used when no network is available.
     */
    public static void noNetworkDialog(Context ctx,String title,String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(ctx);
		b.setMessage(message);
		b.setCancelable(false);
		b.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}});
		b.setTitle(title);
		AlertDialog ad = b.create();
		ad.show();
		}
       /**
        * Returns true when the system reports any active network, without checking whether it is
        * connected.
        */
       public boolean isNetworkAvailable() {
  	    ConnectivityManager connectivityManager 
  	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
  	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
  	    return activeNetworkInfo != null;
  	}
       
       /**
        * Counts pending items: every file in this app's shared_prefs folder except
        * MyPrefsFile.xml, plus every .zip file in the UBLFLOOR folder on external storage.
        */
       public int checkXMLData() {
  		int length = 0;
  			
  			// Check SharedPreferences for Cashed XML Data
  			File dir = new File(getFilesDir().getParent() + "/shared_prefs/");
  			String[] children = dir.list();
  			// For example, a folder holding MyPrefsFile.xml and two other files adds 2 to the
  			// count.
  			for (int i = 0; i < children.length; i++) {
  				// Check if the name of the file matches your preference file
  				if (children[i].matches("MyPrefsFile.xml"))
  					continue;
  				else
  					length = length + 1;
  			}
  			
  			// The UBLFLOOR folder is resolved under the external storage root, not inside the
  			// app's private files.
  			String filepath2=Environment.getExternalStorageDirectory().getAbsolutePath();
  			filepath2=filepath2+"/UBLFLOOR/";
  			Log.d("Files", "Path: " + filepath2);
  			File f = new File(filepath2);
  			File file[] = null;
  			if (f.exists())
  				file = f.listFiles(new FilenameFilter() {
  					public boolean accept(File dir, String name) {
  						// The extension test ignores case, so names ending in .ZIP are counted as
  						// well.
  						return name.toLowerCase().endsWith(".zip");
  					}
  				});

  			// When UBLFLOOR is missing or cannot be listed, only the shared_prefs files count.
  			if (file != null)
  				length = length + file.length;
  			/* End of file checking */

  		return length;
  	}
}
