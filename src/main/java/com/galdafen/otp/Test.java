/*
 * Sends one request off the UI thread, shows a progress dialog until the reply arrives, then shows
 * a toast based on the reply. onPreExecute creates the dialog that onPostExecute dismisses, so the
 * task must be started through execute.
 */
package com.galdafen.otp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galdafen.authenticator.R;

class Test extends AsyncTask<String, Integer, String>{
	private Activity activity;
	private ProgressDialog pDialog;
	
	public Test(Activity activity){
		this.activity = activity;
	}
	
	protected void onPreExecute(){
		pDialog = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.msgCheckAcc), true);
	}
	
	/**
	 * Only the first parameter is sent; any further ones are ignored.
	 */
	protected String doInBackground(String... params) {
		return new ConnectServer(activity).sendDataTLS(params[0]);
	}
	
	/**
	 * Only a reply accepted by checkDataRespond is parsed. Zero or above shows the success toast,
	 * a negative number shows an empty toast, and a non-numeric reply is swallowed with no toast.
	 */
	protected void onPostExecute(String respond){
		pDialog.dismiss();
		if(ConnectServer.checkDataRespond(activity, respond)){
			try{
				if(Integer.parseInt(respond) >= 0) 
					Toast.makeText(activity, "Thành công", Toast.LENGTH_SHORT).show();
				else{
					Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
			}
		}
	}

}
