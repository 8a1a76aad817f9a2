/*
 * Holds today's, yesterday's and total income as Strings, plus an id that can be set. Being
 * Serializable, it can be passed whole in an Intent extra.
 */
package com.brinera.massagemat.protocol;

import java.io.Serializable;

/**
 * 今日, 昨日, 总收益; 作为 "total_income" 传给收益页面
 */
public class TotalIncomeData implements Serializable {
    private String id;
    private String todayMoney;
    private String yesterdayMoney;
    private String totalMoney;

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The amount is returned as the string that was set, so it is shown without being parsed or
     * rounded.
     */
    public String getTodayMoney() {
        return todayMoney;
    }

    public void setTodayMoney(String todayMoney) {
        this.todayMoney = todayMoney;
    }

    public String getYesterdayMoney() {
        return yesterdayMoney;
    }

    public void setYesterdayMoney(String yesterdayMoney) {
        this.yesterdayMoney = yesterdayMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }
}
