/*
 * A plain holder for one login answer, with one String field and one setter for each part of it:
 * the message, merchant name and id, token, pushswitch, shanghujibie, withdraw flag and view flag.
 * Each field stays null until its setter is called.
 */
package com.brinera.massagemat.global;

/** The fields of a login answer in the older response format. */
public class LoginInfo {
    private String msg;
    private String shanghuname;
    private String shanghuid;
    private String token;
    private String pushswitch;
    private String shanghujibie;
    private String withdraw;
    private String view;

    public void setMsg(String msg) { this.msg = msg; }
    public void setShanghuname(String shanghuname) { this.shanghuname = shanghuname; }
    public void setShanghuid(String shanghuid) { this.shanghuid = shanghuid; }
    public void setToken(String token) { this.token = token; }
    public void setPushswitch(String pushswitch) { this.pushswitch = pushswitch; }
    public void setShanghujibie(String shanghujibie) { this.shanghujibie = shanghujibie; }
    public void setWithdraw(String withdraw) { this.withdraw = withdraw; }
    public void setView(String view) { this.view = view; }
}
