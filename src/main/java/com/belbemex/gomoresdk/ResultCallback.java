/*
 * Final result of the GMSDKStamina check; onFailure receives 20002 or 20003.
 */
package com.belbemex.gomoresdk;

public interface ResultCallback {
    void onSuccess();
    void onFailure(int lon);
}
