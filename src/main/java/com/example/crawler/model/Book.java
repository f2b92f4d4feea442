/*
 * Holds one scraped book as raw page text, assigned only by the constructor; DataCleaner turns
 * price and rating into numbers, and title, which has no getter, is read through Gson in the
 * tests.
 */
package com.example.crawler.model;

/**
 * 书籍信息
 */
public class Book {
    private String title;           // 书名
    private String price;           // 价格文本，如 £51.77
    private String availability;    // 库存状态
    private String rating;          // 评分单词，如 Three

    public Book(String title, String price, String availability, String rating) {
        this.title = title;
        this.price = price;
        this.availability = availability;
        this.rating = rating;
    }

    public String getPrice() {
        return price;
    }

    public String getAvailability() {
        return availability;
    }

    public String getRating() {
        return rating;
    }
}
