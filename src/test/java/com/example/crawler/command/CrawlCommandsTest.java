/*
 * Drives the crawl commands end to end against an HttpServer on localhost that routes on "/" plus
 * the original host and path. One server lives for the whole class, while each test starts from a
 * cleared repository. The tests check parsed books, news, ranking and weather values, giving up
 * after repeated 500s, and the files written by the combined commands.
 */
package com.example.crawler.command;

import com.example.crawler.controller.CrawlerController;
import com.example.crawler.model.Book;
import com.example.crawler.model.Weather;
import com.example.crawler.repository.DataRepository;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 爬取命令经 crawler.mirror 请求本测试在 localhost 上提供的页面，不访问公网
 */
class CrawlCommandsTest {
    /**
     * Keys are host-prefixed paths as toMirrorUrl builds them; any other path, such as a third
     * books page, gets 404, which ends book paging.
     */
    private static final Map<String, String> PAGES = Map.of(
            "/books.toscrape.com/", books(book("Book One", "£10.00", "Four"), book("Book Two", "£20.50", "One")),
            "/books.toscrape.com/catalogue/page-2.html", books(book("Book Three", "£30.25", "Five")),
            "/news.sina.com.cn/china/", "<div class='news-item'><a href='https://news.sina.com.cn/c/1.shtml'>"
                    + "北京冬季供暖启动</a><span class='time'>12月18日 09:30</span></div>",
            "/www.shanghairanking.cn/rankings/bcur/2025", "<table><thead><tr><th>排名</th></tr></thead><tbody>"
                    + "<tr><td>1</td><td>甲大学</td><td>北京 综合</td><td>95.5</td></tr>"
                    + "<tr><td>--</td><td>无名学院</td><td>河北 理工</td><td>10.0</td></tr>"
                    + "<tr><td>2</td><td>乙大学</td><td>上海 理工</td><td>80.1</td></tr></tbody></table>");

    private static HttpServer server;
    /**
     * Obtained through getInstance and cleared before each test, so data from earlier tests does
     * not leak in.
     */
    private final DataRepository repository = DataRepository.getInstance();

    @BeforeAll
    static void startSites() throws IOException {
        server = serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Weather is routed by path alone; the body is computed from the latitude in the
            // query.
            if (path.equals("/api.open-meteo.com/v1/forecast")) {
                respond(exchange, 200, weatherJson(exchange.getRequestURI().getQuery()));
            } else if (PAGES.containsKey(path)) {
                respond(exchange, 200, PAGES.get(path));
            } else {
                respond(exchange, 404, "not found");
            }
        });
        // serve binds port 0, so the real port can only be read from the address after startup.
        System.setProperty("crawler.mirror", "http://localhost:" + server.getAddress().getPort());
    }

    @AfterAll
    static void stopSites() {
        server.stop(0);
        System.clearProperty("crawler.mirror");
    }

    @BeforeEach
    void clearData() {
        repository.clearAll();
    }

    @Test
    void bookCommandReadsEveryPageUntilThe404() {
        // Page 1 lists two books and page 2 lists one, giving three.
        new BookCommand(repository).execute();

        // Gson reads private fields directly, including title, which has no getter.
        JsonArray books = new Gson().toJsonTree(repository.getBooks()).getAsJsonArray();
        assertEquals(3, books.size());
        JsonObject third = books.get(2).getAsJsonObject();
        assertEquals("Book Three", third.get("title").getAsString());
        assertEquals("£30.25", third.get("price").getAsString());
        // The page text carries surrounding spaces, so this also checks trimming.
        assertEquals("In stock", third.get("availability").getAsString());
        assertEquals("Five", third.get("rating").getAsString());
    }

    @Test
    void newsCommandStoresTitleTimeAndUrl() {
        new NewsCommand(repository).execute();

        JsonArray news = new Gson().toJsonTree(repository.getNewsList()).getAsJsonArray();
        assertEquals(1, news.size());
        JsonObject item = news.get(0).getAsJsonObject();
        assertEquals("北京冬季供暖启动", item.get("title").getAsString());
        // Stored as the raw page text, not as a parsed time.
        assertEquals("12月18日 09:30", item.get("publishTime").getAsString());
        assertEquals("https://news.sina.com.cn/c/1.shtml", item.get("url").getAsString());
    }

    @Test
    void rankingCommandSplitsProvinceAndCategoryAndDropsRowsWithoutRank() {
        new CrawlRankingCommand(repository).execute();

        JsonArray ranks = new Gson().toJsonTree(repository.getRankings()).getAsJsonArray();
        // Three table rows give two results because the "--" row has no numeric rank.
        assertEquals(2, ranks.size());
        JsonObject second = ranks.get(1).getAsJsonObject();
        assertEquals(2, second.get("rank").getAsInt());
        assertEquals("乙大学", second.get("universityName").getAsString());
        assertEquals("上海", second.get("province").getAsString());
        assertEquals("理工", second.get("category").getAsString());
        assertEquals("80.1", second.get("totalScore").getAsString());
    }

    @Test
    void weatherCommandStoresCurrentAndHourlyValuesForEachCity() {
        // Reading the hour before and after the crawl in Asia/Shanghai lets the check pass when
        // the crawl crosses an hour boundary.
        int hourBefore = LocalTime.now(ZoneId.of("Asia/Shanghai")).getHour();
        new WeatherCommand(repository).execute();
        int hourAfter = LocalTime.now(ZoneId.of("Asia/Shanghai")).getHour();

        Map<String, Weather> byCity = repository.getWeatherList().stream()
                .collect(Collectors.toMap(Weather::getCityName, w -> w));
        // Sorted keys make the check independent of list order; toMap would throw on a duplicate
        // city.
        assertEquals(List.of("上海", "北京", "广州"), byCity.keySet().stream().sorted().collect(Collectors.toList()));
        Weather beijing = byCity.get("北京");
        // The server returns the latitude as the current temperature, so 39.9 shows the latitude
        // sent for Beijing.
        assertEquals(39.9, beijing.getTemperature());
        // 当前湿度取当前整点的小时值
        assertTrue(List.of(50.0 + hourBefore, 50.0 + hourAfter).contains(beijing.getHumidity()));
        assertEquals(5.5, beijing.getWindSpeed());
        // Mapped from weathercode 61, which every city receives.
        assertEquals("小雨", beijing.getWeatherDescription());
        for (Weather weather : byCity.values()) {
            assertEquals(24, weather.getHourlyTimes().size());
            assertEquals(24, weather.getHourlyTemperatures().size());
            assertEquals(24, weather.getHourlyHumidities().size());
            assertEquals(24, weather.getHourlyWindSpeeds().size());
        }
        assertEquals("23:00", beijing.getHourlyTimes().get(23));
        // Hour 23 is latitude plus 23: 39.9 + 23 = 62.9.
        assertEquals(62.9, beijing.getHourlyTemperatures().get(23));
    }

    @Test
    void serverErrorsMakeACrawlGiveUpAfterThreeTriesLeavingTheRepository() throws IOException {
        // Data saved beforehand shows that a failed crawl keeps earlier results.
        repository.saveBooks(List.of(new Book("Kept", "£1.00", "In stock", "One")));
        AtomicInteger requests = new AtomicInteger();
        HttpServer failing = serve(exchange -> {
            requests.incrementAndGet();
            respond(exchange, 500, "error");
        });
        String mirror = System.getProperty("crawler.mirror");
        // This test alone points the mirror at a server that answers 500 to everything; finally
        // restores the shared server and stops this one even if execute throws.
        System.setProperty("crawler.mirror", "http://localhost:" + failing.getAddress().getPort());
        try {
            new BookCommand(repository).execute();
        } finally {
            System.setProperty("crawler.mirror", mirror);
            failing.stop(0);
        }

        // Three requests mean three attempts at the first page and nothing after giving up.
        assertEquals(3, requests.get());
        assertEquals(1, repository.getBooks().size());
        assertEquals("Kept", new Gson().toJsonTree(repository.getBooks()).getAsJsonArray()
                .get(0).getAsJsonObject().get("title").getAsString());
    }

    @Test
    void crawlAllCommandWritesTheFourJsonFiles() throws IOException {
        // Leftovers from earlier runs are deleted so only this run's files are listed;
        // Files.delete would throw on a non-empty subdirectory.
        Path output = Path.of("output");
        if (Files.exists(output)) {
            for (String name : output.toFile().list()) {
                Files.delete(output.resolve(name));
            }
        }

        new CrawlAllCommand(new CrawlerController()).execute();

        // Removes an underscore, eight digits, an underscore, six digits and .json, leaving the
        // base name.
        List<String> names = Arrays.stream(output.toFile().list())
                .map(name -> name.replaceAll("_\\d{8}_\\d{6}\\.json$", ""))
                .sorted().collect(Collectors.toList());
        assertEquals(List.of("books", "news", "university_ranking", "weather"), names);
    }

    @Test
    void crawlAndAnalyzeAllCommandWritesTheFourReports() throws IOException {
        List<Path> reports = List.of(Path.of("reports", "book_analysis_report.txt"),
                Path.of("reports", "news_analysis_report.txt"), Path.of("reports", "ranking_analysis_report.txt"),
                Path.of("reports", "weather_analysis_report.txt"));
        // Deleting first means the exists checks prove this run wrote each report.
        for (Path report : reports) {
            Files.deleteIfExists(report);
        }

        new CrawlAndAnalyzeAllCommand(new CrawlerController()).execute();

        for (Path report : reports) {
            assertTrue(Files.exists(report), report.toString());
        }
        String ranking = Files.readString(reports.get(2), StandardCharsets.UTF_8);
        // Two, because the rank-less row never reaches the analysis.
        assertTrue(ranking.contains("分析大学总数: 2"), ranking);
    }

    /**
     * Builds one product article with the classes and attributes the book test expects, padding
     * the availability text with spaces.
     */
    private static String book(String title, String price, String rating) {
        return "<article class='product_pod'><p class='star-rating " + rating + "'></p><h3><a title='" + title
                + "'>" + title + "</a></h3><p class='price_color'>" + price
                + "</p><p class='instock availability'> In stock </p></article>";
    }

    private static String books(String... articles) {
        return "<ol>" + String.join("", articles) + "</ol>";
    }

    /**
     * 当前温度等于查询的纬度，逐时温度为纬度加小时数
     */
    private static String weatherJson(String query) {
        // Pulls the latitude out of the raw query by regex; if the parameter is missing,
        // replaceAll returns the query unchanged and parseDouble throws.
        double latitude = Double.parseDouble(query.replaceAll(".*latitude=([-0-9.]+).*", "$1"));
        // Twenty-four hourly stamps, 00:00 to 23:00, of one fixed day.
        String hours = IntStream.range(0, 24).mapToObj(h -> String.format("\"2026-12-18T%02d:00\"", h))
                .collect(Collectors.joining(","));
        String temps = IntStream.range(0, 24).mapToObj(h -> String.valueOf(latitude + h))
                .collect(Collectors.joining(","));
        // Humidity at hour h is 50 + h, which the humidity check relies on.
        String humidities = IntStream.range(0, 24).mapToObj(h -> String.valueOf(50 + h))
                .collect(Collectors.joining(","));
        // Wind speed reuses the temperature series, so hourly wind values equal latitude plus
        // hour.
        return "{\"current_weather\":{\"temperature\":" + latitude + ",\"windspeed\":5.5,\"weathercode\":61},"
                + "\"hourly\":{\"time\":[" + hours + "],\"temperature_2m\":[" + temps + "],"
                + "\"relative_humidity_2m\":[" + humidities + "],\"wind_speed_10m\":[" + temps + "]}}";
    }

    private static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 asks the system for a free port, and backlog 0 means the default.
        HttpServer site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // A single context at "/" receives every path, so the handler does its own routing.
        site.createContext("/", handler);
        site.start();
        return site;
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // HttpUtil takes the charset from this header, so the Chinese text decodes as UTF-8.
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // The length is in bytes because each UTF-8 Chinese character takes several bytes.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
