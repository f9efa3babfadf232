/*
 * Mutable holder for per-game settings, built with a service URL, app id and coop id. Every other
 * field keeps its default of 0, "" or false until a setter fills it in. Most switches are plain
 * ints rather than booleans, so callers compare them with specific values. A static helper
 * supplies the supported phone country codes.
 */
package com.belnedor.sdk.data;

import java.util.ArrayList;

public class ConfigInfo {
    /**
     * These initial values only last until the constructor runs, because it overwrites all three.
     */
    private String URL_GAMESERVICE = "";

    private int APPID = 0;

    private int COOPID = 0;

    private String SINA_APPID = "";

    private String SINA_APPSECRET = "";

    private String QQ_APPID = "";

    private String QQ_APPSECRET = "";

    /**
     * The int switches below all start at 0, so a flag that was never set reads as 0.
     */
    private int THIRDSTATUS = 0;

    private int QQ_LOGIN_STATUS = 0;

    private int WEIBO_LOGIN_STATUS = 0;

    private int WEIXIN_LOGIN_STATUS = 0;

    private int BBS = 0;

    private int MOREAPP = 0;

    private int MANAGE = 0;

    private int PLAYLOG = 0;

    private int PACK = 0;

    private int CLOSEREG = 0;

    private int CLOSELOGIN = 0;

    private int CLOSEPAY = 0;

    private int ISCHECK = 0;

    private int ISUSEONEREGISTER = 0;

    private int ISUSEPHONEREGISTER = 0;

    private int ISSHIMING = 0;

    private int ISOPENSHIMING = 0;

    private int GONG_GAN_STATUS = 0;

    private int ISBANDINGPHONE = 0;

    /**
     * The only boolean switch; it stays false until setShowCustomerServiceCenter is called.
     */
    private boolean isShowCustomerServiceCenter = false;

    private String GONG_GAO_URL = "";

    private String KEFU = "";

    private String GAME_VERSION = "";

    private String GAME_SUSPENSIONBALL = "";

    /**
     * Held as a String, unlike the int switches, so callers compare its text rather than a number.
     */
    private String ISUSEUNIONID = "";

    private String QQ_LOGIN_URL = "";

    /**
     * No null check is made on the URL, so a null passed here is stored and later returned by
     * getURL_GAMESERVICE.
     */
    public ConfigInfo(String url_gameservice, int appid, int coopid) {
        URL_GAMESERVICE = url_gameservice;
        APPID = appid;
        COOPID = coopid;
    }

    public String getURL_GAMESERVICE() {
        return URL_GAMESERVICE;
    }

    public void setURL_GAMESERVICE(String uRL_GAMESERVICE) {
        URL_GAMESERVICE = uRL_GAMESERVICE;
    }

    public int getAPPID() {
        return APPID;
    }

    public void setAPPID(int aPPID) {
        APPID = aPPID;
    }

    public int getCOOPID() {
        return COOPID;
    }

    public void setCOOPID(int cOOPID) {
        COOPID = cOOPID;
    }

    public String getSINA_APPID() {
        return SINA_APPID;
    }

    /**
     * The setter and getter for ISSHIMING sit apart from the other pairs, but they read and write
     * the same field.
     */
    public void setISSHIMING(int ism) {
        ISSHIMING = ism;
    }

    public int getISSHIMING() {
        return ISSHIMING;
    }

    public void setISOPENSHIMING(int ism) {
        ISOPENSHIMING = ism;
    }

    /**
     * setGongGaoStatus and getGuangGaoStatus share GONG_GAN_STATUS, so a value written with one is
     * read back with the other.
     */
    public void setGongGaoStatus(int status) {
        GONG_GAN_STATUS = status;
    }

    public int getGuangGaoStatus() {
        return GONG_GAN_STATUS;
    }

    /**
     * Stored as given, so a null argument replaces the "" default and getGongGaoUrl then returns
     * null.
     */
    public void setGongGaoUrl(String url) {
        GONG_GAO_URL = url;
    }

    /**
     * Pairs with getISBANDINGPHONE just below; nothing else in this class reads the field.
     */
    public void setISBANDINGPHONE(int status) {
        ISBANDINGPHONE = status;
    }

    public int getISBANDINGPHONE() {
        return ISBANDINGPHONE;
    }

    public String getGongGaoUrl() {
        return GONG_GAO_URL;
    }

    public int getISOPENSHIMING() {
        return ISOPENSHIMING;
    }

    public void setSINA_APPID(String sINA_APPID) {
        SINA_APPID = sINA_APPID;
    }

    public String getSINA_APPSECRET() {
        return SINA_APPSECRET;
    }

    public void setSINA_APPSECRET(String sINA_APPSECRET) {
        SINA_APPSECRET = sINA_APPSECRET;
    }

    public String getQQ_APPID() {
        return QQ_APPID;
    }

    public void setQQ_APPID(String qQ_APPID) {
        QQ_APPID = qQ_APPID;
    }

    public String getQQ_APPSECRET() {
        return QQ_APPSECRET;
    }

    public void setQQ_APPSECRET(String qQ_APPSECRET) {
        QQ_APPSECRET = qQ_APPSECRET;
    }

    public int getISCHECK() {
        return ISCHECK;
    }

    public void setISCHECK(int iSCHECK) {
        ISCHECK = iSCHECK;
    }

    public int getTHIRDSTATUS() {
        return THIRDSTATUS;
    }

    public void setTHIRDSTATUS(int tHIRDSTATUS) {
        THIRDSTATUS = tHIRDSTATUS;
    }

    public int getQQ_LOGIN_STATUS() {
        return QQ_LOGIN_STATUS;
    }

    public void setQQ_LOGIN_STATUS(int qQ_LOGIN_STATUS) {
        QQ_LOGIN_STATUS = qQ_LOGIN_STATUS;
    }

    public int getWEIBO_LOGIN_STATUS() {
        return WEIBO_LOGIN_STATUS;
    }

    public void setWEIBO_LOGIN_STATUS(int wEIBO_LOGIN_STATUS) {
        WEIBO_LOGIN_STATUS = wEIBO_LOGIN_STATUS;
    }

    public int getWEIXIN_LOGIN_STATUS() {
        return WEIXIN_LOGIN_STATUS;
    }

    public void setWEIXIN_LOGIN_STATUS(int wEIXIN_LOGIN_STATUS) {
        WEIXIN_LOGIN_STATUS = wEIXIN_LOGIN_STATUS;
    }

    public int getBBS() {
        return BBS;
    }

    public void setBBS(int bBS) {
        BBS = bBS;
    }

    public int getMOREAPP() {
        return MOREAPP;
    }

    public void setMOREAPP(int mOREAPP) {
        MOREAPP = mOREAPP;
    }

    public int getMANAGE() {
        return MANAGE;
    }

    public void setMANAGE(int mANAGE) {
        MANAGE = mANAGE;
    }

    public int getPLAYLOG() {
        return PLAYLOG;
    }

    public void setPLAYLOG(int pLAYLOG) {
        PLAYLOG = pLAYLOG;
    }

    /**
     * PACK, CLOSEREG, CLOSELOGIN and CLOSEPAY are read here, but their setters appear further
     * down.
     */
    public int getPACK() {
        return PACK;
    }

    public int getCLOSEREG() {
        return CLOSEREG;
    }

    public int getCLOSELOGIN() {
        return CLOSELOGIN;
    }

    public int getCLOSEPAY() {
        return CLOSEPAY;
    }

    public void setPACK(int pACK) {
        PACK = pACK;
    }

    /**
     * The parameter has the same name as the field, so this. is needed; without it the assignment
     * would change only the parameter.
     */
    public void setCLOSEREG(int CLOSEREG) {
        this.CLOSEREG = CLOSEREG;
    }

    public void setCLOSELOGIN(int CLOSELOGIN) {
        this.CLOSELOGIN = CLOSELOGIN;
    }

    public void setCLOSEPAY(int CLOSEPAY) {
        this.CLOSEPAY = CLOSEPAY;
    }

    public int getISUSEONEREGISTER() {
        return ISUSEONEREGISTER;
    }

    public void setISUSEONEREGISTER(int iSUSEONEREGISTER) {
        ISUSEONEREGISTER = iSUSEONEREGISTER;
    }

    public int getISUSEPHONEREGISTER() {
        return ISUSEPHONEREGISTER;
    }

    public void setISUSEPHONEREGISTER(int iSUSEPHONEREGISTER) {
        ISUSEPHONEREGISTER = iSUSEPHONEREGISTER;
    }

    /**
     * Builds a new list on every call, so a caller can change its copy without affecting anyone
     * else. The order is fixed: "886" first, then "86".
     */
    public static final ArrayList<String> getCountryCodes() {
        ArrayList<String> codes = new ArrayList<String>();
        codes.add("886");
        codes.add("86");
        return codes;
    }

    public String getKEFU() {
        return KEFU;
    }

    public void setKEFU(String kEFU) {
        KEFU = kEFU;
    }

    /**
     * Follows the is-prefix style of a boolean property; setShowCustomerServiceCenter is its
     * setter.
     */
    public boolean isShowCustomerServiceCenter() {
        return isShowCustomerServiceCenter;
    }

    public void setShowCustomerServiceCenter(boolean isShowCustomerServiceCenter) {
        this.isShowCustomerServiceCenter = isShowCustomerServiceCenter;
    }

    public String getGAME_VERSION() {
        return GAME_VERSION;
    }

    public void setGAME_VERSION(String GAME_VERSION) {
        this.GAME_VERSION = GAME_VERSION;
    }

    public String getGAME_SUSPENSIONBALL() {
        return GAME_SUSPENSIONBALL;
    }

    public void setGAME_SUSPENSIONBALL(String GAME_SUSPENSIONBALL) {
        this.GAME_SUSPENSIONBALL = GAME_SUSPENSIONBALL;
    }

    public String getISUSEUNIONID() {
        return ISUSEUNIONID;
    }

    public void setISUSEUNIONID(String ISUSEUNIONID) {
        this.ISUSEUNIONID = ISUSEUNIONID;
    }

    public String getQQ_LOGIN_URL() {
        return QQ_LOGIN_URL;
    }

    public void setQQ_LOGIN_URL(String QQ_LOGIN_URL) {
        this.QQ_LOGIN_URL = QQ_LOGIN_URL;
    }

}
