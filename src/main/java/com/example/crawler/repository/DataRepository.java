/*
 * Holds the latest crawl results for books, news, university rankings and weather in one lazily
 * created shared instance. Each save method replaces a list's contents, and each getter hands out
 * a fresh ArrayList copy, so callers can change what they receive without touching the stored
 * data. clearAll empties all four lists at once.
 */
package com.example.crawler.repository;

import com.example.crawler.model.Book;
import com.example.crawler.model.News;
import com.example.crawler.model.UniversityRank;
import com.example.crawler.model.Weather;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据仓库
 * 单例模式，统一管理所有数据源的原始数据
 */
public class DataRepository {
    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static DataRepository instance;

    // 各数据源的原始数据
    private List<Book> books = new ArrayList<>();
    private List<News> newsList = new ArrayList<>();
    private List<UniversityRank> rankings = new ArrayList<>();
    private List<Weather> weatherList = new ArrayList<>();

    private DataRepository() {
        // 私有构造函数，防止外部实例化
    }

    /**
     * 获取单例实例
     */
    public static synchronized DataRepository getInstance() {
        // The method is synchronized, so concurrent first calls cannot create two instances.
        if (instance == null) {
            instance = new DataRepository();
        }
        return instance;
    }

    // ===== 图书数据 =====

    public List<Book> getBooks() {
        return new ArrayList<>(books);
    }

    public void saveBooks(List<Book> books) {
        // Clearing before addAll makes the call a replacement rather than an append. A null
        // argument makes addAll throw after the list has already been emptied.
        this.books.clear();
        this.books.addAll(books);
    }

    // ===== 新闻数据 =====

    public List<News> getNewsList() {
        return new ArrayList<>(newsList);
    }

    public void saveNewsList(List<News> newsList) {
        this.newsList.clear();
        this.newsList.addAll(newsList);
    }

    // ===== 大学排名数据 =====

    public List<UniversityRank> getRankings() {
        return new ArrayList<>(rankings);
    }

    public void saveRankings(List<UniversityRank> rankings) {
        this.rankings.clear();
        this.rankings.addAll(rankings);
    }

    // ===== 天气数据 =====

    public List<Weather> getWeatherList() {
        return new ArrayList<>(weatherList);
    }

    public void saveWeatherList(List<Weather> weatherList) {
        this.weatherList.clear();
        this.weatherList.addAll(weatherList);
    }

    // ===== 工具方法 =====

    /**
     * 清空所有数据
     */
    public void clearAll() {
        books.clear();
        newsList.clear();
        rankings.clear();
        weatherList.clear();
    }
}
