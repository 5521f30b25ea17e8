/*
 * Holds static string constants: three final values for a password-grant request, and keys for
 * user and office details whose values equal their own names.
 */
package com.mellato.indiramane.model;

public class UserData {
    public static final String GRANT_TYPE ="password";
    public static final String USERNAME_TOKEN ="YOUR_USERNAME_TOKEN";
    public static final String PASSWORD_TOKEN ="YOUR_PASSWORD_TOKEN";
    /**
     * These are not final, so any code can reassign them and every reader sees the change.
     */
    public static String vGpcode = "vGpcode";
    public static String vDesig = "vDesig";
    public static String vTalukCode = "vTalukCode";
    public static String vOffice = "vOffice";
    public static String vIMEI1 = "vIMEI1";
    public static String vMobile_No = "vMobile_No";
    public static String vIMEI2 = "vIMEI2";
    public static String vOfficeID = "vOfficeID";
    public static String vDistrictCode = "vDistrictCode";
    public static String districtname_eng = "districtname_eng";
    public static String talukname_eng = "talukname_eng";
    public static String gpname_eng = "gpname_eng";
    public static String townname_eng = "townname_eng";
}
