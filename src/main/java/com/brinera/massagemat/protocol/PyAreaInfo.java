/*
 * One placement area of a merchant: its name, its id, its chair count and the id of the merchant
 * that owns it. The count is kept as a String, so the text has to be parsed before anyone computes
 * with it.
 */
package com.brinera.massagemat.protocol;

import java.io.Serializable;

/** 商户下的一个放置区域 (bus_asy_stackChairArea 按 user.id 查询的一项) */
public class PyAreaInfo implements Serializable {
    private String area;
    private String id;
    private String chairCount;
    private String merchantId;

    public String getArea() { return area; }
    public void setArea(String area) { this.area = area; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getChairCount() { return chairCount; }
    public void setChairCount(String chairCount) { this.chairCount = chairCount; }
    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }
}
