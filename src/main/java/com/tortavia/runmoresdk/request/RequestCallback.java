package com.tortavia.runmoresdk.request;

import java.util.Map;

/**
 * Answer of an ApiClient request, on the main thread.
 */
public interface RequestCallback {
    void onError(NetworkRequest request, Object error);

    boolean onResponse(NetworkRequest request, Map<String, Object> response);
}
