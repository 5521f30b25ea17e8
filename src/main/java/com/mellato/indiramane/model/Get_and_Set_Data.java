/*
 * Mutable holder for one district's code and its _Eng and _Kan names, set and read through plain
 * accessors that do no checking.
 */
package com.mellato.indiramane.model;

public class Get_and_Set_Data {
    /**
     * Package-private, so classes in this package can bypass the setters; all three stay null
     * until set.
     */
    String DistrictCode;
    String DistrictName_Eng;
    String DistrictName_Kan;

    public String getDistrictCode() {
        return DistrictCode;
    }

    public void setDistrictCode(String districtCode) {
        DistrictCode = districtCode;
    }

    public String getDistrictName_Eng() {
        return DistrictName_Eng;
    }

    public void setDistrictName_Eng(String districtName_Eng) {
        DistrictName_Eng = districtName_Eng;
    }

    public String getDistrictName_Kan() {
        return DistrictName_Kan;
    }

    public void setDistrictName_Kan(String districtName_Kan) {
        DistrictName_Kan = districtName_Kan;
    }
}
