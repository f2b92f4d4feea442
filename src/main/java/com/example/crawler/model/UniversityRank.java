/*
 * Holds one ranking row, assigned only by the constructor; totalScore stays text and
 * DataCleaner.cleanScore converts it, giving 0 for blank or non-numeric values.
 */
package com.example.crawler.model;

/**
 * 大学排名信息
 */
public class UniversityRank {
    /**
     * Boxed, so null is a possible value; universityName has no getter and the tests read it
     * through Gson.
     */
    private Integer rank;               // 排名
    private String universityName;      // 学校名称
    private String totalScore;          // 总分
    private String province;            // 省份
    private String category;            // 类型

    public UniversityRank(Integer rank, String universityName, String totalScore, String province, String category) {
        this.rank = rank;
        this.universityName = universityName;
        this.totalScore = totalScore;
        this.province = province;
        this.category = category;
    }

    public Integer getRank() {
        return rank;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public String getProvince() {
        return province;
    }

    public String getCategory() {
        return category;
    }
}
