/*
 * Queries the Open-Meteo forecast API once for each entry of CrawlerConstants.CITY_COORDINATES and
 * builds one Weather per city. For each city, crawl builds the URL with buildApiUrl, fetches JSON
 * through HttpUtil and passes it to parseWeatherData. That method fills the current values and up
 * to 24 hourly samples using null-tolerant Gson getters and the clean* normalisers. Requests run
 * one after another with a pause after each, and a failure for any one city ends the whole crawl
 * rather than skipping that city.
 */
package com.example.crawler.strategy;

import com.example.crawler.constant.CrawlerConstants;
import com.example.crawler.exception.CrawlException;
import com.example.crawler.exception.NetworkException;
import com.example.crawler.exception.ParseException;
import com.example.crawler.model.Weather;
import com.example.crawler.util.HttpUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 天气信息爬取策略
 * 使用 Open-Meteo 天气 API
 */
public class WeatherCrawlStrategy implements CrawlStrategy<Weather> {

    @Override
    public List<Weather> crawl() throws CrawlException {
        List<Weather> weatherList = new ArrayList<>();
        
        try {
            // 对每个城市发送请求获取天气数据
            for (Map.Entry<String, double[]> entry : CrawlerConstants.CITY_COORDINATES.entrySet()) {
                String cityName = entry.getKey();
                double[] coords = entry.getValue();
                double latitude = coords[0];
                double longitude = coords[1];
                
                // 构建API URL
                String weatherUrl = buildApiUrl(latitude, longitude);
                
                // 设置通用请求头
                Map<String, String> headers = Map.of(
                        "User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/125.0.0.0 Safari/537.36"
                );
                
                // 发送请求获取JSON
                String response = HttpUtil.get(weatherUrl, headers);
                
                // 解析JSON数据
                Weather weather = parseWeatherData(cityName, response);
                weatherList.add(weather);
                
                System.out.println("已获取 " + cityName + " 的天气信息");
                
                // 在请求之间添加延迟
                HttpUtil.sleep(2);
            }
            
            return weatherList;
            
        } catch (NetworkException e) {
            throw new NetworkException("爬取天气数据时网络异常: " + e.getMessage(), e);
        } catch (ParseException e) {
            // parseWeatherData wraps every failure as ParseException, so malformed or unexpected
            // JSON surfaces here with a second context prefix.
            throw new ParseException("解析天气数据时异常: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new CrawlException("爬取天气数据时发生未知异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 构建Open-Meteo API URL
     */
    private String buildApiUrl(double latitude, double longitude) {
        // Coordinates are joined with Double's default text form, so 12.5 and 45.0 give
        // latitude=12.5&longitude=45.0. current_weather supplies the snapshot and hourly supplies
        // the three series that parseWeatherData reads, for one forecast day.
        return "https://api.open-meteo.com/v1/forecast?" +
                "latitude=" + latitude + "&longitude=" + longitude +
                "&current_weather=true" +
                "&hourly=temperature_2m,relative_humidity_2m,wind_speed_10m" +
                "&forecast_days=1" +
                "&timezone=Asia/Shanghai";
    }
    
    /**
     * 解析天气JSON数据
     */
    private Weather parseWeatherData(String cityName, String jsonData) throws ParseException {
        try {
            // getAsJsonObject throws when the body is not a JSON object, and the catch at the end
            // turns that into ParseException.
            JsonObject obj = JsonParser.parseString(jsonData).getAsJsonObject();
            
            // 创建天气对象
            Weather weather = new Weather();
            weather.setCityName(cityName);
            
            // 设置当前天气数据
            JsonObject currentWeather = obj.getAsJsonObject("current_weather");
            // Without this block, temperature, wind speed and code keep whatever values a new
            // Weather starts with.
            if (currentWeather != null) {
                // cleanTemperature and cleanWindSpeed round to one decimal with
                // Math.round(x*10)/10.0: 21.46 gives 21.5, and -0.25 gives -0.2 because Math.round
                // rounds halves upward.
                weather.setTemperature(cleanTemperature(getJsonDouble(currentWeather, "temperature", 0.0)));
                weather.setWindSpeed(cleanWindSpeed(getJsonDouble(currentWeather, "windspeed", 0.0)));
                // The code is stored as text; a missing or null code becomes "-1".
                weather.setWeatherCode(String.valueOf(getJsonInt(currentWeather, "weathercode", -1)));
            }
            
            // 解析小时数据
            JsonObject hourly = obj.getAsJsonObject("hourly");
            if (hourly != null) {
                JsonArray times = hourly.getAsJsonArray("time");
                JsonArray temps = hourly.getAsJsonArray("temperature_2m");
                JsonArray humidities = hourly.getAsJsonArray("relative_humidity_2m");
                JsonArray windSpeeds = hourly.getAsJsonArray("wind_speed_10m");
                
                // 处理小时数据（前24小时）
                if (times != null && temps != null) {
                    // Times and temperatures are filled together, bounded by the times array. With
                    // 24 times but only 20 temperatures, the index-checked getter supplies 0.0 for
                    // the last 4.
                    int count = Math.min(times.size(), 24);
                    for (int i = 0; i < count; i++) {
                        weather.getHourlyTimes().add(cleanTimeString(getJsonString(times, i, "")));
                        weather.getHourlyTemperatures().add(cleanTemperature(getJsonDouble(temps, i, 0.0)));
                    }
                }
                
                // 处理湿度数据
                if (humidities != null) {
                    // Humidity and wind speed are each capped on their own, so the hourly lists
                    // can differ in length when the API arrays do.
                    int count = Math.min(humidities.size(), 24);
                    for (int i = 0; i < count; i++) {
                        // A null entry defaults to 50 before clamping.
                        weather.getHourlyHumidities().add(cleanHumidity(getJsonInt(humidities, i, 50)));
                    }
                }
                
                // 处理风速数据
                if (windSpeeds != null) {
                    int count = Math.min(windSpeeds.size(), 24);
                    for (int i = 0; i < count; i++) {
                        weather.getHourlyWindSpeeds().add(cleanWindSpeed(getJsonDouble(windSpeeds, i, 0.0)));
                    }
                }
                
                // 设置当前湿度（小时数据从当地0点开始，取当前整点的值）
                if (!weather.getHourlyHumidities().isEmpty()) {
                    // With no humidity data, setHumidity is never called and the field keeps its
                    // initial value. A shorter series gives its last value.
                    int hour = LocalTime.now(ZoneId.of("Asia/Shanghai")).getHour();
                    weather.setHumidity(weather.getHourlyHumidities().get(Math.min(hour, weather.getHourlyHumidities().size() - 1)));
                }
            }
            
            return weather;
            
        } catch (Exception e) {
            throw new ParseException("解析天气JSON数据失败: " + e.getMessage(), e);
        }
    }
    
    // 辅助方法：从JsonArray获取字符串值
    private String getJsonString(JsonArray arr, int index, String defaultValue) {
        // A null array, an index past the end or a JSON null all give the default; getAsString
        // returns a number's text as well.
        if (arr != null && index < arr.size()) {
            JsonElement element = arr.get(index);
            return element.isJsonNull() ? defaultValue : element.getAsString();
        }
        return defaultValue;
    }
    
    // 辅助方法：从JsonObject获取double值
    private double getJsonDouble(JsonObject obj, String key, double defaultValue) {
        JsonElement element = obj.get(key);
        // getAsDouble throws on a non-numeric value, which parseWeatherData reports as
        // ParseException.
        return (element != null && !element.isJsonNull()) ? element.getAsDouble() : defaultValue;
    }
    
    // 辅助方法：从JsonObject获取int值
    private int getJsonInt(JsonObject obj, String key, int defaultValue) {
        JsonElement element = obj.get(key);
        return (element != null && !element.isJsonNull()) ? element.getAsInt() : defaultValue;
    }
    
    // 辅助方法：从JsonArray获取double值
    private double getJsonDouble(JsonArray arr, int index, double defaultValue) {
        // Same fallback rules as the string variant, so short hourly arrays are padded with the
        // default instead of failing.
        if (arr != null && index < arr.size()) {
            JsonElement element = arr.get(index);
            return (element != null && !element.isJsonNull()) ? element.getAsDouble() : defaultValue;
        }
        return defaultValue;
    }
    
    // 辅助方法：从JsonArray获取int值
    private int getJsonInt(JsonArray arr, int index, int defaultValue) {
        if (arr != null && index < arr.size()) {
            JsonElement element = arr.get(index);
            return (element != null && !element.isJsonNull()) ? element.getAsInt() : defaultValue;
        }
        return defaultValue;
    }
    
    /**
     * 清洗温度数据
     */
    private double cleanTemperature(double temp) {
        // 保留一位小数
        return Math.round(temp * 10) / 10.0;
    }
    
    /**
     * 清洗风速数据
     */
    private double cleanWindSpeed(double speed) {
        // 保留一位小数
        return Math.round(speed * 10) / 10.0;
    }
    
    /**
     * 清洗湿度数据
     */
    private int cleanHumidity(int humidity) {
        // 湿度范围0-100
        if (humidity < 0) return 50;
        // Clamping is asymmetric: -3 becomes 50, while 120 becomes 100.
        if (humidity > 100) return 100;
        return humidity;
    }
    
    /**
     * 清洗时间字符串
     */
    private String cleanTimeString(String time) {
        // A null or empty time gives an empty string.
        if (time == null || time.isEmpty()) return "";
        // 只返回时间部分，格式为 HH:mm
        if (time.contains("T")) {
            // Keeps the five characters after the T, so a value ending in T14:00 gives "14:00".
            // Fewer than five characters after the T makes substring throw, which surfaces as
            // ParseException.
            return time.substring(time.indexOf("T") + 1, time.indexOf("T") + 6);
        }
        // A value without a T passes through unchanged.
        return time;
    }
    
    @Override
    public String getDataSourceName() {
        return "Open-Meteo 实时天气";
    }
}
