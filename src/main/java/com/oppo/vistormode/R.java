package com.oppo.vistormode;

public final class R {
    public static final class array {
        public static final int oppo_widget = 0x7f050001;
        public static final int renderscript_widget = 0x7f050002;
        public static final int packageStrings = 0x7f050003;
        public static final int packageShield = 0x7f050004;
        public static final int customer_widgets = 0x7f050006;
        public static final int customer_apps = 0x7f050005;
        public static final int customer_show_apps = 0x7f050007;
        public static final int widget_display = 0x7f050000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int visitormode_bg = 0x7f060000;
    }
    public static final class dimen {
        public static final int visitormode_bg_height = 0x7f070002;
        public static final int visitormode_title_height = 0x7f070003;
        public static final int hint_text_margin_top = 0x7f070004;
        public static final int password_input_margin_top = 0x7f070005;
        public static final int password_input_width = 0x7f070006;
        public static final int password_input_height = 0x7f070007;
        public static final int password_input_margin_edge = 0x7f070008;
        public static final int password_input_margin = 0x7f070009;
        public static final int customer_apps_item_height = 0x7f070000;
        public static final int customer_apps_item_switch_size = 0x7f070001;
    }
    public static final class drawable {
        public static final int button_selector = 0x7f020000;
        public static final int ic_launcher_visitormode = 0x7f020001;
        public static final int ic_oppo_area_above_password_keyboard = 0x7f020002;
        public static final int ic_oppo_line_below_password_keyboard = 0x7f020003;
        public static final int ic_oppo_password_input_edittext_bg = 0x7f020004;
        public static final int line = 0x7f020005;
        public static final int oppo_activity_content_foreground = 0x7f020006;
        public static final int title_icon = 0x7f020007;
        public static final int visitor_mode_button_normal = 0x7f020008;
        public static final int visitor_mode_button_press = 0x7f020009;
    }
    public static final class id {
        public static final int vistor_mode_title_toggle = 0x7f0c001d;
        public static final int menu_settings = 0x7f0c001e;
        public static final int action_ok = 0x7f0c0020;
        public static final int action_cancel = 0x7f0c001f;
        public static final int oppo_option_menu_bar = 0x7f0c0003;
        public static final int password_entry = 0x7f0c0001;
        public static final int shortcut_button = 0x7f0c0002;
        public static final int headerText = 0x7f0c0000;
        public static final int headerImageView = 0x7f0c0004;
        public static final int hintText = 0x7f0c0005;
        public static final int passwordinput = 0x7f0c0006;
        public static final int passwordinput1 = 0x7f0c0007;
        public static final int passwordinput2 = 0x7f0c0008;
        public static final int passwordinput3 = 0x7f0c0009;
        public static final int passwordinput4 = 0x7f0c000a;
        public static final int keyboard = 0x7f0c000b;
        public static final int button_list = 0x7f0c000c;
        public static final int next_button = 0x7f0c000d;
        public static final int cancel_button = 0x7f0c000e;
        public static final int keyboard_switch = 0x7f0c000f;
        public static final int lockPattern = 0x7f0c0011;
        public static final int footerText = 0x7f0c0012;
        public static final int footerLeftButton = 0x7f0c0013;
        public static final int footerRightButton = 0x7f0c0014;
        public static final int topLayout = 0x7f0c0010;
        public static final int title_list = 0x7f0c0015;
        public static final int apps_list = 0x7f0c0016;
        public static final int app_icon = 0x7f0c0017;
        public static final int app_title = 0x7f0c0018;
        public static final int monitored_switch = 0x7f0c0019;
        public static final int title = 0x7f0c001a;
        public static final int check_box = 0x7f0c001b;
        public static final int summary = 0x7f0c001c;

    }
    public static final class layout {
        public static final int visitor_mode_blank = 0x7f03000c;
        public static final int activity_visitor_mode = 0x7f030000;
        public static final int activity_visitor_mode_password = 0x7f030001;
        public static final int oppo_preference_activity_layout = 0x7f03000a;
        public static final int visitor_mode_title_view = 0x7f03000d;
        public static final int choose_lock_password = 0x7f030003;
        public static final int choose_lock_pattern = 0x7f030005;
        public static final int choose_lock_password_toggle = 0x7f030004;
        public static final int confirm_lock_password = 0x7f030006;
        public static final int confirm_lock_pattern = 0x7f030007;
        public static final int choose_lock_complex_password = 0x7f030002;
        public static final int summary_text_layout = 0x7f03000b;
        public static final int customer_apps = 0x7f030008;
        public static final int customer_apps_item = 0x7f030009;
    }
    public static final class menu {
        public static final int activity_visitor_mode = 0x7f0b0000;
        public static final int password_operation = 0x7f0b0001;
        public static final int pattern_operation = 0x7f0b0003;
        public static final int pattern_cancel_operation = 0x7f0b0002;
    }
    public static final class plurals {
        public static final int lockpassword_password_requires_uppercase = 0x7f090002;
        public static final int lockpassword_password_requires_lowercase = 0x7f090001;
        public static final int lockpassword_password_requires_letters = 0x7f090000;
        public static final int lockpassword_password_requires_nonletter = 0x7f090005;
        public static final int lockpassword_password_requires_symbols = 0x7f090004;
        public static final int lockpassword_password_requires_numeric = 0x7f090003;
    }
    public static final class string {
        public static final int visitormode_app_name = 0x7f080000;
        public static final int menu_settings = 0x7f080001;
        public static final int visitormode_title_activity_visitor_mode = 0x7f080002;
        public static final int visitormode_hide_area = 0x7f080003;
        public static final int visitormode_contacts_title = 0x7f080004;
        public static final int visitormode_contacts_summary = 0x7f080005;
        public static final int visitormode_picture_title = 0x7f080006;
        public static final int visitormode_picture_summary = 0x7f080007;
        public static final int visitormode_video_title = 0x7f080008;
        public static final int visitormode_video_summary = 0x7f080009;
        public static final int visitormode_apps_title = 0x7f08000a;
        public static final int visitor_mode_password = 0x7f08000b;
        public static final int visitor_mode_password_setting = 0x7f08000c;
        public static final int visitor_mode_password_title = 0x7f08000d;
        public static final int visitor_mode_password_summary = 0x7f08000e;
        public static final int visitor_mode_ok = 0x7f08000f;
        public static final int visitor_mode_cancel = 0x7f080010;
        public static final int visitor_mode_text = 0x7f080011;
        public static final int visitor_mode_have_password_text = 0x7f080012;
        public static final int visitor_mode_change_lock = 0x7f080013;
        public static final int visitormode_lockpassword_cancel_label = 0x7f080014;
        public static final int visitormode_lockpassword_ok_label = 0x7f080015;
        public static final int visitormode_lock_settings_shutdown = 0x7f080016;
        public static final int visitormode_lockpattern_restart_button_text = 0x7f080017;
        public static final int visitormode_lockpattern_confirm_button_text = 0x7f080018;
        public static final int visitormode_lockpassword_continue_label = 0x7f080019;
        public static final int visitormode_lockpassword_input_new_password = 0x7f08001a;
        public static final int visitormode_lockpassword_confirm_input_new_password = 0x7f08001b;
        public static final int visitormode_lockpassword_input_new_password_vistor = 0x7f08001c;
        public static final int visitormode_lockpassword_confirm_input_new_password_vistor = 0x7f08001d;
        public static final int visitormode_lockpassword_confirm_input_new_passwords_dont_match = 0x7f08001e;
        public static final int visitormode_lockpassword_password_too_short = 0x7f08001f;
        public static final int visitormode_lockpassword_password_too_long = 0x7f080020;
        public static final int visitormode_lockpassword_illegal_character = 0x7f080021;
        public static final int visitormode_lockpassword_pin_contains_non_digits = 0x7f080022;
        public static final int visitormode_lockpassword_password_requires_alpha = 0x7f080023;
        public static final int visitormode_lockpassword_password_requires_digit = 0x7f080024;
        public static final int visitormode_lockpassword_password_requires_symbol = 0x7f080025;
        public static final int visitormode_lockpassword_press_continue = 0x7f080026;
        public static final int visitormode_unlock_set_unlock_disabled_summary = 0x7f080027;
        public static final int visitormode_lock_settings_picker_title = 0x7f080028;
        public static final int visitormode_unlock_set_unlock_off_summary = 0x7f080029;
        public static final int visitormode_unlock_set_unlock_off_title = 0x7f08002a;
        public static final int visitormode_unlock_set_unlock_none_summary = 0x7f08002b;
        public static final int visitormode_unlock_set_unlock_pattern_title = 0x7f08002c;
        public static final int visitormode_unlock_set_unlock_none_title = 0x7f08002d;
        public static final int visitormode_unlock_set_unlock_pattern_summary = 0x7f08002e;
        public static final int visitormode_unlock_set_unlock_password_title = 0x7f08002f;
        public static final int visitormode_unlock_set_unlock_password_summary = 0x7f080030;
        public static final int visitormode_lockpattern_recording_inprogress = 0x7f080031;
        public static final int visitormode_lockpattern_retry_button_text = 0x7f080032;
        public static final int visitormode_cancel = 0x7f080033;
        public static final int visitormode_lockpattern_continue_button_text = 0x7f080034;
        public static final int visitormode_lockpattern_recording_intro_header = 0x7f080035;
        public static final int visitormode_lockpattern_need_to_confirm = 0x7f080036;
        public static final int visitormode_lockpattern_pattern_confirmed_header = 0x7f080037;
        public static final int visitormode_lockpattern_recording_intro_header_vistor = 0x7f080038;
        public static final int visitormode_lockpattern_need_to_confirm_vistor = 0x7f080039;
        public static final int visitormode_lockpattern_pattern_confirmed_header_vistor = 0x7f08003a;
        public static final int visitormode_lockpattern_master_vistor_ptn_equal = 0x7f08003b;
        public static final int visitormode_lockpattern_recording_intro_footer = 0x7f08003c;
        public static final int visitormode_lockpattern_settings_help_how_to_record = 0x7f08003d;
        public static final int visitormode_lockpattern_pattern_entered_header = 0x7f08003e;
        public static final int visitormode_lockpattern_need_to_unlock_wrong = 0x7f08003f;
        public static final int visitormode_lockpassword_confirm_your_password = 0x7f080040;
        public static final int visitormode_lockpassword_confirm_your_password_header = 0x7f080041;
        public static final int visitormode_lockpattern_need_to_unlock = 0x7f080042;
        public static final int visitormode_lockpattern_need_to_unlock_footer = 0x7f080043;
        public static final int visitormode_lockpattern_need_to_unlock_wrong_footer = 0x7f080044;
        public static final int visitormode_lockpattern_too_many_failed_confirmation_attempts_header = 0x7f080045;
        public static final int visitormode_lockpattern_too_many_failed_confirmation_attempts_footer = 0x7f080046;
        public static final int visitormode_lockpattern_recording_incorrect_too_short = 0x7f080047;
        public static final int visitormode_unlock_set_unlock_launch_picker_title = 0x7f080048;
        public static final int visitormode_lockpattern_change_lock_pin_label = 0x7f080049;
        public static final int visitormode_lockpattern_change_lock_pattern_label = 0x7f08004a;
        public static final int visitormode_lock_password_master_vistor_psd_equal = 0x7f08004b;
        public static final int visitormode_password_setting_ok_title = 0x7f08004c;
        public static final int visitormode_password_setting_ok = 0x7f08004d;
        public static final int visitormode_pattern_setting_ok_title = 0x7f08004e;
        public static final int visitormode_pattern_setting_ok = 0x7f08004f;
        public static final int visitormode_password_settings = 0x7f080050;
        public static final int visitormode_pattern_password_title = 0x7f080051;
        public static final int visitormode_pattern_password_not_setting_summary = 0x7f080052;
        public static final int visitormode_pattern_password_setted_summary = 0x7f080053;
        public static final int visitormode_prompts = 0x7f080054;
        public static final int visitormode_status_title = 0x7f080055;
        public static final int visitormode_status_summary = 0x7f080056;
        public static final int visitormode_modify_visitor_password = 0x7f080057;
        public static final int visitormode_delete_visitor_password = 0x7f080058;
        public static final int visitormode_delete_visitor_password_msg = 0x7f080059;
        public static final int visitormode_delete = 0x7f08005a;
        public static final int visitormode_lockpassword_confirm_your_password_modify = 0x7f08005b;
        public static final int visitormode_lockpattern_need_to_unlock_modify = 0x7f08005c;
        public static final int hideApp = 0x7f08005d;
        public static final int hideApp_title = 0x7f08005e;
        public static final int visitormode_directions_for_use = 0x7f08005f;
        public static final int app_show = 0x7f080060;
        public static final int app_hide = 0x7f080061;
        public static final int visitormode_lock_password_master_use_password = 0x7f080062;
        public static final int visitormode_lock_password_vistor_use_password = 0x7f080063;
        public static final int visitormode_lockpattern_master_use_pattern = 0x7f080064;
        public static final int visitormode_lockpattern_vistor_use_pattern = 0x7f080065;
        public static final int visitormode_lockpassword_password_recently_used = 0x7f080066;

    }
    public static final class style {
        public static final int TextShadow = 0x7f0a0001;
        public static final int AppTheme = 0x7f0a0000;
    }
    public static final class xml {
        public static final int app_hide_preference = 0x7f040000;
        public static final int vistor_mode_modify_password = 0x7f040002;
        public static final int vistor_mode_settings = 0x7f040003;
        public static final int security_settings_picker = 0x7f040001;
    }
}
