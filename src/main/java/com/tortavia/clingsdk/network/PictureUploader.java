/*
 * Uploads a picture to the server as a multipart POST. The JSON request body is built from the
 * category, the user id and two crop sizes, then signed with a timestamp and posted with the image
 * bytes on a new thread. The target address comes from getServerUrl, which prefers the saved
 * server settings over the static serverUrl that setServerUrl replaces. Results go to the
 * request's ResponseListener: a map of the parsed JSON on status 200, and a failure otherwise.
 */
package com.tortavia.clingsdk.network;

import android.text.TextUtils;

import com.tortavia.clingsdk.model.UserProfile2;
import com.tortavia.clingsdk.util.AppState;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import com.tortavia.clingsdk.util.Logger;
import com.tortavia.clingsdk.util.json.JsonUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureUploader {

    private static String logTag = "b";

    private final String[] supportedExtensions = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".txt", ".doc", ".docx", ".csv", ".xls", ".xlsx", ".pdf"};

    /**
     * Used only while the server settings are not configured; setServerUrl replaces it.
     */
    private static String serverUrl = "http://203.0.113.10:8091/api/direct";
    private static String backupServerUrl = "http://203.0.113.11:8091/api/direct";

    public PictureUploader() {
    }

    /** The configured server's next port when the server setting is done, else the last one set. */
    public static String getServerUrl()
    {
        ClingSharedPreferenceUtil settings = ClingSharedPreferenceUtil.getInstance();
        if (settings.isServerConfigDone())
            return settings.getServerAddr() + ":" + (Integer.parseInt(settings.getServerPort()) + 1) + "/api/direct";
        return serverUrl;
    }



    // Builds the escaped JSON text sent as the request body; nested lists hold maps.
    private static String mapToJson(Map<String, Object> params) {
        StringBuilder sb = null;

        if (params != null) {
            sb = new StringBuilder();
            sb.append("{");
            int count = 0;
            Set<String> keys = params.keySet();
            for (String key : keys) {
                // The comma goes before every key but the first, so no trailing comma is written.
                if (count > 0)
                    sb.append(",");
                // Each quote is written as a backslash plus a quote, so key width comes out as
                // \"width\": in the text.
                sb.append( "\\\"" + key + "\\\":");
                Object val = params.get(key);
                if (val != null) {
                    // Any List value is treated as a list of maps, and each map is rendered by a
                    // recursive call, giving for example
                    // [{\"type\":\"centersquare\",\"width\":150,\"height\":150}] in HashMap key
                    // order.
                    if (val instanceof List) {
                        List<Map<String, Object>> list = (List<Map<String, Object>>)val;
                        sb.append("[");
                        int subIndex = 0;
                        for (Map<String, Object> submap: list) {
                            if (subIndex > 0)
                                sb.append(",");
                            sb.append(mapToJson(submap));
                            subIndex++;
                        }
                        sb.append("]");
                    } else {
                        // Strings get escaped quotes, while numbers and other objects are written
                        // through toString, so width 150 stays 150.
                        if (val instanceof String)
                            val = "\\\"" + val.toString() + "\\\"";
                        sb.append(val.toString());
                    }
                }
                count++;
            }
            sb.append("}");
        }
        return sb.toString();
    }

    private static Map<String, Object> buildPictureParams(int category, String filename) {

        Map<String, Object> params = new HashMap<String, Object>();
        // The numeric category is sent as the name GeoUtil gives for it.
        params.put("category", GeoUtil.getCategoryName(category));
        params.put("type", "pictures");
        params.put("client", "user");
        UserProfile2 userp = AppState.getInstance().getCachedUserInfo();
        // userid is left out when there is no cached profile.
        if (userp != null) {
            params.put("userid", userp.userId);
        }
        List<Map<String, Object>> cropList = new ArrayList<>();
        Map<String, Object> crop = new HashMap<>();

        // Two center-square crops are requested, 150 by 150 and 250 by 250, and are sent together
        // as the crop list.
        crop.put("type", "centersquare");
        crop.put("width", 150);
        crop.put("height", 150);
        cropList.add(crop);

        crop = new HashMap<>();
        crop.put("type", "centersquare");
        crop.put("width", 250);
        crop.put("height", 250);
        cropList.add(crop);

        params.put("crop", cropList);


        return params;
    }


    /**
     * Builds and signs the request, then posts it on a new thread and returns at once; the
     * listener comes from request, and request.url is overwritten with the chosen server address.
     */
    public static void uploadPicture(int type, byte[] picData, String udid, final String appVersion, final UploadRequest request) {
        Logger.enableTag(logTag);
        final ResponseListener listener = request != null ? request.listener : null;
        try {
            String format = "jpg";

            UserProfile2 userp = AppState.getInstance().getCachedUserInfo();
            // Uploading needs a positive user id; otherwise the listener gets a failure at once
            // and nothing is posted.
            if (userp.userId > 0) {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM_dd_HH_mm_ss", Locale.US);
                // The filename is the user id plus month, day, hour, minute and second in GMT+8,
                // so user 42 at 14:07:09 on 5 March gives 42_03_05_14_07_09, then .png when type
                // is 0, else .jpg.
                String filename = DateUtil.formatDateWithZone(new Date(System.currentTimeMillis()), simpleDateFormat, TimeZone.getTimeZone("GMT+8"));
                filename = String.format(Locale.US, "%d_%s", userp.userId, filename);
                if (type == 0)
                    format = "png";

                filename += ( "." + format);

                String timeStampStr = String.valueOf(DateUtil.getCurrentSeconds());

                String body = mapToJson(buildPictureParams(type, filename));
                // The signature covers this exact body and timestamp, which are sent unchanged as
                // the request_body and timestamp parts.
                String clingSignStr = ClingNetWorkService.createSignatureWithParamStringOld(body, timeStampStr);

                //NOTE: this boundary can be any string as long as it appears on the stream only
                MultipartFormEntity mpfe = new MultipartFormEntity("----WebKitFormBoundaryHK8cnWpYILsvr3LC");
                mpfe.addTextPart("udid", udid);
                mpfe.addTextPart("version", appVersion);
                mpfe.addTextPart("timestamp", timeStampStr);
                mpfe.addTextPart("signature", clingSignStr);
                mpfe.addTextPart("request_body", body);
                // The picture follows the text parts as file part ufile under the generated
                // filename, and finish is called after all parts are added.
                mpfe.addFilePart("ufile", null, filename, format);
                mpfe.addBytes(picData);
                mpfe.finish();


                Logger.info(logTag, "entity:\n" +  mpfe.toString());



                HttpParams params = new BasicHttpParams();
                params.setParameter("charset", "UTF-8");

                // Both connecting and waiting for data time out after 60000 ms.
                params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
                params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60000);
                request.url = getServerUrl();
                final HttpPost post = new HttpPost(request.url);
                post.setEntity(mpfe);
                final HttpClient client = new DefaultHttpClient(params);

                final ResponseListener callback = listener;
                // The request runs on its own thread, so callbacks arrive on that thread and not
                // on the caller's.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (Header header : post.getAllHeaders()) {
                                Logger.info(logTag, "header: " + header.getName() + ": " + header.getValue());
                            }
                            //Execute the POST request and store the response locally
                            HttpResponse resOut = client.execute(post);
                            String resStr = EntityUtils.toString(resOut.getEntity());

                            Logger.info(logTag, "Multipart: response: %s", resStr);

                            if (callback != null) {
                                JSONObject jObject = new JSONObject(resStr);
                                HashMap<String, Object> responseMap = new HashMap<>();
                                JsonUtil.fillMap(jObject, responseMap, (String[]) null);

                                // Success is judged by the status_code field of the JSON, compared
                                // as the string 200, not by the HTTP status; a missing field
                                // throws JSONException and is reported as a failure.
                                boolean ret = jObject.getString("status_code").equals("200");
                                if (ret)
                                    callback.onResponse(request, responseMap);
                                else
                                    callback.onNetworkFailed(request, jObject);
                            }

                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                            if (callback != null)
                                callback.onNetworkFailed(request, e);
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (callback != null)
                                callback.onNetworkFailed(request, e);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (callback != null)
                                callback.onNetworkFailed(request, e);
                        } finally {
                            // A client is created for each upload, so its connection manager is
                            // shut down after every attempt, whether it succeeds or fails.
                            client.getConnectionManager().shutdown();
                        }
                    }
                }).start();
            } else if (listener != null) {
                listener.onNetworkFailed(request, new Exception("user id not available"));
            }

        } catch (Exception e) {
            // Errors raised while building the request, before the thread starts, reach the
            // listener on the calling thread.
            e.printStackTrace();
            if (listener != null)
                listener.onNetworkFailed(request, e);
        }
    }


    public static void setServerUrl(String url)
    {
        // A null or empty address is ignored and the previous one is kept.
        if (!TextUtils.isEmpty(url))
            serverUrl = url;
    }
}
