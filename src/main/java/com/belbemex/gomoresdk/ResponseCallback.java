/*
 * Receives one HttpTask outcome: the non-empty reply text, or an empty result.
 */
package com.belbemex.gomoresdk;

interface ResponseCallback {
    void onResponse(String s);
    void onEmpty();
}
