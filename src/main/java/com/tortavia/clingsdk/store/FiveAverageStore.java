/*
 * Holds one process-wide FiveAverageBean in an eagerly built single instance; each setFiveAverage
 * call replaces the previous value, null included.
 */
package com.tortavia.clingsdk.store;

import com.tortavia.clingsdk.model.FiveAverageBean;

/**
 * Keeps the latest five-item average the server sent.
 */
public class FiveAverageStore {
    private static final FiveAverageStore INSTANCE = new FiveAverageStore();
    private FiveAverageBean fiveAverage;

    public static FiveAverageStore getInstance() {
        return INSTANCE;
    }

    public void setFiveAverage(FiveAverageBean bean) {
        fiveAverage = bean;
    }
}
