/*
 * A plain mutable holder for one point of a run: elapsed time, altitude, current and maximum
 * distance, speed, position and incline, with a toString for logs.
 */
package com.tortavia.runmoresdk.model;

public class RoutePoint {

    public long seconds;            //跑步进行的时间长度
    public double altitude;         //当前海拔高度
    public double distance;         //当前跑步距离
    public double distanceMax;      //当前最大距离
    public float speed;            //当前跑步速率
    public double longitude;        //当前位置所在经度
    public double latitude;         //当前位置所在纬度
    public double incline;           //地形坡度

    public RoutePoint() {
    }

    @Override
    public String toString() {
        String strRp  = "{";
        // Values print to two decimals except incline, which uses %f's six. Longitude 121.4737
        // therefore shows as 121.47. String.format uses the default locale, so the decimal
        // separator may be a comma.
        strRp += String.format("mlSecond:%d,", seconds);
        strRp += String.format("mdAltitude:%.2f,", altitude);
        strRp += String.format("mdDistance:%.2f,", distance);
        strRp += String.format("mdDistanceMax:%.2f,", distanceMax);
        strRp += String.format("mfSpeed:%.2f,", speed);
        strRp += String.format("mdLng:%.2f,", longitude);
        strRp += String.format("mdLat:%.2f,", latitude);
        strRp += String.format("mdIncline:%f", incline);
        strRp += "}";

        return strRp;
    }
}
