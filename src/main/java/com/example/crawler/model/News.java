/*
 * Holds one news item, assigned only by the constructor; publishTime stays unparsed until
 * DataCleaner.cleanNewsTime turns it into a LocalDateTime.
 */
package com.example.crawler.model;

/**
 * 新闻信息
 */
public class News {
    private String title;           // 标题
    private String publishTime;     // 发布时间，保留网页上的原文
    private String url;             // 新闻链接

    public News(String title, String publishTime, String url) {
        this.title = title;
        this.publishTime = publishTime;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getUrl() {
        return url;
    }
}
