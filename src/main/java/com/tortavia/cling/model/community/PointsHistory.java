/*
 * Reads a points balance and its history from a parsed map. load returns at once on a null map.
 * Otherwise it overwrites totalPoint, and when "points" is present it clears the existing records
 * and appends one PointRecord per non-null element. points stays null until a record is added, so
 * an empty list leaves it null on the first load but empty after a reload.
 */
package com.tortavia.cling.model.community;

import com.tortavia.cling.util.ClingCommonUtil;

import java.util.ArrayList;
import java.util.Map;

public class PointsHistory {
    public long totalPoint;
    public ArrayList<PointRecord> points;


    public PointsHistory( Map<String, Object> data )
    {
        load( data );
    }
    public void load( Map<String, Object> data )
    {
        if( data == null ) {
            return ;
        }
        totalPoint = ClingCommonUtil.getLong( data, "totalpoint" );
        Object objHistoryPoints = data.get( "points" );
        if(objHistoryPoints != null) {
            // The cast requires "points" to be an ArrayList when present.
            ArrayList<Object> objPointRecords = (ArrayList<Object>) objHistoryPoints;
            if(points != null) {
                points.clear();
            }
            for( Object objPointRecord : objPointRecords ) {
                if(objPointRecord != null) {
                    Map<String, Object> dict = (Map<String, Object>)objPointRecord;
                    PointRecord newRecord = new PointRecord( dict );
                    if(points == null) {
                        points = new ArrayList<PointRecord>();
                    }
                    points.add( newRecord );
                }
            }
        }
    }

    /**
     * A non-static inner class, so records are created through a PointsHistory instance. A null
     * map leaves time, desc and point at their defaults.
     */
    public class PointRecord
    {
        public long time;
        public String desc;
        public int point;

        public PointRecord( Map<String,Object> data )
        {
            load( data );
        }
        public void load( Map<String, Object> data )
        {
            if( data != null ) {
                this.time = ClingCommonUtil.getLong( data, "time" );
                this.desc = ClingCommonUtil.getString( data, "desc" );
                this.point = ClingCommonUtil.getInt( data, "point" );
            }
        }
    }

}
