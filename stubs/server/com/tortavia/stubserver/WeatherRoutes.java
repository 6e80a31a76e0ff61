package com.tortavia.stubserver;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The weather paths of the server stand-in. The real server passes on a weather service that can't be
 * had here, so the forecast is computed: temperatures from the place's latitude and the day of the
 * year (a plain seasonal curve), the sky (0 sunny, 1 cloudy, 2 rain, 3 snow) from a hash of place
 * and day, so one place and day always get the same weather. No air-quality source can be had, so no
 * aqi is sent: the forecast leaves it out and weather/aqi answers without data, which the app reads as none.
 */
class WeatherRoutes implements StubServer.Routes {
    static final int DAYS = 5;

    @Override
    public void register(StubServer server) {
        StubServer.Handler forecast = c -> {
            double lat = number(c.params.get("latitude"));
            double lng = number(c.params.get("longitude"));
            List<Object> days = new ArrayList<>();
            LocalDate today = LocalDate.now(ZoneOffset.UTC);
            for (int i = 0; i < DAYS; i++) {
                days.add(day(lat, lng, today.plusDays(i)));
            }
            Map<String, Object> weather = new HashMap<>();
            weather.put("forecast", days);
            Map<String, Object> data = new HashMap<>();
            data.put("weather", weather);
            return data;
        };
        server.on("weather/forecast", forecast);
        server.on("weather/Forecast", forecast);
        server.on("weather/aqi", c -> null);
    }

    static Map<String, Object> day(double lat, double lng, LocalDate date) {
        // warmest about day 200 in the north, day 20 in the south; colder and wider towards the poles
        double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - (lat >= 0 ? 200 : 20)) / 365.0);
        double mean = 28 - 0.45 * Math.abs(lat) + 0.25 * Math.abs(lat) * season;
        int hash = Math.floorMod((int) Math.round(lat * 10) * 31 + (int) Math.round(lng * 10) * 17 + (int) date.toEpochDay() * 7919, 100);
        int low = (int) Math.round(mean - 4 - hash % 3);
        int high = (int) Math.round(mean + 4 + hash % 4);
        int type = hash < 50 ? 0 : hash < 75 ? 1 : high <= 0 ? 3 : 2;
        Map<String, Object> day = new HashMap<>();
        day.put("temperature_low", low);
        day.put("temperature_high", high);
        day.put("type", type);
        day.put("day", date.getDayOfMonth());
        day.put("month", date.getMonthValue());
        return day;
    }

    private static double number(Object o) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return o == null ? 0 : Double.parseDouble(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
