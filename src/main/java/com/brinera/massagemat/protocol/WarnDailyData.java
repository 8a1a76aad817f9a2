/*
 * One alarm log entry: the device's MAC, a text describing the alarm state and the device name.
 * Each field is a String, null until set.
 */
package com.brinera.massagemat.protocol;

/**
 * 一条报警日志: 设备 MAC, 报警状态, 设备名称
 */
public class WarnDailyData {
    private String macaddr;
    private String typeDes;
    private String name;

    public String getMacaddr() {
        return macaddr;
    }

    public void setMacaddr(String macaddr) {
        this.macaddr = macaddr;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public void setTypeDes(String typeDes) {
        this.typeDes = typeDes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
