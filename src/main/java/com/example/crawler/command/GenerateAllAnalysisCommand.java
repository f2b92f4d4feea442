/*
 * Runs the four analysis services over data already in the controller's repository, without
 * crawling anything. Sources are handled in a fixed order, each in its own try block. An empty
 * list only prints a skip notice, and a failing analysis is printed while the remaining sources
 * still run.
 */
package com.example.crawler.command;

import com.example.crawler.controller.CrawlerController;
import com.example.crawler.repository.DataRepository;
import com.example.crawler.service.BookAnalysisService;
import com.example.crawler.service.NewsAnalysisService;
import com.example.crawler.service.RankingAnalysisService;
import com.example.crawler.service.WeatherAnalysisService;

/**
 * 生成所有数据源的分析报告
 */
public class GenerateAllAnalysisCommand implements Command {
    private final DataRepository repository;
    private final CrawlerController controller;

    public GenerateAllAnalysisCommand(CrawlerController controller) {
        this.controller = controller;
        this.repository = controller.getRepository();
    }

    @Override
    public void execute() {
        System.out.println("\n========== 生成所有数据源分析报告 ==========\n");

        // 分析书籍数据
        try {
            BookAnalysisService bookService = new BookAnalysisService();
            // The list is read once for the emptiness check and again for the analysis call
            // through separate getBooks calls.
            if (!repository.getBooks().isEmpty()) {
                bookService.analyze(repository.getBooks());
            } else {
                System.out.println("没有书籍数据，跳过书籍分析");
            }
        } catch (Exception e) {
            // Only the message is printed, and execution continues with the news block.
            System.err.println("书籍分析失败: " + e.getMessage());
        }

        // 分析新闻数据
        try {
            NewsAnalysisService newsService = new NewsAnalysisService();
            if (!repository.getNewsList().isEmpty()) {
                newsService.analyze(repository.getNewsList());
            } else {
                System.out.println("没有新闻数据，跳过新闻分析");
            }
        } catch (Exception e) {
            System.err.println("新闻分析失败: " + e.getMessage());
        }

        // 分析大学排名
        try {
            RankingAnalysisService rankingService = new RankingAnalysisService();
            // Rankings are analysed even if the book or news blocks failed, because each block
            // catches on its own.
            if (!repository.getRankings().isEmpty()) {
                rankingService.analyze(repository.getRankings());
            } else {
                System.out.println("没有大学排名数据，跳过排名分析");
            }
        } catch (Exception e) {
            System.err.println("大学排名分析失败: " + e.getMessage());
        }

        // 分析天气数据
        try {
            WeatherAnalysisService weatherService = new WeatherAnalysisService();
            if (!repository.getWeatherList().isEmpty()) {
                weatherService.analyze(repository.getWeatherList());
            } else {
                System.out.println("没有天气数据，跳过天气分析");
            }
        } catch (Exception e) {
            System.err.println("天气分析失败: " + e.getMessage());
        }

        // The closing lines print on every run, even when all four sources were skipped.
        System.out.println("\n========== 分析完成 ==========");
        System.out.println("报告已保存到 reports/ 目录");
        System.out.println("图表已保存到 charts/ 目录");
    }

    @Override
    public String getName() {
        return "生成所有分析报告";
    }
}
