/*
 * Runs the login-verification round trip. doInBackground posts the parameters through doPost on a
 * worker thread and leaves either the parsed reply in response or a text in errorMessage.
 * onPostExecute then reads that shared state on the UI thread, handing the reply to the activity
 * or showing the error.
 */
package com.ralvilia.mx;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts the login parameters to the session URL off the UI thread. Only when the server replies
 * with "ok" true does it pass the parsed reply to UnityAndroid.exchangeSession on the UI thread;
 * otherwise it shows the server's message or the error in a toast.
 */
class ExchangeSessionTask extends AsyncTask<Void, Integer, Boolean> {

    private UnityAndroid component;
    private String url;
    private JSONObject params;
    private String errorMessage;
    JSONObject response;

    public ExchangeSessionTask(UnityAndroid component, String url, JSONObject params) {

        this.component = component;
        this.url = url;
        this.params = params;
    }

    /**
     * Sends params as the JSON body and returns the reply parsed as one JSON object; the connect
     * and read steps each time out after 9000 ms. The body is encoded with the platform default
     * charset, while the reply is read as UTF-8.
     */
    public static JSONObject doPost(String url, JSONObject params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setConnectTimeout(9000);
        connection.setReadTimeout(9000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(params.toString().getBytes());
        connection.getOutputStream().flush();
        connection.getOutputStream().close();

        StringBuilder builder = new StringBuilder();
        char[] buff = new char[256];
        int n;
        // For an HTTP error status getInputStream throws, so the exception reaches the caller with
        // no body read.
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "utf-8")) {
            while ((n = reader.read(buff)) > 0) {
                builder.append(buff, 0, n);
            }
        } finally {
            // Disconnects even when reading fails.
            connection.disconnect();
        }

        // An empty or non-object body throws JSONException here.
        return new JSONObject(builder.toString());
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {

            response = doPost(url, params);

            Log.d("ddd", "Request Result:" + response.toString());

            // A reply without a boolean ok throws, which ends in the catch with the exception's
            // text as errorMessage.
            if (response.getBoolean("ok")) {
                return true;
            }
            errorMessage = response.optString("message", "server error");

        } catch (Exception e) {
            e.printStackTrace();
            // getMessage may be null, and the toast then shows the word null after the prefix.
            errorMessage = e.getMessage();
            return false;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            Log.d("ddd", "onPostExecut");
            component.exchangeSession(response);
        } else {
            Toast.makeText(component, "SDK登录验证失败！" + errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

}
