/*
 * A merchant entry with its name, id, pId and mLevel, all held as Strings. Each field has a getter
 * and a setter and is null until set.
 */
package com.brinera.massagemat.protocol;

/** 商户: 本地搜索库中按拼音查找的一项 */
public class MerchantInfo {
    private String shanghuName;
    private String shanghuId;
    private String pId;
    private String mLevel;

    public String getShanghuName() { return shanghuName; }
    public void setShanghuName(String shanghuName) { this.shanghuName = shanghuName; }
    public String getShanghuId() { return shanghuId; }
    public void setShanghuId(String shanghuId) { this.shanghuId = shanghuId; }
    public String getpId() { return pId; }
    public void setpId(String pId) { this.pId = pId; }
    public String getmLevel() { return mLevel; }
    public void setmLevel(String mLevel) { this.mLevel = mLevel; }
}
