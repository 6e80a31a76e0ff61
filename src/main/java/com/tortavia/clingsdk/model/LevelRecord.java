/*
 * Holds a dated level and index, built either from a HealthIndexData record or from a map.
 */
package com.tortavia.clingsdk.model;

import com.tortavia.clingsdk.util.DateUtil;
import com.tortavia.clingsdk.util.GeoUtil;
import java.util.Map;

public class LevelRecord  {
    public LevelRecord(){

    }
    /**
     * A null argument leaves time, level and index at 0; otherwise the time is passed through
     * DateUtil.getDayBeginTime.
     */
    public LevelRecord(HealthIndexData healthIndexData) {
        if (null != healthIndexData) {
            time = DateUtil.getDayBeginTime(healthIndexData.ml64Time);
            level = healthIndexData.mnLevel;
            index = healthIndexData.mnHealthIndex;
        }
    }
    public LevelRecord(Map<String, Object> map) {
        loadFromMap(map);
    }
    public void loadFromMap(Map<String, Object> map) {
        // The stored time is the map value minus DateUtil.getOffsetFromUtc8; the HealthIndexData
        // path uses getDayBeginTime instead.
        this.time = GeoUtil.getLong(map, "time") - DateUtil.getOffsetFromUtc8();
        this.level = GeoUtil.getInteger(map, "level");
        this.index = GeoUtil.getInteger(map, "index");
    }

    public long time;
    public int level;
    public int index;
}
