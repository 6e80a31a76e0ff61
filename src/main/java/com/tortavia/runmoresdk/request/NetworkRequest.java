package com.tortavia.runmoresdk.request;

import java.util.Map;

/**
 * One request to the stamina server: its path and form parameters.
 */
public class NetworkRequest {
    public final String path;
    public final Map<String, Object> params;

    public NetworkRequest(String path, Map<String, Object> params) {
        this.path = path;
        this.params = params;
    }
}
