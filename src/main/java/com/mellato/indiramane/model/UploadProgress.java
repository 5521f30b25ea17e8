/*
 * Carries one progress upload as Strings: coordinates, remarks, device and location codes,
 * beneficiary code, stage, OTP, image data and capture date, and contact details. Every field is
 * public and also has a getter and setter, so callers may write either way with the same effect,
 * and no value is checked or converted.
 */
package com.mellato.indiramane.model;

/**
 * Not Serializable, unlike the ITEM_ classes; every field is a String, so numeric codes and
 * coordinates must be formatted by the caller.
 */
public class UploadProgress {
    /**
     * Public fields start null; if serialized with Gson's default naming, keys match these names
     * exactly, including mixed case such as Talukcode and ALOk.
     */
    public String vLat, vLong, RecRemarks, frec, vRecRem, IMEI, Talukcode, GPCode, BenfCode, Stage, DistrictCode, NotLimit, OTP, Acc, ALOk;
    /**
     * The capture date is free text; no date format is enforced here, so sender and receiver must
     * agree on one.
     */
    public String FO_OImageCaptureDate;
    /**
     * F_Img is a plain String, so any image must already be encoded as text before it is set.
     */
    public String F_Img, Mobile, Email, Mobile_PDO;

    public String getDistrictCode() {
        return DistrictCode;
    }

    public void setDistrictCode(String districtCode) {
        DistrictCode = districtCode;
    }

    public String getTalukcode() {
        return Talukcode;
    }

    public void setTalukcode(String talukcode) {
        Talukcode = talukcode;
    }

    public String getGPCode() {
        return GPCode;
    }

    public void setGPCode(String GPCode) {
        this.GPCode = GPCode;
    }

    public String getBenfCode() {
        return BenfCode;
    }

    public void setBenfCode(String benfCode) {
        BenfCode = benfCode;
    }

    public String getStage() {
        return Stage;
    }

    public void setStage(String stage) {
        Stage = stage;
    }

    /**
     * Accessor names keep the lowercase v prefix (getvLat), matching the field spelling rather
     * than standard bean capitalization.
     */
    public String getvLat() {
        return vLat;
    }

    public void setvLat(String vLat) {
        this.vLat = vLat;
    }

    public String getvLong() {
        return vLong;
    }

    public void setvLong(String vLong) {
        this.vLong = vLong;
    }

    public String getFrec() {
        return frec;
    }

    public void setFrec(String frec) {
        this.frec = frec;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getF_Img() {
        return F_Img;
    }

    public void setF_Img(String f_Img) {
        F_Img = f_Img;
    }

    public String getFO_OImageCaptureDate() {
        return FO_OImageCaptureDate;
    }

    public void setFO_OImageCaptureDate(String FO_OImageCaptureDate) {
        this.FO_OImageCaptureDate = FO_OImageCaptureDate;
    }

    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    public String getvRecRem() {
        return vRecRem;
    }

    public void setvRecRem(String vRecRem) {
        this.vRecRem = vRecRem;
    }

    public String getRecRemarks() {
        return RecRemarks;
    }

    public void setRecRemarks(String recRemarks) {
        RecRemarks = recRemarks;
    }

    public String getAcc() {
        return Acc;
    }

    public void setAcc(String acc) {
        Acc = acc;
    }

    public String getALOk() {
        return ALOk;
    }

    public void setALOk(String ALOk) {
        this.ALOk = ALOk;
    }

    public String getNotLimit() {
        return NotLimit;
    }

    public void setNotLimit(String notLimit) {
        NotLimit = notLimit;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getMobile_PDO() {
        return Mobile_PDO;
    }

    public void setMobile_PDO(String mobile_PDO) {
        Mobile_PDO = mobile_PDO;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }
}
