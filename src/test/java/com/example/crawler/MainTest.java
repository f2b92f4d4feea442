/*
 * Runs Main in a child JVM on the current classpath, scripts its standard input, and checks the
 * printed menu, the count of invalid-choice messages, the farewell text and exit status 0.
 */
package com.example.crawler;

import org.junit.jupiter.api.Test;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {

    @Test
    void menuRejectsInvalidChoicesAndExitsWithStatusZeroOnNine() throws Exception {
        // Main 在子进程中运行，退出命令的 System.exit 不会结束测试进程
        Process process = new ProcessBuilder(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), Main.class.getName())
                .redirectErrorStream(true)
                .start();
        try (OutputStream in = process.getOutputStream()) {
            // Two invalid entries, 0 and abc, each followed by a blank line, then 9; closing the
            // stream sends end of input.
            in.write("0\n\nabc\n\n9\n".getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));

        assertEquals(0, process.exitValue());
        assertTrue(output.contains("9. 退出"), output);
        // A limit of -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of occurrences.
        assertEquals(2, output.split("无效的选择，请输入1-9之间的数字", -1).length - 1, output);
        assertTrue(output.contains("感谢使用数据爬取系统"), output);
    }
}
