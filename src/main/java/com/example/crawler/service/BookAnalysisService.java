/*
 * Computes price, rating and stock statistics for a list of books and prints them to standard
 * output. It also draws a price histogram and a rating pie chart through ChartGenerator and writes
 * a plain-text summary under reports. analyze is the only public entry: it rejects null or empty
 * input, then runs the price, rating and stock steps and the report in that order. Prices and
 * ratings are normalized with DataCleaner. The report recomputes its price and stock figures from
 * the raw list instead of reusing the printed ones.
 */
package com.example.crawler.service;

import com.example.crawler.chart.ChartGenerator;
import com.example.crawler.model.Book;
import com.example.crawler.util.DataCleaner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 图书数据分析服务
 */
public class BookAnalysisService {

    static {
        // 确保报告目录存在
        File reportsDir = new File("reports");
        // Runs once when the class is initialized, so the reports directory exists before
        // generateReport opens its file. If mkdirs fails, the later FileWriter fails and the error
        // is only printed.
        if (!reportsDir.exists()) {
            reportsDir.mkdirs();
        }
    }

    /**
     * 分析图书数据并生成图表
     */
    public void analyze(List<Book> books) {
        // This check also keeps the rating percentages from dividing by zero.
        if (books == null || books.isEmpty()) {
            System.out.println("没有书籍数据可分析");
            return;
        }

        System.out.println("\n========== 书籍数据分析 ==========");
        System.out.println("共分析 " + books.size() + " 本书\n");

        // 价格分布分析
        analyzePriceDistribution(books);

        // 评分分布分析
        analyzeRatingDistribution(books);

        // 库存状态分析
        analyzeStockStatus(books);

        // 生成分析报告
        generateReport(books);
    }

    /**
     * 价格分布分析
     */
    private void analyzePriceDistribution(List<Book> books) {
        System.out.println("【价格分析】");

        // 清洗价格数据
        List<Double> prices = new ArrayList<>();
        for (Book book : books) {
            double price = DataCleaner.cleanPrice(book.getPrice());
            // Only positive cleaned prices are kept, so a book whose price cleans to zero or less
            // is left out of every price statistic.
            if (price > 0) {
                prices.add(price);
            }
        }

        if (prices.isEmpty()) {
            System.out.println("无法获取有效价格数据");
            return;
        }

        // 计算统计信息
        double maxPrice = prices.stream().mapToDouble(Double::doubleValue).max().orElse(0);
        double minPrice = prices.stream().mapToDouble(Double::doubleValue).min().orElse(0);
        double avgPrice = prices.stream().mapToDouble(Double::doubleValue).average().orElse(0);

        System.out.println("最高价: £" + String.format("%.2f", maxPrice));
        System.out.println("最低价: £" + String.format("%.2f", minPrice));
        System.out.println("平均价: £" + String.format("%.2f", avgPrice));

        // 价格区间分布
        Map<String, Integer> priceRanges = new HashMap<>();
        // Each bucket includes its lower bound and excludes its upper one: 9.99 lands in 0-10,
        // 10.00 in 10-20, and 50.00 or more in 50+. Every bucket is seeded with zero, so the get
        // calls below never return null.
        String[] ranges = {"0-10", "10-20", "20-30", "30-40", "40-50", "50+"};
        for (String range : ranges) {
            priceRanges.put(range, 0);
        }

        for (Double price : prices) {
            if (price < 10) {
                priceRanges.put("0-10", priceRanges.get("0-10") + 1);
            } else if (price < 20) {
                priceRanges.put("10-20", priceRanges.get("10-20") + 1);
            } else if (price < 30) {
                priceRanges.put("20-30", priceRanges.get("20-30") + 1);
            } else if (price < 40) {
                priceRanges.put("30-40", priceRanges.get("30-40") + 1);
            } else if (price < 50) {
                priceRanges.put("40-50", priceRanges.get("40-50") + 1);
            } else {
                priceRanges.put("50+", priceRanges.get("50+") + 1);
            }
        }

        System.out.println("\n价格区间分布:");
        // HashMap iteration does not follow the ranges array, so the buckets are not guaranteed to
        // print in ascending order.
        for (Map.Entry<String, Integer> entry : priceRanges.entrySet()) {
            System.out.println("  " + entry.getKey() + ": " + entry.getValue() + " 本");
        }

        // 生成柱状图
        ChartGenerator.generatePriceHistogram(priceRanges, "price_histogram.png");
    }

    /**
     * 评分分布分析
     */
    private void analyzeRatingDistribution(List<Book> books) {
        System.out.println("\n【评分分析】");

        // 统计各评分数量
        Map<String, Integer> ratingCounts = new HashMap<>();
        ratingCounts.put("5星", 0);
        ratingCounts.put("4星", 0);
        ratingCounts.put("3星", 0);
        ratingCounts.put("2星", 0);
        ratingCounts.put("1星", 0);

        for (Book book : books) {
            int rating = DataCleaner.cleanRating(book.getRating());
            switch (rating) {
                case 5: ratingCounts.put("5星", ratingCounts.get("5星") + 1); break;
                case 4: ratingCounts.put("4星", ratingCounts.get("4星") + 1); break;
                case 3: ratingCounts.put("3星", ratingCounts.get("3星") + 1); break;
                case 2: ratingCounts.put("2星", ratingCounts.get("2星") + 1); break;
                case 1: ratingCounts.put("1星", ratingCounts.get("1星") + 1); break;
                // Any cleaned rating outside 1 to 5 is counted as 3 stars, so every book lands in
                // exactly one bucket and the percentages add up to 100. For ratings 5, 5, 0 and 2
                // the output is 5星 50.0%, 3星 25.0%, 2星 25.0% and 0.0% for the rest.
                default: ratingCounts.put("3星", ratingCounts.get("3星") + 1); break;
            }
        }

        int total = books.size();
        System.out.println("评分分布:");
        for (Map.Entry<String, Integer> entry : ratingCounts.entrySet()) {
            double percentage = (entry.getValue() * 100.0) / total;
            System.out.println("  " + entry.getKey() + ": " + entry.getValue() + " 本 (" +
                    String.format("%.1f", percentage) + "%)");
        }

        // 生成饼图
        ChartGenerator.generateRatingPieChart(ratingCounts, "rating_pie.png");
    }

    /**
     * 库存状态分析
     */
    private void analyzeStockStatus(List<Book> books) {
        System.out.println("\n【库存分析】");

        int inStock = 0;
        int outOfStock = 0;

        for (Book book : books) {
            String availability = book.getAvailability();
            // Matching is case-insensitive and by substring, so any availability text containing
            // in stock counts as in stock. Null or any other text counts as out of stock.
            if (availability != null && availability.toLowerCase().contains("in stock")) {
                inStock++;
            } else {
                outOfStock++;
            }
        }

        System.out.println("有库存: " + inStock + " 本");
        System.out.println("缺货: " + outOfStock + " 本");
    }

    /**
     * 生成分析报告
     */
    private void generateReport(List<Book> books) {
        String fileName = "reports/book_analysis_report.txt";

        // FileWriter without an append flag truncates the file, so each run overwrites the
        // previous report. Try-with-resources closes the writer even when a write throws.
        try (PrintWriter writer = new PrintWriter(new FileWriter(fileName))) {
            writer.println("========== 书籍数据分析报告 ==========");
            writer.println("生成时间: " + LocalDateTime.now());
            writer.println("分析书籍总数: " + books.size());
            writer.println();

            // 价格统计
            List<Double> prices = books.stream()
                    .map(b -> DataCleaner.cleanPrice(b.getPrice()))
                    .filter(p -> p > 0)
                    .collect(Collectors.toList());

            // When no book has a positive price, the price section is left out of the report
            // rather than filled with zeros.
            if (!prices.isEmpty()) {
                writer.println("【价格统计】");
                writer.println("最高价: £" + String.format("%.2f",
                        prices.stream().mapToDouble(Double::doubleValue).max().orElse(0)));
                writer.println("最低价: £" + String.format("%.2f",
                        prices.stream().mapToDouble(Double::doubleValue).min().orElse(0)));
                writer.println("平均价: £" + String.format("%.2f",
                        prices.stream().mapToDouble(Double::doubleValue).average().orElse(0)));
                writer.println();
            }

            // 库存统计
            writer.println("【库存统计】");
            long inStock = books.stream()
                    .filter(b -> b.getAvailability() != null &&
                            b.getAvailability().toLowerCase().contains("in stock"))
                    .count();
            writer.println("有库存: " + inStock + " 本");
            // Out-of-stock is derived as total minus in-stock, which matches the else branch in
            // analyzeStockStatus.
            writer.println("缺货: " + (books.size() - inStock) + " 本");

            writer.println("\n报告生成完成");
            System.out.println("\n报告已保存: " + fileName);

        } catch (IOException e) {
            System.err.println("生成报告失败: " + e.getMessage());
        }
    }
}
