/*
 * Static converters from raw scraped text to analysis values: numbers from price and score text, a
 * 1 to 5 rating, a LocalDateTime from three news-time shapes, tidied titles and word counts. The
 * only state is a lazily created Jieba segmenter, and the output of extractWords feeds
 * countWordFrequency.
 */
package com.example.crawler.util;

import com.huaban.analysis.jieba.JiebaSegmenter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据清洗工具类
 * 把网页上的原始文本转换为分析服务使用的数值、时间和词语
 */
public class DataCleaner {
    /**
     * Matches the first unsigned integer or decimal; signs and separators are not captured, so
     * "1,234.5" yields 1.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d+(\\.\\d+)?");
    /**
     * Square brackets make the seconds optional, so HH:mm and HH:mm:ss after the date both parse.
     */
    private static final DateTimeFormatter FULL_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm[:ss]");
    private static final DateTimeFormatter HOUR_MINUTE_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    /**
     * 清洗价格："£51.77" -> 51.77，null 或不含数字时返回 0
     */
    public static double cleanPrice(String price) {
        if (price == null) {
            return 0;
        }
        Matcher matcher = NUMBER_PATTERN.matcher(price);
        // find skips any prefix, so only the first digit run counts: "2 for £5" gives 2.
        return matcher.find() ? Double.parseDouble(matcher.group()) : 0;
    }

    /**
     * 清洗评分：One 到 Five 转为 1 到 5，其他返回 0
     */
    public static int cleanRating(String rating) {
        if (rating == null) {
            return 0;
        }
        switch (rating) {
            case "One": return 1;
            case "Two": return 2;
            case "Three": return 3;
            case "Four": return 4;
            case "Five": return 5;
            default: return 0;
        }
    }

    /**
     * 清洗分数："852.5" -> 852.5，null、空串或非数字返回 0
     */
    public static double cleanScore(String score) {
        if (score == null || score.trim().isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(score.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 解析新闻发布时间，支持 "2026-12-18 09:30"（秒可选）、"12月18日 09:30"（今年）和 "09:30"（今天）
     * @throws java.time.format.DateTimeParseException 其他格式（包括空串）
     */
    public static LocalDateTime cleanNewsTime(String time) {
        // Null input throws NullPointerException here, before any format is tried.
        String text = time.trim();
        LocalDate today = LocalDate.now();
        // The checks run in order: any "月" selects month-day parsing, then any "-" selects the
        // full date-time, and anything else is read as a bare time.
        if (text.contains("月")) {
            // Built per call because the default year is taken from today, so it cannot be a fixed
            // constant.
            DateTimeFormatter monthDayFormat = new DateTimeFormatterBuilder()
                    .appendPattern("M月d日 HH:mm")
                    .parseDefaulting(ChronoField.YEAR, today.getYear())
                    .toFormatter();
            return LocalDateTime.parse(text, monthDayFormat);
        }
        if (text.contains("-")) {
            return LocalDateTime.parse(text, FULL_TIME_FORMAT);
        }
        return today.atTime(LocalTime.parse(text, HOUR_MINUTE_FORMAT));
    }

    public static int extractHour(LocalDateTime dateTime) {
        return dateTime.getHour();
    }

    /**
     * 清洗标题：去掉首尾空白，连续空白合并为一个空格
     */
    public static String cleanTitle(String title) {
        if (title == null) {
            return "";
        }
        return title.trim().replaceAll("\\s+", " ");
    }

    /**
     * 用结巴分词切分标题，只保留含字母或汉字的两字及以上词语
     */
    public static String[] extractWords(String title) {
        // Single-character tokens and tokens without any letter, such as digits or punctuation,
        // are dropped, and duplicates stay in the result; "。，！ 1 2" gives an empty array.
        return SegmenterHolder.SEGMENTER.sentenceProcess(title).stream()
                .map(String::trim)
                .filter(word -> word.length() >= 2 && word.matches(".*\\p{L}.*"))
                .toArray(String[]::new);
    }

    /**
     * 结巴分词器在第一次分词时才加载词典
     */
    private static class SegmenterHolder {
        /**
         * Class initialisation happens once under JVM locking, so concurrent first calls share one
         * segmenter, and code that never segments never creates it.
         */
        private static final JiebaSegmenter SEGMENTER = new JiebaSegmenter();
    }

    /**
     * 统计词频
     */
    public static Map<String, Integer> countWordFrequency(String[] words) {
        // Each repeat adds one to its count; an empty array yields an empty map and a null array
        // throws.
        Map<String, Integer> frequency = new HashMap<>();
        for (String word : words) {
            frequency.put(word, frequency.getOrDefault(word, 0) + 1);
        }
        return frequency;
    }
}
