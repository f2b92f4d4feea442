/*
 * Crawl command for books: it plugs BookCrawlStrategy into the base retry flow and stores the
 * resulting list.
 */
package com.example.crawler.command;

import com.example.crawler.repository.DataRepository;
import com.example.crawler.strategy.BookCrawlStrategy;
import com.example.crawler.strategy.CrawlStrategy;

import java.util.List;

public class BookCommand extends BaseCrawlCommand {

    public BookCommand(DataRepository repository) {
        super(repository);
    }

    @Override
    protected CrawlStrategy<?> getStrategy() {
        return new BookCrawlStrategy();
    }

    @Override
    protected void saveToRepository(Object data) {
        // The raw cast requires a List result; anything else throws ClassCastException, which
        // execute catches and logs.
        repository.saveBooks((List) data);
        System.out.println("成功爬取 " + ((List) data).size() + " 本书籍信息");
    }

    @Override
    public String getName() {
        return "爬取书籍信息";
    }
}
