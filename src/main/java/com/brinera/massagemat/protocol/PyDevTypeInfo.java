/*
 * One device type: the id to send and the name to show, both as Strings.
 */
package com.brinera.massagemat.protocol;

/** 设备型号 (modelList 的一项: id 和名称) */
public class PyDevTypeInfo {
    private String id;
    private String name;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
