package com.quabenia.music.asyncs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * GETs a URL off the main thread and hands the body, or null on any failure or an answer other
 * than 200, with the request code to the listener.
 */
public class GetAsyncTask extends AsyncTask<String, Void, String> {
    private final int request;
    private OnGetResultsListener listener;

    /** The third argument is not used; the callers pass null. */
    public GetAsyncTask(Context context, int request, Object unused) {
        this.request = request;
    }

    public void onGetResultsData(OnGetResultsListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        return get(urls[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onGetResultsData(result, request);
        }
    }

    /** The body of a GET of address, or null on any failure or an answer other than 200. */
    static String get(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Log.e("GetAsyncTask", address + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface OnGetResultsListener {
        void onGetResultsData(String result, int request);
    }
}
