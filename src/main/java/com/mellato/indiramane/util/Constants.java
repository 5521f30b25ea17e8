/*
 * Groups public static string constants so other classes share one definition of each value; most
 * values equal their own field names.
 */
package com.mellato.indiramane.util;

public class Constants {

    public static final String SHARED_PREFERENCES = "shared_preferences";
    /**
     * user_name and password are fixed text compiled into the class, so changing them needs a
     * rebuild.
     */
    public static final String user_name = "YOUR_API_USER_NAME";
    public static final String password = "YOUR_API_PASSWORD";
    public static final String userDATA = "userDATA";
    public static final String LANGUAGE = "LANGUAGE";
    public static final String OTP = "OTP";
    public static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    public static final String GP_Resp_data = "GP_Resp_data";
    public static final String Verified_STATUS = "Verified_STATUS";
    public static final String verified_Date = "verified_Date";
    public static final String alert_msg_ver2_1 = "alert_msg_ver2_1";
}
