/*
 * Mission with an added check-in day count read from "check_days".
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.Map;

public class CheckInMission extends Mission {
    public int checkDays = 0;

    public CheckInMission()
    {
        super();
    }
    public CheckInMission(Map<String,Object> map)
    {
        super(map);
        // Runs after Mission.fromMap has filled the shared fields.
        checkDays = ClingCommonUtil.getInt(map,"check_days");
    }
}
