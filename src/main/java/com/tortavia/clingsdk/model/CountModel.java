/*
 * Mutable holder for a single int counter that starts at zero.
 */
package com.tortavia.clingsdk.model;

public class CountModel  {
    public int count = 0;
}
