/*
 * Collects up to MAX_NEWS_COUNT headlines from one news listing page with a single request. crawl
 * parses the HTML with Jsoup and first tries list containers through parseNews, falling back to
 * every link whose href contains the site's host name when no container matches. If fewer than the
 * cap were found, it tops up from heading links through parseNewsFromTitleElement. Both parsers
 * return null for entries with no title or URL, a link already collected is skipped, and one
 * counter caps the combined total.
 */
package com.example.crawler.strategy;

import com.example.crawler.exception.CrawlException;
import com.example.crawler.exception.NetworkException;
import com.example.crawler.exception.ParseException;
import com.example.crawler.model.News;
import com.example.crawler.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 新浪新闻爬取策略
 * 从 https://news.sina.com.cn/china/ 爬取新闻内容
 */
public class NewsCrawlStrategy implements CrawlStrategy<News> {

    private static final String NEWS_URL = "https://news.sina.com.cn/china/";
    /**
     * Shared cap for both passes: the second pass continues the same count, so the list never
     * grows past 20 entries.
     */
    private static final int MAX_NEWS_COUNT = 20;

    @Override
    public List<News> crawl() throws CrawlException {
        List<News> newsList = new ArrayList<>();
        
        try {
            // 构建请求头
            Map<String, String> headers = Map.of(
                    "User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
                    "Referer", "https://news.sina.com.cn/",
                    "Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"
            );
            
            // 发送请求获取HTML
            String html = HttpUtil.get(NEWS_URL, headers);
            Document doc = Jsoup.parse(html, NEWS_URL);

            // 尝试不同的选择器来找到新闻列表
            Elements newsElements = doc.select(".news-item, .news-list li, .list-item, .feed-card-item");
            
            // 如果上面的选择器没有结果，直接选取指向新浪的链接
            if (newsElements.isEmpty()) {
                // When no container selector matches, every link into the site becomes a candidate
                // and goes through parseNews like a container.
                newsElements = doc.select("a[href*=sina.com.cn]");
            }
            
            int count = 0;
            Set<String> urls = new HashSet<>();
            for (Element element : newsElements) {
                // count rises only for accepted entries, so null results, links already collected
                // and swallowed parse errors do not use up the quota.
                if (count >= MAX_NEWS_COUNT) {
                    break;
                }
                
                try {
                    News news = parseNews(element);
                    if (news != null && news.getTitle() != null && !news.getTitle().isEmpty() && urls.add(news.getUrl())) {
                        newsList.add(news);
                        count++;
                    }
                } catch (ParseException e) {
                    // 单条新闻解析失败不影响整体流程，继续处理下一条
                    continue;
                }
            }
            
            // 如果新闻数量不足，尝试从标题元素中提取
            if (newsList.size() < MAX_NEWS_COUNT) {
                // Reached only when the first pass came up short; for example, 12 items from the
                // first pass leave room for 8 heading links here. Links already collected are skipped.
                Elements titleElements = doc.select("h2 a, h3 a, .title a, .news-title a");
                for (Element element : titleElements) {
                    if (count >= MAX_NEWS_COUNT) {
                        break;
                    }
                    
                    try {
                        News news = parseNewsFromTitleElement(element);
                        if (news != null && news.getTitle() != null && !news.getTitle().isEmpty() && urls.add(news.getUrl())) {
                            newsList.add(news);
                            count++;
                        }
                    } catch (ParseException e) {
                        // 单条新闻解析失败不影响整体流程，继续处理下一条
                        continue;
                    }
                }
            }
            
            System.out.println("已爬取 " + newsList.size() + " 条新浪新闻");
            return newsList;
            
        } catch (NetworkException e) {
            // Network failures keep their type and get the source added to the message; anything
            // else reaching this point becomes a generic CrawlException with the original as
            // cause.
            throw new NetworkException("爬取新浪新闻时网络异常: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new CrawlException("爬取新浪新闻时发生未知异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 从新闻元素中解析新闻信息
     */
    private News parseNews(Element element) throws ParseException {
        try {
            // Fields start as empty strings, so a missing time node leaves publishTime empty
            // rather than null.
            String title = "";
            String url = "";
            String publishTime = "";
            
            // 提取标题和链接
            Element linkElement = element.selectFirst("a");
            if (linkElement != null) {
                title = linkElement.text().trim();
                // abs:href resolves the link against the document's base URI, the listing page's
                // address, so relative and protocol-relative links give full URLs.
                url = linkElement.attr("abs:href");
            }
            
            // 提取发布时间
            Element timeElement = element.selectFirst(".time, .pubtime, span[class*=time]");
            if (timeElement != null) {
                publishTime = timeElement.text().trim();
            }
            
            // 过滤掉空标题或无效链接的新闻
            if (title.isEmpty() || url.isEmpty()) {
                // null means skip, not failure; crawl drops it without counting it.
                return null;
            }
            
            return new News(title, publishTime, url);
            
        } catch (Exception e) {
            throw new ParseException("解析新闻信息失败: " + e.getMessage(), e);
        }
    }
    
    /**
     * 从标题元素中解析新闻信息
     */
    private News parseNewsFromTitleElement(Element element) throws ParseException {
        try {
            // The title is the anchor's whole visible text, trimmed.
            String title = element.text().trim();
            String url = element.attr("abs:href");
            
            // 过滤掉空标题或无效链接的新闻
            if (title.isEmpty() || url.isEmpty()) {
                return null;
            }
            
            // Heading links carry no publish time, so an empty string is stored.
            return new News(title, "", url);
            
        } catch (Exception e) {
            throw new ParseException("解析新闻标题失败: " + e.getMessage(), e);
        }
    }

    @Override
    public String getDataSourceName() {
        return "新浪国内新闻";
    }
}
