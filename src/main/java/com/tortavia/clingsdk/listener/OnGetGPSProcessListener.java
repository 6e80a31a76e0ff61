package com.tortavia.clingsdk.listener;

/**
 * Progress (0 to 1) of reading GPS tracks from the watch. Either name may be overridden.
 */
public abstract class OnGetGPSProcessListener {
    public void onGPSProcess(float progress) { onGpsProcess(progress); }
    public void onGpsProcess(float progress) { }
}
