package com.example.crawler.strategy;

import com.example.crawler.exception.CrawlException;

import java.util.List;

/**
 * 爬取策略接口
 * 使用泛型支持不同类型的爬取结果
 * 
 * @param <T> 爬取结果的数据类型
 */
public interface CrawlStrategy<T> {
    
    /**
     * 执行爬取操作
     * 
     * @return 爬取结果列表
     * @throws CrawlException 爬取过程中的异常
     */
    List<T> crawl() throws CrawlException;
    
    /**
     * 获取数据源名称
     * 
     * @return 数据源名称
     */
    String getDataSourceName();
}
