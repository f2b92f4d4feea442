/*
 * Template for crawl commands: execute fetches data through a CrawlStrategy with retries, then
 * hands it to the subclass's saveToRepository. Only NetworkException triggers a retry.
 */
package com.example.crawler.command;

import com.example.crawler.constant.CrawlerConstants;
import com.example.crawler.exception.CrawlException;
import com.example.crawler.exception.NetworkException;
import com.example.crawler.repository.DataRepository;
import com.example.crawler.strategy.CrawlStrategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseCrawlCommand implements Command {
    protected static final Logger logger = LoggerFactory.getLogger(BaseCrawlCommand.class);

    protected DataRepository repository;
    protected int maxRetries;
    protected long retryDelayMs;

    public BaseCrawlCommand(DataRepository repository) {
        this.repository = repository;
        this.maxRetries = CrawlerConstants.MAX_RETRIES;
        this.retryDelayMs = 2000;
    }

    /**
     * Get the crawl strategy.
     */
    protected abstract CrawlStrategy<?> getStrategy();

    /**
     * Save data to repository.
     */
    protected abstract void saveToRepository(Object data);

    @Override
    public void execute() {
        try {
            // Saving runs only after crawlWithRetry returns, so a failed crawl leaves the
            // repository untouched.
            Object data = crawlWithRetry();
            saveToRepository(data);
            logger.info("Crawling completed and saved to repository");
        } catch (Exception e) {
            logger.error("Crawling failed", e);
            System.err.println("爬取失败: " + e.getMessage());
        }
    }

    /**
     * Crawl with retry logic.
     */
    protected Object crawlWithRetry() throws Exception {
        int attempts = 0;
        while (attempts < maxRetries) {
            try {
                // A new strategy is requested on every attempt, so each retry starts from a fresh
                // object.
                CrawlStrategy<?> strategy = getStrategy();
                return strategy.crawl();
            } catch (NetworkException e) {
                // With maxRetries 3, attempts 1 and 2 each sleep 2000 ms and attempt 3 rethrows:
                // at most three crawls and four seconds of waiting.
                attempts++;
                if (attempts < maxRetries) {
                    logger.warn("Network error, retrying in {}ms (attempt {}/{})",
                            retryDelayMs, attempts, maxRetries);
                    Thread.sleep(retryDelayMs);
                } else {
                    logger.error("Max retries reached, giving up");
                    throw e;
                }
            }
        }
        // Reached only when maxRetries is zero or negative, since otherwise the last
        // NetworkException is rethrown.
        throw new CrawlException("Max retries exceeded");
    }
}
