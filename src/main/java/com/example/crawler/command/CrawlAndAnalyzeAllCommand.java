/*
 * Crawls all four sources into the controller's repository in a fixed order, then runs the
 * matching analysis service on each non-empty list. Each step has its own try block, so a failing
 * crawl or analysis is printed and the next step still runs. Crawling finishes before any analysis
 * starts, so each analysis sees whatever its crawl stored.
 */
package com.example.crawler.command;

import com.example.crawler.controller.CrawlerController;
import com.example.crawler.repository.DataRepository;
import com.example.crawler.service.BookAnalysisService;
import com.example.crawler.service.NewsAnalysisService;
import com.example.crawler.service.RankingAnalysisService;
import com.example.crawler.service.WeatherAnalysisService;

/**
 * 全部操作命令：爬取所有数据源并生成分析报告
 * 在一个命令中完成：爬取书籍、新闻、排名、天气 → 生成分析报告
 */
public class CrawlAndAnalyzeAllCommand implements Command {
    private final DataRepository repository;
    private final CrawlerController controller;

    public CrawlAndAnalyzeAllCommand(CrawlerController controller) {
        this.controller = controller;
        this.repository = controller.getRepository();
    }

    @Override
    public void execute() {
        System.out.println("\n========== 爬取全部数据并生成分析 ==========\n");

        // 爬取所有数据
        System.out.println("第1步：爬取书籍信息...");
        try {
            BookCommand bookCommand = new BookCommand(repository);
            // BaseCrawlCommand.execute reports crawl and save failures itself; this block covers
            // anything thrown outside it.
            bookCommand.execute();
        } catch (Exception e) {
            System.err.println("书籍爬取失败: " + e.getMessage());
        }

        System.out.println("\n第2步：爬取新闻信息...");
        try {
            NewsCommand newsCommand = new NewsCommand(repository);
            newsCommand.execute();
        } catch (Exception e) {
            System.err.println("新闻爬取失败: " + e.getMessage());
        }

        System.out.println("\n第3步：爬取大学排名...");
        try {
            CrawlRankingCommand rankingCommand = new CrawlRankingCommand(repository);
            rankingCommand.execute();
        } catch (Exception e) {
            System.err.println("大学排名爬取失败: " + e.getMessage());
        }

        System.out.println("\n第4步：爬取天气数据...");
        try {
            WeatherCommand weatherCommand = new WeatherCommand(repository);
            weatherCommand.execute();
        } catch (Exception e) {
            System.err.println("天气数据爬取失败: " + e.getMessage());
        }

        // The crawl phase ends here even when some sources failed, so the analysis may cover only
        // part of the data.
        System.out.println("\n========== 数据爬取完成，开始分析 ==========\n");

        // 生成所有分析报告
        try {
            // Services are built fresh on each run, and no instance is reused between executions.
            BookAnalysisService bookService = new BookAnalysisService();
            // An empty list skips analysis silently, unlike GenerateAllAnalysisCommand, which
            // prints a notice.
            if (!repository.getBooks().isEmpty()) {
                bookService.analyze(repository.getBooks());
            }
        } catch (Exception e) {
            System.err.println("书籍分析失败: " + e.getMessage());
        }

        try {
            NewsAnalysisService newsService = new NewsAnalysisService();
            if (!repository.getNewsList().isEmpty()) {
                newsService.analyze(repository.getNewsList());
            }
        } catch (Exception e) {
            System.err.println("新闻分析失败: " + e.getMessage());
        }

        try {
            RankingAnalysisService rankingService = new RankingAnalysisService();
            if (!repository.getRankings().isEmpty()) {
                rankingService.analyze(repository.getRankings());
            }
        } catch (Exception e) {
            System.err.println("大学排名分析失败: " + e.getMessage());
        }

        try {
            WeatherAnalysisService weatherService = new WeatherAnalysisService();
            if (!repository.getWeatherList().isEmpty()) {
                weatherService.analyze(repository.getWeatherList());
            }
        } catch (Exception e) {
            System.err.println("天气分析失败: " + e.getMessage());
        }

        // These closing messages print on every run, whatever the earlier steps achieved; the
        // directory names are fixed text.
        System.out.println("\n========== 全部完成 ==========");
        System.out.println("原始数据已保存到 output/ 目录");
        System.out.println("分析报告已保存到 reports/ 目录");
        System.out.println("图表已保存到 charts/ 目录");
    }

    @Override
    public String getName() {
        return "爬取并分析全部数据";
    }
}
