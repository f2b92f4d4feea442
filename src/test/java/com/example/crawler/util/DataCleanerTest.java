/*
 * Unit tests for DataCleaner: numeric conversion of price, rating and score text with 0 for bad
 * input, the three accepted news-time formats with others rejected, and title tidying,
 * segmentation and counting.
 */
package com.example.crawler.util;

import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DataCleanerTest {

    @Test
    void pricesRatingsAndScoresBecomeNumbersAndBadTextZero() {
        assertEquals(51.77, DataCleaner.cleanPrice("£51.77"));
        // A mis-decoded prefix before the currency sign still yields the number, since cleanPrice
        // takes the first digit run.
        assertEquals(51.77, DataCleaner.cleanPrice("Â£51.77"));
        assertEquals(0, DataCleaner.cleanPrice(null));
        assertEquals(0, DataCleaner.cleanPrice("未知价格"));

        assertEquals(1, DataCleaner.cleanRating("One"));
        assertEquals(5, DataCleaner.cleanRating("Five"));
        assertEquals(0, DataCleaner.cleanRating("five"));
        assertEquals(0, DataCleaner.cleanRating(null));

        assertEquals(852.5, DataCleaner.cleanScore(" 852.5 "));
        assertEquals(0, DataCleaner.cleanScore(null));
        assertEquals(0, DataCleaner.cleanScore(""));
        assertEquals(0, DataCleaner.cleanScore("--"));
    }

    @Test
    void newsTimesInTheThreeSiteFormatsAreReadAndOthersThrow() {
        // Expected values for the year-less and date-less formats come from the current date.
        LocalDate today = LocalDate.now();
        assertEquals(LocalDateTime.of(2026, 12, 18, 9, 30), DataCleaner.cleanNewsTime("2026-12-18 09:30"));
        assertEquals(LocalDateTime.of(2026, 12, 18, 9, 30, 15), DataCleaner.cleanNewsTime("2026-12-18 09:30:15"));
        assertEquals(LocalDateTime.of(today.getYear(), 3, 5, 7, 45), DataCleaner.cleanNewsTime("3月5日 07:45"));
        assertEquals(today.atTime(23, 5), DataCleaner.cleanNewsTime("23:05"));
        assertEquals(23, DataCleaner.extractHour(DataCleaner.cleanNewsTime("23:05")));

        // Empty text, a word, slashes instead of dashes and hour 25 each throw, and
        // RuntimeException covers DateTimeParseException.
        for (String bad : new String[] {"", "昨天", "2026/12/18 09:30", "25:00"}) {
            assertThrows(RuntimeException.class, () -> DataCleaner.cleanNewsTime(bad), bad);
        }
    }

    @Test
    void titlesAreTidiedAndCutIntoCountedWords() {
        assertEquals("", DataCleaner.cleanTitle(null));
        assertEquals("a b c", DataCleaner.cleanTitle("  a \t b\n\nc "));

        // Only words of two or more characters that contain a letter can pass the filter, so the
        // loop's checks hold for any segmentation.
        String[] words = DataCleaner.extractWords("北京发布2026年冬季供暖通知，北京供暖！");
        assertTrue(Arrays.asList(words).contains("北京"));
        for (String word : words) {
            assertTrue(word.length() >= 2, word);
            assertFalse(word.matches("[\\d\\p{P}]+"), word);
        }

        Map<String, Integer> counts = DataCleaner.countWordFrequency(new String[] {"供暖", "北京", "供暖"});
        assertEquals(Map.of("供暖", 2, "北京", 1), counts);
        // The input holds only punctuation, spaces and single digits, so every token is filtered
        // out.
        assertArrayEquals(new String[0], DataCleaner.extractWords("。，！ 1 2"));
    }
}
