/*
 * Carries one vacant-site upload entirely as Strings: device and location codes, beneficiary code,
 * stage, two coordinate pairs, the PFFound, PFstatus, BFlag and GeoDup values, contact numbers,
 * email, and site, present and beneficiary photos each with a capture-date field. Every field is
 * public and also has a getter and setter, so both paths write the same storage, and no value is
 * validated or converted.
 */
package com.mellato.indiramane.model;

/**
 * The field set matches UploadSurvey plus Site_outCaptureDate; not Serializable, so Java object
 * streams reject it with NotSerializableException.
 */
public class UploadVacantSite {
    /**
     * All start null; nothing here keeps vLat/vLong and Lat1/Long1 in step, so each pair is set on
     * its own.
     */
    public String vLat, vLong, frec, IMEI, Talukcode, GPCode, BenfCode, Stage, DistrictCode;
    /**
     * BFlag and GeoDup are Strings, unlike the int fields of ITEM_Vacant, so callers convert when
     * copying between them.
     */
    public String PFFound, PFstatus, Mobile, Mobile_PDO, Site_photo, Present_photo, Benf_Photo_Out, P_outCaptureDate, Site_outCaptureDate,BFlag,
    Lat1,Long1,GeoDup;
    /**
     * Declared apart from the other photo fields but behaves the same way: a public String, null
     * until set.
     */
    public String Benf_Photo_OutCaptureDate, email;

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

    public String getPFFound() {
        return PFFound;
    }

    public void setPFFound(String PFFound) {
        this.PFFound = PFFound;
    }

    public String getPFstatus() {
        return PFstatus;
    }

    public void setPFstatus(String PFstatus) {
        this.PFstatus = PFstatus;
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

    /**
     * Holds the site photo as text; Site_outCaptureDate is stored separately and nothing checks
     * that the two belong together.
     */
    public String getSite_photo() {
        return Site_photo;
    }

    public void setSite_photo(String site_photo) {
        Site_photo = site_photo;
    }

    public String getSite_outCaptureDate() {
        return Site_outCaptureDate;
    }

    public void setSite_outCaptureDate(String site_outCaptureDate) {
        Site_outCaptureDate = site_outCaptureDate;
    }

    public String getPresent_photo() {
        return Present_photo;
    }

    public void setPresent_photo(String present_photo) {
        Present_photo = present_photo;
    }

    public String getP_outCaptureDate() {
        return P_outCaptureDate;
    }

    public void setP_outCaptureDate(String p_outCaptureDate) {
        P_outCaptureDate = p_outCaptureDate;
    }

    public String getBenf_Photo_Out() {
        return Benf_Photo_Out;
    }

    public void setBenf_Photo_Out(String benf_Photo_Out) {
        Benf_Photo_Out = benf_Photo_Out;
    }

    public String getBenf_Photo_OutCaptureDate() {
        return Benf_Photo_OutCaptureDate;
    }

    public void setBenf_Photo_OutCaptureDate(String benf_Photo_OutCaptureDate) {
        Benf_Photo_OutCaptureDate = benf_Photo_OutCaptureDate;
    }

    public String getBFlag() {
        return BFlag;
    }

    public void setBFlag(String BFlag) {
        this.BFlag = BFlag;
    }

    public String getLat1() {
        return Lat1;
    }

    public void setLat1(String lat1) {
        Lat1 = lat1;
    }

    public String getLong1() {
        return Long1;
    }

    public void setLong1(String long1) {
        Long1 = long1;
    }

    public String getGeoDup() {
        return GeoDup;
    }

    public void setGeoDup(String geoDup) {
        GeoDup = geoDup;
    }

    /**
     * Reads the lowercase email field; with Gson's default naming that becomes the JSON key
     * spelling.
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
