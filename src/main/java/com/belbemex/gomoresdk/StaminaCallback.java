/*
 * Parsed server outcome: status 0, another status, or no usable reply.
 */
package com.belbemex.gomoresdk;

interface StaminaCallback {

    void onSuccess();
    void onError(int error_code);
    void onNoResponse();

}
