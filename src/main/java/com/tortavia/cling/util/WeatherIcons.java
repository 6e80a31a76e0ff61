/*
 * Maps a weather code to a drawable resource id, falling back to the sunny icon for any code
 * outside 0 to 3.
 */
package com.tortavia.cling.util;

import com.tortavia.cling.R;

public class WeatherIcons
{
    /* 天气状态码
     * 0：晴
     * 1：阴
     * 2：雨
     * 3：雪
     */
    public static int getWeatherIconRes(int weatherCode) {
        switch(weatherCode)
        {
            case 0:
                return R.drawable.weide_weather_sunny;

            case 1:
                return R.drawable.weide_weather_cloudy;

            case 2:
                return R.drawable.weide_weather_rainy;

            case 3:
                return R.drawable.weide_weather_snowy;

            default:
                // Unknown codes share code 0's icon instead of failing.
                return R.drawable.weide_weather_sunny;
        }
    }
}
