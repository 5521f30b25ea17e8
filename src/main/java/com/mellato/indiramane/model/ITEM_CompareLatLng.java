/*
 * Serializable record of one beneficiary's location details: district, taluk, GP, village, scheme
 * and series names, a beneficiary code and name, a spouse name, coordinates kept as text, and an
 * integer metersBenf. Every field is private and reached only through its getter and setter, which
 * copy values in and out with no validation or conversion.
 */
package com.mellato.indiramane.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * renaming fields changes it, and instances serialized before the change no longer load.
 */
public class ITEM_CompareLatLng implements Serializable {

    /**
     * Ints default to 0, so an unset code or distance cannot be told apart from a real zero.
     */
    private int DistrictCode,BenfCode,metersBenf;
    /**
     * ULat and ULong are Strings, so any text is accepted; callers needing numbers must parse
     * them.
     */
    private String DistrictName, TalukName, GPName,VillageName,SchemeName,SeriesName,BenfName,SpouseName,ULat,ULong;

    public int getDistrictCode() {
        return DistrictCode;
    }

    public void setDistrictCode(int districtCode) {
        DistrictCode = districtCode;
    }

    public int getBenfCode() {
        return BenfCode;
    }

    public void setBenfCode(int benfCode) {
        BenfCode = benfCode;
    }

    public String getDistrictName() {
        return DistrictName;
    }

    public void setDistrictName(String districtName) {
        DistrictName = districtName;
    }

    public String getTalukName() {
        return TalukName;
    }

    public void setTalukName(String talukName) {
        TalukName = talukName;
    }

    public String getGPName() {
        return GPName;
    }

    public void setGPName(String GPName) {
        this.GPName = GPName;
    }

    public String getVillageName() {
        return VillageName;
    }

    public void setVillageName(String villageName) {
        VillageName = villageName;
    }

    public String getSchemeName() {
        return SchemeName;
    }

    public void setSchemeName(String schemeName) {
        SchemeName = schemeName;
    }

    public String getSeriesName() {
        return SeriesName;
    }

    public void setSeriesName(String seriesName) {
        SeriesName = seriesName;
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

    public String getULat() {
        return ULat;
    }

    public void setULat(String ULat) {
        this.ULat = ULat;
    }

    public String getULong() {
        return ULong;
    }

    public void setULong(String ULong) {
        this.ULong = ULong;
    }

    public int getMetersBenf() {
        return metersBenf;
    }

    public void setMetersBenf(int metersBenf) {
        this.metersBenf = metersBenf;
    }
}
