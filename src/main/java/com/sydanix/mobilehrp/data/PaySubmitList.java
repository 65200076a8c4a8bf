/*
 * Carries one row of a payment submission list as plain string properties, such as date, quantity,
 * summary, status, year and names. Nothing is parsed or checked, and every field stays null until
 * its setter runs.
 */
package com.sydanix.mobilehrp.data;

/**
 * Unlike PaySubDetail, this class does not implement Serializable, so Java object serialization
 * rejects it with NotSerializableException.
 */
public class PaySubmitList {
    private String DJH;
    /**
     * The date is held as text, so no format is enforced here.
     */
    private String TheDate;
    /**
     * Quantity is text, so any arithmetic on it needs the caller to parse it first.
     */
    private String Quantity;
    private String Summary;
    private String Status;
    private String skdw;//收款单位
    private String newtime;
    private String theyear;
    private String rs_name;
    /**
     * bmname and bm_name are independent fields with separate accessors, so setting one leaves the
     * other unchanged.
     */
    private String bmname;
    private String bm_name;
    private String id;

    public String getBm_name() {
        return bm_name;
    }

    public void setBm_name(String bm_name) {
        this.bm_name = bm_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSkdw() {
        return skdw;
    }

    public void setSkdw(String skdw) {
        this.skdw = skdw;
    }

    public String getTheyear() {
        return theyear;
    }

    public void setTheyear(String theyear) {
        this.theyear = theyear;
    }

    public String getRs_name() {
        return rs_name;
    }

    public void setRs_name(String rs_name) {
        this.rs_name = rs_name;
    }



    public String getNewtime() {
        return newtime;
    }

    public void setNewtime(String newtime) {
        this.newtime = newtime;
    }

    public String getBmname() {
        return bmname;
    }

    public void setBmname(String bmname) {
        this.bmname = bmname;
    }

    public String getDJH() {
        return DJH;
    }

    public void setDJH(String DJH) {
        this.DJH = DJH;
    }

    public String getTheDate() {
        return TheDate;
    }

    /**
     * These setters can assign without this because the parameter names differ in case from the
     * capitalized fields.
     */
    public void setTheDate(String theDate) {
        TheDate = theDate;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String quantity) {
        Quantity = quantity;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String summary) {
        Summary = summary;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }


}
