/*
 * Runs each of the app's server calls as one asynchronous Retrofit request from a retained
 * fragment, and reports the outcome to the hosting activity through BackgroundCallBackInterface. A
 * public start method checks the shared isTaskExecuting flag. When the flag is clear, it hands off
 * to a private worker that sets the flag, raises a pre-execute hook, builds an APIInterface and
 * enqueues the call. The Retrofit callback then clears the flag and raises either the task's
 * success hook with the raw body or the shared onPostResponseError hook. The fragment stores no
 * token: the host receives the token type and access token from the token task and must pass them
 * into every other start method. Because there is only one flag, a start request made while it is
 * set is dropped without any hook.
 */
package com.mellato.indiramane.backgroundTasks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mellato.indiramane.api.APIClient;
import com.mellato.indiramane.api.APIInterface;
import com.mellato.indiramane.model.OTPRequest;
import com.mellato.indiramane.model.TokenRes;
import com.mellato.indiramane.model.UploadProgress;
import com.mellato.indiramane.model.UploadSurvey;
import com.mellato.indiramane.model.UploadVacantSite;
import com.mellato.indiramane.model.ValidateOTPRequest;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * It overrides no view creation, so it serves only to hold the host reference and the busy flag
 * while calls are in flight.
 */
public class ValidateBackgroundTaskFragment extends Fragment {

    /**
     * Not read anywhere in this class; it is the tag under which other code can add this fragment
     * or look it up through a FragmentManager.
     */
    public static final String TAG_HEADLESS_FRAGMENT = "headless_fragment_rgrhcl";
    /**
     * Set in onAttach and cleared in onDetach, so it is null while no activity is attached. Every
     * hook call checks for null, which means a result arriving in that window is dropped rather
     * than delivered later.
     */
    private BackgroundCallBackInterface backgroundCallBack;
    /**
     * Single busy flag shared by all tasks. Each worker sets it before its pre-execute hook, and
     * every response or failure branch clears it before calling the host. While it is true, every
     * start method returns without doing anything. For example, calling startBackgroundTask_GetGP
     * while GetDistrict is still pending makes no request and raises no hook, so the host must
     * start it again after the district result arrives. Being public, it can also be read or reset
     * by the host.
     */
    public boolean isTaskExecuting = false;

    @Override
    public void onAttach(Context context) {
        // If the context is an Activity that does not implement BackgroundCallBackInterface, the
        // cast throws ClassCastException here; a non-Activity context leaves the field as it was.
        super.onAttach(context);

        // The hosting activity is expected to implement the callback interface
        if (context instanceof Activity)
            backgroundCallBack = (BackgroundCallBackInterface) context;
    }

    /**
     * The retained instance keeps isTaskExecuting and every enqueued call across a rotation; only
     * the host reference is swapped, by onDetach and then the next onAttach.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retain this fragment across configuration changes
        setRetainInstance(true);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the retained fragment from holding the old activity. A
        // response arriving before the next onAttach still clears isTaskExecuting, but its result
        // never reaches any host.
        backgroundCallBack = null;
    }

    /**
     * Entry point for the token request, the only start method that needs no token type or access
     * token. A call made while another task is pending is ignored with no hook raised.
     */
    public void startBackgroundTask_GenerateToken(String baseURL) {
        if (!isTaskExecuting) {
            GetToken(baseURL);
        }
    }

    /**
     * Runs ValidateMobileNum. The host sees
     * onPreExecuteValidateMobileNum and then onPostResponseSuccessValidateMobileNum or onPostResponseError.
     */
    public void startBackgroundTask_ValidateMobileNum(String baseURL, String tokenType, String accessToken, OTPRequest otpRequest) {
        if (!isTaskExecuting) {
            ValidateMobileNum(baseURL, tokenType, accessToken, otpRequest);
        }
    }

    /**
     * Runs sendOTP, which reports through onPreExecuteOTP and onPostResponseSuccessSendOTP.
     */
    public void startBackgroundTask_SendOTP(String baseURL, String tokenType, String accessToken, OTPRequest otpRequest) {
        if (!isTaskExecuting) {
            sendOTP(baseURL, tokenType, accessToken, otpRequest);
        }
    }

    /**
     * Validation raises the same onPreExecuteOTP hook as sendOTP, but reports success through
     * onPostResponseSuccess_Validate_OTP.
     */
    public void startBackgroundTask_Validate_OTP(String baseURL, String tokenType, String accessToken, ValidateOTPRequest validateOTPRequest) {
        if (!isTaskExecuting) {
            Validate_OTP(baseURL, tokenType, accessToken, validateOTPRequest);
        }
    }

    /**
     * Starts the district download, which takes no filter beyond the credentials.
     */
    public void startBackgroundTask_GetDistrict(String baseURL, String tokenType, String accessToken) {
        if (!isTaskExecuting) {
            GetDistrict(baseURL, tokenType, accessToken);
        }
    }

    /**
     * districtCode and talukCode are forwarded unchecked, so a zero or negative code goes to the
     * server as is.
     */
    public void startBackgroundTask_GetGP(String baseURL, String tokenType, String accessToken, int districtCode, int talukCode) {
        if (!isTaskExecuting) {
            GetGP(baseURL, tokenType, accessToken, districtCode, talukCode);
        }
    }

    /**
     * The three location codes reach the request in district, taluk, gp order; the survey,
     * progress and compare start methods below pass them the same way.
     */
    public void startBackgroundTask_GetVacantData(String baseURL, String tokenType, String accessToken, int districtCode, int talukCode, int gpCode) {
        if (!isTaskExecuting) {
            Fn_GetVacantSiteData(baseURL, tokenType, accessToken, districtCode, talukCode, gpCode);
        }
    }

    public void startBackgroundTask_GetSurveyData(String baseURL, String tokenType, String accessToken, int districtCode, int talukCode, int gpCode) {
        if (!isTaskExecuting) {
            Fn_GetSurveyData(baseURL, tokenType, accessToken, districtCode, talukCode, gpCode);
        }
    }

    public void startBackgroundTask_GetProgressData(String baseURL, String tokenType, String accessToken, int districtCode, int talukCode, int gpCode) {
        if (!isTaskExecuting) {
            Fn_GetProgressData(baseURL, tokenType, accessToken, districtCode, talukCode, gpCode);
        }
    }

    /**
     * Starts the compare request; its hooks are the GetCompareData pair of the interface.
     */
    public void startBackgroundTask_GetCompareVacantSiteGPSData(String baseURL, String tokenType, String accessToken, int districtCode, int talukCode, int gpCode) {
        if (!isTaskExecuting) {
            Fn_GetCompareVacantSiteGPSData(baseURL, tokenType, accessToken, districtCode, talukCode, gpCode);
        }
    }

    /**
     * Unlike the other lookups, this one takes a String benfCode alongside the district code and
     * no taluk or gp code.
     */
    public void startBackgroundTask_GetPubProData(String baseURL, String tokenType, String accessToken, int districtCode, String benfCode) {
        if (!isTaskExecuting) {
            Fn_GetPubProData(baseURL, tokenType, accessToken, districtCode, benfCode);
        }
    }

    /**
     * The upload start methods take a prepared model object and pass it to the worker without
     * inspecting it.
     */
    public void startBackgroundVacant(String baseURL, String tokenType, String accessToken, UploadVacantSite uploadVacantSite) {

        if (!isTaskExecuting) {
            FnUploadVacantSite(baseURL, tokenType, accessToken, uploadVacantSite);
        }

    }

    public void startBackgroundSurvey(String baseURL, String tokenType, String accessToken, UploadSurvey uploadSurvey) {

        if (!isTaskExecuting) {
            FnUploadSurvey(baseURL, tokenType, accessToken, uploadSurvey);
        }
    }

    public void startBackgroundProgress(String baseURL, String tokenType, String accessToken, UploadProgress uploadProgress) {
        if (!isTaskExecuting) {
            FnUploadProgress(baseURL, tokenType, accessToken, uploadProgress);
        }
    }

    /**
     * Runs the same upload request as startBackgroundProgress with the same model type. Only the
     * hooks raised differ, and those hooks are what let the host tell the two flows apart.
     */
    public void startBackgroundPUBProgress(String baseURL, String tokenType, String accessToken, UploadProgress uploadProgress) {

        if (!isTaskExecuting) {
            FnUploadPUBProgress(baseURL, tokenType, accessToken, uploadProgress);
        }
    }

    // ----------------Async ------
    private void GetToken(String baseURL) {

        // Token request. It builds its client from the base URL alone, unlike the other tasks,
        // which also pass the token type and access token. On success, the token type and
        // access token go to onPostResponseSuccessGetToken in that order.
        isTaskExecuting = true;

        // The hook runs after the flag is set, so any start method called from inside this hook is
        // ignored.
        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteToken();
        }

        APIInterface apiInterface = APIClient.getClient_token(baseURL).create(APIInterface.class);

        Call<TokenRes> call = apiInterface.getToken(
                "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET",
                "password");
        // enqueue returns at once. Retrofit later invokes exactly one of onResponse or onFailure,
        // on the Android main thread by default, so the flag is read and written on that thread as
        // long as the start methods are called there too.
        call.enqueue(new Callback<TokenRes>() {
            @Override
            public void onResponse(Call<TokenRes> call, Response<TokenRes> response) {
                // isSuccessful is true only for HTTP status codes 200 through 299. Any other
                // status goes to the else branch; for example, a 401 reports only its reason
                // phrase through onPostResponseError.
                if (response.isSuccessful()) {
                    TokenRes tokenRes = response.body();

                    String token = tokenRes.getAccessToken();
                    String token_type = tokenRes.getTokenType();

                    // Clearing the flag before the hook lets the host chain the next task from
                    // inside onPostResponseSuccessGetToken, for example by starting
                    // ValidateMobileNum with the token it has just received. In the opposite
                    // order, that start would be ignored.
                    isTaskExecuting = false;
                    if (backgroundCallBack != null) {
                        backgroundCallBack.onPostResponseSuccessGetToken(token_type, token);
                    }
                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null) {
                        backgroundCallBack.onPostResponseError(response.message());
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<TokenRes> call, @NotNull Throwable t) {
                // The flag is cleared on this path as well, so a network error leaves the fragment
                // ready for a new task instead of blocking every start method.
                isTaskExecuting = false;
                // printStackTrace only logs the error; the host learns of it through
                // onPostResponseError below.
                t.printStackTrace();
                if (backgroundCallBack != null) {
                    // This path uses getMessage while the other tasks use getLocalizedMessage. For
                    // a Throwable that does not override the latter, both return the same text,
                    // which may be null.
                    backgroundCallBack.onPostResponseError(t.getMessage());
                }
            }
        });


    }

    /**
     * Posts otpRequest to doFN_isExists and passes the response body to the host as a raw string;
     * it is not parsed here. The pattern is the same for every task below: set the flag, raise the
     * pre-execute hook, build a client from the base URL, token type and access token, and then enqueue.
     */
    private void ValidateMobileNum(String baseURL, String tokenType, String accessToken, OTPRequest otpRequest) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteValidateMobileNum();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // get data from api
        Call<String> call = apiInterface.doFN_isExists(otpRequest);
        // Nothing waits for the call to finish; the method returns right after enqueue, and the
        // host hears back only through the hooks.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {

                    //noinspection ConstantConditions
                    String apiOutput = response.body();

                    // A successful response with no content, such as status 204, yields a null
                    // body here, and that null is passed to the host unchanged.
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessValidateMobileNum(apiOutput);

                } else {
                    // On an error status, only response.message(), the HTTP reason phrase, reaches
                    // the host; any error body the server sent is not read.
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            // Lacks @Override but still implements Callback.onFailure because its signature
            // matches; the same holds for every onFailure below.
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Takes the same OTPRequest type as ValidateMobileNum but posts it to doFN_GET_OTP; that body
     * also comes back as a raw string.
     */
    private void sendOTP(String baseURL, String tokenType, String accessToken, OTPRequest otpRequest) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteOTP();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // get data from api
        Call<String> call = apiInterface.doFN_GET_OTP(otpRequest);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessSendOTP(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * The pre-execute hook is onPreExecuteOTP, shared with sendOTP, so the host cannot tell from
     * that hook alone which of the two started.
     */
    private void Validate_OTP(String baseURL, String tokenType, String accessToken, ValidateOTPRequest request) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteOTP();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // get data from api
        Call<String> call = apiInterface.FN_Validate_OTP(request);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    // The flag is cleared before the success hook here too, so the host may start
                    // another task from onPostResponseSuccess_Validate_OTP.
                    isTaskExecuting = false;

                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccess_Validate_OTP(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * The district list request sends no parameters beyond the credentials held by the client; its
     * body reaches the host unparsed.
     */
    private void GetDistrict(String baseURL, String tokenType, String accessToken) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteGetDistrict();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // get data from api
        Call<String> call = apiInterface.doFN_down_District();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    isTaskExecuting = false;

                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessGetDistrict(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * The two codes go to doFN_Down_GP in the order they arrive; nothing here checks them against
     * the district list.
     */
    private void GetGP(String baseURL, String tokenType, String accessToken, int districtCode, int talukCode) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteGetGP();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // get data from api
        Call<String> call = apiInterface.doFN_Down_GP(districtCode, talukCode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    isTaskExecuting = false;

                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessGetGP(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * This lookup and the survey, progress and compare lookups below each take the same district,
     * taluk and gp codes and differ only in endpoint and hooks.
     */
    private void Fn_GetVacantSiteData(String baseURL, String tokenType, String accessToken, int districtCode, int talukCode, int gpCode) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteGetVacantData();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // get data from api
        Call<String> call = apiInterface.doFn_GetVacantSiteData(districtCode, talukCode, gpCode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    isTaskExecuting = false;

                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessGetVacantData(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * The survey lookup forwards its three codes as given to doFn_GetSurveydata.
     */
    private void Fn_GetSurveyData(String baseURL, String tokenType, String accessToken, int districtCode, int talukCode, int gpCode) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteGetSurveyData();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // get data from api
        Call<String> call = apiInterface.doFn_GetSurveydata(districtCode, talukCode, gpCode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessGetSurveyData(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Its pre-execute and success hooks are the only way the host can tell this lookup from the
     * survey and vacant-site ones, since all three return a raw string for the same three codes.
     */
    private void Fn_GetProgressData(String baseURL, String tokenType, String accessToken, int districtCode, int talukCode, int gpCode) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteGetProgressData();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // get data from api
        Call<String> call = apiInterface.doFn_GetProgDataGPS(districtCode, talukCode, gpCode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessGetProgressData(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * The hooks are named GetCompareData rather than after the endpoint, so the host matches this
     * result through onPreExecuteGetCompareData and onPostResponseSuccessGetCompareData.
     */
    private void Fn_GetCompareVacantSiteGPSData(String baseURL, String tokenType, String accessToken, int districtCode, int talukCode, int gpCode) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteGetCompareData();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // get data from api
        Call<String> call = apiInterface.Fn_GetCompareVacantSiteGPSData(districtCode, talukCode, gpCode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessGetCompareData(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * benfCode goes to doFn_GetPubProgDataGPS together with districtCode alone; it is not checked
     * for null or empty here.
     */
    private void Fn_GetPubProData(String baseURL, String tokenType, String accessToken, int districtCode, String benfCode) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteGetPubProData();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // get data from api
        Call<String> call = apiInterface.doFn_GetPubProgDataGPS(districtCode, benfCode);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    isTaskExecuting = false;

                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessGetPubProData(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Each upload sends the model object as the request. Its contents are neither inspected nor
     * changed here, and the server's reply comes back as a raw string.
     */
    private void FnUploadVacantSite(String baseURL, String tokenType, String accessToken, UploadVacantSite vacantSite) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteVacant();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // upload data to api
        Call<String> call = apiInterface.doFN_isUpVacntSite(vacantSite);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessVacant(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * The survey upload follows the same flag, hook and enqueue steps as the vacant-site upload,
     * with the UploadSurvey object as the request.
     */
    private void FnUploadSurvey(String baseURL, String tokenType, String accessToken, UploadSurvey uploadSurvey) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteSurvey();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // upload data to api
        Call<String> call = apiInterface.doFN_isUpSurvey(uploadSurvey);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {
                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessSurvey(apiOutput);
                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Shares the doFN_isUpProgressDetails endpoint with FnUploadPUBProgress.
     */
    private void FnUploadProgress(String baseURL, String tokenType, String accessToken, UploadProgress uploadProgress) {

        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecuteProgress();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);

        // upload data to api
        Call<String> call = apiInterface.doFN_isUpProgressDetails(uploadProgress);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();

                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessProgress(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }

    private void FnUploadPUBProgress(String baseURL, String tokenType, String accessToken, UploadProgress uploadProgress) {
        isTaskExecuting = true;

        if (backgroundCallBack != null) {
            backgroundCallBack.onPreExecutePUB_Progress();
        }

        // create api client
        APIInterface apiInterface = APIClient.getClient(baseURL, tokenType, accessToken).create(APIInterface.class);
        // Same endpoint and model type as FnUploadProgress; only the hooks differ, so any
        // difference between the two uploads lies in the UploadProgress the caller fills in.
        Call<String> call = apiInterface.doFN_isUpProgressDetails(uploadProgress);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull retrofit2.Response<String> response) {

                if (response.isSuccessful()) {
                    //noinspection ConstantConditions
                    String apiOutput = response.body();
                    // Clearing the flag first lets the host queue another upload from inside
                    // onPostResponseSuccessPUB_Progress.
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseSuccessPUB_Progress(apiOutput);

                } else {
                    isTaskExecuting = false;
                    if (backgroundCallBack != null)
                        backgroundCallBack.onPostResponseError(response.message());
                }
            }

            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                isTaskExecuting = false;
                t.printStackTrace();
                if (backgroundCallBack != null)
                    backgroundCallBack.onPostResponseError(t.getLocalizedMessage());
            }
        });
    }


    /**
     * When a host is attached, each task raises one pre-execute hook and then either its own
     * success hook or the shared onPostResponseError. Because the busy flag allows one task at a
     * time, the host can tell which task failed from the last pre-execute hook it saw, except that
     * onPreExecuteOTP is shared by two tasks.
     */
    public interface BackgroundCallBackInterface {

        /**
         * msg is the HTTP reason phrase for an error status or the throwable's message for a
         * transport failure, and in the failure case it may be null.
         */
        void onPostResponseError(String msg);

        /**
         * Receives the token type first and the access token second, the reverse of the order in
         * which GetToken reads them.
         */
        void onPostResponseSuccessGetToken(String token_type, String token);

        /**
         * Raised only by GetToken, before its request is enqueued.
         */
        void onPreExecuteToken();

        /**
         * Raised by the mobile-number check started through startBackgroundTask_ValidateMobileNum.
         */
        void onPreExecuteValidateMobileNum();

        /**
         * apiOutput is the raw response body; like every success hook's string below, it can be
         * null when a successful response has no content.
         */
        void onPostResponseSuccessValidateMobileNum(String apiOutput);

        void onPreExecuteOTP();

        void onPostResponseSuccessSendOTP(String apiOutput);

        void onPostResponseSuccess_Validate_OTP(String apiOutput);

        /**
         * The district pair brackets the only request that carries no location code.
         */
        void onPreExecuteGetDistrict();

        void onPostResponseSuccessGetDistrict(String apiOutput);

        void onPreExecuteGetGP();

        void onPostResponseSuccessGetGP(String apiOutput);

        void onPreExecuteGetVacantData();

        void onPostResponseSuccessGetVacantData(String apiOutput);

        void onPreExecuteGetSurveyData();

        void onPostResponseSuccessGetSurveyData(String apiOutput);

        void onPreExecuteGetProgressData();

        void onPostResponseSuccessGetProgressData(String apiOutput);

        void onPreExecuteGetCompareData();

        void onPostResponseSuccessGetCompareData(String apiOutput);

        void onPreExecuteGetPubProData();

        void onPostResponseSuccessGetPubProData(String apiOutput);

        void onPreExecuteVacant();

        /**
         * The three upload success hooks each receive the server's reply as a raw string; the host
         * must read from it whether the upload was accepted.
         */
        void onPostResponseSuccessVacant(String apiOutput);

        void onPreExecuteSurvey();

        void onPostResponseSuccessSurvey(String apiOutput);

        void onPreExecuteProgress();

        void onPostResponseSuccessProgress(String apiOutput);

        /**
         * Raised by FnUploadPUBProgress, which shares its request with FnUploadProgress; this hook
         * pair is what tells the host which of the two finished.
         */
        void onPreExecutePUB_Progress();

        void onPostResponseSuccessPUB_Progress(String apiOutput);

    }


}
