/*
 * Fetches one URL on a background thread using the given HTTP method and headers, then hands the
 * response body to the listener on the main thread. A non-200 status or any exception gives the
 * listener null instead of a body.
 */
package com.xyz.rtmobi.jsonListener;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class JSONClient extends AsyncTask<String, Void, String> {

    Context context;
    GetJSONListener getJSONListener;
    String requestType;
    Map<String, String> headers;

    public JSONClient(Context context, GetJSONListener listener, String requestType, Map<String, String> headers) {
        this.context = context;
        this.getJSONListener = listener;
        this.requestType = requestType;
        this.headers = headers;
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // The method name is upper-cased, so callers may pass "get" or "post". An unknown name
            // throws and ends in the catch below with a null result.
            connection.setRequestMethod(requestType.toUpperCase());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Only 200 counts as success. Any other status, including other 2xx codes such as 201,
            // gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline appended back. As a
                // result, a non-empty body always ends with one extra newline.
                body.append(line).append('\n');
            }
            reader.close();
            return body.toString();
        } catch (Exception e) {
            Log.e("JSONClient", "" + e);
            return null;
        } finally {
            if (connection != null) {
                // Because this is in finally, the connection is disconnected on every path,
                // including the early null return for a bad status.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        getJSONListener.onRemoteCallComplete(result);
    }
}
