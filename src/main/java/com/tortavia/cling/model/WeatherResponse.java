/*
 * Turns a nested map from a weather query reply into a tree of plain field objects, and converts
 * forecast days into PERIPHERAL_WEATHER_DATA records. WeatherResponse.parse reads the "query" map
 * for count, created and lang. Only when "results" is a Map does it build Results, which builds
 * Channel. Channel in turn builds Units, Location2, Wind, Atmosphere, Astronomy, Image and Item,
 * and Item builds Condition, Guid and one ForecastItem per forecast entry. The nested classes are
 * inner (non-static) classes, so they are created through an enclosing WeatherResponse, as parse
 * does, and every parse method ignores a null map, leaving Java defaults.
 */
package com.tortavia.cling.model;

import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.TimeUtils;
import com.tortavia.clingsdk.devicemodel.PERIPHERAL_WEATHER_DATA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class WeatherResponse {
    private final String TAG = WeatherResponse.class.getSimpleName();
    public Results results;
    /**
     * Stays 0 unless the reply has a "query" map carrying a count.
     */
    public int count = 0;
    public String created;
    public String language;
    /**
     * The channel is built whenever the results map is non-null; if getObject yields null for
     * "channel", that Channel keeps all its fields at their defaults.
     */
    public class Results {
        public Channel channel;
        public Results(Map<String, Object> map) {
            parse(map);
        }
        public void parse(Map<String, Object> map) {
            if (map != null) {
                Map<String, Object> _channel = (Map<String, Object> ) ClingCommonUtil.getObject(map, "channel");
                channel = new Channel(_channel);
            }
        }
    }

    public class Channel {
        public String title;
        public String description;
        public String language;
        public String lastBuildDate;
        public int ttl;
        public Astronomy astronomy;
        public Atmosphere atmosphere;
        public Image image;
        public Item item;
        public Units units;
        public Location2 location;
        public Wind wind;
        public Channel(Map<String, Object> map) {
            parse(map);
        }
        /**
         * Each child entry is read with a plain Map.get and cast, and an absent key gives null,
         * which still produces a child object with default fields. So after a non-null map, units,
         * location, wind, atmosphere, astronomy, image and item are never null. A value that is
         * present but not a Map makes the cast throw ClassCastException.
         */
        public void parse (Map<String, Object> map) {
            if (map != null) {
                final Map<String, Object> _units = (Map<String, Object>) map.get("units");
                units = new Units(_units);
                title = ClingCommonUtil.getString(map, "title");
                description = ClingCommonUtil.getString(map, "description");
                language = ClingCommonUtil.getString(map, "language");
                lastBuildDate = ClingCommonUtil.getString(map, "lastBuildDate");
                ttl = ClingCommonUtil.getInt(map, "ttl");
                final Map<String, Object> _location = (Map<String, Object>) map.get("location");
                location = new Location2(_location);
                final Map<String, Object> _wind = (Map<String, Object>) map.get("wind");
                wind = new Wind(_wind);
                final Map<String, Object> _atmosphere = (Map<String, Object>) map.get("atmosphere");
                atmosphere = new Atmosphere(_atmosphere);
                final Map<String, Object> _astronomy = (Map<String, Object>) map.get("astronomy");
                astronomy = new Astronomy(_astronomy);
                final Map<String, Object> _image = (Map<String, Object>) map.get("image");
                image = new Image(_image);
                final Map<String, Object> _item = (Map<String, Object>) map.get("item");
                item = new Item(_item);
            }
        }
    }

    public class Units {
        public String distance;
        public String pressure;
        public String speed;
        public String temperature;
        public Units(Map<String, Object> map) {
            parse(map);
        }
        public void parse(Map<String, Object>map) {
            if (map != null) {
                distance = ClingCommonUtil.getString(map, "distance");
                pressure = ClingCommonUtil.getString(map, "pressure");
                speed = ClingCommonUtil.getString(map, "speed");
                temperature = ClingCommonUtil.getString(map, "temperature");
            }
        }
    }

    public class Location2 {
        public String city;
        public String country;
        public String region;
        public Location2(Map<String, Object> map) {
            parse(map);
        }
        public void parse(Map<String, Object>map) {
            if (map != null) {
                city = ClingCommonUtil.getString(map, "city");
                country = ClingCommonUtil.getString(map, "country");
                region = ClingCommonUtil.getString(map, "region");
            }
        }
    }

    /**
     * Values are read as floats through ClingCommonUtil.getFloat; all three stay 0 when the map is
     * null.
     */
    public class Wind {
        public float chill;
        public float direction;
        public float speed;
        public Wind(Map<String, Object> map) {
            parse(map);
        }
        public void parse(Map<String, Object>map) {
            if (map != null) {
                chill = ClingCommonUtil.getFloat(map, "chill");
                direction = ClingCommonUtil.getFloat(map, "direction");
                speed = ClingCommonUtil.getFloat(map, "speed");
            }
        }
    }
    public class Atmosphere {
        public float humidity;
        public float pressure;
        public float rising;
        public float visibility;
        public Atmosphere(Map<String, Object> map) {
            parse(map);
        }
        public void parse(Map<String, Object> map) {
            if (map != null) {
                humidity = ClingCommonUtil.getFloat(map, "humidity");
                pressure = ClingCommonUtil.getFloat(map, "pressure");
                rising = ClingCommonUtil.getFloat(map, "rising");
                visibility = ClingCommonUtil.getFloat(map, "visibility");
            }
        }
    }
    public class Astronomy {
        public String sunrise;
        public String sunset;
        public Astronomy(Map<String, Object> map) {
            parse(map);
        }
        public void parse(Map<String, Object> map) {
            if (map != null) {
                sunrise = ClingCommonUtil.getString(map, "sunrise");
                sunset = ClingCommonUtil.getString(map, "sunset");
            }
        }
    }
    public class Image {
        public String title;
        public int width;
        public int height;
        public String link;
        public String url;
        public Image(Map<String, Object> map) {
            parse(map);
        }
        public void parse(Map<String, Object> map) {
            if (map != null) {
                title = ClingCommonUtil.getString(map, "title");
                width = ClingCommonUtil.getInt(map, "width");
                height = ClingCommonUtil.getInt(map, "height");
                link = ClingCommonUtil.getString(map, "link");
                url = ClingCommonUtil.getString(map, "url");
            }
        }
    }
    public class Item {
        public String title;
        public float lat;
        public float lon;
        public String link;
        public String pubDate;
        public Condition condition;
        public String description;
        public ArrayList<ForecastItem> forecast = null;
        public Guid guid;
        public Item(Map<String, Object> map) {
            parse(map);
        }
        /**
         * forecast is created lazily inside the loop, so it stays null both when the entry is
         * missing and when it is an empty list; callers must null-check it rather than test it for
         * emptiness.
         */
        public void parse(Map<String, Object> map) {
            if (map != null) {
                title = ClingCommonUtil.getString(map, "title");
                lat = ClingCommonUtil.getFloat(map, "lat");
                // The longitude is read from the key "long".
                lon = ClingCommonUtil.getFloat(map, "long");
                link = ClingCommonUtil.getString(map, "link");
                pubDate = ClingCommonUtil.getString(map, "pubDate");
                description = ClingCommonUtil.getString(map, "description");
                final Map<String, Object> _condition = (Map<String, Object>) map.get("condition");
                condition = new Condition(_condition);
                // The forecast value must be a list of maps; each element becomes one
                // ForecastItem, kept in list order.
                ArrayList<Map<String, Object>> _forecast = (ArrayList<Map<String, Object>>)map.get("forecast");
                if (_forecast != null) {
                    for (Map<String, Object> node : _forecast ) {
                        ForecastItem item = new ForecastItem(node);
                        if (forecast == null) {
                            forecast = new ArrayList<>();
                        }
                        forecast.add(item);
                    }
                }
                final Map<String, Object> _guid = (Map<String, Object>) map.get("guid");
                guid = new Guid(_guid);
            }
        }
        
    }

    /**
     * One forecast day; parse must have filled parsedDate before toPeripheralData runs, since that
     * method sets the calendar from it.
     */
    public class ForecastItem {
        public String date;
        public String day;
        public float high;
        public float low;
        public String text;
        public int code;
        public Date parsedDate;
        public ForecastItem(Map<String, Object> map) {
            parse(map);
        }
        public void parse (Map<String, Object> map) {
            if (map != null) {
                code = ClingCommonUtil.getInt(map, "code");
                date = ClingCommonUtil.getString(map, "date");
                day = ClingCommonUtil.getString(map, "day");
                high = ClingCommonUtil.getFloat(map, "high");
                low = ClingCommonUtil.getFloat(map, "low");
                text = ClingCommonUtil.getString(map, "text");
                // The pattern expects a day number, an abbreviated month name and a four-digit
                // year, and Locale.US keeps month names English whatever the device language is.
                // What parsedDate holds when the text does not match is decided by
                // TimeUtils.parseDate.
                SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.US);
                parsedDate = TimeUtils.parseDate(date, formatter);
            }
        }
        /**
         * Builds a device record for this day. Temperatures are converted from Fahrenheit to
         * Celsius and cut to int, type comes from toWeatherType(code), and day and month come from
         * parsedDate in the time zone that Calendar.getInstance() uses.
         */
        public PERIPHERAL_WEATHER_DATA toPeripheralData() {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsedDate);

            float celcius_high = fahrenheitToCelsius(high);
            float celcius_low = fahrenheitToCelsius(low);

            PERIPHERAL_WEATHER_DATA data = new PERIPHERAL_WEATHER_DATA();
            // The (int) cast truncates toward zero, so the offsets push values just under a whole
            // number upward. For example, 46°F is 7.78°C: as a high, adding 0.3 gives 8.08, stored
            // as 8; as a low, adding 0.1 gives 7.88, stored as 7.
            data.temperature_high = (int)(celcius_high + 0.3);
            data.temperature_low = (int)(celcius_low + 0.1);
            data.type = toWeatherType(this.code);
            data.day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from 0, so adding 1 gives the month as 1 to 12.
            data.month = calendar.get(Calendar.MONTH) + 1;

            return data;
        }

    }

    /**
     * Plain float arithmetic with no rounding: 212 gives 100 and 50 gives 10.
     */
    public static float fahrenheitToCelsius(float f) {
        return (f - 32.0f) * 5.0f / 9.0f;
    }

    /**
     * Maps a condition code onto a device type by ranges. A code of 12 or less gives 2, 13 to 18
     * gives 3, 19 to 30 gives 1, 31 to 34 gives 0, and 35 to 40 gives 2. A code of 41 to 43 falls
     * through to the final return 3, 44 gives 1, and anything above 44 gives 2. Negative codes
     * land in the first range.
     */
    public static int toWeatherType(int code) {
        if (code > 12) {
            if ( code > 18) {
                if (code <= 30) {
                    return 1;
                }
                else if (code <= 34) {
                    return 0;
                }
                else if ( code <= 40) {
                    return 2;
                }
                else if (code > 43) {
                    if (code <= 44) {
                        return 1;
                    }
                    return 2;
                }
            }
            return 3;
        }
        return 2;
    }

    public class Condition {
        public int code;
        public String date;
        public float temp;
        public String text;
        public Condition(Map<String, Object> map) {
            parse(map);
        }
        public void parse(Map<String, Object> map) {
            if (map != null) {
                code = ClingCommonUtil.getInt(map, "code");
                date = ClingCommonUtil.getString(map, "date");
                temp = ClingCommonUtil.getFloat(map, "temp");
                text = ClingCommonUtil.getString(map, "text");
            }
        }
    }

    /**
     * Only the isPermaLink flag is kept; any other guid content is ignored.
     */
    public class Guid {
        public boolean isPermaLink;
        public Guid(Map<String, Object> map) {
            parse(map);
        }
        public void parse (Map<String, Object> map) {
            if (map != null) {
                isPermaLink = ClingCommonUtil.getBoolean(map, "isPermaLink");
            }
        }
    }

    public WeatherResponse(Map<String, Object> map) {
        parse(map);
    }

    /**
     * results is set only when the "results" entry is a Map. For a JSONObject or any other value,
     * or when "query" is absent, results stays null, so callers must check it before walking the
     * tree. The language field is taken from the key "lang".
     */
    public void parse(Map<String, Object> map) {
        if (map != null) {
            Map<String, Object> _query = (Map<String, Object> ) ClingCommonUtil.getObject(map, "query");
            if (_query != null) {
                count = ClingCommonUtil.getInt(_query, "count");
                created = ClingCommonUtil.getString(_query, "created");
                language = ClingCommonUtil.getString(_query, "lang");
                Object node = ClingCommonUtil.getObject(_query, "results");
                if (node instanceof Map) {
                    final Map<String, Object> _results = (Map<String, Object>) (ClingCommonUtil.asMap(node));
                    results = new Results(_results);
                } else if (node instanceof JSONObject) {
                    // JSONObject results are not parsed
                }
            }
        }
    }
}
