/*
 * Builds an hourly publishing histogram and a title keyword ranking for a list of news items,
 * prints both, charts them through ChartGenerator and writes a text report under reports. analyze
 * rejects null or empty input, then runs the time analysis, the keyword analysis and the report in
 * that order. Publish times and titles go through DataCleaner. An item whose time cannot be turned
 * into an hour is silently skipped, both on screen and in the report. The report rebuilds the
 * hourly counts itself and has no keyword section.
 */
package com.example.crawler.service;

import com.example.crawler.chart.ChartGenerator;
import com.example.crawler.model.News;
import com.example.crawler.util.DataCleaner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 新闻数据分析服务
 */
public class NewsAnalysisService {

    static {
        // 确保报告目录存在
        File reportsDir = new File("reports");
        // This is the same directory guard as in the book service; whichever class is initialized
        // first creates reports.
        if (!reportsDir.exists()) {
            reportsDir.mkdirs();
        }
    }

    /**
     * 分析新闻数据并生成图表
     */
    public void analyze(List<News> newsList) {
        if (newsList == null || newsList.isEmpty()) {
            System.out.println("没有新闻数据可分析");
            return;
        }

        System.out.println("\n========== 新闻数据分析 ==========");
        System.out.println("共分析 " + newsList.size() + " 条新闻\n");

        // 时间分布分析
        analyzeTimeDistribution(newsList);

        // 关键词分析
        analyzeKeywords(newsList);

        // 生成分析报告
        generateReport(newsList);
    }

    /**
     * 时间分布分析
     */
    private void analyzeTimeDistribution(List<News> newsList) {
        System.out.println("【发布时间分布】");

        // 按小时统计
        Map<Integer, Integer> hourDistribution = new HashMap<>();
        // All 24 hours are seeded with zero, so get always finds a key for hours 0 to 23.
        for (int i = 0; i < 24; i++) {
            hourDistribution.put(i, 0);
        }

        for (News news : newsList) {
            try {
                LocalDateTime dateTime = DataCleaner.cleanNewsTime(news.getPublishTime());
                int hour = DataCleaner.extractHour(dateTime);
                // An hour outside 0 to 23 makes get return null and the unboxing throw, which the
                // catch below treats like an unparsable time.
                hourDistribution.put(hour, hourDistribution.get(hour) + 1);
            } catch (Exception e) {
                // 忽略无法解析的时间
            }
        }

        System.out.println("\n按小时统计:");
        for (int i = 0; i < 24; i++) {
            int count = hourDistribution.get(i);
            // Math.max makes even an empty hour show one star, so counts 0 and 1 draw the same
            // bar. The (i + 1) % 24 term prints the last slot as 23:00 - 00:00.
            String bar = "*".repeat(Math.max(1, count));
            System.out.printf("  %02d:00 - %02d:00: %3d %s%n", i, (i + 1) % 24, count, bar);
        }

        // 找出发布高峰时段
        int peakHour = 0;
        int peakCount = 0;
        for (Map.Entry<Integer, Integer> entry : hourDistribution.entrySet()) {
            // Strict greater-than keeps the first hour met among equal counts. With no parsed
            // times, the peak stays 00:00 with 0 items.
            if (entry.getValue() > peakCount) {
                peakCount = entry.getValue();
                peakHour = entry.getKey();
            }
        }
        System.out.println("\n高峰时段: " + String.format("%02d:00", peakHour) + " (发布 " + peakCount + " 条新闻)");

        // 生成时间趋势图
        ChartGenerator.generateNewsTimeTrend(hourDistribution, "news_time_trend.png");
    }

    /**
     * 关键词分析
     */
    private void analyzeKeywords(List<News> newsList) {
        System.out.println("\n【关键词分析】");

        // 提取所有标题中的词汇
        Map<String, Integer> allWords = new HashMap<>();

        for (News news : newsList) {
            String title = DataCleaner.cleanTitle(news.getTitle());
            String[] words = DataCleaner.extractWords(title);

            // 统计词频
            Map<String, Integer> wordFreq = DataCleaner.countWordFrequency(words);
            for (Map.Entry<String, Integer> entry : wordFreq.entrySet()) {
                // Per-title frequencies from DataCleaner are summed into one table across all
                // titles.
                allWords.put(entry.getKey(),
                        allWords.getOrDefault(entry.getKey(), 0) + entry.getValue());
            }
        }

        // 按频率排序，取前20
        List<Map.Entry<String, Integer>> sortedWords = allWords.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(20)
                .collect(Collectors.toList());

        // sortedWords is ordered by descending count and cut to 20, with equal counts left in
        // unspecified HashMap order. Only the first 10 are printed here and charted below.
        System.out.println("\n高频词 TOP 10:");
        for (int i = 0; i < Math.min(10, sortedWords.size()); i++) {
            Map.Entry<String, Integer> entry = sortedWords.get(i);
            System.out.printf("  %2d. %s: %d%n", i + 1, entry.getKey(), entry.getValue());
        }

        // 生成词频柱状图
        Map<String, Integer> top10 = sortedWords.stream()
                .limit(10)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        // top10 is collected by toMap into a HashMap, so the ranking order is lost before the map
        // reaches the chart.
        ChartGenerator.generateWordFrequencyBarChart(top10, "news_top_words.png");
    }

    /**
     * 生成分析报告
     */
    private void generateReport(List<News> newsList) {
        String fileName = "reports/news_analysis_report.txt";

        try (PrintWriter writer = new PrintWriter(new FileWriter(fileName))) {
            writer.println("========== 新闻数据分析报告 ==========");
            writer.println("生成时间: " + LocalDateTime.now());
            writer.println("分析新闻总数: " + newsList.size());
            writer.println();

            // 时间统计
            Map<Integer, Integer> hourDistribution = new HashMap<>();
            for (int i = 0; i < 24; i++) {
                hourDistribution.put(i, 0);
            }

            for (News news : newsList) {
                try {
                    // Uses the same parsing and skipping as analyzeTimeDistribution, repeated here
                    // so the report does not depend on the earlier step.
                    int hour = DataCleaner.extractHour(
                            DataCleaner.cleanNewsTime(news.getPublishTime()));
                    hourDistribution.put(hour, hourDistribution.get(hour) + 1);
                } catch (Exception e) {
                    // 忽略
                }
            }

            writer.println("【发布时间分布】");
            for (int i = 0; i < 24; i++) {
                writer.println(String.format("  %02d:00 - %02d:00: %d 条",
                        i, (i + 1) % 24, hourDistribution.get(i)));
            }

            writer.println("\n报告生成完成");
            System.out.println("\n报告已保存: " + fileName);

        } catch (IOException e) {
            System.err.println("生成报告失败: " + e.getMessage());
        }
    }
}
