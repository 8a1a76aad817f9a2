/*
 * Gson fills one DataBean per sub-merchant, with its id, name, device count and three income
 * figures, all as strings. A reply without data leaves getData returning null.
 */
package com.brinera.massagemat.xwt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 下级商户列表 (Merchant/getMerchant) 返回数据, gson 解析
 */
public class XWTQueryTotalIncomeBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一个商户的收益; 作为 "bean" 传给 XWTQueryInComeActivity
     */
    public static class DataBean implements Serializable {
        /**
         * Only String fields, so a DataBean can travel as a Serializable extra as it is.
         * equipment_num is a string too and needs parsing before any arithmetic.
         */
        private String id;
        private String name;
        private String equipment_num;
        private String total_income;
        private String today_income;
        private String yesterday_income;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEquipment_num() {
            return equipment_num;
        }

        public String getTotal_income() {
            return total_income;
        }

        public String getToday_income() {
            return today_income;
        }

        public String getYesterday_income() {
            return yesterday_income;
        }
    }
}
