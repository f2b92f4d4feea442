/*
 * Plugs multi-city weather crawling into BaseCrawlCommand by supplying a new WeatherCrawlStrategy
 * per call and a hook that stores the result in the shared DataRepository.
 */
package com.example.crawler.command;

import com.example.crawler.repository.DataRepository;
import com.example.crawler.strategy.CrawlStrategy;
import com.example.crawler.strategy.WeatherCrawlStrategy;

import java.util.List;

/**
 * 天气数据爬取命令
 * 使用WeatherCrawlStrategy实现多城市天气数据的爬取
 */
public class WeatherCommand extends BaseCrawlCommand {
    public WeatherCommand(DataRepository repository) {
        super(repository);
    }

    @Override
    protected CrawlStrategy<?> getStrategy() {
        return new WeatherCrawlStrategy();
    }

    @Override
    protected void saveToRepository(Object data) {
        // data must be a List of Weather; the printed size counts cities, one entry each.
        repository.saveWeatherList((List) data);
        System.out.println("成功爬取 " + ((List<?>) data).size() + " 个城市的天气信息");
    }

    @Override
    public String getName() {
        return "爬取天气数据";
    }
}
