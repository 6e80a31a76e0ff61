package com.tortavia.clingsdk.model;

/**
 * The on/off answers of one mode of FeatureFlags, one per feature.
 */
public class FlagSet {
    public final boolean[] bits = new boolean[22];
}
