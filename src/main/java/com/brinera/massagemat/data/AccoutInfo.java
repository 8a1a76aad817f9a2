/*
 * ORMLite maps this class to the "account_info" table. The merchant id column is its primary key,
 * so the table holds at most one row per merchant id. It is Serializable, so an account can travel
 * in an Intent or a Bundle.
 */
package com.brinera.massagemat.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** A saved account: merchant id, its name and number, and the login screen's two ticks. */
@DatabaseTable(tableName = "account_info")
public class AccoutInfo implements Serializable {

    /**
     * The id is a string the app sets itself, not one the database generates.
     */
    @DatabaseField(id = true)
    private String shanghuid;
    @DatabaseField
    private String name;
    @DatabaseField
    private String shanghuname;
    /**
     * The remember-password tick, kept with the account so it can be restored when this account is
     * picked again.
     */
    @DatabaseField
    private boolean savePwd;
    @DatabaseField
    private boolean auto;

    public String getShanghuid() { return shanghuid; }
    public void setShanghuid(String shanghuid) { this.shanghuid = shanghuid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getShanghuname() { return shanghuname; }
    public void setShanghuname(String shanghuname) { this.shanghuname = shanghuname; }
    public boolean isSavePwd() { return savePwd; }
    public void setSavePwd(boolean savePwd) { this.savePwd = savePwd; }
    public boolean isAuto() { return auto; }
    public void setAuto(boolean auto) { this.auto = auto; }
}
