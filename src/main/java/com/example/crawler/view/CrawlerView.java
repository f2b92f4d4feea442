/*
 * Console I/O for the menu loop: prints the nine options, turns a typed line into a choice, prints
 * messages and waits for Enter, with every read going through the caller's Scanner.
 */
package com.example.crawler.view;

import java.util.Scanner;

/**
 * 控制台视图
 * 负责显示菜单、读取用户输入和显示提示信息
 */
public class CrawlerView {

    /**
     * 显示主菜单，序号与 CrawlerController 中的命令编号一致
     */
    public void showMenu() {
        System.out.println("\n========== 数据爬取系统 ==========");
        System.out.println("1. 爬取书籍信息");
        System.out.println("2. 爬取新浪国内新闻");
        System.out.println("3. 爬取软科中国大学排名");
        System.out.println("4. 爬取天气数据");
        System.out.println("5. 爬取全部数据并保存");
        System.out.println("6. 保存当前数据到文件");
        System.out.println("7. 生成所有分析报告");
        System.out.println("8. 爬取并分析全部数据");
        System.out.println("9. 退出");
        System.out.println("==================================");
        System.out.print("请输入您的选择(1-9): ");
    }

    /**
     * 读取一行输入并转换为数字
     * @return 输入的数字，不是数字时返回 -1
     */
    public int getInput(Scanner scanner) {
        // Reading a whole line consumes bad input such as "abc", so the next read starts clean; an
        // empty line also gives -1, and nextLine throws once input ends.
        String line = scanner.nextLine().trim();
        try {
            return Integer.parseInt(line);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void showError(String message) {
        System.out.println(message);
    }

    /**
     * 等待用户按回车键继续
     */
    public void pause(Scanner scanner) {
        System.out.print("\n按回车键继续...");
        scanner.nextLine();
    }
}
