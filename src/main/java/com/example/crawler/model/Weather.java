/*
 * Holds one city's weather: current temperature, humidity, wind speed and a weather code string,
 * plus four hourly lists of times, temperatures, humidities and wind speeds. Both constructors
 * start the hourly lists empty. getWeatherDescription turns the code into Chinese text, which
 * toString also prints.
 */
package com.example.crawler.model;

import java.util.ArrayList;
import java.util.List;

public class Weather {
    // 基本信息
    private String cityName;
    private double temperature;     // 当前温度
    private double humidity;         // 当前湿度
    private double windSpeed;        // 风速
    private String weatherCode;      // 天气代码

    
    // 逐时数据
    private List<String> hourlyTimes;        // 时间点
    private List<Double> hourlyTemperatures; // 每小时温度
    /**
     * Current humidity is a double, but the hourly values are Integer.
     */
    private List<Integer> hourlyHumidities;  // 每小时湿度
    private List<Double> hourlyWindSpeeds;   // 每小时风速
    
    /**
     * Leaves cityName and weatherCode null and the numbers at 0.0; only the hourly lists are
     * created, so callers can add to them at once.
     */
    public Weather() {
        this.hourlyTimes = new ArrayList<>();
        this.hourlyTemperatures = new ArrayList<>();
        this.hourlyHumidities = new ArrayList<>();
        this.hourlyWindSpeeds = new ArrayList<>();
    }
    
    /**
     * Creates the same empty hourly lists as the no-argument constructor, so the hourly getters
     * return non-null lists unless a setter was given null.
     */
    public Weather(String cityName, double temperature, double humidity, double windSpeed, String weatherCode) {
        this.cityName = cityName;
        this.temperature = temperature;
        this.humidity = humidity;
        this.windSpeed = windSpeed;
        this.weatherCode = weatherCode;
        this.hourlyTimes = new ArrayList<>();
        this.hourlyTemperatures = new ArrayList<>();
        this.hourlyHumidities = new ArrayList<>();
        this.hourlyWindSpeeds = new ArrayList<>();
    }

    // Getter和Setter方法
    public String getCityName() {
        return cityName;
    }
    
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
    
    public double getTemperature() {
        return temperature;

    }
    
    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }
    
    public double getHumidity() {
        return humidity;
    }
    
    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }
    
    public double getWindSpeed() {
        return windSpeed;
    }
    
    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }
    
    public String getWeatherCode() {
        return weatherCode;
    }
    
    public void setWeatherCode(String weatherCode) {
        this.weatherCode = weatherCode;
    }
    

    
    /**
     * Returns the stored list itself, so a caller can fill it in place.
     */
    public List<String> getHourlyTimes() {
        return hourlyTimes;
    }
    
    /**
     * Stores the caller's list, not a copy, so later changes to that list show here; nothing keeps
     * the four hourly lists the same length.
     */
    public void setHourlyTimes(List<String> hourlyTimes) {
        this.hourlyTimes = hourlyTimes;
    }
    
    public List<Double> getHourlyTemperatures() {
        return hourlyTemperatures;
    }
    
    public void setHourlyTemperatures(List<Double> hourlyTemperatures) {
        this.hourlyTemperatures = hourlyTemperatures;
    }
    
    public List<Integer> getHourlyHumidities() {
        return hourlyHumidities;
    }
    
    public void setHourlyHumidities(List<Integer> hourlyHumidities) {
        this.hourlyHumidities = hourlyHumidities;
    }
    
    public List<Double> getHourlyWindSpeeds() {
        return hourlyWindSpeeds;
    }
    
    public void setHourlyWindSpeeds(List<Double> hourlyWindSpeeds) {
        this.hourlyWindSpeeds = hourlyWindSpeeds;
    }
    
    public String getWeatherDescription() {
        // 根据weather_code返回天气描述
        if (weatherCode == null) return "未知";
        // Matches the code as an exact string, so "1.0" or " 1" finds no case and gives 未知, like
        // any code not listed.
        switch (weatherCode) {
            case "0": return "晴";
            case "1": case "2": case "3": return "多云";
            case "45": case "48": return "雾";
            case "51": case "53": case "55": return "小毛毛雨";
            case "61": case "63": case "65": return "小雨";
            case "80": case "81": case "82": return "阵雨";
            case "95": return "雷暴";
            case "96": case "99": return "雷暴加冰雹";
            default: return "未知";
        }
    }
    
    @Override
    public String toString() {
        // Leaves out the hourly lists and appends the description, so a null code prints
        // weatherCode='null' together with weather='未知'.
        return "Weather{" +
                "cityName='" + cityName + '\'' +
                ", temperature=" + temperature +
                ", humidity=" + humidity +
                ", windSpeed=" + windSpeed +
                ", weatherCode='" + weatherCode + '\'' +
                ", weather='" + getWeatherDescription() + '\'' +
                '}';
    }
}
