/*
 * Gson fills code and error with the outcome, and data.list with the orders. Each ListBean is one
 * order: its number, level, duration, amount, name, creation time and status with its detail text.
 * Missing keys leave strings null and ints 0.
 */
package com.brinera.massagemat.xwt.bean;

import java.util.List;

/**
 * 设备订单列表 (Order/GetOrderListAPP) 返回数据, gson 解析; code 200 为成功, 否则见 error
 */
public class XWTQueryInComeDeviceBean {

    /**
     * As an int, a missing code reads as 0, which is not the success value 200.
     */
    private int code;
    private String error;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null when the reply's data has no list key, so it must be checked before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * 一笔订单: time 为使用秒数, detailstatus 0 为成功
         */
        public static class ListBean {
            private String order_sn;
            private String level;
            private int time;
            /**
             * The amount is kept as the server's string; no number parsing happens here.
             */
            private String money;
            private String name;
            private String create_time;
            /**
             * A missing key reads as 0, the same value as a successful status.
             */
            private int detailstatus;
            private String detail;

            public String getOrder_sn() {
                return order_sn;
            }

            public String getLevel() {
                return level;
            }

            public int getTime() {
                return time;
            }

            public String getMoney() {
                return money;
            }

            public String getName() {
                return name;
            }

            public String getCreate_time() {
                return create_time;
            }

            public int getDetailstatus() {
                return detailstatus;
            }

            public String getDetail() {
                return detail;
            }
        }
    }
}
