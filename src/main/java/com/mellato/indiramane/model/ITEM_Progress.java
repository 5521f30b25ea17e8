/*
 * Serializable row describing one beneficiary's progress: scheme, subscheme, series and village
 * names, beneficiary code, name, spouse and mobile, three IMEI strings, five integer flags, a
 * distance, a time in seconds and coordinates. All state is private and passes through plain
 * getters and setters with no validation, so the object only carries values that other code fills
 * in and reads.
 */
package com.mellato.indiramane.model;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID, changing any field alters the computed one, so previously
 * serialized objects no longer load.
 */
public class ITEM_Progress implements Serializable {

    /**
     * BenfCode and Mobile are Strings here, so leading zeros and non-digit text survive;
     * ITEM_CompareLatLng keeps BenfCode as an int instead.
     */
    private String SchemeName,SubschemeName, SeriesName,VillageName,BenfCode,Mobile,BenfName,SpouseName,PDIMEI,EOIMEI,EIMEI_PDO;
    /**
     * Primitive ints start at 0, so an unset flag, count or time reads as 0; aadhar and the others
     * hold only values within int range.
     */
    private int aadhar,F_Flag,L_Flag,R_Flag,C_Flag,T_flag,Benfmeters,datam,totalTimeInSecs;
    /**
     * Boxed Doubles start as null; unboxing an unset uLat or uLong into a double throws
     * NullPointerException.
     */
    private Double uLat,uLong;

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

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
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

    public int getF_Flag() {
        return F_Flag;
    }

    public void setF_Flag(int f_Flag) {
        F_Flag = f_Flag;
    }

    public int getL_Flag() {
        return L_Flag;
    }

    public void setL_Flag(int l_Flag) {
        L_Flag = l_Flag;
    }

    public int getR_Flag() {
        return R_Flag;
    }

    public void setR_Flag(int r_Flag) {
        R_Flag = r_Flag;
    }

    public int getC_Flag() {
        return C_Flag;
    }

    public void setC_Flag(int c_Flag) {
        C_Flag = c_Flag;
    }

    public int getT_flag() {
        return T_flag;
    }

    public void setT_flag(int t_flag) {
        T_flag = t_flag;
    }

    public int getBenfmeters() {
        return Benfmeters;
    }

    public void setBenfmeters(int benfmeters) {
        Benfmeters = benfmeters;
    }

    public int getTotalTimeInSecs() {
        return totalTimeInSecs;
    }

    public void setTotalTimeInSecs(int totalTimeInSecs) {
        this.totalTimeInSecs = totalTimeInSecs;
    }

    public int getDatam() {
        return datam;
    }

    public void setDatam(int datam) {
        this.datam = datam;
    }

    public int getAadhar() {
        return aadhar;
    }

    public void setAadhar(int aadhar) {
        this.aadhar = aadhar;
    }

    /**
     * Returns null until setuLat is called, since the field is a boxed Double.
     */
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
}
