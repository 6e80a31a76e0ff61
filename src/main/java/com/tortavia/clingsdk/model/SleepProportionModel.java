/*
 * Holds the share of awake, light, mid and deep sleep as four floats.
 */
package com.tortavia.clingsdk.model;

public class SleepProportionModel {
    public float awakeRatio;
    public float lightRatio;
    public float midRatio;
    public float deepRatio;

    /**
     * Each ratio prints with two decimals, so 0.256 shows as 0.26.
     */
    @Override
    public String toString() {
        return String.format("awake: %.2f, light: %.2f, mid: %.2f, deep:%.2f",
                this.awakeRatio, this.lightRatio, this.midRatio, this.deepRatio);
    }
}
