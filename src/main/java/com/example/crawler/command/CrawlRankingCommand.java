/*
 * Crawl command for university rankings: UniversityRankCrawlStrategy feeds the base retry flow,
 * and the resulting list goes to saveRankings.
 */
package com.example.crawler.command;

import com.example.crawler.repository.DataRepository;
import com.example.crawler.strategy.CrawlStrategy;
import com.example.crawler.strategy.UniversityRankCrawlStrategy;

import java.util.List;

public class CrawlRankingCommand extends BaseCrawlCommand {

    public CrawlRankingCommand(DataRepository repository) {
        super(repository);
    }

    @Override
    protected CrawlStrategy<?> getStrategy() {
        return new UniversityRankCrawlStrategy();
    }

    @Override
    protected void saveToRepository(Object data) {
        // The raw cast requires the strategy's result to be a List; a mismatch is caught and
        // logged by execute.
        repository.saveRankings((List) data);
        System.out.println("成功爬取 " + ((List) data).size() + " 条大学排名数据");
    }

    @Override
    public String getName() {
        return "爬取软科中国大学排名";
    }
}
