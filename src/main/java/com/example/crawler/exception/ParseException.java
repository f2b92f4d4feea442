/*
 * Its single constructor requires both a message and the underlying cause.
 */
package com.example.crawler.exception;

/**
 * 解析异常
 * 页面或JSON数据解析失败
 */
public class ParseException extends CrawlException {

    public ParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
