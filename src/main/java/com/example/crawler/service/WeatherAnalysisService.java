/*
 * Prints a multi-city weather comparison, per-city 24-hour temperature and humidity summaries and
 * a comfort score, draws temperature charts, and writes a text report. analyze returns early on a
 * null or empty list. Otherwise it runs the current-conditions table, temperature trend, humidity,
 * comfort and report steps in that fixed order. calculateComfortIndex and getComfortDescription
 * are used by both the table and the comfort section, so a city shows the same label in both. No
 * instance state is kept; every step reads the Weather list it is given.
 */
package com.example.crawler.service;

import com.example.crawler.chart.ChartGenerator;
import com.example.crawler.model.Weather;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 天气数据分析服务
 * 功能：多城市天气对比、温度趋势分析、舒适度指数
 */
public class WeatherAnalysisService {
    
    static {
        // 确保报告目录存在
        File dir = new File("reports");
        // Runs once at class load so the reports directory exists before generateReport opens its
        // file.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    /**
     * 分析天气数据，支持多城市天气对比、温度趋势分析
     */
    public void analyze(List<Weather> weatherList) {
        if (weatherList == null || weatherList.isEmpty()) {
            System.out.println("没有天气数据可分析");
            return;
        }
        
        System.out.println("\n========== 天气数据分析 ==========");
        // The count is of list entries, so a city that appears twice is counted twice.
        System.out.println("共分析 " + weatherList.size() + " 个城市\n");
        
        // 多城市当前天气对比
        analyzeCurrentWeather(weatherList);
        
        // 未来24小时温度趋势分析
        analyzeTemperatureTrend(weatherList);
        
        // 未来24小时湿度分析
        analyzeHumidityTrend(weatherList);
        
        // 城市宜居指数（舒适度）
        analyzeComfortIndex(weatherList);
        
        // 生成分析报告
        generateReport(weatherList);
    }
    
    /**
     * 多城市当前天气对比
     */
    private void analyzeCurrentWeather(List<Weather> weatherList) {
        System.out.println("【当前天气对比】");
        System.out.println("┌──────────┬──────────┬──────────┬──────────┬──────────┬──────────┐");
        System.out.println("│ 城市名称 │ 温度(°C)│ 湿度(%)  │ 风速(km/h)│ 天气状况 │ 舒适度  │");
        System.out.println("├──────────┼──────────┼──────────┼──────────┼──────────┼──────────┤");
        
        for (Weather w : weatherList) {
            double comfort = calculateComfortIndex(w.getTemperature(), w.getHumidity());
            String comfortDesc = getComfortDescription(comfort);
            
            // Each row uses the current readings; humidity is printed with no decimals, and the
            // comfort label comes from the same calculation as the later comfort section.
            System.out.printf("│ %-8s │ %8.1f │ %8.0f │ %8.1f │ %-8s │ %-8s │%n",
                    w.getCityName(),
                    w.getTemperature(),
                    w.getHumidity(),
                    w.getWindSpeed(),
                    w.getWeatherDescription(),
                    comfortDesc);
        }
        System.out.println("└──────────┴──────────┴──────────┴──────────┴──────────┴──────────┘");
    }
    
    /**
     * 未来24小时温度趋势分析
     */
    private void analyzeTemperatureTrend(List<Weather> weatherList) {
        System.out.println("\n【未来24小时温度分析】");
        
        Map<String, List<Double>> cityTemperatures = new HashMap<>();
        
        for (Weather w : weatherList) {
            // Keyed by city name, so a later entry with the same name replaces the earlier series
            // in the comparison chart.
            cityTemperatures.put(w.getCityName(), w.getHourlyTemperatures());
            
            // 分析每个城市的温度特征
            List<Double> temps = w.getHourlyTemperatures();
            // Cities with no hourly temperatures print nothing here but still get a trend chart
            // call below.
            if (!temps.isEmpty()) {
                double maxTemp = temps.stream().mapToDouble(Double::doubleValue).max().orElse(0);
                double minTemp = temps.stream().mapToDouble(Double::doubleValue).min().orElse(0);
                double avgTemp = temps.stream().mapToDouble(Double::doubleValue).average().orElse(0);
                
                // indexOf returns the first hour holding the extreme value, so ties report the
                // earliest time.
                int maxIndex = temps.indexOf(maxTemp);
                int minIndex = temps.indexOf(minTemp);
                // The time is read from the same position in the hourly times list; if that list
                // is shorter, an empty string is shown instead of throwing an index error.
                String maxTime = maxIndex < w.getHourlyTimes().size() ? w.getHourlyTimes().get(maxIndex) : "";
                String minTime = minIndex < w.getHourlyTimes().size() ? w.getHourlyTimes().get(minIndex) : "";
                
                System.out.printf("  %s: 最高 %.1f°C(%s) 最低 %.1f°C(%s) 平均 %.1f°C%n",
                        w.getCityName(), maxTemp, maxTime, minTemp, minTime, avgTemp);
            }
            
            // 生成每个城市的温度趋势图
            ChartGenerator.generateTemperatureTrend(w.getHourlyTimes(), w.getHourlyTemperatures(), 
                    w.getCityName(), "temperature_" + w.getCityName() + ".png");
        }
        
        // 多城市温度对比图
        ChartGenerator.generateMultiCityTemperatureComparison(cityTemperatures, "temperature_comparison.png");
    }
    
    /**
     * 未来24小时湿度分析
     */
    private void analyzeHumidityTrend(List<Weather> weatherList) {
        System.out.println("\n【未来24小时湿度分析】");
        
        for (Weather w : weatherList) {
            List<Integer> humidities = w.getHourlyHumidities();
            // Cities without hourly humidity values are skipped; the average is printed rounded to
            // a whole percent.
            if (!humidities.isEmpty()) {
                double avgHumidity = humidities.stream().mapToInt(Integer::intValue).average().orElse(0);
                System.out.printf("  %s: 平均湿度 %.0f%%%n", w.getCityName(), avgHumidity);
            }
        }
    }
    
    /**
     * 城市宜居指数（舒适度）分析
     * 基于温度和湿度计算简单的舒适度指数
     */
    private void analyzeComfortIndex(List<Weather> weatherList) {
        System.out.println("\n【舒适度指数分析】");
        System.out.println("(基于温度和湿度的体感舒适度计算，0-100分制)");
        
        for (Weather w : weatherList) {
            double comfort = calculateComfortIndex(w.getTemperature(), w.getHumidity());
            String description = getComfortDescription(comfort);
            System.out.printf("  %s: %.1f分 (%s)%n", w.getCityName(), comfort, description);
        }
    }
    
    /**
     * 计算舒适度指数
     * 简单算法：基于温度和湿度的舒适度计算
     * 理想条件：温度22°C，湿度50%
     */
    private double calculateComfortIndex(double temperature, double humidity) {
        // 温度偏离最适温度的惩罚
        double tempDiff = Math.abs(temperature - 22);
        // 湿度偏离50%的惩罚
        double humDiff = Math.abs(humidity - 50);
        
        // 基础舒适度100分，减去偏差惩罚
        double comfort = 100 - (tempDiff * 3 + humDiff * 0.5);
        // Each degree away from 22 costs 3 points and each humidity point away from 50 costs 0.5.
        // For example, 30°C and 70% give 100 - (8*3 + 20*0.5) = 66, labelled 舒适, while -5°C and
        // 10% give 100 - (81 + 20) = -1, which is clamped to 0.
        return Math.max(0, Math.min(100, comfort));
    }
    
    /**
     * 获取舒适度描述
     */
    private String getComfortDescription(double comfort) {
        // Thresholds are checked from high to low, so each score takes the first band it reaches:
        // 66 stops at >= 60, and 0 falls through to the last return.
        if (comfort >= 80) return "非常舒适";
        if (comfort >= 60) return "舒适";
        if (comfort >= 40) return "一般";
        if (comfort >= 20) return "不舒适";
        return "极不舒适";
    }
    
    /**
     * 生成分析报告
     */
    private void generateReport(List<Weather> weatherList) {
        String fileName = "reports/weather_analysis_report.txt";
        // Opening the file replaces any earlier report; an IOException is logged to stderr and not
        // rethrown.
        try (PrintWriter writer = new PrintWriter(new FileWriter(fileName))) {
            writer.println("========== 天气数据分析报告 ==========");
            writer.println("生成时间: " + LocalDateTime.now());
            writer.println("分析城市数量: " + weatherList.size());
            writer.println("数据来源: Open-Meteo API (CC BY 4.0)");
            writer.println();
            
            // 多城市天气对比
            writer.println("【多城市天气对比】");
            for (Weather w : weatherList) {
                writer.println("\n城市: " + w.getCityName());
                writer.println("  当前温度: " + String.format("%.1f°C", w.getTemperature()));
                writer.println("  当前湿度: " + String.format("%.0f%%", w.getHumidity()));
                writer.println("  风速: " + String.format("%.1f km/h", w.getWindSpeed()));
                writer.println("  天气: " + w.getWeatherDescription());
                
                List<Double> temps = w.getHourlyTemperatures();
                // Only the hourly average is written; the extremes, humidity average and comfort
                // score appear on the console only.
                if (!temps.isEmpty()) {
                    double avgTemp = temps.stream().mapToDouble(Double::doubleValue).average().orElse(0);
                    writer.println("  24小时平均温度: " + String.format("%.1f°C", avgTemp));
                }
            }
            
            writer.println("\n报告生成完成");
            System.out.println("\n报告已保存: " + fileName);
            
        } catch (IOException e) {
            System.err.println("生成报告失败: " + e.getMessage());
        }
    }
}
