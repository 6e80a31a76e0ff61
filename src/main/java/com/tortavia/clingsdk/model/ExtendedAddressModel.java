/*
 * Extends the location sample with a tag, note, label, a start and end time span, a mode and a
 * level.
 */
package com.tortavia.clingsdk.model;

public class ExtendedAddressModel extends AddressModel {

    public String tag = null;
    public String note;
    public String label = null;
    public long startTime = 0;
    public long endTime = 0;
    public int mode = 0;
    public int level = 0;
}
