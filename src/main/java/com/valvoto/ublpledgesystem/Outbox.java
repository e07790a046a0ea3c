/*
 * Turns the rows in the preview database into one pending floor-time record, keeps it in its own
 * SharedPreferences file, and shows all pending records and image zips in a list. When a record is
 * saved, TimeStamp, setCFT, DeletedbData and ShowData run in that order. Submitting starts a chain
 * of async tasks: addemployee checks authorization, then apppost sends each pref record one at a
 * time, then uploadfile sends each zip. When the zip list is empty, the activity moves on to
 * FloorTime. The three name lists, filepath, imagepath and progressDialog are shared fields that
 * the later steps read from the earlier ones.
 */
package com.valvoto.ublpledgesystem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Outbox extends Activity {
	/**
	 * This file stores the employee number under "number". ShowData and dltimagemethod skip
	 * MyPrefsFile.xml, so it is never listed or uploaded as a record.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * branchnum comes from the "brnum" extra, and only in the save case. TimeStamp must set time
	 * and timestamp before setCFT reads them.
	 */
	String branchnum,cft,time,timestamp,emp;
	String[] storedobsrecored;
	Bundle bun;
	String cftarray[];
	/**
	 * Rebuilt by ShowData with the pref file names first and the zip names after them. SubmitData
	 * and DeleteXml use index 0, which is a pref file while xmlvalues is not empty.
	 */
	ArrayList<String> values;
	ArrayList<String> xmlvalues;
	/**
	 * filepath is the UBLFLOOR folder path ending in a slash. imagepath is the name of one image
	 * folder, or "0" when there is none. DeleteImageFolder and uploadfile join the two.
	 */
	String empid,filepath=null,imagepath=null;
	ArrayList<String> imagevalues;
	 File dir;
	ListView lsvw;
	String[] splitarray;
	String branchname;
	String dov,bcode,image,Xmlformat,authkey;
	ImageButton backbtn,submitbtn;
	ProgressDialog progressDialog;
	 SharedPreferences settings;
	 /**
	  * Static, and reassigned on every onCreate. setCFT reads it and DeletedbData deletes from it.
	  */
	 private static PreviewDatabase mydb;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.outbox);
		//initialize the variables
		backbtn=(ImageButton)findViewById(R.id.backbtn);
		submitbtn=(ImageButton)findViewById(R.id.submitbtn);
		lsvw=(ListView)findViewById(R.id.listforoutbox);
		bun=getIntent().getExtras();
		// "save" means a new record was just entered, so the back button is hidden and the branch
		// extras are read. Any other value only lists what is already pending.
		String checkout=bun.getString("checkout");
		if(checkout.matches("save"))
		{
			backbtn.setVisibility(View.GONE);
			branchname=bun.getString("brname");
			branchnum=bun.getString("brnum");
		}
		else
		{backbtn.setVisibility(View.VISIBLE);}
		//get screen width and height and set layout
		int listwidth=(getWindowWidth())*80/100;
		int listheight=(getWindowHeight())*60/100;
		int listtop=(getWindowHeight())*22/100;
		RelativeLayout.LayoutParams listparams = new RelativeLayout.LayoutParams(
				listwidth,
				listheight);
		listparams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		listparams.setMargins(0,listtop,0,0);
		lsvw.setLayoutParams(listparams);
		//get the pref employee id
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		empid=settings.getString("number", null);
		//open the database
		mydb =new PreviewDatabase(this);
		
		
		// Both buttons are 25% of the width and 7% of the height, 85% down the screen. The back
		// button sits 6% from the left and the submit button 70% from the left.
		int backwidth=((getWindowWidth())*25)/100;
		int backheight=((getWindowHeight())*7/100);
		int backleft=(getWindowWidth())*6/100;
		int backtop=(getWindowHeight())*85/100;
		int submitleft=(getWindowWidth())*70/100;
		RelativeLayout.LayoutParams backparams = new RelativeLayout.LayoutParams(
				backwidth,backheight);
		backparams.setMargins(backleft,backtop,0,0);
		backbtn.setLayoutParams(backparams);
		//goback to branch location page
		backbtn.setOnClickListener(new View.OnClickListener() {
			   @Override
			    public void onClick(View v) {
				   //remove the current activity
				   finish();
				   // finish runs first, so this screen is not left on the back stack under
				   // BranchLocation.
				   Intent intent = new Intent(Outbox.this, BranchLocation.class);
					startActivity(intent);
			   }
			 });
		RelativeLayout.LayoutParams submitparams = new RelativeLayout.LayoutParams(
				backwidth,backheight);
		submitparams.setMargins(submitleft,backtop,0,0);
		submitbtn.setLayoutParams(submitparams);
		
		//auth of user
		submitbtn.setOnClickListener(new View.OnClickListener() {
			   @Override
			    public void onClick(View v) {
				 //check for internet connection
				 if(isNetworkAvailable()==true)
				   {
					   // The dialog stays up until addemployee.onPostExecute dismisses it. Upload
					   // only goes ahead when the server confirms the employee.
					   progressDialog = ProgressDialog.show(Outbox.this, "", "Authenticating");
					 //call the async function to check auth
					   new addemployee().execute("http://" + MainActivity.SERVICE_HOST + ":91/UBLFloorService.asmx/CheckAuthorization");
					   
				   }
				   else
				   {
					  
					   Toast.makeText(Outbox.this, "Internet Not Available", 3800).show();
				   }
			   }
				
			 });
		//for save case we have to start with timestamp
		if(checkout.matches("save"))
		{
			TimeStamp();
			setCFT();
		}
		else
		{
			//for back case we have to fetch the shared pref
			ShowData();
		}
	}
	
	public int getWindowHeight()
	{
		int windowheight = getWindowManager().getDefaultDisplay().getHeight();
		return windowheight;
	}
	public int getWindowWidth()
	{
		int windowwidth = getWindowManager().getDefaultDisplay().getWidth();
		return windowwidth;
	}
	//check for network availability
	 public boolean isNetworkAvailable() {
			// Returns true as soon as any network reported by getAllNetworkInfo is in the
			// CONNECTED state. It returns false when the service or the array is null.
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
	//make timestamp format of (branch code date , time)
	public void TimeStamp()
	{
		// Builds the branch number, a dash and the current local time in this format. That string
		// becomes the name of the record's pref file, so two saves in the same second for the same
		// branch share one file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 time=sdf.format(new Date());
		 timestamp=branchnum+"-"+time;
		 System.out.println("Time Stamp"+timestamp);
	}
	//make complete string of the floor time from the database
	public void setCFT()
	{
		//get all the records of the database
		Cursor curcft=mydb.getCFTData();
		//get the size of cursor
		int length=curcft.getCount();
		// Each row is read as column 0 FloorObs (int), 1 FloorObservationDetail (int), 2 action
		// step text and 3 image path or "0". The rows become one XML string, and an empty cursor
		// gives just the open and close ConductFloorTime tags.
		curcft .moveToFirst();
		String cftstr=null;
		 boolean checkimage=false;
		imagepath="0";
		cftstr="<"+"ConductFloorTime"+">";
		if(length>0)
		{
			for(int i=0;i<length;i++)
			{
				//check if the image is present or not
				if(checkimage==false)
				{
					// Only the first row with a real image path is kept. After that checkimage
					// stops later rows from changing imagepath, so one folder is zipped per
					// record.
					if(curcft.getString(3).matches("0"))
					{
						imagepath="0";
					}
					else
					{
						imagepath=curcft.getString(3);
						checkimage=true;
					}
				}
				// For example, the row 3, 7, "a<b" adds <Detail FloorObs="3"
				// FloorObservationDetail="7" ActionStep="a&lt;b"/>. htmlEncode keeps quotes and
				// angle brackets in the text from breaking the attribute.
				cftstr=cftstr+"<"+"Detail"+" "+"FloorObs="+"\""+curcft.getInt(0)+"\""+" "+"FloorObservationDetail="+"\""+
						curcft.getInt(1)+"\""+" "+"ActionStep="+"\""+TextUtils.htmlEncode(curcft.getString(2))+"\""+"/"+">";
				System.out.println("setcft"+i);
				curcft.moveToNext();
			}
			}
		cftstr=cftstr+"</"+"ConductFloorTime"+">";
		System.out.println("setcft");
		//if image is present then create a zip file of its folder
		if(!imagepath.matches("0"))
		{
			filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
			filepath=filepath+"/UBLFLOOR/";
			// Removes the UBLFLOOR prefix and keeps the first remaining segment. For example,
			// ".../UBLFLOOR/abc/1.jpg" becomes "abc", which is zipped into UBLFLOOR/abc.zip.
			imagepath=imagepath.replace(filepath, "");
			imagepath=imagepath.split("/")[0];
			System.out.println("image path "+imagepath);
			String imagefolder=filepath+imagepath;
			File infile = new File(imagefolder);
			String inputFolderPath =infile.getAbsolutePath();
			File outfile = new File(filepath, imagepath+".zip");
			String outZipPath =outfile.getAbsolutePath();
			zipFolder(inputFolderPath, outZipPath);
		}
		//overall value of that date
		String valuestr="AUTH_KEY_PLACEHOLDER"+"|"+branchnum+"|"+time+"|"+empid+"|"+imagepath+"|"+cftstr;
		// Six fields joined by '|': auth key, branch, time, employee, image folder name or "0",
		// then the XML. apppost splits them back in this order.
		System.out.println("cft string "+valuestr);
		curcft.close();
		//save that value in a shared pref named by the timestamp
		settings = getSharedPreferences(timestamp, MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("floortime", valuestr);
		editor.commit();
		// The preview rows are deleted only after commit, so the record is on disk before its
		// source rows are gone.
		DeletedbData();
	}
	//delete the data from database after creating the string
	public void DeletedbData()
	{
		// Deletes every preview entry whose id is in column 0 of getUniqueObservation, then
		// refreshes the list. This also runs after all uploads finish and from infoDialog's Ok
		// button.
		Cursor curunique=mydb.getUniqueObservation();
		int length=curunique.getCount();
		curunique .moveToFirst();
		if(length>0)
		{
			for(int i=0;i<length;i++)
			{
				int id=curunique.getInt(0);
				int dcheck=mydb.deletePreview(id);
				System.out.println("delete "+dcheck);
				curunique.moveToNext();
			}
		}
		curunique.close();
		ShowData();
		
	}
	//list all the shared pref files and their image zips and show them in the outbox
	public void ShowData()
	{
		// Reads the app's shared_prefs directory and the UBLFLOOR folder, creating UBLFLOOR if it
		// is missing. It fills values with pref names followed by zip names, and fills xmlvalues
		// and imagevalues with each kind separately.
		System.out.println("showdata");
    	//get the directory of shared preferences
		 dir =new File(getFilesDir().getParent()+"/shared_prefs/");
	    	String[] children = dir.list();
	    	values = new ArrayList<String>();
	    	xmlvalues=new ArrayList<String>();
	    	imagevalues=new ArrayList<String>();
	    	 storedobsrecored=new String[children.length];
	    	System.out.println("children length "+children.length);
	    	//iterate them
	    	for (int i=0; i<children.length;i++)
	    	{
	    		//skip the main pref file
	    		if(!children[i].matches("MyPrefsFile.xml")){
	    		  System.out.println("children "+i+" "+children[i]);
	    		//add them to array list
	    		values.add(children[i]);
	    		xmlvalues.add(children[i]);
	    		}
	    	  
	    	}
	    	//also check their img folder and the name of the zip file
	    	filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
			filepath=filepath+"/UBLFLOOR/";
			

		    Log.d("Files", "Path: " + filepath);
		    File f = new File(filepath);
		    if(!f.exists())
		    {
		    	f.mkdir();
		    }
		        
		    // Only names ending in .zip in any letter case are kept. Image folders that were not
		    // zipped are not listed.
		    File[] files = f.listFiles(new FilenameFilter() {
		        public boolean accept(File dir, String name) {
		        	System.out.println("file name "+name);
		            return name.toLowerCase().endsWith(".zip");
		        }
		    });
		    Log.d("Files", "Size: "+ files.length);
		    for (int i = 0; i < files.length; i++)
		    {
		      //add them to the list
		      values.add(files[i].getName());
		      imagevalues.add(files[i].getName());
		      
		    }
		    //show them in the outbox
	    	outboxAdapter oba=new outboxAdapter(this,values);
	    	lsvw.setAdapter(oba);
	    	
		}
	//delete the pref file after uploading it
	public void DeleteXml()
	{
		// Deletes values.get(0), the pref file just accepted by apppost, then rebuilds the lists
		// so the next record moves to index 0.
		System.out.println("Deletexml");
		new File(dir, values.get(0)).delete();
		ShowData();
	}
	//first submit all the xml files
	public void SubmitData()
	{
		// Sends one record per call. apppost calls this method again after each SUCCESS, so
		// records go out one after another until xmlvalues is empty. The chain then moves on to
		// the zips.
		System.out.println("submitdata");
		int length=xmlvalues.size();
		//check for the internet availability
		   if(isNetworkAvailable()==true)
		   {
			   if(length>0)
			   {
				   // values.get(0) is the pref file name with ".xml". Dropping the suffix gives
				   // the name getSharedPreferences expects. An empty string is sent if the key is
				   // absent.
				   settings = getSharedPreferences(values.get(0).replace(".xml", ""), MODE_PRIVATE);
					String strvalue=settings.getString("floortime", "");
					System.out.println("strvalue "+strvalue);
					//upload its xml to webservice
					progressDialog = ProgressDialog.show(Outbox.this, "", "upLoading Data");
					new apppost().execute(strvalue);
			   }
			   else
			   {
				   //if no xml is left then submit the images
					SubmitUpload();
			   }
		   }
		   else
		   {
			   // The Ok button of this dialog discards the pending preview data and image folder
			   // and goes to FloorTime.
			   infoDialog(Outbox.this, "Alert", "Internet Not Available");
			  
		   }
		
	}
	//submit the images
	public void SubmitUpload()
	{
		// Uploads imagevalues.get(0). uploadfile refreshes the lists and calls this method again
		// after each accepted zip. With none left, it clears leftovers and opens FloorTime.
		System.out.println("submitupload");
		int length=imagevalues.size();
		//check for availability of the internet
		if(isNetworkAvailable()==true)
		   {
			   if(length>0)
			   {
				   progressDialog = ProgressDialog.show(Outbox.this, "", "upLoading Images");
				   
					new uploadfile().execute(imagevalues.get(0));
			   }
			   else
			   {
				   //delete database if present
				   DeletedbData();
				   DeleteImageFolder();
				   finish();
				   //go back to floor time
				   Intent intent = new Intent(Outbox.this, FloorTime.class);
					startActivity(intent);
				   
			   }

		   }
		   else
		   {
			   infoDialog(Outbox.this, "Alert", "Internet not Available");
			   
		   }
		
	}
	//zip the folder
	private void zipFolder(String inputFolderPath,String outZipPath) {
		   // Writes a flat zip holding each entry directly inside the folder, named by file name
		   // only, and copies in 1024-byte chunks. The source folder is deleted only when no
		   // IOException was thrown.
		   try {
			   System.out.println("enter zip");
		      FileOutputStream fos = new FileOutputStream(outZipPath);
		      ZipOutputStream zos = new ZipOutputStream(fos);
		      File srcFile = new File(inputFolderPath);
		      File[] files = srcFile.listFiles();
		      Log.d("", "Zip directory: " + srcFile.getName());
		      for (int i = 0; i < files.length; i++) {
		         Log.d("", "Adding file: " + files[i].getName());
		         byte[] buffer = new byte[1024];
		         FileInputStream fis = new FileInputStream(files[i]);
		         zos.putNextEntry(new ZipEntry(files[i].getName()));
		         int length;
		         while ((length = fis.read(buffer)) > 0) {
		            zos.write(buffer, 0, length);
		         }
		         zos.closeEntry();
		         fis.close();
		      }
		      zos.close();
		      DeleteImageFolder();
		   } catch (IOException ioe) {
		      Log.e("", ioe.getMessage());
		   }
		}
	//after making zip delete the image folder
	public void DeleteImageFolder()
	{
		// Joins filepath and imagepath and strips ".zip", so it accepts a folder name or a zip
		// name. If that folder exists, it is removed by running rm -r as a separate process.
		String path=filepath+imagepath;
		if(path!=null)
		{
			path=path.replace(".zip", "");
			System.out.println("Delete path "+path);
						File filelisting=new File(path);
						System.out.println(path);
						if (filelisting.exists()) {
							
							System.out.println(filelisting.exists());
							String deleteCmd = "rm -r " + path;
							Runtime runtime = Runtime.getRuntime();
							try {
								runtime.exec(deleteCmd);
							} catch (IOException e) {
							
							}
						}
		}
	
		
	}
	//reload the outbox lists and continue uploading the images
	public void dltimagemethod()
	{
		// Does the same listing as ShowData, but does not create UBLFLOOR. It then goes straight
		// on to SubmitUpload.
		System.out.println("showdata");
		
	    	//initilization
		 dir =new File(getFilesDir().getParent()+"/shared_prefs/");
	    	String[] children = dir.list();
	    	values = new ArrayList<String>();
	    	xmlvalues=new ArrayList<String>();
	    	imagevalues=new ArrayList<String>();
	    	 storedobsrecored=new String[children.length];
	    	System.out.println("children length "+children.length);
	    	for (int i=0; i<children.length;i++)
	    	{
	    		if(!children[i].matches("MyPrefsFile.xml")){
	    		values.add(children[i]);
	    		xmlvalues.add(children[i]);
	    		}
	    	  
	    	}
	    	filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
			filepath=filepath+"/UBLFLOOR/";
			

		    Log.d("Files", "Path: " + filepath);
		    File f = new File(filepath);
		       
		    File[] files = f.listFiles(new FilenameFilter() {
		        public boolean accept(File dir, String name) {
		        	
		            return name.toLowerCase().endsWith(".zip");
		        }
		    });
		    Log.d("Files", "Size: "+ files.length);
		    for (int i = 0; i < files.length; i++)
		    {
		      values.add(files[i].getName());
		      imagevalues.add(files[i].getName());
		      
		    }
	    	outboxAdapter oba=new outboxAdapter(this,values);
	    	lsvw.setAdapter(oba);
	    	SubmitUpload();
		}
	//show dialog if no internet
	
	 public void infoDialog(Context ctx, String title, String message) {
	 	
	        // The dialog cannot be cancelled, so the only way out is Ok. Ok dismisses it, deletes
	        // the preview rows and the current image folder, finishes and opens FloorTime.
	        AlertDialog.Builder b = new AlertDialog.Builder(ctx);
	        b.setMessage(message);
	        b.setCancelable(false);
	         
	        b.setNeutralButton("Ok", new DialogInterface.OnClickListener() 
		      {
		         public void onClick(DialogInterface dialog, int which)
		         { 
		            dialog.dismiss();
		            //direct them to floor time and delete all information
		            DeletedbData();
		    		   DeleteImageFolder();
		    		   finish();
		    		   Intent intent = new Intent(Outbox.this, FloorTime.class);
		    			startActivity(intent); 
		         }
		      });

	        b.setTitle(title);
	        
	        AlertDialog ad = b.create();
	        ad.show();
	       
	    }
	 /**
	  * The back key and every other key not listed return true, so they are consumed and back does
	  * nothing here. The volume keys return false so the system still changes the volume.
	  */
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {

	       boolean handled = true;

	       switch (keyCode) {
	          case KeyEvent.KEYCODE_VOLUME_UP:
	        	   handled= false;
	             break;

	          case KeyEvent.KEYCODE_VOLUME_DOWN:
	        	    handled= false;
	             break;

	          case KeyEvent.KEYCODE_BACK:
	             break;
	            
	       }
	         return handled; 
	    }
	//employee authentication
	public class addemployee extends AsyncTask<String, String, String>
	{
		/**
		 * Form-posts EmpId and the auth key to the URL it is given. The response lines are joined
		 * with no separator. If no body was read, it returns an empty string, which onPostExecute
		 * then fails to parse as JSON and only dismisses the dialog.
		 */
		StringBuffer result;
		@Override
		protected String doInBackground(String... urls) {

			try { 
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urls[0]);

				// add header
				post.setHeader("User-Agent", "Android");

				

				List<NameValuePair> urlParameters =new ArrayList<NameValuePair>();

				urlParameters.add(new BasicNameValuePair("EmpId", empid));
				urlParameters.add(new BasicNameValuePair("authKey","AUTH_KEY_PLACEHOLDER"));

				try {
					post.setEntity(new UrlEncodedFormEntity(urlParameters));
					HttpResponse response = client.execute(post);
					System.out.println("Response Code : " + response.getStatusLine().getStatusCode());
					BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					 result = new StringBuffer();
					String line;
					while ((line = rd.readLine()) != null) {	
						result.append(line);
					}
					rd.close();
					client.getConnectionManager().shutdown();
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				} catch (IOException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}

				
			} catch (Exception e2) {
				progressDialog.dismiss();
			}
			return result == null ? "" : result.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println(result);
			try {
				JSONObject jObject;
				jObject = new JSONObject(result);
				//get the respone of webiste
				String id = jObject.optString("RESPONSE");
				progressDialog.dismiss();
				// Only a RESPONSE of exactly "TRUE" starts the upload chain. Anything else,
				// including a missing field, which optString returns as "", shows the toast.
				if(id.matches("TRUE"))
				{
					SubmitData();
				}
				else
				{
					Toast.makeText(Outbox.this, "Unverified Authentication ", Toast.LENGTH_LONG).show();
				}
						
			} catch (JSONException e) {
				progressDialog.dismiss();
				e.printStackTrace();
			}
		}
	}
	//appost------> submit the xml file of each pref file
	public class apppost extends AsyncTask<String, String, String>
	{
		/**
		 * Sends one stored record to AppPost. A JSON reply with RESPONSE "SUCCESS" deletes that
		 * pref file and sends the next one.
		 */
		StringBuffer result;
		@Override
		protected String doInBackground(String... urls) {

			try { 
				// The limit of 6 keeps the XML field whole even if it holds a '|'. Index 2 becomes
				// dov, 1 bCode, 5 CFT, 3 empId and 4 imgId.
				String senddata[] = urls [0].split("\\|", 6);
				for (int i=0; i< senddata.length; i++)
				{

					if (senddata != null)
					{
						System.out.println("data " + senddata [i]);
					}

				}
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost("http://" + MainActivity.SERVICE_HOST + ":91/UBLFloorService.asmx/AppPost");

				// add header
				post.setHeader("User-Agent", "Android");

				System.out.println("newsidser "+senddata[0]);
				

				List<NameValuePair> urlParameters =new ArrayList<NameValuePair>();

				urlParameters.add(new BasicNameValuePair("dov", senddata [2]));
				urlParameters.add(new BasicNameValuePair("bCode", senddata [1]));
				urlParameters.add(new BasicNameValuePair("CFT", senddata[5]));
				urlParameters.add(new BasicNameValuePair("empId", senddata[3]));
				urlParameters.add(new BasicNameValuePair("imgId", senddata[4]));
				urlParameters.add(new BasicNameValuePair("authKey","AUTH_KEY_PLACEHOLDER"));
				System.out.println(urlParameters.toString());
				try {
					
					post.setEntity(new UrlEncodedFormEntity(urlParameters));
					HttpResponse response = client.execute(post);
					System.out.println("Response Code : " + response.getStatusLine().getStatusCode());
					BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					 result = new StringBuffer();
					String line;
					while ((line = rd.readLine()) != null) {	
						result.append(line);
					}
					rd.close();
					client.getConnectionManager().shutdown();
					
				} catch (UnsupportedEncodingException e) {
					progressDialog.dismiss();
					e.printStackTrace();
				} catch (IOException e) {
					progressDialog.dismiss();
					e.printStackTrace();
				}

				
			} catch (Exception e2) {
				progressDialog.dismiss();
			}
			return result == null ? "" : result.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result "+result);
			progressDialog.dismiss();
			try {
				JSONObject jObject = new JSONObject(result);
				String id=jObject.optString("RESPONSE");
				// Any other response leaves the pref file in place. The record stays listed and
				// goes out again on the next submit.
				if (id.matches("SUCCESS"))
				{
					//delete xml file
					DeleteXml();
					//submit it again
					SubmitData();
				}
				Toast.makeText(Outbox.this, "SUCCESSFUL", Toast.LENGTH_LONG).show();		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	//upload a zip of images and delete it once the server accepts it
	 public class uploadfile extends AsyncTask<String,String,String>
	 {
		 /**
		  * filename keeps the full zip path so onPostExecute can delete the same file that
		  * doInBackground sent.
		  */
		 String filename,fileName;
		@Override
		protected String doInBackground(String... urls) {
			 String responseStr = null;
			 HttpClient httpClient = new DefaultHttpClient();
			 
			 HttpPost postRequest = new HttpPost("http://" + MainActivity.SERVICE_HOST + ":92/FloorGet.aspx");  
			 
			 final MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			   // filepath must already be set by ShowData or dltimagemethod. urls[0] is only the
			   // zip name.
			   filename=filepath+urls[0];
			   File file=new File(filename);
			   FileBody fileBody=new FileBody(file,"application/x-7z-compressed");
			   
			   reqEntity.addPart("fileupload",fileBody);
			 
			 try {
				reqEntity.addPart("username", new StringBody("USERNAME_PLACEHOLDER"));
				reqEntity.addPart("password", new StringBody("PASSWORD_PLACEHOLDER"));
				postRequest.setEntity(reqEntity);
				 HttpResponse response = httpClient.execute(postRequest);
				 HttpEntity resEntity = response.getEntity();
				 if (resEntity != null) {
					 responseStr=EntityUtils.toString(resEntity).trim();
					 System.out.println("response str "+responseStr);
					 }
			} catch (UnsupportedEncodingException e) {
				
				e.printStackTrace();
			}catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Null when the server returns no entity or the request throws. onPostExecute then
			// leaves id null and does nothing more.
			return responseStr;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			progressDialog.dismiss();
			String id=null;
			try{
			JSONObject jObject=new JSONObject(result);
			 id=jObject.optString("Response");
			 // Reads the "Response" field and strips "|SUCESS", so "200|SUCESS" becomes "200".
			 // Only an exact "200" counts as accepted.
			 id=id.replace("|SUCESS", "");
			System.out.println("upload response "+id);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				
			}
		if(id!=null)
		{
			if (id.matches("200"))
			{
				System.out.println("result id "+id+filename);
				File filelisting=new File(filename);
				System.out.println("post execute "+filename);
				if (filelisting.exists()) {
					
					System.out.println(filelisting.exists());
					String deleteCmd = "rm -r " + filename;
					Runtime runtime = Runtime.getRuntime();
					try {
						runtime.exec(deleteCmd);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				// exec does not wait for rm, and ShowData rebuilds the lists only 2000 ms later.
				// SubmitUpload then sends the next zip or finishes the chain.
				Handler handler = new Handler();
				handler. postDelayed(new Runnable() {
				   public void run() {
				      ShowData();
					  SubmitUpload();
				   }
				}, 2000);
			}
		}
		}
	 }
}
