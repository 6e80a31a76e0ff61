/*
 * Static helpers that send the city air-quality request through ClingApiRequests.getCityAqi, with
 * the listener passed in.
 */
package com.tortavia.cling.util;

import com.tortavia.clingsdk.network.ClingNetWorkService;
import com.tortavia.clingsdk.network.ResponseListener;
import com.tortavia.clingsdk.util.ClingSharedPreferenceUtil;
import com.tortavia.clingsdk.util.GeoUtil;

public class NetworkRequestHelper {
    private static final String logTag = "b";

    private NetworkRequestHelper() {
    }

    /**
     * Acts only in the China region; the stored last city and province names become credential and
     * password, and nothing is sent when the city name is null or empty.
     */
    public static void requestWithSession(ClingNetWorkService service, ResponseListener responseListener) {
        if (GeoUtil.isChinaRegion()) {
            ClingSharedPreferenceUtil manager = ClingSharedPreferenceUtil.getInstance();
            String credential = manager.getLastCityName();
            String password = manager.getLastProvinceName();
            if (credential != null && credential.length() > 0) {
                requestWithCredentials(credential, password, service, responseListener);
            }
        }
    }

    /**
     * Does nothing for a null service or a null or empty credential; the password is passed on
     * unchecked.
     */
    public static void requestWithCredentials(String credential, String password, ClingNetWorkService service, ResponseListener responseListener) {
        if (service != null && credential != null && credential.length() > 0) {
            ClingApiRequests apiRequests = new ClingApiRequests(service);
            apiRequests.getCityAqi(credential, password, responseListener);
        }
    }
}
