package com.tortavia.clingsdk.listener;

/**
 * The GPS progress listener under the name some screens use.
 */
public abstract class GpsProcessListener extends OnGetGPSProcessListener {
}
