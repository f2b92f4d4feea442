/*
 * Checks that SaveCommand writes one timestamped JSON file under output for each non-empty
 * repository list and none for empty ones, and that stored field values are kept. Setup first
 * wipes the output directory and clears the shared repository.
 */
package com.example.crawler.command;

import com.example.crawler.controller.CrawlerController;
import com.example.crawler.model.Book;
import com.example.crawler.model.News;
import com.example.crawler.repository.DataRepository;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SaveCommandTest {
    private final Path outputDir = Path.of("output");

    @BeforeEach
    void clearData() throws Exception {
        DataRepository.getInstance().clearAll();
        if (Files.exists(outputDir)) {
            try (Stream<Path> files = Files.walk(outputDir)) {
                // Descending path order puts children before parents, so files are deleted before
                // their directories, which File.delete cannot remove while non-empty; output
                // itself goes last.
                files.map(Path::toFile).sorted((a, b) -> b.compareTo(a)).forEach(File::delete);
            }
        }
    }

    @Test
    void writesOneJsonFileForEachNonEmptyListAndNoneForEmptyOnes() throws Exception {
        DataRepository repository = DataRepository.getInstance();
        repository.saveBooks(List.of(new Book("红楼梦", "£12.50", "In stock", "Four")));
        repository.saveNewsList(List.of(new News("新闻一", "09:30", "https://news.sina.com.cn/a.shtml"),
                new News("新闻二", "10:00", "https://news.sina.com.cn/b.shtml")));

        new SaveCommand(new CrawlerController()).execute();

        // Sorting places books_ before news_, which fixes their indices.
        List<String> names = Arrays.stream(outputDir.toFile().list()).sorted().collect(Collectors.toList());
        assertEquals(2, names.size(), names.toString());
        // Base name, underscore, eight digits, underscore, six digits, then .json.
        assertTrue(names.get(0).matches("books_\\d{8}_\\d{6}\\.json"), names.get(0));
        assertTrue(names.get(1).matches("news_\\d{8}_\\d{6}\\.json"), names.get(1));

        // Parsing the saved file confirms that the Chinese title survived the UTF-8 round trip.
        JsonArray books = JsonParser.parseString(
                Files.readString(outputDir.resolve(names.get(0)), StandardCharsets.UTF_8)).getAsJsonArray();
        assertEquals("红楼梦", books.get(0).getAsJsonObject().get("title").getAsString());
        // The rating is saved as the raw word, not as a number from cleanRating.
        assertEquals("Four", books.get(0).getAsJsonObject().get("rating").getAsString());
    }
}
