/*
 * Gson fills these private fields by name from the reply. Each DataBean holds one device's MAC
 * with its driver and merchant names, and a missing key leaves that getter returning null.
 */
package com.brinera.massagemat.xwt;

import java.util.List;

/** getEquipmentList 的应答 (Gson): data 为设备列表 */
public class EquipmentListEntity {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String macaddr;
        private String driver_name;
        private String merchant_name;

        public String getMacaddr() {
            return macaddr;
        }

        public String getDriver_name() {
            return driver_name;
        }

        public String getMerchant_name() {
            return merchant_name;
        }
    }
}
