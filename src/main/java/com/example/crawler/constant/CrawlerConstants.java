/*
 * Collects the fixed settings the crawler shares: HTTP request headers and timing, the source
 * URLs, city coordinates for the weather API and relative output directory names.
 */
package com.example.crawler.constant;

import java.util.HashMap;
import java.util.Map;

public class CrawlerConstants {
    // HTTP请求配置
    public static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                                           "AppleWebKit/537.36 (KHTML, like Gecko) " +
                                           "Chrome/125.0.0.0 Safari/537.36";
    public static final String REFERER = "https://www.baidu.com";
    /**
     * Milliseconds, so 10 seconds; DELAY_MS below is 3 seconds.
     */
    public static final int TIMEOUT_MS = 10000;
    public static final int MAX_RETRIES = 3;
    public static final long DELAY_MS = 3000; // 3秒延时
    
    // 数据来源URL
    public static final String URL_BOOKS = "https://books.toscrape.com/";
    public static final String URL_NEWS = "https://news.sina.com.cn/china/";
    public static final String URL_RANKING = "https://www.shanghairanking.cn/rankings/bcur/202310";
    public static final String URL_WEATHER_API = "https://api.open-meteo.com/v1/forecast";
    
    // 城市坐标 (纬度, 经度)
    public static final Map<String, double[]> CITY_COORDINATES = new HashMap<>();
    static {
        // Each array is {latitude, longitude}; as a HashMap, iteration over the cities need not
        // follow the order they are put in here.
        CITY_COORDINATES.put("北京", new double[]{39.9042, 116.4074});
        CITY_COORDINATES.put("上海", new double[]{31.2304, 121.4737});
        CITY_COORDINATES.put("广州", new double[]{23.1291, 113.2644});
    }

    /**
     * SaveCommand joins this with "/" and a file name, giving a relative path such as
     * output/books_<timestamp>.json.
     */
    public static final String OUTPUT_DIR = "output";
    public static final String REPORTS_DIR = "reports";
    public static final String CHARTS_DIR = "charts";
}
