package com.mellato.indiramane.model;

/**
 * Body of the OTP check: the mobile number and the OTP typed for it.
 */
public class ValidateOTPRequest {
    String MobileNo;
    String OTP;

    public ValidateOTPRequest(String mobileNo, String otp) {
        MobileNo = mobileNo;
        OTP = otp;
    }
}
