/*
 * Stand-in for the four public sites that the crawler reads: books.toscrape.com,
 * news.sina.com.cn/china/, www.shanghairanking.cn/rankings/bcur/2025 and api.open-meteo.com.
 * It is not those sites: it serves the sample data in stubs/data/ (UTF-8, tab-separated, a header
 * line first) in the shape that each crawl strategy parses, for runs on machines that reach no
 * public site. Started from the project root with `java stubs/SiteStub.java [port]` (default
 * 8089); the crawler reaches it through -Dcrawler.mirror=http://localhost:PORT, which turns
 * https://HOST/PATH into http://localhost:PORT/HOST/PATH.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SiteStub {
    private static final Path DATA_DIR = Paths.get("stubs", "data");
    private static final int BOOKS_PER_PAGE = 20;
    private static final Pattern BOOK_PAGE = Pattern.compile("/books\\.toscrape\\.com/catalogue/page-(\\d+)\\.html");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", SiteStub::handle);
        server.start();
        System.out.println("站点替身已启动: http://localhost:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher bookPage = BOOK_PAGE.matcher(path);
        if (path.equals("/books.toscrape.com/")) {
            books(exchange, 1);
        } else if (bookPage.matches()) {
            books(exchange, Integer.parseInt(bookPage.group(1)));
        } else if (path.equals("/news.sina.com.cn/china/")) {
            news(exchange);
        } else if (path.equals("/www.shanghairanking.cn/rankings/bcur/2025")) {
            rankings(exchange);
        } else if (path.equals("/api.open-meteo.com/v1/forecast")) {
            weather(exchange);
        } else {
            send(exchange, 404, "text/html", page("<h1>404 Not Found</h1>"));
        }
    }

    /**
     * 书籍目录：每页20本，超出最后一页返回404
     */
    private static void books(HttpExchange exchange, int pageNum) throws IOException {
        List<String[]> rows = readTsv("books.tsv");
        int from = (pageNum - 1) * BOOKS_PER_PAGE;
        if (pageNum < 1 || from >= rows.size()) {
            send(exchange, 404, "text/html", page("<h1>404 Not Found</h1>"));
            return;
        }
        StringBuilder body = new StringBuilder("<ol class=\"row\">\n");
        for (String[] row : rows.subList(from, Math.min(from + BOOKS_PER_PAGE, rows.size()))) {
            body.append("<li><article class=\"product_pod\">")
                    .append("<p class=\"star-rating ").append(escape(row[3])).append("\"></p>")
                    .append("<h3><a href=\"#\" title=\"").append(escape(row[0])).append("\">")
                    .append(escape(row[0])).append("</a></h3>")
                    .append("<div class=\"product_price\"><p class=\"price_color\">").append(escape(row[1])).append("</p>")
                    .append("<p class=\"instock availability\">").append(escape(row[2])).append("</p></div>")
                    .append("</article></li>\n");
        }
        send(exchange, 200, "text/html", page(body.append("</ol>").toString()));
    }

    /**
     * 新闻列表：每条新闻一个 news-item，含链接和发布时间
     */
    private static void news(HttpExchange exchange) throws IOException {
        StringBuilder body = new StringBuilder("<div class=\"news-list\">\n");
        for (String[] row : readTsv("news.tsv")) {
            body.append("<div class=\"news-item\"><a href=\"").append(escape(row[2])).append("\">")
                    .append(escape(row[0])).append("</a> <span class=\"time\">").append(escape(row[1]))
                    .append("</span></div>\n");
        }
        send(exchange, 200, "text/html", page(body.append("</div>").toString()));
    }

    /**
     * 排名表：排名、校名、"省份 类型"、总分四列
     */
    private static void rankings(HttpExchange exchange) throws IOException {
        StringBuilder body = new StringBuilder("<table class=\"rk-table\"><thead><tr>")
                .append("<th>排名</th><th>学校名称</th><th>省市 类型</th><th>总分</th></tr></thead><tbody>\n");
        for (String[] row : readTsv("rankings.tsv")) {
            body.append("<tr><td>").append(escape(row[0])).append("</td><td>").append(escape(row[1]))
                    .append("</td><td>").append(escape(row[2] + " " + row[3])).append("</td><td>")
                    .append(escape(row[4])).append("</td></tr>\n");
        }
        send(exchange, 200, "text/html", page(body.append("</tbody></table>").toString()));
    }

    /**
     * 天气接口：按查询的经纬度取出该城市的逐时数据，第一行作为当前天气
     */
    private static void weather(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        List<String[]> rows = readTsv("weather.tsv").stream()
                .filter(row -> sameNumber(row[0], query.getOrDefault("latitude", "")) && sameNumber(row[1], query.getOrDefault("longitude", "")))
                .collect(Collectors.toList());
        // Coordinates with no matching row in weather.tsv get a 400 error here, unlike the
        // Open-Meteo forecast API, which answers any latitude and longitude in range; sameNumber
        // compares the parsed values exactly, so 31.23 matches 31.230 but not 31.2304.
        if (rows.isEmpty()) {
            send(exchange, 400, "application/json",
                    "{\"error\":true,\"reason\":\"No data for latitude=" + query.get("latitude")
                            + " longitude=" + query.get("longitude") + "\"}");
            return;
        }
        String[] current = rows.get(0);
        // The reply always carries current_weather and all three hourly series, whatever the query
        // asks for, unlike Open-Meteo, which returns only the blocks and variables the request
        // names; fields the real API adds, such as timezone, elevation and hourly_units, are left
        // out here.
        String json = "{\"latitude\":" + current[0] + ",\"longitude\":" + current[1]
                + ",\"current_weather\":{\"time\":\"" + current[2] + "\",\"temperature\":" + current[3]
                + ",\"windspeed\":" + current[5] + ",\"weathercode\":" + current[6] + "}"
                + ",\"hourly\":{\"time\":" + column(rows, 2, true)
                + ",\"temperature_2m\":" + column(rows, 3, false)
                + ",\"relative_humidity_2m\":" + column(rows, 4, false)
                + ",\"wind_speed_10m\":" + column(rows, 5, false) + "}}";
        send(exchange, 200, "application/json", json);
    }

    private static boolean sameNumber(String value, String queried) {
        try {
            return Double.parseDouble(value) == Double.parseDouble(queried);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String column(List<String[]> rows, int index, boolean quoted) {
        return rows.stream()
                .map(row -> quoted ? "\"" + row[index] + "\"" : row[index])
                .collect(Collectors.joining(",", "[", "]"));
    }

    private static List<String[]> readTsv(String fileName) throws IOException {
        List<String> lines = Files.readAllLines(DATA_DIR.resolve(fileName), StandardCharsets.UTF_8);
        List<String[]> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (!line.isBlank()) {
                rows.add(line.split("\t", -1));
            }
        }
        return rows;
    }

    private static String page(String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"></head><body>\n" + body + "\n</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
