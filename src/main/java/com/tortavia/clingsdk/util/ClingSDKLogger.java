package com.tortavia.clingsdk.util;

/**
 * The SDK logger under the name the app's LogUtil extends: tag-filtered logging from Logger.
 */
public abstract class ClingSDKLogger extends Logger {

    protected ClingSDKLogger() {
    }
}
