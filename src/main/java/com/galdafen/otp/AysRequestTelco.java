/*
 * Sends one request string over TLS on a background thread through ConnectServer. Back on the UI
 * thread it either shows an error dialog for a failure sentinel or hands the reply to the
 * IResultAsyn callback.
 */
package com.galdafen.otp;

import android.app.Activity;
import android.os.AsyncTask;

public class AysRequestTelco extends AsyncTask<String, Integer, String> {
    private Activity activity;
    private IResultAsyn iResultAsyn;

    public AysRequestTelco(Activity activity, IResultAsyn iResultAsyn) {
        this.activity = activity;
        this.iResultAsyn = iResultAsyn;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        return new ConnectServer(activity).sendDataTLS(params[0]);
    }

    @Override
    protected void onPostExecute(final String result) {
        if (!ConnectServer.checkDataRespond(activity, result))
            return;
        iResultAsyn.requestResult(result);
    }
}
