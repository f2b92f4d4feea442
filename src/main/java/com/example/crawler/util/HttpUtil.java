/*
 * Performs GET requests and returns the body as text. get first rewrites the URL through
 * toMirrorUrl, which reads the crawler.mirror property on every call. It then applies the shared
 * timeout and the caller's headers, rejects non-2xx statuses and decodes with the Content-Type
 * charset, defaulting to UTF-8.
 */
package com.example.crawler.util;

import com.example.crawler.constant.CrawlerConstants;
import com.example.crawler.exception.NetworkException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP 工具类
 * 设置系统属性 crawler.mirror（如 http://localhost:8089）时，请求改发到
 * 镜像地址 + "/" + 原URL的主机名 + 路径和查询参数
 */
public class HttpUtil {
    /**
     * Captures the charset value, quoted or not, up to a quote, semicolon or whitespace;
     * "text/html; charset=utf-8" yields "utf-8".
     */
    private static final Pattern CHARSET_PATTERN = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

    /**
     * 发送 GET 请求，返回按响应字符集解码的正文
     * @throws NetworkException 连接失败、超时或状态码不是 2xx（消息中含状态码）
     */
    public static String get(String url, Map<String, String> headers) throws NetworkException {
        String target = toMirrorUrl(url);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) URI.create(target).toURL().openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CrawlerConstants.TIMEOUT_MS);
            connection.setReadTimeout(CrawlerConstants.TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            // headers must not be null; pass an empty map when none are needed.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                // NetworkException is not an IOException, so it passes the catch below unchanged
                // and keeps the status in its message.
                throw new NetworkException("HTTP请求失败，状态码: " + status + "，URL: " + target);
            }

            Charset charset = StandardCharsets.UTF_8;
            String contentType = connection.getContentType();
            if (contentType != null) {
                Matcher matcher = CHARSET_PATTERN.matcher(contentType);
                if (matcher.find()) {
                    charset = Charset.forName(matcher.group(1));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), charset);
            }
        } catch (IOException e) {
            throw new NetworkException("网络请求失败: " + target + "，原因: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                // Runs on success and failure alike, after the try-with-resources has closed the
                // stream.
                connection.disconnect();
            }
        }
    }

    /**
     * 休眠指定秒数，被中断时恢复中断标志并返回
     */
    public static void sleep(int seconds) {
        try {
            // The 1000L factor keeps the product in long arithmetic; negative seconds make
            // Thread.sleep throw IllegalArgumentException.
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String toMirrorUrl(String url) {
        String mirror = System.getProperty("crawler.mirror");
        if (mirror == null) {
            return url;
        }
        URI uri = URI.create(url);
        String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
        return mirror + "/" + uri.getHost() + uri.getRawPath() + query;
    }
}
