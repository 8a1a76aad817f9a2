/*
 * Gson maps the reply's data object onto DataBean by field name. The three income figures stay
 * strings exactly as received, and a missing key leaves its getter returning null.
 */
package com.brinera.massagemat.xwt;

/**
 * 收益接口 (equipment/getIncome) 返回数据, gson 解析; code 0 为成功
 */
public class InComeEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String today_income;
        private String yesterday_income;
        private String total_income;

        public String getToday_income() {
            return today_income;
        }

        public String getYesterday_income() {
            return yesterday_income;
        }

        public String getTotal_income() {
            return total_income;
        }
    }
}
