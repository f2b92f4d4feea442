/*
 * Renders analysis results as PNG charts with JFreeChart. Each public method turns its map or
 * lists into a dataset, builds the chart through ChartFactory, styles it with the matching
 * customize method and passes it to saveChart. All output goes to a charts directory relative to
 * the working directory, which the static block creates when the class loads. No state is kept
 * between calls.
 */
package com.example.crawler.chart;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * 图表生成器，使用JFreeChart生成各种图表
 */
public class ChartGenerator {

    static {
        // 确保图表输出目录存在
        File dir = new File("charts");
        // Runs once at class load, so the directory exists before any saveChart call.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 生成书籍价格分布直方图
     *
     * @param priceDistribution 价格分布数据
     * @param fileName 输出文件名
     */
    public static void generatePriceHistogram(Map<String, Integer> priceDistribution, String fileName) {
        // Bars follow the iteration order of priceDistribution, so an ordered map is needed to
        // show ranges left to right.
        DefaultCategoryDataset dataset = createCategoryDataset(priceDistribution);
        JFreeChart chart = ChartFactory.createBarChart(
                "书籍价格分布",
                "价格区间(£)",
                "书籍数量",
                dataset
        );

        // The four-argument createBarChart creates a legend and a BarRenderer, and
        // customizeBarChart depends on both.
        customizeBarChart(chart);
        saveChart(chart, fileName);
    }

    /**
     * 生成书籍评分饼图
     *
     * @param ratingDistribution 评分分布数据
     * @param fileName 输出文件名
     */
    public static void generateRatingPieChart(Map<String, Integer> ratingDistribution, String fileName) {
        DefaultPieDataset<String> dataset = new DefaultPieDataset<>();
        for (Map.Entry<String, Integer> entry : ratingDistribution.entrySet()) {
            dataset.setValue(entry.getKey(), entry.getValue());
        }

        // The flags enable the legend and tooltips and disable URLs; customizePieChart needs the
        // legend to set its font.
        JFreeChart chart = ChartFactory.createPieChart(
                "书籍评分分布",
                dataset,
                true,
                true,
                false
        );

        customizePieChart(chart);
        saveChart(chart, fileName);
    }

    /**
     * 生成新闻发布时间趋势折线图
     *
     * @param hourDistribution 小时分布数据
     * @param fileName 输出文件名
     */
    public static void generateNewsTimeTrend(Map<Integer, Integer> hourDistribution, String fileName) {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        // Always emits exactly 24 points, hours 0 to 23, so the axis stays fixed; keys outside
        // that range are never read.
        for (int i = 0; i < 24; i++) {
            // Missing hours count as 0: a map {9=4, 14=2} gives 4 at 09:00, 2 at 14:00 and 0
            // elsewhere.
            int count = hourDistribution.getOrDefault(i, 0);
            // %02d pads to two digits, so hour 7 becomes the category 07:00.
            dataset.addValue(count, "新闻数量", String.format("%02d:00", i));
        }

        JFreeChart chart = ChartFactory.createLineChart(
                "新闻发布时间分布",
                "小时",
                "新闻数量",
                dataset
        );

        customizeLineChart(chart);
        saveChart(chart, fileName);
    }

    /**
     * 生成新闻关键词词频柱状图
     *
     * @param wordFrequency 词频数据
     * @param fileName 输出文件名
     */
    public static void generateWordFrequencyBarChart(Map<String, Integer> wordFrequency, String fileName) {
        // 只显示前10个高频词
        Map<String, Integer> top10 = wordFrequency.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(10)
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (a, b) -> a,
                        LinkedHashMap::new
                ));

        // top10 is a LinkedHashMap, so its descending count order carries into the bars. For
        // example {a=5, b=9, c=7} gives b, c, a. Equal counts have no guaranteed order, and fewer
        // than ten entries simply give fewer bars.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (Map.Entry<String, Integer> entry : top10.entrySet()) {
            dataset.addValue(entry.getValue(), "词频", entry.getKey());
        }

        JFreeChart chart = ChartFactory.createBarChart(
                "新闻高频词 TOP 10",
                "关键词",
                "出现次数",
                dataset
        );

        customizeBarChart(chart);
        saveChart(chart, fileName);
    }

    /**
     * 生成各省份上榜大学数量柱状图
     *
     * @param provinceDistribution 省份分布数据
     * @param fileName 输出文件名
     */
    public static void generateProvinceBarChart(Map<String, Integer> provinceDistribution, String fileName) {
        // 只显示前10个省份
        Map<String, Integer> top10 = provinceDistribution.entrySet().stream()
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(10)
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (a, b) -> a,
                        LinkedHashMap::new
                ));

        // Same top-ten reduction as the word chart, so the province with the most universities is
        // the leftmost bar.
        DefaultCategoryDataset dataset = createCategoryDataset(top10);
        JFreeChart chart = ChartFactory.createBarChart(
                "各省份上榜大学数量（Top10）",
                "省份",
                "大学数量（所）",
                dataset
        );

        customizeBarChart(chart);
        saveChart(chart, fileName);
    }

    /**
     * 生成总分分布直方图
     *
     * @param scoreDistribution 总分分布数据
     * @param fileName 输出文件名
     */
    public static void generateScoreHistogram(Map<String, Integer> scoreDistribution, String fileName) {
        DefaultCategoryDataset dataset = createCategoryDataset(scoreDistribution);
        JFreeChart chart = ChartFactory.createBarChart(
                "大学总分分布",
                "分数区间",
                "大学数量",
                dataset
        );

        customizeBarChart(chart);
        saveChart(chart, fileName);
    }

    /**
     * 生成温度变化趋势折线图
     *
     * @param times 时间列表
     * @param temperatures 温度列表
     * @param cityName 城市名称
     * @param fileName 输出文件名
     */
    public static void generateTemperatureTrend(List<String> times, List<Double> temperatures, String cityName, String fileName) {
        XYSeries series = new XYSeries(cityName);
        // Pairs the lists only up to the shorter one: 24 times and 20 temperatures give 20 points.
        for (int i = 0; i < Math.min(times.size(), temperatures.size()); i++) {
            // The x value is the index, not the time string; times only bounds the point count.
            series.add(i, temperatures.get(i));
        }

        XYDataset dataset = new XYSeriesCollection(series);

        JFreeChart chart = ChartFactory.createXYLineChart(
                cityName + " 未来24小时温度变化",
                "小时",
                "温度(°C)",
                dataset
        );

        customizeXYLineChart(chart);
        saveChart(chart, fileName);
    }

    /**
     * 生成多城市温度对比图
     *
     * @param cityTemperatures 各城市温度数据
     * @param fileName 输出文件名
     */
    public static void generateMultiCityTemperatureComparison(Map<String, List<Double>> cityTemperatures, String fileName) {
        XYSeriesCollection dataset = new XYSeriesCollection();

        for (Map.Entry<String, List<Double>> entry : cityTemperatures.entrySet()) {
            XYSeries series = new XYSeries(entry.getKey());
            List<Double> temps = entry.getValue();
            // Each city is its own series with x equal to the index, capped at 24 readings. A city
            // with 30 values plots x from 0 to 23, and an empty list adds an empty series.
            for (int i = 0; i < Math.min(temps.size(), 24); i++) {
                series.add(i, temps.get(i));
            }
            dataset.addSeries(series);
        }

        JFreeChart chart = ChartFactory.createXYLineChart(
                "多城市未来24小时温度对比",
                "小时",
                "温度(°C)",
                dataset
        );

        customizeXYLineChart(chart);
        saveChart(chart, fileName);
    }

    /**
     * 创建分类数据集
     */
    private static DefaultCategoryDataset createCategoryDataset(Map<String, Integer> data) {
        // Every entry goes into the single row 数值 with its key as column, so one series colour
        // covers all bars.
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        for (Map.Entry<String, Integer> entry : data.entrySet()) {
            dataset.addValue(entry.getValue(), "数值", entry.getKey());
        }
        return dataset;
    }

    /**
     * 自定义柱状图样式
     */
    private static void customizeBarChart(JFreeChart chart) {
        // 设置标题字体
        chart.getTitle().setFont(new Font("Microsoft YaHei", Font.BOLD, 16));
        // The legend must exist here; a chart built without one would make getLegend return null
        // and this call throw.
        chart.getLegend().setItemFont(new Font("Microsoft YaHei", Font.PLAIN, 12));

        // 设置坐标轴字体
        CategoryPlot plot = chart.getCategoryPlot();
        CategoryAxis domainAxis = plot.getDomainAxis();
        domainAxis.setLabelFont(new Font("Microsoft YaHei", Font.PLAIN, 12));
        domainAxis.setTickLabelFont(new Font("Microsoft YaHei", Font.PLAIN, 10));

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setLabelFont(new Font("Microsoft YaHei", Font.PLAIN, 12));

        // 设置柱子颜色
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        // Only series 0 is coloured, which covers all bars because every bar chart here has one
        // series.
        renderer.setSeriesPaint(0, new Color(79, 129, 189));
    }

    /**
     * 自定义饼图样式
     */
    private static void customizePieChart(JFreeChart chart) {
        chart.getTitle().setFont(new Font("Microsoft YaHei", Font.BOLD, 16));
        chart.getLegend().setItemFont(new Font("Microsoft YaHei", Font.PLAIN, 12));

        // createPieChart always uses a PiePlot, so this cast holds.
        PiePlot plot = (PiePlot) chart.getPlot();
        plot.setLabelFont(new Font("Microsoft YaHei", Font.PLAIN, 12));
    }

    /**
     * 自定义折线图样式
     */
    private static void customizeLineChart(JFreeChart chart) {
        chart.getTitle().setFont(new Font("Microsoft YaHei", Font.BOLD, 16));
        chart.getLegend().setItemFont(new Font("Microsoft YaHei", Font.PLAIN, 12));

        CategoryPlot plot = chart.getCategoryPlot();
        // createLineChart installs a LineAndShapeRenderer, so the cast holds.
        LineAndShapeRenderer renderer = (LineAndShapeRenderer) plot.getRenderer();
        renderer.setSeriesPaint(0, new Color(79, 129, 189));
    }

    /**
     * 自定义XY折线图样式
     */
    private static void customizeXYLineChart(JFreeChart chart) {
        chart.getTitle().setFont(new Font("Microsoft YaHei", Font.BOLD, 16));
        chart.getLegend().setItemFont(new Font("Microsoft YaHei", Font.PLAIN, 12));

        XYPlot plot = chart.getXYPlot();
        // createXYLineChart puts a NumberAxis on both axes. No series paint is set, so multi-city
        // lines keep default colours.
        NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        xAxis.setLabelFont(new Font("Microsoft YaHei", Font.PLAIN, 12));

        NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
        yAxis.setLabelFont(new Font("Microsoft YaHei", Font.PLAIN, 12));
    }

    /**
     * 保存图表为PNG图片
     */
    private static void saveChart(JFreeChart chart, String fileName) {
        try {
            // Resolved inside the charts directory; an existing file with the same name is
            // overwritten.
            File file = new File("charts", fileName);
            ChartUtils.saveChartAsPNG(file, chart, 800, 500);
            System.out.println("图表已保存: " + file.getAbsolutePath());
        } catch (IOException e) {
            // The IOException is printed and swallowed, so callers cannot tell the PNG is missing.
            System.err.println("保存图表失败: " + e.getMessage());
        }
    }
}
