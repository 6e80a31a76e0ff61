package com.tortavia.clingsdk.model;

import java.util.Map;

/**
 * The health report's five-item average ("data/health/five"): heart rate, temperature, sleep,
 * steps and calories of the week, in the health index's shape ({userid, detail{...}}).
 */
public class FiveAverageBean extends HealthIndexData {

    public FiveAverageBean(Map<String, Object> data) {
        super();
        fillFrom(data);
    }
}
