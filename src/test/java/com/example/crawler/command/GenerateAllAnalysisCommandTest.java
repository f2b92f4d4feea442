/*
 * Checks that GenerateAllAnalysisCommand turns repository data into text reports under reports and
 * PNG charts under charts. It also checks that an empty list skips only its own analysis, with a
 * printed notice. Setup clears the shared repository and deletes every expected report and chart,
 * so the checks reflect this run.
 */
package com.example.crawler.command;

import com.example.crawler.controller.CrawlerController;
import com.example.crawler.model.Book;
import com.example.crawler.model.News;
import com.example.crawler.model.UniversityRank;
import com.example.crawler.model.Weather;
import com.example.crawler.repository.DataRepository;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GenerateAllAnalysisCommandTest {
    private static final String[] REPORTS = {"book_analysis_report.txt", "news_analysis_report.txt",
            "ranking_analysis_report.txt", "weather_analysis_report.txt"};
    /**
     * One chart name includes the city, so "北京" must match the Weather stored below.
     */
    private static final String[] CHARTS = {"price_histogram.png", "rating_pie.png", "news_time_trend.png",
            "news_top_words.png", "province_bar.png", "score_boxplot.png", "temperature_北京.png",
            "temperature_comparison.png"};

    @BeforeEach
    void clearData() throws Exception {
        DataRepository.getInstance().clearAll();
        for (String report : REPORTS) {
            Files.deleteIfExists(Path.of("reports", report));
        }
        for (String chart : CHARTS) {
            Files.deleteIfExists(Path.of("charts", chart));
        }
    }

    @Test
    void analysesRepositoryDataIntoFourReportsAndTheirCharts() throws Exception {
        DataRepository repository = DataRepository.getInstance();
        repository.saveBooks(List.of(new Book("A", "£12.50", "In stock", "Four"),
                new Book("B", "£55.00", "Out of stock", "One")));
        // Times in two formats, both accepted by DataCleaner.cleanNewsTime.
        repository.saveNewsList(List.of(new News("北京冬季供暖全面启动", "2026-12-18 09:30", "https://n/1"),
                new News("上海冬季供暖方案发布", "12月18日 10:05", "https://n/2")));
        repository.saveRankings(List.of(new UniversityRank(1, "甲大学", "95.5", "北京", "综合"),
                new UniversityRank(2, "乙大学", "70.0", "上海", "理工")));
        Weather weather = new Weather("北京", -2.5, 40, 12.0, "0");
        // Hourly lists are filled in place through their getters, and hourly wind speeds stay
        // empty.
        for (int hour = 0; hour < 24; hour++) {
            weather.getHourlyTimes().add(String.format("%02d:00", hour));
            // Temperature rises 0.5 per hour, from -5.0 at hour 0 to 6.5 at hour 23.
            weather.getHourlyTemperatures().add(-5.0 + hour / 2.0);
            weather.getHourlyHumidities().add(40);
        }
        repository.saveWeatherList(List.of(weather));

        new GenerateAllAnalysisCommand(new CrawlerController()).execute();

        for (String report : REPORTS) {
            assertTrue(Files.size(Path.of("reports", report)) > 0, report);
        }
        for (String chart : CHARTS) {
            // Files.size throws for a missing file, so this also checks existence.
            assertTrue(Files.size(Path.of("charts", chart)) > 0, chart);
        }
        String bookReport = Files.readString(Path.of("reports", "book_analysis_report.txt"), StandardCharsets.UTF_8);
        // One book is in stock and one is out of stock, and each is counted once.
        assertTrue(bookReport.contains("有库存: 1 本") && bookReport.contains("缺货: 1 本"), bookReport);
    }

    @Test
    void emptyListIsSkippedWithANoticeWhileTheOthersAreAnalysed() {
        // Only books are stored, so news, ranking and weather stay empty.
        DataRepository.getInstance().saveBooks(List.of(new Book("A", "£12.50", "In stock", "Four")));
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Captures System.out as UTF-8 so the skip notices can be checked; finally restores it
        // even if execute throws.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            new GenerateAllAnalysisCommand(new CrawlerController()).execute();
        } finally {
            System.setOut(original);
        }
        String output = captured.toString(StandardCharsets.UTF_8);

        assertTrue(output.contains("没有新闻数据，跳过新闻分析"), output);
        assertTrue(output.contains("没有天气数据，跳过天气分析"), output);
        assertTrue(Files.exists(Path.of("reports", "book_analysis_report.txt")));
        // The file was deleted in setup, so its absence shows nothing was written for the empty
        // news list.
        assertFalse(Files.exists(Path.of("reports", "news_analysis_report.txt")));
    }
}
