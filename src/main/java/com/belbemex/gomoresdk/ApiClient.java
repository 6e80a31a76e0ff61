/*
 * Posts client, user and device identifiers to one or two endpoints on a background task, then
 * turns the reply into a single StaminaCallback outcome. sendRequest builds the form body once and
 * hands it to HttpTask instances. Each task runs the POST in doInBackground, stores the joined
 * reply in its result field, and in onPostExecute calls onResponse for non-empty text or onEmpty
 * otherwise. The reply's JSON "status" decides the outcome: 0 gives onSuccess, any other value
 * gives onError, and a missing field or unparsable text gives onNoResponse.
 */
package com.belbemex.gomoresdk;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class ApiClient {

    /**
     * An AsyncTask can only be executed once, so every attempt, the fallback included, builds a
     * new HttpTask. The result field is written on the worker thread and read back in
     * onPostExecute on the main thread.
     */
    class HttpTask extends AsyncTask<String, Integer, Integer> {
        ResponseCallback callback;
        String url;
        String body;
        
        /**
         * Starts empty, so a thrown exception or a non-200 reply leaves "" and onPostExecute takes
         * the onEmpty branch.
         */
        String result = "";

        HttpTask(String url, String body, ResponseCallback callback) {
            this.url = url;
            this.body = body;
            this.callback = callback;
        }

        @Override
        protected Integer doInBackground(String... strings) {

            try {
                URL connection_url = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) connection_url.openConnection();
                // Both the connect and read waits are capped at 15000 ms, so a silent server ends
                // in an exception and then onEmpty instead of hanging the task.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is the form string passed to the constructor; the varargs given to
                // execute are ignored. The stream is closed before getResponseCode, which sends
                // the request and waits for the status.
                writer.write(body);

                writer.flush();
                writer.close();
                os.close();

                // Any status other than 200 is treated like a network failure, so callers see an
                // empty result in both cases.
                if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    result = "";
                } else {
                    // Lines are joined with no separator; for example "{\"status\":" and "0}"
                    // become "{\"status\":0}", which still parses as JSON.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String str;
                    while ((str = reader.readLine()) != null) {
                        result += str;
                    }
                }

            } catch (Exception e) {

            }

            // The return value is not used; onPostExecute decides from the result field.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Runs on the main thread after doInBackground and calls exactly one of the two
            // callback methods for each task.
            if(!result.equals("")) {
                callback.onResponse(result);
            } else {
                callback.onEmpty();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * url2 must not be null, because equals is called on it; an empty url2 means only url1 is
     * used. Every path ends in exactly one call on callback.
     */
    protected void sendRequest(String url1, String url2, String client_id, String user_id, String device_id, String public_key, StaminaCallback callback) {

        // The anonymous callbacks below capture these final copies.
        final String final_url1 = url1;
        final String final_url2 = url2;
        final String final_client_id = client_id;
        final String final_user_id = user_id;
        final String final_device_id = device_id;
        final StaminaCallback final_callback = callback;


        // Produces "client_id=a&user_id=b&device_id=c" with each value URL-encoded, so user_id "a
        // b" is sent as "a+b". A null identifier throws inside the try, and the body then stops at
        // the last part that was appended.
        final StringBuilder encodedParams = new StringBuilder();
        try {
            encodedParams.append(URLEncoder.encode("client_id", "UTF-8"));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(final_client_id, "UTF-8"));
            encodedParams.append('&');
            encodedParams.append(URLEncoder.encode("user_id", "UTF-8"));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(final_user_id, "UTF-8"));
            encodedParams.append('&');
            encodedParams.append(URLEncoder.encode("device_id", "UTF-8"));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(final_device_id, "UTF-8"));
        }catch (Exception e){

        }

        // With a second URL, it is tried first and the first URL only serves as fallback on an empty reply.
        if(!final_url2.equals("")) {
            final HttpTask clientCloud = new HttpTask(final_url2, encodedParams.toString(), new ResponseCallback() {

                @Override
                public void onResponse(String lon) {

                    try {

                        // Example: {"status":0} gives onSuccess, {"status":10006} gives
                        // onError(10006), {} or {"status":null} gives onNoResponse, and non-JSON
                        // text throws JSONException and also gives onNoResponse.
                        JSONObject jo = new JSONObject(lon);
                        if (!jo.isNull("status")) {
                            int status = jo.getInt("status");
                            if (status == 0) {
                                final_callback.onSuccess();
                            } else {
                                final_callback.onError(status);
                            }
                        } else {
                            final_callback.onNoResponse();
                        }
                    }catch(JSONException e) {
                        final_callback.onNoResponse();
                    }
                }




                @Override
                public void onEmpty() {
                    // The fallback task is only created once the second URL's task has finished
                    // empty, so the two requests never overlap. If the fallback is empty as well,
                    // the result is onNoResponse.
                    HttpTask clientFirebase = new HttpTask(final_url1, encodedParams.toString(), new ResponseCallback() {
                        @Override
                        public void onResponse(String lon) {
                            try {
                                JSONObject jo = new JSONObject(lon);
                                if (!jo.isNull("status")) {
                                    int status = jo.getInt("status");
                                    if (status == 0) {
                                        final_callback.onSuccess();
                                    } else {
                                        final_callback.onError(status);
                                    }
                                } else {
                                    final_callback.onNoResponse();
                                }
                            }catch(JSONException e) {
                                final_callback.onNoResponse();
                            }
                        }

                        @Override
                        public void onEmpty() {

                            final_callback.onNoResponse();

                        }
                    });
                    // This call runs inside onPostExecute on the main thread, which is where
                    // AsyncTask.execute is expected to be called.
                    clientFirebase.execute();
                }
            });
            clientCloud.execute();
        } else {
            // With a single endpoint the same status parsing is used, and an empty reply goes
            // straight to onNoResponse.
            HttpTask clientFirebase = new HttpTask(final_url1, encodedParams.toString(), new ResponseCallback() {
                @Override
                public void onResponse(String lon) {
                    try {
                        JSONObject jo = new JSONObject(lon);
                        if (!jo.isNull("status")) {
                            int status = jo.getInt("status");
                            if (status == 0) {
                                final_callback.onSuccess();
                            } else {
                                final_callback.onError(status);
                            }
                        } else {
                            final_callback.onNoResponse();
                        }
                    }catch(JSONException e) {
                        final_callback.onNoResponse();
                    }
                }


                @Override
                public void onEmpty() {

                    final_callback.onNoResponse();

                }
            });
            clientFirebase.execute();
        }


    }
}
