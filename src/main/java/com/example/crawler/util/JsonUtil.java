/*
 * Saves lists as indented JSON through one shared Gson instance.
 */
package com.example.crawler.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * JSON 工具类
 */
public class JsonUtil {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * 将列表以格式化的 JSON 写入文件（UTF-8），父目录不存在时自动创建
     */
    public static <T> void saveListToJsonFile(List<T> list, String fileName) throws IOException {
        Path path = Paths.get(fileName);
        // A bare file name has no parent, so no directory is created; createDirectories does
        // nothing for existing directories.
        if (path.getParent() != null) {
            Files.createDirectories(path.getParent());
        }
        // The default open options create or truncate the file, so an existing file of that name
        // is overwritten.
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(list, writer);
        }
    }
}
