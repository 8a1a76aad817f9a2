/*
 * Pairs the area and the group the user chose as a host's address. Either one stays null until it
 * is set.
 */
package com.brinera.massagemat.protocol;

/** 主机的放置地址: 选中的区域和分组 */
public class PyAeraAddressInfo {
    private PyAreaInfo mPyAreaInfo;
    private PyGroupInfo mPyGroupInfo;

    public PyAreaInfo getmPyAreaInfo() { return mPyAreaInfo; }
    public void setmPyAreaInfo(PyAreaInfo mPyAreaInfo) { this.mPyAreaInfo = mPyAreaInfo; }
    public PyGroupInfo getmPyGroupInfo() { return mPyGroupInfo; }
    public void setmPyGroupInfo(PyGroupInfo mPyGroupInfo) { this.mPyGroupInfo = mPyGroupInfo; }
}
