package com.welberia.twinvoice;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET to the URL it is given, in the background; the answer is only logged.
 */
class HttpGetter extends AsyncTask<String, Void, Void> {
    private static final String TAG = HttpGetter.class.getName();

    @Override
    protected Void doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            Log.d(TAG, "GET " + urls[0] + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Log.d(TAG, "GET " + urls[0] + " failed: " + e);
        }
        return null;
    }
}
