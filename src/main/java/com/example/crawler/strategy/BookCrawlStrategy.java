/*
 * Walks the paginated book catalogue one page at a time, fetching each page's HTML through
 * HttpUtil, parsing it with Jsoup and turning every product card into a Book via parseBook. crawl
 * owns the growing result list and stops at the first page with no cards, after MAX_PAGES pages,
 * or on a 404 once at least one book is stored. Any other failure is rethrown with a context
 * message, and NetworkException and ParseException keep their own types.
 */
package com.example.crawler.strategy;

import com.example.crawler.exception.CrawlException;
import com.example.crawler.exception.NetworkException;
import com.example.crawler.exception.ParseException;
import com.example.crawler.model.Book;
import com.example.crawler.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 书籍信息爬取策略
 * 从 https://books.toscrape.com/ 爬取书籍信息
 */
public class BookCrawlStrategy implements CrawlStrategy<Book> {

    private static final String BASE_URL = "https://books.toscrape.com/";
    private static final String PAGE_URL_FORMAT = "https://books.toscrape.com/catalogue/page-%d.html";
    /**
     * Hard cap on the loop, so the crawl ends even if every page keeps returning cards; with 30,
     * at most 30 pages are requested.
     */
    private static final int MAX_PAGES = 30; // 最大页数限制

    @Override
    public List<Book> crawl() throws CrawlException {
        List<Book> books = new ArrayList<>();
        int pageNum = 1;
        
        try {
            while (pageNum <= MAX_PAGES) {
                String url;
                // Page 1 is the site root rather than an entry of the pattern; from page 2 on, the
                // format gives page-2.html, page-3.html and so on.
                if (pageNum == 1) {
                    url = BASE_URL; // 第一页用根URL
                } else {
                    url = String.format(PAGE_URL_FORMAT, pageNum);
                }
                
                // 构建请求头
                Map<String, String> headers = Map.of(
                        "User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
                        "Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"
                );
                
                // 发送请求获取HTML
                String html = HttpUtil.get(url, headers);
                Document doc = Jsoup.parse(html);
                
                // 解析书籍信息
                Elements bookElements = doc.select(".product_pod");
                
                // An empty card list is taken as the end of the catalogue; this break leaves
                // pageNum at or below MAX_PAGES, so the limit message after the loop is not
                // printed.
                if (bookElements.isEmpty()) {
                    // 没有更多书籍，退出循环
                    System.out.println("第 " + pageNum + " 页没有书籍数据，停止爬取");
                    break;
                }
                
                // parseBook wraps any extraction error as ParseException, which ends the whole
                // crawl through the catch below instead of skipping that card.
                for (Element bookElement : bookElements) {
                    Book book = parseBook(bookElement);
                    books.add(book);
                }
                
                System.out.println("已爬取第 " + pageNum + " 页，共 " + books.size() + " 本书");
                
                // 请求间隔休眠
                HttpUtil.sleep(1);
                pageNum++;
            }
            
            if (pageNum > MAX_PAGES) {
                System.out.println("已达到最大爬取页数限制(" + MAX_PAGES + "页)，停止爬取");
            }
            
            return books;

        } catch (NetworkException e) {
            // 如果是404错误表示没有更多页面，返回已爬取的数据
            if (e.getMessage().contains("404") && !books.isEmpty()) {
                // A 404 after some books were collected is treated as running past the last page
                // and returns the partial list. A 404 on page 1, or any other network error, is
                // rethrown instead.
                System.out.println("第 " + pageNum + " 页不存在(404)，返回已爬取的 " + books.size() + " 本书");
                return books;
            }
            throw new NetworkException("爬取书籍信息时网络异常: " + e.getMessage(), e);
        } catch (ParseException e) {
            throw new ParseException("解析书籍信息时异常: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new CrawlException("爬取书籍信息时发生未知异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 解析单本书信息
     */
    private Book parseBook(Element bookElement) throws ParseException {
        try {
            // 提取书名
            Element titleElement = bookElement.selectFirst("h3 a");
            // A missing node gives placeholder text instead of an error, so every card still
            // yields a Book; the title comes from the link's title attribute, not its text.
            String title = titleElement != null ? titleElement.attr("title") : "未知书名";
            
            // 提取价格
            Element priceElement = bookElement.selectFirst(".price_color");
            String price = priceElement != null ? priceElement.text() : "未知价格";
            
            // 提取库存状态
            Element availabilityElement = bookElement.selectFirst(".instock.availability");
            String availability = availabilityElement != null ? availabilityElement.text().trim() : "未知库存";
            
            // 提取评分（通过class判断）
            Element ratingElement = bookElement.selectFirst(".star-rating");
            // The rating is a word in the card's class list: class "star-rating Four" gives
            // "Four". With no rating node, or a class naming none of the five words, the default
            // "Three" stays.
            String rating = "Three"; // 默认三星
            if (ratingElement != null) {
                String classAttr = ratingElement.attr("class");
                if (classAttr.contains("One")) rating = "One";
                else if (classAttr.contains("Two")) rating = "Two";
                else if (classAttr.contains("Three")) rating = "Three";
                else if (classAttr.contains("Four")) rating = "Four";
                else if (classAttr.contains("Five")) rating = "Five";
            }
            
            return new Book(title, price, availability, rating);
            
        } catch (Exception e) {
            throw new ParseException("解析书籍信息失败: " + e.getMessage(), e);
        }
    }

    @Override
    public String getDataSourceName() {
        return "toscrape.com书籍信息";
    }
}
