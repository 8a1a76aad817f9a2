/*
 * Gson fills the data list with one entry per device, each holding its MAC, name and three income
 * totals as strings. A reply without data leaves getData returning null.
 */
package com.brinera.massagemat.xwt;

import java.io.Serializable;
import java.util.List;

/**
 * 设备收益列表 (equipment/getEquipmentIncomeList) 返回数据, gson 解析
 */
public class XWTQueryInComeListEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * 一台设备的收益; 作为 "bean" 传给 XWTQueryInComeDeviceActivity
     */
    public static class DataBean implements Serializable {
        /**
         * Every field is a String, so the whole bean can be written into an Intent extra as a
         * Serializable with no extra work.
         */
        private String macaddr;
        private String name;
        private String total_income;
        private String today_income;
        private String yesterday_income;

        public String getMacaddr() {
            return macaddr;
        }

        public String getName() {
            return name;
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
