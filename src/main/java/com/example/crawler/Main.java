/*
 * Creates the crawler controller and hands all further control to its start method.
 */
package com.example.crawler;

import com.example.crawler.controller.CrawlerController;

/**
 * Main entry point for the data crawler.
 */
public class Main {
    public static void main(String[] args) {
        CrawlerController controller = new CrawlerController();
        controller.start();
    }
}
