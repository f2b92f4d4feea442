/*
 * Writes whatever crawled data the controller currently holds to timestamped JSON files. execute
 * reads each of the four lists through CrawlerController's getters and skips any list that is null
 * or empty. It hands the rest to JsonUtil with a file name built from CrawlerConstants.OUTPUT_DIR,
 * a type prefix and one shared timestamp. All four writes sit in one try block, so an exception
 * prints its message and stack trace and stops the writes still to come.
 */
package com.example.crawler.command;

import com.example.crawler.constant.CrawlerConstants;
import com.example.crawler.controller.CrawlerController;
import com.example.crawler.model.Book;
import com.example.crawler.model.News;
import com.example.crawler.model.UniversityRank;
import com.example.crawler.model.Weather;
import com.example.crawler.util.JsonUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public class SaveCommand implements Command {
    /**
     * Holds the controller rather than the repository; the controller's getters read the same
     * DataRepository the crawl commands fill.
     */
    private final CrawlerController controller;
    
    public SaveCommand(CrawlerController controller) {
        this.controller = controller;
    }
    
    @Override
    public void execute() {
        System.out.println("\n=== 开始保存数据 ===");
        
        // The timestamp is taken once, so every file from one save shares the same yyyyMMdd_HHmmss
        // suffix and can be matched up; seconds are the finest step that tells two saves apart.
        try {
            // 生成时间戳
            String timestamp = LocalDateTime.now()
                    .format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss"));
            
            // 获取各类数据
            List<Book> books = controller.getBooks();
            // A null or empty list writes no file, so saving before any crawl prints only the
            // start and end banners.
            if (books != null && !books.isEmpty()) {
                String bookFileName = CrawlerConstants.OUTPUT_DIR + "/books_" + timestamp + ".json";
                JsonUtil.saveListToJsonFile(books, bookFileName);
                System.out.println("书籍数据已保存到: " + bookFileName);
            }
            
            List<News> newsList = controller.getNewsList();
            if (newsList != null && !newsList.isEmpty()) {
                String newsFileName = CrawlerConstants.OUTPUT_DIR + "/news_" + timestamp + ".json";
                JsonUtil.saveListToJsonFile(newsList, newsFileName);
                System.out.println("新闻数据已保存到: " + newsFileName);
            }
            
            List<UniversityRank> universityRankList = controller.getUniversityRankList();
            if (universityRankList != null && !universityRankList.isEmpty()) {
                String rankingFileName = CrawlerConstants.OUTPUT_DIR + "/university_ranking_" + timestamp + ".json";
                JsonUtil.saveListToJsonFile(universityRankList, rankingFileName);
                System.out.println("大学排名数据已保存到: " + rankingFileName);
            }
            
            List<Weather> weatherList = controller.getWeatherList();
            if (weatherList != null && !weatherList.isEmpty()) {
                String weatherFileName = CrawlerConstants.OUTPUT_DIR + "/weather_" + timestamp + ".json";
                JsonUtil.saveListToJsonFile(weatherList, weatherFileName);
                System.out.println("天气数据已保存到: " + weatherFileName);
            }
            
            System.out.println("\n=== 数据保存完成 ===");
            
        } catch (Exception e) {
            System.err.println("保存数据失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    @Override
    public String getName() {
        return "保存当前数据到文件";
    }
}
