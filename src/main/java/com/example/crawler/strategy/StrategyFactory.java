/*
 * Maps a numeric menu choice to a new crawl strategy instance, so every call returns a fresh
 * object and nothing is shared between calls.
 */
package com.example.crawler.strategy;

/**
 * 爬取策略工厂类
 * 根据用户选择创建对应的爬取策略
 */
public class StrategyFactory {
    
    /**
     * 根据选择创建对应的爬取策略
     * 
     * @param choice 用户选择 (1=书籍, 2=新闻, 3=软科大学排名, 4=天气)
     * @return 对应的爬取策略
     * @throws IllegalArgumentException 当choice无效时
     */
    public static CrawlStrategy<?> getStrategy(int choice) {
        switch (choice) {
            case 1:
                return new BookCrawlStrategy();
            case 2:
                return new NewsCrawlStrategy();
            case 3:
                return new UniversityRankCrawlStrategy();
            case 4:
                return new WeatherCrawlStrategy();
            default:
                // Any value outside 1 to 4, including 0 and negatives, is rejected rather than
                // given a default.
                throw new IllegalArgumentException("Invalid choice: " + choice);
        }
    }
}
