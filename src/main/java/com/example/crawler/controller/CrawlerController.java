/*
 * Runs the text menu. The constructor maps choices 1 to 9 onto command objects, and start loops
 * reading a number from CrawlerView and running the matching command. The four single crawl
 * commands receive the DataRepository singleton directly. The combined, save and analysis commands
 * receive the controller and read data back through its getters, which delegate to that same
 * repository.
 */
package com.example.crawler.controller;

import com.example.crawler.command.BookCommand;
import com.example.crawler.command.Command;
import com.example.crawler.command.CrawlAllCommand;
import com.example.crawler.command.CrawlAndAnalyzeAllCommand;
import com.example.crawler.command.CrawlRankingCommand;
import com.example.crawler.command.ExitCommand;
import com.example.crawler.command.GenerateAllAnalysisCommand;
import com.example.crawler.command.NewsCommand;
import com.example.crawler.command.SaveCommand;
import com.example.crawler.command.WeatherCommand;
import com.example.crawler.model.Book;
import com.example.crawler.model.News;
import com.example.crawler.model.UniversityRank;
import com.example.crawler.model.Weather;
import com.example.crawler.repository.DataRepository;
import com.example.crawler.view.CrawlerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * 爬虫控制器
 * 负责处理用户输入和协调爬虫操作
 */
public class CrawlerController {
    private final CrawlerView view;
    /**
     * Keys are the menu numbers 1 to 9; any other number finds no command and gets an error
     * message.
     */
    private final Map<Integer, Command> commandMap;
    private final DataRepository repository;
    
    public CrawlerController() {
        // 初始化各个组件
        this.view = new CrawlerView();
        this.repository = DataRepository.getInstance();
        this.commandMap = new HashMap<>();
        
        // Runs last because the commands take repository and this; calling it before those fields
        // are assigned would hand the crawl commands a null repository.
        initCommands();
    }
    
    private void initCommands() {
        commandMap.put(1, new BookCommand(repository));
        commandMap.put(2, new NewsCommand(repository));
        commandMap.put(3, new CrawlRankingCommand(repository));
        commandMap.put(4, new WeatherCommand(repository));
        commandMap.put(5, new CrawlAllCommand(this));
        commandMap.put(6, new SaveCommand(this));
        commandMap.put(7, new GenerateAllAnalysisCommand(this));
        commandMap.put(8, new CrawlAndAnalyzeAllCommand(this));
        commandMap.put(9, new ExitCommand());
    }
    
    public void start() {
        Scanner scanner = new Scanner(System.in);
        
        // The loop has no exit condition of its own; it repeats menu, input and command until the
        // process ends.
        while (true) {
            view.showMenu();
            int choice = view.getInput(scanner);
            
            Command command = commandMap.get(choice);
            if (command != null) {
                command.execute();
            } else {
                view.showError("无效的选择，请输入1-9之间的数字");
            }
            
            // Choice 9 skips the pause prompt after its command runs, while invalid numbers still
            // pause so the error stays on screen before the menu redraws.
            if (choice != 9) {
                view.pause(scanner);
            }
        }
    }
    
    /**
     * 获取所有抓取的书籍数据
     * @return 书籍列表
     */
    public List<Book> getBooks() {
        return repository.getBooks();
    }
    
    /**
     * 获取所有抓取的新闻数据
     * @return 新闻列表
     */
    public List<News> getNewsList() {
        return repository.getNewsList();
    }
    
    /**
     * 获取所有抓取的大学排名数据
     * @return 大学排名列表
     */
    public List<UniversityRank> getUniversityRankList() {
        // The name differs from the repository's getRankings, but it returns the same list.
        return repository.getRankings();
    }
    
    /**
     * 获取所有抓取的天气数据
     * @return 天气列表
     */
    public List<Weather> getWeatherList() {
        return repository.getWeatherList();
    }
    
    /**
     * 获取数据仓库
     * @return 数据仓库实例
     */
    public DataRepository getRepository() {
        return repository;
    }
}
