/*
 * Signs a user in against a server page and, on success, saves the returned profile in preferences
 * and opens SheetActivity. onCreate picks a layout by device model and wires the Login and Setting
 * buttons. onClick checks the two text fields, then runs a background task that posts the
 * credentials and parses a reply of '◈'-separated records with '●'-separated fields. Two other
 * tasks check the server for a newer app version and download an installer file; each ends in
 * gotoMenu, a failure dialog or the system installer. Every task shows a non-cancelable progress
 * dialog in onPreExecute and dismisses it in onPostExecute on the UI thread.
 */
package net.milavio.pqms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import net.milavio.common.DBHelper;
import net.milavio.common.DeviceUtils;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MsgManager;
import net.milavio.pqms.popdlg.SettingDialog;
import net.milavio.pqms.vpc.R;

public class LoginActivity extends FragmentActivity implements View.OnClickListener{

	Context mContext;		
	Button btnLogin;
	MobizPrefUtils prefs;
    EditText tbxUserID;
    EditText tbxUserPW;
	      	    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String deviceModel = DeviceUtils.getDeviceInfo(DeviceUtils.DEVICE_MODEL);
		Log.e("GSSHIN", deviceModel);
		
		// Only the two listed model strings get activity_login, and every other model gets
		// activity_login_other, so both layouts need the view ids looked up below.
		if(deviceModel.equals("GT-P3113"))
		{
			setContentView(R.layout.activity_login);
		}
		else if(deviceModel.equals("SM-T210R"))
		{
			setContentView(R.layout.activity_login);
		}
		else
		{
			setContentView(R.layout.activity_login_other);
		}
		
		mContext = this;
		prefs = new MobizPrefUtils(mContext);
	   	
    	((Button)findViewById(R.id.btnLogin)).setOnClickListener(this);
    	((Button)findViewById(R.id.btnSetting)).setOnClickListener(this);
    	
		// If the package lookup fails, the trace is printed and the label keeps the text the
		// layout gave it.
		try {   
			((TextView)findViewById(R.id.version_name)).setText("ver." + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e1) {   
			e1.printStackTrace();  
		}
    	
    	tbxUserID = (EditText) findViewById(R.id.tbx_user_id);
        tbxUserPW = (EditText) findViewById(R.id.tbx_user_pw);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSetting:
			
			SettingDialog dlg = new SettingDialog(); 
			dlg.show(getSupportFragmentManager(), "setting");
			break;
			
		// The ID is checked before the password, so with both empty only the ID message shows and
		// the ID field gets focus; the task starts only when both fields are non-empty.
		case R.id.btnLogin:
						
			if ( tbxUserID.getText().toString().equals("")){
				MsgManager.showDialog(mContext, "Please input your ID", null);
            	tbxUserID.requestFocus();
				return;
			}
			
			if ( tbxUserPW.getText().toString().equals("")){
				MsgManager.showDialog(mContext, "Please input your PASSWORD", null);
            	tbxUserPW.requestFocus();
				return;
			}
			
			// One task runs per tap: onPreExecute opens the dialog and a writable database,
			// doInBackground sets resultMsg on each failure path, and onPostExecute closes both
			// before either navigating or showing resultMsg.
			new AsyncTask<Void, String, Boolean>(){
				ProgressDialog dlg =null;
				String resultMsg = "";
				DBHelper helper =  new DBHelper(mContext);
				SQLiteDatabase mDB = null;
				
				@Override
				protected void onProgressUpdate(String... values) {
					dlg.setMessage(values[0]);
				}
				
				@Override
				protected void onPreExecute() {
					dlg = ProgressDialog.show(mContext, "", "Data Sync Start", true, false);
					mDB = helper.getWritableDatabase();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					
					dlg.dismiss();
					mDB.close();
					
					if (result){
						gotoMenu();
					}else{
						MsgManager.showDialog(mContext, resultMsg, null);
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					
					publishProgress("Check Network");
					if (!MobizHttpRequest.IsConnection(mContext)){
						resultMsg = mContext.getString(R.string.msg_error_wifi_status);
						return false;
					}
					
					MobizPrefUtils mPref= new MobizPrefUtils(mContext); 
					
					publishProgress("Sign in...");
					// Request fields are joined with '●': work port, user id, password
					String strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/Login.jsp", new String[]{"up_string," + mPref.getString("WORK_PORT", "HU") + "●" + tbxUserID.getText().toString() + "●"+ tbxUserPW.getText().toString()},mContext);
					Log.i("GSSHIN", "[RESPONSE] : " + strResponse);
						
					// substring(4, length-1) skips the first four characters and the last one, so
					// a 30-character reply has characters 4 through 28 split. A reply beginning
					// "200" is treated here as a rejection whose text is the first field of the
					// first record.
					if (strResponse.length() == 0){
						resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
						return false;
					}else if(strResponse.substring(0, 3).equals("200")){
						resultMsg = strResponse.substring(4,strResponse.length()-1).split("◈")[0].split("●")[0];
						return false;
					}else{
						 
						String[] strArray = strResponse.substring(4,strResponse.length()-1).split("◈"); 
						String[] strData;
							
						// The array is empty only when the payload is made solely of '◈'
						// characters, because split drops trailing empty strings; an empty payload
						// gives one empty record, which then fails the field count.
						if (strArray.length> 0){
							strData = strArray[0].split("●");
						}else{
							resultMsg = "Sign in fail. Check your ID or Password";
							return false;
						}
						
						// Field 0 is not stored and fields 1 to 8 are required. WORK_PORT is
						// overwritten, so the next sign-in sends the port the server returned.
						// INSPECTOR is true only for the exact value "Y".
						if ( strData.length < 9){
							resultMsg = "Sign in fail. Receive data is not complete";
							return false;
						}else{	

							mPref.putString("USER_CD", 	strData[1]);
							mPref.putString("CUST_CD", 	strData[2]);
							mPref.putString("CUST_NM", 	strData[3]);
							mPref.putString("USER_ID", 	strData[4]);
							mPref.putString("USER_NM", 	strData[5]);							
							mPref.putString("WORK_PORT", strData[6]);
							mPref.putString("PORT_NM", 	strData[7]);
							mPref.putBoolean("INSPECTOR", 	strData[8].equals("Y"));
							
							// Delete day is stored as a negative offset, defaulting to -2
							int iDeleteDay = 0;
							// A positive tenth field is negated, so "3" is stored as -3, while
							// "-5" stays -5 and "0" stays 0.
							if (strData.length > 9 && !"".equals(strData[9])){
								iDeleteDay = Integer.parseInt(strData[9]);	
								if (iDeleteDay > 0) iDeleteDay *= -1;							
								mPref.putInt("DELETE_DAY", iDeleteDay);
							}else{
								mPref.putInt("DELETE_DAY", -2);
							}
							
							return true;
						}
					}
				}
			}.execute();
			break;
	    
		default:
			break;
	    }
	}

	/**
	 * Both fields are cleared before leaving, so the form is empty if the user comes back. This
	 * activity is not finished and stays below SheetActivity in the back stack.
	 */
	private void gotoMenu() {
		
		tbxUserID.setText("");
        tbxUserPW.setText("");
        
		Intent intent = new Intent(mContext, SheetActivity.class);
		startActivity(intent);
	}
	
	/**
	 * strURL is downloaded to /sdcard/Download/Install.apk, replacing any existing file. Any
	 * exception while connecting, reading or writing returns false, which shows "Update fail.".
	 */
	private void updateProcess(final String strURL) {
		new AsyncTask<Void, String, Boolean>(){
			ProgressDialog dlg =null;
			String resultMsg = "";
			
			@Override
			protected void onProgressUpdate(String... values) {
				dlg.setMessage(values[0]);
			}
			
			@Override
			protected void onPreExecute() {
				dlg = ProgressDialog.show(mContext, "", "Program Update CHECK", true, false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				
				dlg.dismiss();
				
				if (result){					
					// This path has to match the one written in doInBackground; the
					// package-archive type makes ACTION_VIEW open the system installer.
					File install = new File("/sdcard/Download/Install.apk");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(install), "application/vnd.android.package-archive");
					startActivity(intent);
					superfinish();
				}else{
					MsgManager.showDialog(mContext, "Update fail.", null);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				int count;

				try {

					URL url = new URL(strURL);
					URLConnection conexion = url.openConnection();
					conexion.connect();

					int lenghtOfFile = conexion.getContentLength();
					Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

					InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream("/sdcard/Download/Install.apk");
					long total = 0;
					byte data[] = new byte[1024];
					Log.i("Step","1");
					// The loop reads 1024-byte chunks until read returns 0 or -1, updating the
					// dialog with two decimals; for example, 512 of 2048 bytes shows "25.00%
					// compleate".
					while ((count = input.read(data)) > 0) {

						total += count;
						Log.d("%Percentage%", "" + (int) (total * 100 / lenghtOfFile));
						publishProgress(String.format("%.2f",((float)(total * 100)/(float)lenghtOfFile)) + "% compleate");

						output.write(data, 0, count);

					}
					Log.i("Step","2");
					output.flush();

					output.close();
					input.close();
					Log.i("Step","3");
					return true;
				} catch (Exception e) {
					Log.e("FILE DOWN ERROR", e.getMessage());
					return false;
				}

				
			}
		}.execute();
	}
	
	// Checks whether the server offers a newer app version
	private void updateCheck() {

		// resultMsg holds an error text or, when a newer version exists, the full download URL
		// that the Yes button passes to updateProcess.
		new AsyncTask<Void, String, Boolean>(){
			ProgressDialog dlg =null;
			String resultMsg = "";
			@Override
			protected void onProgressUpdate(String... values) {
				dlg.setMessage(values[0]);
			}
			
			@Override
			protected void onPreExecute() {
				dlg = ProgressDialog.show(mContext, "", "Program Update CHECK", true, false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				
				dlg.dismiss();
				
				// Yes starts the download. No, an older or equal version, or any failure goes
				// straight to gotoMenu, so an error text left in resultMsg is never shown.
				if (result){
					MsgManager.showDialogYesNo(mContext,"Program Update?",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,int which) {
									updateProcess(resultMsg);
								}
							}, 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog,int which) {
									gotoMenu();
								}
							});
					
				}else{
					gotoMenu();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
					
					
					// The installed versionName has to parse as a decimal number; otherwise the
					// catch returns false.
					String strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/AppUpdateCheck.jsp", new String[]{"up_string,●"},mContext);
					double curVer = Double.parseDouble(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
							
					if (strResponse.length() == 0){
						resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
						return false;
					}else if(strResponse.substring(0, 3).equals("200")){
						resultMsg = strResponse.substring(4,strResponse.length()-1).split("◈")[0].split("●")[0];
						return false;
					}else{
						 
						String[] strArray = strResponse.substring(4,strResponse.length()-1).split("◈"); 
						String[] strData;
												
						if (strArray.length> 0){
							strData = strArray[0].split("●");
						}else{
							return false;
						}
						
						// Field 0 is the server version, and field 1 is a path appended to the
						// base file URL. Versions compare as doubles, so installed "1.5" against
						// server "1.6" returns true, and equal versions return false.
						if ( strData.length < 2){
							return false;
						}else{	
							Log.i("WJKIM", "NEW VER : " + strData[0]);
							
							double newVer = Double.parseDouble(strData[0]);
							resultMsg = MobizHttpRequest.getHttpFileURL(mContext) + strData[1];
							
							Log.i("WJKIM", "VERSION : "+ String.valueOf(curVer) +":"+ String.valueOf(newVer));
							
							return newVer > curVer;
						}
					}
				} catch (Exception e) {
					Log.e("FILE DOWN ERROR", e.getMessage());
					return false;
				}	
								
			}
		}.execute();
	}


	
	@Override
	public void onBackPressed(){
		String alertTitle = getResources().getString(R.string.app_name);
		String buttonMessage = "Program Exit";
		String buttonYes = "Yes";
		String buttonNo = "No";
		
		// Yes moves the task to the background and finishes this activity; No only closes the
		// dialog.
		new AlertDialog.Builder(this)
		.setTitle(alertTitle)
		.setMessage(buttonMessage)
		.setPositiveButton(buttonYes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				moveTaskToBack(true);
				finish();
			}
	    }).setNegativeButton(buttonNo, null).show();

	}

	/**
	 * Ends this activity after updateProcess has launched the installer.
	 */
	private void superfinish(){
		finish();
	}
	
}
