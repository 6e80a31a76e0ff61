package com.tortavia.clingsdk.model;

/**
 * A phone notification as it is forwarded to the band. The texts are set from the app's strings.
 */
public class NotificationInfo {
    public static String callInText = "Incoming call";
    public static String callMissedText = "Missed call";
    public static String voiceMailText = "Voice mail";
    public static String incomingCallText = "Incoming call";

    public int type;
    public String sender;
    public String message;
}
