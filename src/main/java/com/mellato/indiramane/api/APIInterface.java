/*
 * Declares the Retrofit endpoints the app calls on its server, with each relative path resolved
 * against the base URL of the Retrofit instance that builds this interface. A token request sends
 * credentials as form fields, upload calls post a model object as the body through the configured
 * converter, and lookup calls put district, taluk, GP or beneficiary codes into the URL path. Each
 * method only builds a Call, and nothing is sent until the caller executes or enqueues it.
 */
package com.mellato.indiramane.api;

import com.mellato.indiramane.model.OTPRequest;
import com.mellato.indiramane.model.TokenRes;
import com.mellato.indiramane.model.UploadProgress;
import com.mellato.indiramane.model.UploadSurvey;
import com.mellato.indiramane.model.UploadVacantSite;
import com.mellato.indiramane.model.ValidateOTPRequest;
import com.mellato.indiramane.model.VersionRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface APIInterface {

    @FormUrlEncoded
    @POST("token")
    Call<TokenRes> getToken(@Field("username") String username,
                            @Field("password") String password,
                            @Field("grant_type") String grantType);

    /**
     * Every call from here on types its reply as a plain String, so the converter must be able to
     * produce String, and any parsing is left to the caller.
     */
    @POST("api/values/FN_isUpProgressDetails")
    Call<String> doFN_isUpProgressDetails(@Body UploadProgress uploadProgressDataObj);

    @POST("api/values/FN_isUpVacntSite")
    Call<String> doFN_isUpVacntSite(@Body UploadVacantSite uploadVacantSiteDataObj);

    @POST("api/values/FN_isUpSurvey")
    Call<String> doFN_isUpSurvey(@Body UploadSurvey uploadSurveyDataObj);

    /**
     * The trailing slash is kept in the request path.
     */
    @POST("api/values/FN_GET_OTP/")
    Call<String> doFN_GET_OTP(@Body OTPRequest otpRequest);

    @POST("api/values/FN_Validate_OTP/")
    Call<String> FN_Validate_OTP(@Body ValidateOTPRequest validateOTPRequest);

    @POST("api/values/FN_GetVersion/")
    Call<String> FN_GetVersion(@Body VersionRequest versionRequest);

    @POST("api/values/FN_down_District")
    Call<String> doFN_down_District();


    /**
     * Values are matched to placeholders by name: District_Code 5 and Taluk_Code 12 give
     * api/values/FN_Down_GP/5/12.
     */
    @POST("api/values/FN_Down_GP/{District_Code}/{Taluk_Code}")
    Call<String> doFN_Down_GP(@Path("District_Code") int District_Code, @Path("Taluk_Code") int Taluk_Code);

    @POST("api/values/Fn_GetProgDataGPS/{DistrictCode}/{TalukCode}/{GpCode}")
    Call<String> doFn_GetProgDataGPS(@Path("DistrictCode") int DistrictCode,
                                     @Path("TalukCode") int TalukCode, @Path("GpCode") int GpCode);

    @POST("api/values/Fn_GetSurveydata/{DistrictCode}/{TalukCode}/{GpCode}")
    Call<String> doFn_GetSurveydata(@Path("DistrictCode") int DistrictCode,
                                    @Path("TalukCode") int TalukCode, @Path("GpCode") int GpCode);

    @POST("api/values/Fn_GetVacantSiteData/{DistrictCode}/{TalukCode}/{GpCode}")
    Call<String> doFn_GetVacantSiteData(@Path("DistrictCode") int DistrictCode,
                                        @Path("TalukCode") int TalukCode, @Path("GpCode") int GpCode);


    @POST("api/values/Fn_GetCompareVacantSiteGPSData/{DistrictCode}/{TalukCode}/{GpCode}")
    Call<String> Fn_GetCompareVacantSiteGPSData(@Path("DistrictCode") int DistrictCode,
                                                @Path("TalukCode") int TalukCode, @Path("GpCode") int GpCode);

    /**
     * This call, doFN_isExists, FN_Logout and doFN_GET_OTP all post the same OTPRequest body type
     * and differ only in endpoint.
     */
    @POST("api/values/FN_IsUserActive/")
    Call<String> FN_IsUserActive(@Body OTPRequest otpRequest);

    @POST("api/values/FN_isExists/")
    Call<String> doFN_isExists(@Body OTPRequest otpRequest);

    @POST("api/values/Fn_GetPubProgDataGPS/{DistrictCode}/{BenfCode}")
    Call<String> doFn_GetPubProgDataGPS(@Path("DistrictCode") int DistrictCode,
                                     @Path("BenfCode") String BenfCode);

    @POST("api/values/FN_Logout/")
    Call<String> FN_Logout(@Body OTPRequest otpRequest);

}
