package com.bixolon.androidforq300;

public final class R {
    public static final class anim {
        public static final int appear = 2130968576;
        public static final int blink = 2130968577;
        public static final int color_animator = 2130968578;
        public static final int cycle_7 = 2130968579;
        public static final int fade = 2130968580;
        public static final int fade_in = 2130968581;
        public static final int fade_out = 2130968582;
        public static final int hold = 2130968583;
        public static final int hyperspace_in = 2130968584;
        public static final int hyperspace_out = 2130968585;
        public static final int object_animator = 2130968586;
        public static final int push_in_from_down = 2130968587;
        public static final int push_in_from_left = 2130968588;
        public static final int push_in_from_right = 2130968589;
        public static final int push_in_from_up = 2130968590;
        public static final int push_out_to_down = 2130968591;
        public static final int push_out_to_left = 2130968592;
        public static final int push_out_to_right = 2130968593;
        public static final int push_out_to_up = 2130968594;
        public static final int rotation = 2130968595;
        public static final int shake = 2130968596;
        public static final int slide_left = 2130968597;
        public static final int slide_right = 2130968598;
        public static final int slide_top_to_bottom = 2130968599;
        public static final int stay_still = 2130968600;
        public static final int wave_scale = 2130968601;
        public static final int zoom_enter = 2130968602;
        public static final int zoom_exit = 2130968603;
    }

    public static final class array {
        public static final int Connect_Mode = 2131427328;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int Black = 2131165186;
        public static final int DarkGrey = 2131165188;
        public static final int Green = 2131165189;
        public static final int Grey = 2131165187;
        public static final int Transparent = 2131165184;
        public static final int TransparentGrey = 2131165190;
        public static final int White = 2131165185;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230723;
        public static final int activity_vertical_margin = 2131230724;
        public static final int padding_large = 2131230722;
        public static final int padding_medium = 2131230721;
        public static final int padding_small = 2131230720;
    }

    public static final class drawable {
        public static final int bg = 2130837504;
        public static final int bixolon = 2130837505;
        public static final int button_fdu = 2130837506;
        public static final int button_fdu_large = 2130837507;
        public static final int button_fdu_xlarge = 2130837508;
        public static final int button_nv = 2130837509;
        public static final int button_nv_large = 2130837510;
        public static final int button_nv_xlarge = 2130837511;
        public static final int button_vmsm = 2130837512;
        public static final int button_vmsm_large = 2130837513;
        public static final int button_vmsm_xlarge = 2130837514;
        public static final int company = 2130837515;
        public static final int custom_btn_acapulco = 2130837516;
        public static final int custom_btn_black_pearl = 2130837517;
        public static final int custom_btn_shakespeare = 2130837518;
        public static final int custom_btn_sic = 2130837519;
        public static final int custom_layout_border = 2130837520;
        public static final int ic_launcher = 2130837521;
        public static final int icon = 2130837522;
        public static final int image_next = 2130837523;
        public static final int image_next_1 = 2130837524;
        public static final int image_next_black = 2130837525;
        public static final int intro = 2130837526;
        public static final int main = 2130837527;
        public static final int menu_bt = 2130837528;
        public static final int menu_nfc = 2130837529;
        public static final int menu_usb = 2130837530;
        public static final int menu_wifi = 2130837531;
        public static final int myprogressbar = 2130837532;
        public static final int nfc_tag = 2130837533;
        public static final int nfc_tag_temp = 2130837534;
        public static final int pressed_button_fdu = 2130837535;
        public static final int pressed_button_fdu_large = 2130837536;
        public static final int pressed_button_fdu_xlarge = 2130837537;
        public static final int pressed_button_nv = 2130837538;
        public static final int pressed_button_nv_large = 2130837539;
        public static final int pressed_button_nv_xlarge = 2130837540;
        public static final int pressed_button_vmsm = 2130837541;
        public static final int pressed_button_vmsm_large = 2130837542;
        public static final int pressed_button_vmsm_xlarge = 2130837543;
        public static final int rounded_edges = 2130837544;
        public static final int sic_logo = 2130837545;
        public static final int sic_logo_black = 2130837546;
        public static final int sic_logo_transparent = 2130837547;
        public static final int tab_divider = 2130837548;
        public static final int textlines = 2130837549;
        public static final int vmsm = 2130837550;
        public static final int xml_fw = 2130837551;
        public static final int xml_fw_large = 2130837552;
        public static final int xml_fw_xlarge = 2130837553;
        public static final int xml_nv = 2130837554;
        public static final int xml_nv_large = 2130837555;
        public static final int xml_nv_xlarge = 2130837556;
        public static final int xml_vmsm = 2130837557;
        public static final int xml_vmsm_large = 2130837558;
        public static final int xml_vmsm_xlarge = 2130837559;
    }

    public static final class id {
        public static final int LinearLayout1 = 2131558405;
        public static final int LinearLayout2 = 2131558408;
        public static final int LinearLayout3 = 2131558433;
        public static final int LinearLayout4 = 2131558436;
        public static final int LinearLayout5 = 2131558439;
        public static final int action_settings = 2131558471;
        public static final int btnAutoConnect = 2131558421;
        public static final int btnBSSInfo = 2131558442;
        public static final int btnBtAutoConnection = 2131558417;
        public static final int btnBtSettings = 2131558418;
        public static final int btnGoToVMSM = 2131558420;
        public static final int btnPrint = 2131558411;
        public static final int btnPrinterSetting = 2131558422;
        public static final int btnSet = 2131558425;
        public static final int btnWifiSetting = 2131558419;
        public static final int button_album = 2131558446;
        public static final int button_download = 2131558447;
        public static final int button_get = 2131558454;
        public static final int button_print = 2131558450;
        public static final int button_printall = 2131558451;
        public static final int button_refresh = 2131558449;
        public static final int button_remove = 2131558452;
        public static final int button_removeall = 2131558453;
        public static final int button_set = 2131558455;
        public static final int checkBoxDHCP = 2131558432;
        public static final int cmd_txt_scripts = 2131558443;
        public static final int editGateway = 2131558441;
        public static final int editICPddr = 2131558435;
        public static final int editNetmask = 2131558438;
        public static final int editPassword = 2131558431;
        public static final int editSSID = 2131558429;
        public static final int editText1 = 2131558458;
        public static final int editTextBTName = 2131558407;
        public static final int editTextPinCode = 2131558424;
        public static final int imageButton_fw = 2131558404;
        public static final int imageButton_nv = 2131558403;
        public static final int imageButton_vmsm = 2131558402;
        public static final int imageView1 = 2131558444;
        public static final int linearLayout1 = 2131558401;
        public static final int linearLayout2 = 2131558413;
        public static final int linearLayout4 = 2131558416;
        public static final int listView1 = 2131558448;
        public static final int listViewApList = 2131558427;
        public static final int listView_vmsm = 2131558456;
        public static final int menu_bluetooth = 2131558467;
        public static final int menu_disconnect = 2131558470;
        public static final int menu_usb = 2131558469;
        public static final int menu_wifi = 2131558468;
        public static final int path = 2131558459;
        public static final int progressbarWrite = 2131558463;
        public static final int radio0 = 2131558461;
        public static final int radio1 = 2131558462;
        public static final int radioGroup1 = 2131558460;
        public static final int seekBar1 = 2131558445;
        public static final int textBTName = 2131558406;
        public static final int textGateway = 2131558440;
        public static final int textIPAddr = 2131558434;
        public static final int textMacAddr = 2131558409;
        public static final int textMacValue = 2131558410;
        public static final int textNetmask = 2131558437;
        public static final int textPassword = 2131558430;
        public static final int textPinCode = 2131558423;
        public static final int textSSID = 2131558428;
        public static final int textView0 = 2131558426;
        public static final int textView1 = 2131558400;
        public static final int textView3 = 2131558414;
        public static final int textViewInterfaceType = 2131558415;
        public static final int textViewPrinterName = 2131558412;
        public static final int textViewWriteProgress = 2131558464;
        public static final int textView_detail = 2131558466;
        public static final int textView_model = 2131558457;
        public static final int textView_title = 2131558465;
    }

    public static final class layout {
        public static final int activity_explorer = 2130903040;
        public static final int activity_intro = 2130903041;
        public static final int activity_main = 2130903042;
        public static final int activity_main_fw = 2130903043;
        public static final int activity_menu_select_vmsm_or_nv = 2130903044;
        public static final int activity_nfc_auto_connection = 2130903045;
        public static final int activity_nfc_connected_printer_info = 2130903046;
        public static final int activity_nfc_connected_printer_info_bt = 2130903047;
        public static final int activity_nfc_setting_bt = 2130903048;
        public static final int activity_nfc_setting_wifi = 2130903049;
        public static final int activity_nfc_taging = 2130903050;
        public static final int activity_nfc_taging_temp = 2130903051;
        public static final int activity_nv_image_tool = 2130903052;
        public static final int activity_vmsm = 2130903053;
        public static final int dialog_auto_power_off_saving_time = 2130903054;
        public static final int dialog_ip_address = 2130903055;
        public static final int dialog_listview = 2130903056;
        public static final int dialog_power_saving_mode = 2130903057;
        public static final int dialog_progress = 2130903058;
        public static final int dialog_restart = 2130903059;
        public static final int listview_image_menu = 2130903060;
        public static final int listview_text2andicon_vmsm = 2130903061;
    }

    public static final class menu {
        public static final int main = 2131492864;
        public static final int nv_image_tool = 2131492865;
        public static final int vmsm = 2131492866;
    }

    public static final class raw {
        public static final int beep1 = 2131099648;
        public static final int beep2 = 2131099649;
        public static final int beep4 = 2131099650;
        public static final int ddok = 2131099651;
        public static final int mobile_2byte_big5 = 2131099652;
        public static final int mobile_2byte_gb18030_16 = 2131099653;
        public static final int mobile_2byte_gb18030_24 = 2131099654;
        public static final int mobile_2byte_gb2312 = 2131099655;
        public static final int mobile_2byte_godic = 2131099656;
        public static final int mobile_2byte_japfont = 2131099657;
        public static final int nec_big5 = 2131099658;
        public static final int nec_big5_serif = 2131099659;
        public static final int nec_gb2312 = 2131099660;
        public static final int nec_jap = 2131099661;
        public static final int nec_ks5601 = 2131099662;
        public static final int rx_big5 = 2131099663;
        public static final int rx_gb2312 = 2131099664;
        public static final int rx_jap = 2131099665;
        public static final int rx_ks5601 = 2131099666;
        public static final int st_big5 = 2131099667;
        public static final int st_gb18030 = 2131099668;
        public static final int st_gb2312 = 2131099669;
        public static final int st_jap = 2131099670;
        public static final int st_ks5601 = 2131099671;
    }

    public static final class string {
        public static final int action_settings = 2131296258;
        public static final int app_name = 2131296257;
        public static final int beep_paper_battery_off = 2131296286;
        public static final int beep_paper_battery_on = 2131296285;
        public static final int button_album = 2131296270;
        public static final int button_down = 2131296271;
        public static final int button_firmwaredown = 2131296267;
        public static final int button_get = 2131296268;
        public static final int button_nv = 2131296266;
        public static final int button_print = 2131296273;
        public static final int button_printall = 2131296274;
        public static final int button_refresh = 2131296272;
        public static final int button_remove = 2131296275;
        public static final int button_removeall = 2131296276;
        public static final int button_set = 2131296269;
        public static final int button_vmsm = 2131296265;
        public static final int company = 2131296256;
        public static final int enternace_time = 2131296284;
        public static final int firmware = 2131296264;
        public static final int hello_world = 2131296259;
        public static final int image_list = 2131296277;
        public static final int menu_bluetooth = 2131296280;
        public static final int menu_disconnect = 2131296281;
        public static final int menu_usb = 2131296278;
        public static final int menu_wifi = 2131296279;
        public static final int model = 2131296263;
        public static final int power_saving_mode_disable = 2131296283;
        public static final int power_saving_mode_enable = 2131296282;
        public static final int title_activity_main = 2131296260;
        public static final int title_activity_nv_image_tool = 2131296262;
        public static final int title_activity_vmsm = 2131296261;
        public static final int title_model = 2131296287;
        public static final int title_restart = 2131296288;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131361792;
        public static final int AppTheme = 2131361793;
        public static final int TransparentTheme = 2131361794;
        public static final int btnStyleAcapulco = 2131361796;
        public static final int btnStyleBlackpearl = 2131361797;
        public static final int btnStyleSIC = 2131361798;
        public static final int btnStyleShakespeare = 2131361795;
    }

    public static final class xml {
        public static final int device_filter = 2131034112;
    }
}
