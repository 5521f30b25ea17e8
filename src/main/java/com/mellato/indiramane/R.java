package com.mellato.indiramane;

public final class R {
    private R() {}

    public static final class color {

        public static final int MAROON = 2131034112;
        public static final int alert_red = 2131034140;
        public static final int card_background = 2131034155;
        public static final int colorAccent = 2131034160;
        public static final int colorPrimary = 2131034161;
        public static final int colorPrimaryDark = 2131034162;
        public static final int dark_orange = 2131034174;
        public static final int ic_launcher_logo_background = 2131034223;
        public static final int light_blue = 2131034224;
        public static final int orange = 2131034878;

        private color() {}
    }

    public static final class drawable {

        public static final int a1 = 2131165225;
        public static final int app_title_img = 2131165305;
        public static final int b4b5 = 2131165308;
        public static final int b4b55 = 2131165309;
        public static final int back_img1 = 2131165310;
        public static final int back_title_line = 2131165311;
        public static final int background_line = 2131165312;
        public static final int benf_img = 2131165313;
        public static final int btn_background = 2131165314;
        public static final int button3 = 2131165323;
        public static final int button_background = 2131165324;
        public static final int button_background_copy = 2131165325;
        public static final int camera = 2131165326;
        public static final int camera11 = 2131165327;
        public static final int camera_button_border = 2131165328;
        public static final int cell_shape = 2131165329;
        public static final int gok = 2131165354;
        public static final int gps_accuracy = 2131165357;
        public static final int himg = 2131165358;
        public static final int house1 = 2131165359;
        public static final int house2 = 2131165360;
        public static final int ic_baseline_call_24 = 2131165362;
        public static final int ic_baseline_camera_alt_24 = 2131165363;
        public static final int ic_baseline_done_24 = 2131165364;
        public static final int ic_baseline_email_24 = 2131165365;
        public static final int ic_baseline_person_maroon_24 = 2131165366;
        public static final int ic_error_black_24dp = 2131165369;
        public static final int ic_gps_off_black_24dp = 2131165371;
        public static final int ic_launcher_background = 2131165373;
        public static final int ic_launcher_foreground = 2131165374;
        public static final int ic_notifications_black_24dp = 2131165382;
        public static final int ic_person_24dp = 2131165383;
        public static final int ic_vpn_key_black_24dp = 2131165385;
        public static final int image_border = 2131165386;
        public static final int language = 2131165387;
        public static final int lay_background = 2131165388;
        public static final int logo_final1 = 2131165389;
        public static final int logo_kannada = 2131165390;
        public static final int main_background = 2131165402;
        public static final int note_icon = 2131165453;
        public static final int officer_icon = 2131165466;
        public static final int panel_layout_background = 2131165467;
        public static final int panel_new = 2131165468;
        public static final int title = 2131165470;
        public static final int upload_icon = 2131165473;

        private drawable() {}
    }

    public static final class id {

        public static final int House = 2131230725;
        public static final int SpStage = 2131230733;
        public static final int action_Logout = 2131230773;
        public static final int alertforInvalidUser = 2131230797;
        public static final int autoSearchBenfCode = 2131230813;
        public static final int autoSearchGP = 2131230814;
        public static final int autoSearchVillage = 2131230815;
        public static final int btnAppPhoto = 2131230827;
        public static final int btnCancel = 2131230828;
        public static final int btnDownload = 2131230829;
        public static final int btnEnterOTP = 2131230830;
        public static final int btnGetOTP = 2131230831;
        public static final int btnOk = 2131230832;
        public static final int btnPhoto = 2131230833;
        public static final int btnPresent = 2131230834;
        public static final int btnProceed = 2131230835;
        public static final int btnSave = 2131230836;
        public static final int btnSearch = 2131230837;
        public static final int btnSite = 2131230838;
        public static final int btnSurvey = 2131230839;
        public static final int btnSurveySelected = 2131230840;
        public static final int btnUpload = 2131230841;
        public static final int btnValidate = 2131230842;
        public static final int btn_cancel = 2131230843;
        public static final int btn_ok = 2131230844;
        public static final int btn_save = 2131230845;
        public static final int btn_takepicture = 2131230846;
        public static final int btnsLayout = 2131230847;
        public static final int card_view = 2131230852;
        public static final int etBenfCode = 2131230930;
        public static final int etFour = 2131230931;
        public static final int etMobNum = 2131230932;
        public static final int etOne = 2131230933;
        public static final int etThree = 2131230934;
        public static final int etTwo = 2131230935;
        public static final int etUserMobileNumber = 2131230936;
        public static final int imageView = 2131230980;
        public static final int inputLayoutMobileNo = 2131230985;
        public static final int ivShowImage = 2131230990;
        public static final int layData = 2131230994;
        public static final int layProceed = 2131230995;
        public static final int layout = 2131230996;
        public static final int layoutBeneficiary = 2131230997;
        public static final int layoutNote = 2131230998;
        public static final int layoutOfButtons = 2131230999;
        public static final int layoutOfficers = 2131231000;
        public static final int layoutUpload = 2131231001;
        public static final int layout_otp = 2131231002;
        public static final int radioGroup = 2131231128;
        public static final int rbNo = 2131231130;
        public static final int rbProgress = 2131231131;
        public static final int rbVacant = 2131231132;
        public static final int rbVacantSite = 2131231133;
        public static final int rbYes = 2131231134;
        public static final int rbun = 2131231135;
        public static final int rbuy = 2131231136;
        public static final int relativeLayout = 2131231138;
        public static final int rgUnStart = 2131231141;
        public static final int searchLayout = 2131231159;
        public static final int showImg = 2131231178;
        public static final int spRemarks = 2131231189;
        public static final int spStage = 2131231190;
        public static final int spinner_district = 2131231193;
        public static final int tbl31 = 2131231229;
        public static final int tblPhoto = 2131231230;
        public static final int tblSchemeDetails = 2131231231;
        public static final int tblhouse = 2131231232;
        public static final int textView10 = 2131231241;
        public static final int textView2 = 2131231242;
        public static final int textView21 = 2131231243;
        public static final int textView4 = 2131231244;
        public static final int textView5 = 2131231245;
        public static final int texture = 2131231255;
        public static final int total_Uploads = 2131231263;
        public static final int trSelectGP = 2131231265;
        public static final int trnew1 = 2131231274;
        public static final int trnew2 = 2131231275;
        public static final int trnew3 = 2131231276;
        public static final int trnew33 = 2131231277;
        public static final int trnew5 = 2131231278;
        public static final int trnew8 = 2131231279;
        public static final int tvAfterUploaded = 2131231280;
        public static final int tvAlreadyUploaded = 2131231281;
        public static final int tvDistrict = 2131231282;
        public static final int tvName = 2131231283;
        public static final int tvNotUploaded = 2131231284;
        public static final int tvOfficials = 2131231285;
        public static final int tvProgress = 2131231286;
        public static final int tvTaluk = 2131231287;
        public static final int tvTimerValue = 2131231288;
        public static final int tvTotalUpload = 2131231289;
        public static final int tv_desig = 2131231290;
        public static final int tv_gp_ward = 2131231291;
        public static final int txtAccuracy = 2131231292;
        public static final int txtAlertMsg = 2131231293;
        public static final int txtAlertPhotoCaptured = 2131231294;
        public static final int txtAppPhoto = 2131231295;
        public static final int txtBenf3t = 2131231296;
        public static final int txtBenfCode = 2131231297;
        public static final int txtBenfInfo = 2131231298;
        public static final int txtBenfName = 2131231299;
        public static final int txtDistance = 2131231300;
        public static final int txtGPSDateTime = 2131231301;
        public static final int txtGeoBenf = 2131231302;
        public static final int txtLatitude = 2131231303;
        public static final int txtLongitude = 2131231304;
        public static final int txtMobile = 2131231305;
        public static final int txtScheme = 2131231306;
        public static final int txtSpouseName = 2131231307;
        public static final int txtSubScheme = 2131231308;
        public static final int txtTimer = 2131231309;
        public static final int txtVacan2t = 2131231310;
        public static final int txtVacan3t = 2131231311;
        public static final int txtVillWardName = 2131231312;

        private id() {}
    }

    public static final class layout {

        public static final int activity_camera = 2131427356;
        public static final int activity_main = 2131427357;
        public static final int activity_note = 2131427358;
        public static final int activity_offdoo = 2131427359;
        public static final int activity_otp_verify = 2131427360;
        public static final int activity_progress = 2131427361;
        public static final int activity_progress_complete = 2131427362;
        public static final int activity_public_progress = 2131427363;
        public static final int activity_public_validate = 2131427364;
        public static final int activity_selection_vacant = 2131427365;
        public static final int activity_survey = 2131427366;
        public static final int activity_upload = 2131427367;
        public static final int activity_vacant_site = 2131427368;
        public static final int ex = 2131427385;
        public static final int image_popup = 2131427386;
        public static final int official_validate_activity = 2131427444;
        public static final int overlay_layout = 2131427445;
        public static final int public_activity = 2131427446;
        public static final int validate_otp_dialog = 2131427451;

        private layout() {}
    }

    public static final class menu {

        public static final int logout_menu = 2131558400;

        private menu() {}
    }

    public static final class mipmap {

        public static final int ic_launcher = 2131623936;

        private mipmap() {}
    }

    public static final class string {

        public static final int _00_00 = 2131755008;
        public static final int access_denied_msg = 2131755036;
        public static final int accuracy = 2131755037;
        public static final int alert = 2131755038;
        public static final int api_url = 2131755040;
        public static final int app_name = 2131755041;
        public static final int app_short_desc = 2131755042;
        public static final int applicant_name = 2131755044;
        public static final int are_you_sure_do_you_want_to_logout = 2131755045;
        public static final int b3 = 2131755046;
        public static final int b4 = 2131755047;
        public static final int balance_records_to_be_uploaded = 2131755048;
        public static final int benf_code = 2131755049;
        public static final int benf_name = 2131755050;
        public static final int btn_save = 2131755057;
        public static final int cancel = 2131755058;
        public static final int capture_applicant_photo = 2131755059;
        public static final int capture_ben_photo = 2131755060;
        public static final int capture_photo = 2131755061;
        public static final int capture_present_house_photo = 2131755062;
        public static final int capture_site_photo = 2131755063;
        public static final int colon = 2131755068;
        public static final int current_stage_mandatory = 2131755087;
        public static final int data_saved_successfully = 2131755088;
        public static final int data_upload = 2131755089;
        public static final int data_uploaded_successfully = 2131755090;
        public static final int dept_name = 2131755091;
        public static final int designation = 2131755092;
        public static final int district = 2131755093;
        public static final int download = 2131755094;
        public static final int email = 2131755095;
        public static final int enter_benf_code = 2131755096;
        public static final int enter_mobile_num = 2131755097;
        public static final int enter_otp = 2131755098;
        public static final int enter_valid_mob_num = 2131755099;
        public static final int error_500 = 2131755100;
        public static final int get_otp = 2131755106;
        public static final int gp = 2131755107;
        public static final int gp_ward = 2131755108;
        public static final int gps_accuracy = 2131755109;
        public static final int husband_father_name = 2131755111;
        public static final int in_range = 2131755113;
        public static final int internet_not_avail = 2131755114;
        public static final int invalid_benf_code = 2131755115;
        public static final int invalid_mobile_error = 2131755116;
        public static final int invalid_user = 2131755117;
        public static final int karnataka_gov = 2131755119;
        public static final int loading_please_wait = 2131755120;
        public static final int loading_your_location_pls_wait = 2131755121;
        public static final int logo = 2131755122;
        public static final int logout = 2131755123;
        public static final int logout_successful = 2131755124;
        public static final int name = 2131755225;
        public static final int no = 2131755226;
        public static final int no_data_found_for_gps = 2131755227;
        public static final int no_data_to_upload = 2131755228;
        public static final int not_in_range = 2131755229;
        public static final int note = 2131755230;
        public static final int off_address = 2131755231;
        public static final int official = 2131755232;
        public static final int ok = 2131755233;
        public static final int or = 2131755234;
        public static final int otp_verification_failed = 2131755235;
        public static final int photo_already_captured = 2131755241;
        public static final int photo_already_captured_and_ok = 2131755242;
        public static final int photo_capture_time_out = 2131755243;
        public static final int please_capture_house_photo = 2131755244;
        public static final int please_select_the_reason = 2131755245;
        public static final int pls_click_on_allow_to_valid_the_otp = 2131755246;
        public static final int pls_make_sure_entered_mob_num_exists_in_this_device = 2131755247;
        public static final int proceed = 2131755248;
        public static final int progress = 2131755249;
        public static final int progress_kn = 2131755250;
        public static final int property_serv = 2131755251;
        public static final int public_txt = 2131755252;
        public static final int r_u_agree = 2131755253;
        public static final int save = 2131755254;
        public static final int scheme_name = 2131755255;
        public static final int search_by_benf_code = 2131755256;
        public static final int search_by_village = 2131755257;
        public static final int search_by_ward = 2131755258;
        public static final int search_gp_name = 2131755259;
        public static final int search_village_name = 2131755261;
        public static final int select_district = 2131755265;
        public static final int select_gp = 2131755266;
        public static final int select_reason = 2131755267;
        public static final int select_stage = 2131755268;
        public static final int select_the_stage = 2131755269;
        public static final int something_went_wrong_try_again = 2131755272;
        public static final int status = 2131755273;
        public static final int sub_scheme_name = 2131755275;
        public static final int survey_heading = 2131755276;
        public static final int switch_on_internet = 2131755277;
        public static final int talukTown = 2131755278;
        public static final int tbl77 = 2131755279;
        public static final int tbl8 = 2131755280;
        public static final int this_user_is_already_in_another_device_do_you_want_to_logout_from_that_device = 2131755281;
        public static final int title_name = 2131755282;
        public static final int total_beneficiary_record_captured = 2131755283;
        public static final int total_records_so_far_uploaded = 2131755284;
        public static final int txt_survey = 2131755285;
        public static final int txt_survey_select = 2131755286;
        public static final int upload = 2131755287;
        public static final int upload_status = 2131755288;
        public static final int user_mobile_no = 2131755289;
        public static final int vacant_site_heading = 2131755290;
        public static final int vacantsite = 2131755291;
        public static final int validate = 2131755292;
        public static final int validate_mob_num_to_save_house_photo = 2131755293;
        public static final int validate_otp = 2131755294;
        public static final int validate_successful = 2131755295;
        public static final int ver2_1_note = 2131755296;
        public static final int verification_code = 2131755297;
        public static final int version_name = 2131755298;
        public static final int villageWard = 2131755299;
        public static final int work_of_karnataka_gov = 2131755300;
        public static final int yes = 2131755301;
        public static final int zero = 2131755302;

        private string() {}
    }

    public static final class style {

        public static final int AppTheme = 2131820555;
        public static final int ContentLoadingProgress = 2131820835;
        public static final int CustomAlertDialogStyle = 2131820836;
        public static final int CustomDialog = 2131820837;
        public static final int FirstScreenTheme = 2131820838;
        public static final int MyDialogTheme = 2131820859;
        public static final int MyHintStyle = 2131820860;
        public static final int TextHint = 2131821074;
        public static final int edit_text = 2131821669;

        private style() {}
    }

    public static final class xml {

        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;
        public static final int provider_paths = 2131951618;

        private xml() {}
    }
}
