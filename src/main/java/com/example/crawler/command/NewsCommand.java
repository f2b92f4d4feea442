/*
 * Plugs news crawling into BaseCrawlCommand by supplying a new NewsCrawlStrategy on each call and
 * a hook that stores the crawled list in the shared DataRepository.
 */
package com.example.crawler.command;

import com.example.crawler.repository.DataRepository;
import com.example.crawler.strategy.CrawlStrategy;
import com.example.crawler.strategy.NewsCrawlStrategy;

import java.util.List;

/**
 * 新闻数据爬取命令
 * 使用NewsCrawlStrategy实现新浪国内新闻的爬取
 */
public class NewsCommand extends BaseCrawlCommand {
    public NewsCommand(DataRepository repository) {
        super(repository);
    }

    @Override
    protected CrawlStrategy<?> getStrategy() {
        return new NewsCrawlStrategy();
    }

    @Override
    protected void saveToRepository(Object data) {
        // The raw List cast means data must be a List of news; the count is printed only after the
        // list is stored.
        repository.saveNewsList((List) data);
        System.out.println("成功爬取 " + ((List<?>) data).size() + " 条新闻");
    }

    @Override
    public String getName() {
        return "爬取新浪国内新闻";
    }
}
