/*
 * Carries one chair host: its ids, type id, MAC and where it is placed. The placement is given by
 * group, area and seat ids, plus the group and area names and a remark. Every field is a String,
 * and the class is Serializable, so the whole object can go into an Intent extra and be read back
 * on the next screen.
 */
package com.brinera.massagemat.protocol;

import java.io.Serializable;

/** 排椅主机: 设备检查的结果, 以及添加主机后交给从机入网页面的数据 */
public class DevHostInfo implements Serializable {
    private String hostid;
    private String typeid;
    /**
     * Kept as a string in whatever form it was set, with no format check here.
     */
    private String mac;
    private String groupid;
    private String areaid;
    private String seatid;
    private String groupName;
    private String areaName;
    private String remark;

    public void setHostid(String hostid) { this.hostid = hostid; }
    public String getTypeid() { return typeid; }
    public void setTypeid(String typeid) { this.typeid = typeid; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getGroupid() { return groupid; }
    public void setGroupid(String groupid) { this.groupid = groupid; }
    public void setAreaid(String areaid) { this.areaid = areaid; }
    public String getSeatid() { return seatid; }
    public void setSeatid(String seatid) { this.seatid = seatid; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getAreaName() { return areaName; }
    public void setAreaName(String areaName) { this.areaName = areaName; }
    public String getRemark() { return remark; }
}
