/*
 * Maps a numeric sports type code to its name string by position in a fixed table.
 */
package com.tortavia.clingsdk.model;

public class SportsTypes {
    /**
     * The code is the array index: the 29 names cover codes 0 through 28, so 0 gives
     * "sportsType_sleep" and 5 gives "sportsType_action_run". Codes of 29 or more return null, and
     * a negative code throws ArrayIndexOutOfBoundsException. Inserting a name shifts every later
     * code, so new names belong at the end.
     */
    public static String getSportsTypeName(int nSportType) {
        final String sportsTypeName[] = {
                "sportsType_sleep",
                "sportsType_action_walk",
                "sportsType_mood",
                "sportsType_remind",
                "sportsType_map",
                "sportsType_action_run",

                "sportsType_manual_action_walk",
                "sportsType_manual_action_run",
                "sportsType_manual_action_cycling",
                "sportsType_manual_action_elliptical",
                "sportsType_manual_action_stairs",
                "sportsType_manual_action_aerobic",
                "sportsType_manual_action_rowing",
                "sportsType_manual_action_piloxing",
                "sportsType_manual_action_misc",
                "sportsType_action_quiet",
                "sportsType_action_active",
                "sportsType_manual_action_road_cycling",
                "sportsType_action_unwear",

                "sportsType_leap_manual_action_walk",
                "sportsType_leap_manual_outdoor_run",
                "sportsType_leap_manual_action_cycling",
                "sportsType_leap_manual_action_elliptical",
                "sportsType_leap_manual_action_stairs",
                "sportsType_leap_manual_action_aerobic",
                "sportsType_leap_manual_action_rowing",
                "sportsType_leap_manual_action_piloxing",
                "sportsType_leap_manual_action_misc",
                "sportsType_leap_manual_outdoor_cycling"
        };

        return nSportType < sportsTypeName.length ? sportsTypeName[nSportType] : null;
    }
}
