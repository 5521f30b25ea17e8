package com.mellato.indiramane.model;

/**
 * Body of the mobile-number calls (is the number known, send the OTP).
 */
public class OTPRequest {
    String MobileNo;

    public OTPRequest(String mobileNo) {
        MobileNo = mobileNo;
    }
}
