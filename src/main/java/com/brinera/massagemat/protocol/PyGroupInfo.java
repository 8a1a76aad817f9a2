/*
 * One chair group within an area: its id, name, area id, row and column totals, chair count and
 * seat layout, all kept as Strings. Only the id, name and chair count can be read back through
 * getters here; the other fields are only set.
 */
package com.brinera.massagemat.protocol;

import java.io.Serializable;

/** 区域下的一个排椅分组 (bus_asy_stackChairArea 按 area.id 查询的一项) */
public class PyGroupInfo implements Serializable {
    private String areaid;
    private String sumColumn;
    private String chairCount;
    private String sumRow;
    private String groupName;
    private String groupId;
    private String seatArr;

    public void setAreaid(String areaid) { this.areaid = areaid; }
    public void setSumColumn(String sumColumn) { this.sumColumn = sumColumn; }
    public String getChairCount() { return chairCount; }
    public void setChairCount(String chairCount) { this.chairCount = chairCount; }
    public void setSumRow(String sumRow) { this.sumRow = sumRow; }
    public String getGroupName() { return groupName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public void setSeatArr(String seatArr) { this.seatArr = seatArr; }
}
