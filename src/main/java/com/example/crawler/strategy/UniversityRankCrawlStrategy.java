/*
 * Fetches one ranking page after a fixed pause, parses it with Jsoup and turns table rows into
 * UniversityRank records via parseRow. Row selection falls back through broader selectors until
 * one yields rows, and crawl keeps at most 200 records with a parsed rank. Rows that are too short
 * or have no numeric rank return null and are skipped, and rows that throw are swallowed one at a
 * time. Only network failures and unexpected errors end the crawl.
 */
package com.example.crawler.strategy;

import com.example.crawler.exception.CrawlException;
import com.example.crawler.exception.NetworkException;
import com.example.crawler.exception.ParseException;
import com.example.crawler.model.UniversityRank;
import com.example.crawler.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 软科大学排名爬取策略
 * 从 https://www.shanghairanking.cn/rankings/bcur/2025 爬取大学排名数据
 */
public class UniversityRankCrawlStrategy implements CrawlStrategy<UniversityRank> {

    private static final String RANKING_URL = "https://www.shanghairanking.cn/rankings/bcur/2025";

    @Override
    public List<UniversityRank> crawl() throws CrawlException {
        List<UniversityRank> rankings = new ArrayList<>();
        
        try {
            // 构建请求头
            Map<String, String> headers = Map.of(
                    "User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36",
                    "Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8",
                    "Referer", "https://www.shanghairanking.cn/"
            );
            
            // 请求前先等待，再发送请求获取HTML
            HttpUtil.sleep(3);
            String html = HttpUtil.get(RANKING_URL, headers);
            
            Document doc = Jsoup.parse(html);
            
            // 尝试多种选择器
            Elements rows = doc.select("table tbody tr");
            // The fallbacks go from any table body, to the class-scoped table, to every tr in the
            // page; header rows caught this way have no td cells and are dropped by parseRow.
            if (rows.isEmpty()) {
                // 尝试其他选择器
                rows = doc.select(".rk-table tbody tr");
            }
            if (rows.isEmpty()) {
                rows = doc.select("tr");
            }
            
            int count = 0;
            for (Element row : rows) {
                try {
                    UniversityRank ranking = parseRow(row);
                    // Only rows with a rank count toward the cap, so the loop stops right after
                    // the 200th accepted record.
                    if (ranking != null && ranking.getRank() != null) {
                        rankings.add(ranking);
                        count++;
                        
                        if (count >= 200) {
                            break;
                        }
                    }
                } catch (ParseException e) {
                    // 单条记录解析失败不影响整体流程，继续处理下一条
                    continue;
                }
            }
            
            System.out.println("已爬取 " + rankings.size() + " 条大学排名数据");
            
            return rankings;
            
        } catch (NetworkException e) {
            throw new NetworkException("爬取软科大学排名时网络异常: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new CrawlException("爬取软科大学排名时发生未知异常: " + e.getMessage(), e);
        }
    }
    
    /**
     * 从表格行中解析大学排名信息
     */
    private UniversityRank parseRow(Element row) throws ParseException {
        try {
            Elements cells = row.select("td");
            // Columns 0 to 3 are read by index (rank, name, province/category, score), so shorter
            // rows are skipped with null.
            if (cells.size() < 4) {
                return null;
            }
            
            String rankStr = cells.get(0).text().trim();
            Integer rank = null;
            
            try {
                rank = Integer.parseInt(rankStr);
            } catch (NumberFormatException e) {
                // 去除可能的非数字字符
                rankStr = rankStr.replaceAll("[^0-9]", "");
                // Non-numeric rank text is reduced to its digits: "12*" becomes 12. A cell with no
                // digits leaves rank null, and a digit run too long for int throws and ends as a
                // ParseException that crawl skips.
                if (!rankStr.isEmpty()) {
                    rank = Integer.parseInt(rankStr);
                }
            }
            
            if (rank == null) {
                return null;
            }
            
            String universityName = cells.get(1).text().trim();
            String totalScore = "";
            if (cells.size() > 3) {
                totalScore = cells.get(3).text().trim();
            }
            
            // 提取省份和类型
            String province = "";
            String category = "";
            if (cells.size() > 2) {
                String thirdColumn = cells.get(2).text().trim();
                // 尝试从第三列获取省份和类型信息
                String[] parts = thirdColumn.split("\\s+");
                if (parts.length >= 1) {
                    province = parts[0];
                }
                if (parts.length >= 2) {
                    category = parts[1];
                }
            }
            
            return new UniversityRank(rank, universityName, totalScore, province, category);
            
        } catch (Exception e) {
            throw new ParseException("解析大学排名行数据失败: " + e.getMessage(), e);
        }
    }

    @Override
    public String getDataSourceName() {
        return "软科中国大学排名";
    }
}
