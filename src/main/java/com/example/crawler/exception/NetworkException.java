/*
 * Network-level crawl failure; HttpUtil.get puts the target URL in its message and wraps any
 * IOException as its cause.
 */
package com.example.crawler.exception;

/**
 * 网络异常
 * 连接失败、超时或非2xx响应，BaseCrawlCommand 只对此类异常重试
 */
public class NetworkException extends CrawlException {

    public NetworkException(String message) {
        super(message);
    }

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
