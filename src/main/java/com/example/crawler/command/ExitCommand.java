/*
 * Prints a farewell and ends the JVM with status 0.
 */
package com.example.crawler.command;

public class ExitCommand implements Command {

    @Override
    public void execute() {
        System.out.println("\n=== 感谢使用数据爬取系统 ===");
        // Nothing after this call runs.
        System.exit(0);
    }

    @Override
    public String getName() {
        return "退出";
    }
}
