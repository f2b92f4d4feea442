/*
 * Crawls books, news, university rankings and weather one after another into the shared
 * repository, then runs SaveCommand once to write everything out.
 */
package com.example.crawler.command;

import com.example.crawler.controller.CrawlerController;
import com.example.crawler.repository.DataRepository;

/**
 * 爬取全部数据并保存的命令
 * 串行执行所有爬虫命令后，统一保存到文件
 */
public class CrawlAllCommand implements Command {
    private final DataRepository repository;
    private final CrawlerController controller;

    public CrawlAllCommand(CrawlerController controller) {
        this.controller = controller;
        this.repository = controller.getRepository();
    }

    @Override
    public void execute() {
        System.out.println("\n=== 开始爬取全部数据源 ===");

        // 创建所有需要执行的命令
        Command[] commands = new Command[] {
            new BookCommand(repository),
            new NewsCommand(repository),
            new CrawlRankingCommand(repository),
            new WeatherCommand(repository)
        };

        // 串行执行所有爬虫命令
        for (Command command : commands) {
            // Each command's execute handles its own failures, so one failed source does not stop
            // the rest.
            command.execute();

            // 每次爬取后延迟2秒
            try {
                // The pause also follows the last command, which delays the save by two seconds.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // With the interrupt flag restored, every later sleep throws at once, so the
                // remaining pauses are skipped while the crawls still run.
                Thread.currentThread().interrupt();
            }
        }

        // 所有爬虫完成后，统一保存到文件
        new SaveCommand(controller).execute();

        System.out.println("\n=== 全部数据爬取完成 ===");
    }

    @Override
    public String getName() {
        return "爬取全部数据并保存";
    }
}
