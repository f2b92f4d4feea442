/*
 * Turns a list of UniversityRank records into console statistics, PNG charts and a text report.
 * analyze stops early on a null or empty list. Otherwise it runs province counting, then score
 * statistics, then category counting, each printing its own section, and finally writes the report
 * file. The helpers share no fields: each one re-reads the list, and generateReport recomputes
 * province counts and score figures itself instead of reusing the earlier results.
 */
package com.example.crawler.service;

import com.example.crawler.chart.ChartGenerator;
import com.example.crawler.model.UniversityRank;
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
 * 排名数据分析服务
 * 功能：分析各省上榜大学数量，生成图表
 */
public class RankingAnalysisService {
    
    static {
        // 确保报告目录存在
        File dir = new File("reports");
        // Runs once when the class is first loaded, so the reports directory exists before
        // generateReport opens a file inside it; FileWriter cannot create a file whose parent
        // directory is missing.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    /**
     * 分析大学排名数据
     */
    public void analyze(List<UniversityRank> ranks) {
        // A null or empty list returns before any section, chart or report file is produced.
        if (ranks == null || ranks.isEmpty()) {
            System.out.println("没有大学排名数据可分析");
            return;
        }
        
        System.out.println("\n========== 大学排名数据分析 ==========");
        System.out.println("共分析 " + ranks.size() + " 所大学\n");
        
        // 分析各省上榜大学数量
        analyzeProvinceDistribution(ranks);
        
        // 分析总分分布
        analyzeScoreDistribution(ranks);
        
        // 分析办学层次
        analyzeCategoryDistribution(ranks);
        
        // 生成分析报告
        generateReport(ranks);
    }
    
    /**
     * 分析各省上榜大学数量
     */
    private void analyzeProvinceDistribution(List<UniversityRank> ranks) {
        System.out.println("【各省份上榜大学数量】");
        
        // 统计各省份大学数量
        Map<String, Integer> provinceCounts = new HashMap<>();
        
        // Records whose province is null or empty are left out, so the counts can sum to less than
        // ranks.size(); three records from the same province give that key the value 3.
        for (UniversityRank rank : ranks) {
            String province = rank.getProvince();
            if (province != null && !province.isEmpty()) {
                provinceCounts.put(province, provinceCounts.getOrDefault(province, 0) + 1);
            }
        }
        
        // 按大学数量降序排序
        List<Map.Entry<String, Integer>> sorted = provinceCounts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .collect(Collectors.toList());
        
        // 打印各省份统计
        System.out.println("\n省份排行榜 TOP 10:");
        int rankNum = 1;
        for (Map.Entry<String, Integer> entry : sorted) {
            // Stops after the tenth printed line; the sort is stable, so provinces with equal
            // counts keep the HashMap's iteration order.
            if (rankNum > 10) break;
            System.out.printf("  %2d. %s: %d 所大学%n", rankNum++, entry.getKey(), entry.getValue());
        }
        
        // 生成图表
        Map<String, Integer> top10 = sorted.stream()
                .limit(10)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        // The chart gets the same first ten entries as the printed list; with no valid provinces
        // the map is empty and is still passed on.
        ChartGenerator.generateProvinceBarChart(top10, "province_bar.png");
    }
    
    /**
     * 分析总分分布
     */
    private void analyzeScoreDistribution(List<UniversityRank> ranks) {
        System.out.println("\n【总分分析】");
        
        List<Double> scores = new ArrayList<>();
        for (UniversityRank rank : ranks) {
            // Any record whose cleaned score is not positive is left out of every statistic below,
            // so it does not pull the minimum or average down to 0.
            double score = DataCleaner.cleanScore(rank.getTotalScore());
            if (score > 0) {
                scores.add(score);
            }
        }
        
        // Returning here keeps the median lookup from indexing into an empty list.
        if (scores.isEmpty()) {
            System.out.println("无法获取有效分数数据");
            return;
        }
        
        // 计算统计值
        double maxScore = scores.stream().mapToDouble(Double::doubleValue).max().orElse(0);
        double minScore = scores.stream().mapToDouble(Double::doubleValue).min().orElse(0);
        double avgScore = scores.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        
        // 计算中位数
        List<Double> sortedScores = scores.stream().sorted().collect(Collectors.toList());
        // For even sizes the two middle elements are averaged: [10, 20, 30, 40] gives 25.
        int middle = sortedScores.size() / 2;
        // For odd sizes the single middle element is taken: [10, 20, 30] has middle 1 and gives
        // 20.
        double median = sortedScores.size() % 2 == 0
                ? (sortedScores.get(middle - 1) + sortedScores.get(middle)) / 2 : sortedScores.get(middle);
        
        System.out.println("最高分: " + String.format("%.2f", maxScore));
        System.out.println("最低分: " + String.format("%.2f", minScore));
        System.out.println("平均分: " + String.format("%.2f", avgScore));
        System.out.println("中位数: " + String.format("%.2f", median));
        
        // 分数区间统计
        Map<String, Integer> scoreRanges = new HashMap<>();
        // Every bucket is seeded with 0 so all five labels appear in the output and chart even
        // when no score falls in them.
        String[] ranges = {"0-20", "20-40", "40-60", "60-80", "80-100"};
        for (String range : ranges) {
            scoreRanges.put(range, 0);
        }
        
        for (double score : scores) {
            // Each boundary value belongs to the higher bucket: 20.0 counts as 20-40. Only
            // positive scores reach this loop, so 0-20 holds values in (0, 20), and anything 80 or
            // above, including values over 100, lands in 80-100.
            if (score < 20) scoreRanges.put("0-20", scoreRanges.get("0-20") + 1);
            else if (score < 40) scoreRanges.put("20-40", scoreRanges.get("20-40") + 1);
            else if (score < 60) scoreRanges.put("40-60", scoreRanges.get("40-60") + 1);
            else if (score < 80) scoreRanges.put("60-80", scoreRanges.get("60-80") + 1);
            else scoreRanges.put("80-100", scoreRanges.get("80-100") + 1);
        }
        
        System.out.println("\n分数区间分布:");
        // Buckets print in HashMap iteration order, not in score order.
        for (Map.Entry<String, Integer> entry : scoreRanges.entrySet()) {
            System.out.println("  " + entry.getKey() + ": " + entry.getValue() + " 所");
        }
        
        // 生成图表
        ChartGenerator.generateScoreHistogram(scoreRanges, "score_boxplot.png");
    }
    
    /**
     * 分析办学层次分布
     */
    private void analyzeCategoryDistribution(List<UniversityRank> ranks) {
        System.out.println("\n【办学层次统计】");
        
        Map<String, Integer> categoryCounts = new HashMap<>();
        for (UniversityRank rank : ranks) {
            String category = rank.getCategory();
            if (category != null && !category.isEmpty()) {
                categoryCounts.put(category, categoryCounts.getOrDefault(category, 0) + 1);
            }
        }
        
        // Unlike the province section, this one prints no table when no category is present, and
        // it produces no chart.
        if (categoryCounts.isEmpty()) {
            System.out.println("没有办学层次数据");
            return;
        }
        
        List<Map.Entry<String, Integer>> sorted = categoryCounts.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .collect(Collectors.toList());
        
        System.out.println("\n办学层次分布:");
        for (Map.Entry<String, Integer> entry : sorted) {
            System.out.printf("  %s: %d 所%n", entry.getKey(), entry.getValue());
        }
    }
    
    /**
     * 生成分析报告
     */
    private void generateReport(List<UniversityRank> ranks) {
        String fileName = "reports/ranking_analysis_report.txt";
        // FileWriter opens the file without append, so each run replaces the previous report;
        // try-with-resources closes the writer even when a write throws.
        try (PrintWriter writer = new PrintWriter(new FileWriter(fileName))) {
            writer.println("========== 大学排名数据分析报告 ==========");
            writer.println("生成时间: " + LocalDateTime.now());
            writer.println("分析大学总数: " + ranks.size());
            writer.println();
            
            // 各省份统计
            Map<String, Integer> provinceCounts = new HashMap<>();
            // Same filtering as analyzeProvinceDistribution, repeated here so the report is built
            // only from the list it is given.
            for (UniversityRank rank : ranks) {
                String province = rank.getProvince();
                if (province != null && !province.isEmpty()) {
                    provinceCounts.put(province, provinceCounts.getOrDefault(province, 0) + 1);
                }
            }
            
            writer.println("【省份排行榜 TOP 10】");
            // Written in descending count order with the same ten-entry cut as the console list.
            provinceCounts.entrySet().stream()
                    .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                    .limit(10)
                    .forEach(entry -> writer.println("  " + entry.getKey() + ": " + entry.getValue() + " 所大学"));
            
            // 分数统计
            List<Double> scores = ranks.stream()
                    .map(rank -> DataCleaner.cleanScore(rank.getTotalScore()))
                    .filter(score -> score > 0)
                    .collect(Collectors.toList());
            
            // Only max, min and average go into the report; the median and bucket counts appear on
            // the console only.
            if (!scores.isEmpty()) {
                writer.println();
                writer.println("【分数统计】");
                writer.println("最高分: " + String.format("%.2f", scores.stream().mapToDouble(Double::doubleValue).max().orElse(0)));
                writer.println("最低分: " + String.format("%.2f", scores.stream().mapToDouble(Double::doubleValue).min().orElse(0)));
                writer.println("平均分: " + String.format("%.2f", scores.stream().mapToDouble(Double::doubleValue).average().orElse(0)));
            }
            
            writer.println("\n报告生成完成");
            System.out.println("\n报告已保存: " + fileName);
            
        } catch (IOException e) {
            // A failure is only logged to stderr and not rethrown; by this point the console
            // sections have already been printed.
            System.err.println("生成报告失败: " + e.getMessage());
        }
    }
}
