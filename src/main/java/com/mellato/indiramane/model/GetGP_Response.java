/*
 * Each static field holds a string equal to its own name; none is final, so any reassignment is
 * seen by every reader.
 */
package com.mellato.indiramane.model;

public class GetGP_Response {
    public static String DistrictCode = "DistrictCode";
    public static String GPCode = "GPCode";
    public static String GPName_Eng = "GPName_Eng";
    public static String GPName_Kan = "GPName_Kan";
    public static String TalukCode = "TalukCode";

}
