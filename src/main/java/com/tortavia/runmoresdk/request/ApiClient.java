/*
 * Sends stamina-server requests as form POSTs, each on a new background thread, and reports the
 * outcome on the main thread. requestSingle and requestUserType fill their parameters. send adds
 * the user index, reads the server domain and wraps path and parameters in a NetworkRequest, which
 * the callback gets back. post URL-encodes the parameters, writes them, reads the whole answer and
 * parses it with Gson. A parsed map goes to onResponse; anything else, including a thrown
 * exception, goes to onError.
 */
package com.tortavia.runmoresdk.request;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.runmoresdk.util.DeviceSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the stamina server (reached at the app's server domain setting): each request is a form
 * POST whose JSON answer is handed to the callback as a map.
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whatever thread called send.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** The stamina history of one workout. */
    public void requestSingle(int gender, int token, RequestCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gender", gender);
        params.put("token", token);
        send("/yy/single", params, callback);
    }

    /** The user's type and last workout for one sport. */
    public void requestUserType(int gender, String sportType, RequestCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("gender", gender);
        params.put("type", sportType);
        send("/yy/usertype", params, callback);
    }

    private void send(final String path, final Map<String, Object> params, final RequestCallback callback) {
        // Put into the caller's own map, so the NetworkRequest built next, which holds that same
        // map, carries the user id too.
        params.put("userid", DeviceSession.getInstance().index);
        final NetworkRequest request = new NetworkRequest(path, params);
        final String domain = ClingSharedPreferenceUtil.getInstance().getServerDomain();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    // Trailing slashes are stripped so the path's leading slash isn't doubled: a
                    // domain ending in "/" joined with /yy/single yields one slash between them.
                    result = post(domain.replaceAll("/+$", "") + path, params);
                } catch (Exception e) {
                    result = e;
                }
                final Object answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        // Gson returns null for an empty body or a JSON null. That fails this test
                        // and reaches onError with a null error, like an exception does.
                        if (answer instanceof Map) {
                            callback.onResponse(request, (Map<String, Object>) answer);
                        } else {
                            callback.onError(request, answer);
                        }
                    }
                });
            }
        }).start();
    }

    private static Map<?, ?> post(String url, Map<String, Object> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Pairs are joined as key=value with &, both sides URL-encoded as UTF-8. Values go
            // through String.valueOf, so a gender of 1 is sent as "1".
            body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try {
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // For an HTTP error status this throws, so such answers also end in onError.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // Parsing into a raw HashMap makes Gson read every JSON number as a Double, so a count
            // of 3 arrives as 3.0.
            return new Gson().fromJson(bytes.toString("UTF-8"), HashMap.class);
        } finally {
            connection.disconnect();
        }
    }
}
