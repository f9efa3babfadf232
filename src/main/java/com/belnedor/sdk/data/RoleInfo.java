/*
 * Mutable role record with one getter and setter per field and no validation. Until they are set,
 * the string fields are null and appid is 0.
 */
package com.belnedor.sdk.data;

/**
 * 角色信息
 */
public class RoleInfo {

    /**
     * appid is the only numeric field.
     */
    private int appid;
    private String serverid;
    private String servername;
    private String roleid;
    private String rolename;
    /**
     * rolelevel, rolectime and power are all kept as strings, so no numeric parsing happens in
     * this class.
     */
    private String rolelevel;
    private String rolectime;
    private String power;

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public void setRolelevel(String rolelevel) {
        this.rolelevel = rolelevel;
    }

    public String getRolectime() {
        return rolectime;
    }

    public void setRolectime(String rolectime) {
        this.rolectime = rolectime;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }
}
