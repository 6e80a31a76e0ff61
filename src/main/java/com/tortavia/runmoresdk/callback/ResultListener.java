package com.tortavia.runmoresdk.callback;

import java.util.ArrayList;

/**
 * Answer of a StaminaManager request: the parsed items, or a status code when it failed.
 */
public interface ResultListener {
    void onResult(ArrayList<Object> items, int sourceFrom);

    void onStatus(int status);
}
