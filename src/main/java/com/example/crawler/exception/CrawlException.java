/*
 * Checked base exception for crawl failures, carrying a message and optionally the underlying
 * cause.
 */
package com.example.crawler.exception;

/**
 * 爬取异常
 * 所有爬取过程中异常的基类
 */
public class CrawlException extends Exception {

    public CrawlException(String message) {
        super(message);
    }

    public CrawlException(String message, Throwable cause) {
        super(message, cause);
    }
}
