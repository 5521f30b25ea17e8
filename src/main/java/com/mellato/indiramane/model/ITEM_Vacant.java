/*
 * Serializable row for one beneficiary's vacant-site record: scheme, subscheme, series and village
 * names, beneficiary code, name, spouse and mobile, three IMEI strings, the F_Flag, GeoDup and
 * BFlag integers, a time in seconds and coordinates. It shares most fields with ITEM_Progress but
 * has its own flags, and all access goes through unchecked getters and setters.
 */
package com.mellato.indiramane.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so editing the field list changes the derived one and older
 * serialized instances stop loading.
 */
public class ITEM_Vacant implements Serializable {

    private String SchemeName, SubschemeName, SeriesName, VillageName, BenfCode, BenfName, SpouseName, PDIMEI, EOIMEI, EIMEI_PDO, Mobile;
    /**
     * GeoDup and BFlag are ints here, while UploadSurvey and UploadVacantSite carry the same names
     * as Strings, so moving values between them needs conversion.
     */
    private int F_Flag, GeoDup, BFlag,totalTimeInSecs;
    /**
     * Boxed Doubles remain null until set; callers must check before unboxing to double.
     */
    private Double uLat, uLong;

    public String getSchemeName() {
        return SchemeName;
    }

    public void setSchemeName(String schemeName) {
        SchemeName = schemeName;
    }

    public String getSubschemeName() {
        return SubschemeName;
    }

    public void setSubschemeName(String subschemeName) {
        SubschemeName = subschemeName;
    }

    public String getSeriesName() {
        return SeriesName;
    }

    public void setSeriesName(String seriesName) {
        SeriesName = seriesName;
    }

    public String getVillageName() {
        return VillageName;
    }

    public void setVillageName(String villageName) {
        VillageName = villageName;
    }

    public String getBenfCode() {
        return BenfCode;
    }

    public void setBenfCode(String benfCode) {
        BenfCode = benfCode;
    }

    public String getBenfName() {
        return BenfName;
    }

    public void setBenfName(String benfName) {
        BenfName = benfName;
    }

    public String getSpouseName() {
        return SpouseName;
    }

    public void setSpouseName(String spouseName) {
        SpouseName = spouseName;
    }

    public String getPDIMEI() {
        return PDIMEI;
    }

    public void setPDIMEI(String PDIMEI) {
        this.PDIMEI = PDIMEI;
    }

    public String getEOIMEI() {
        return EOIMEI;
    }

    public void setEOIMEI(String EOIMEI) {
        this.EOIMEI = EOIMEI;
    }

    public String getEIMEI_PDO() {
        return EIMEI_PDO;
    }

    public void setEIMEI_PDO(String EIMEI_PDO) {
        this.EIMEI_PDO = EIMEI_PDO;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public int getF_Flag() {
        return F_Flag;
    }

    public void setF_Flag(int f_Flag) {
        F_Flag = f_Flag;
    }

    public int getGeoDup() {
        return GeoDup;
    }

    public void setGeoDup(int geoDup) {
        GeoDup = geoDup;
    }

    public Double getuLat() {
        return uLat;
    }

    public void setuLat(Double uLat) {
        this.uLat = uLat;
    }

    public Double getuLong() {
        return uLong;
    }

    public void setuLong(Double uLong) {
        this.uLong = uLong;
    }

    public int getBFlag() {
        return BFlag;
    }

    public void setBFlag(int BFlag) {
        this.BFlag = BFlag;
    }

    /**
     * An int, so totals up to Integer.MAX_VALUE seconds fit; it starts at 0 when never set.
     */
    public int getTotalTimeInSecs() {
        return totalTimeInSecs;
    }

    public void setTotalTimeInSecs(int totalTimeInSecs) {
        this.totalTimeInSecs = totalTimeInSecs;
    }
}
