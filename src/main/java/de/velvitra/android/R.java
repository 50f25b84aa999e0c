package de.velvitra.android;

public final class R
{
   public static final class anim
   {
      public static final int activity_close_scale = 2130968576;
      public static final int activity_close_translate = 2130968577;
      public static final int activity_open_scale = 2130968578;
      public static final int activity_open_translate = 2130968579;
   }

   public static final class attr
   {
      public static final int adSize = 2130771968;
      public static final int adSizes = 2130771969;
      public static final int adUnitId = 2130771970;
      public static final int cameraBearing = 2130771972;
      public static final int cameraTargetLat = 2130771973;
      public static final int cameraTargetLng = 2130771974;
      public static final int cameraTilt = 2130771975;
      public static final int cameraZoom = 2130771976;
      public static final int mapType = 2130771971;
      public static final int uiCompass = 2130771977;
      public static final int uiRotateGestures = 2130771978;
      public static final int uiScrollGestures = 2130771979;
      public static final int uiTiltGestures = 2130771980;
      public static final int uiZoomControls = 2130771981;
      public static final int uiZoomGestures = 2130771982;
      public static final int useViewLifecycle = 2130771983;
      public static final int zOrderOnTop = 2130771984;
   }

   public static final class color
   {
      public static final int common_action_bar_splitter = 2131165184;
      public static final int common_signin_btn_dark_text_default = 2131165185;
      public static final int common_signin_btn_dark_text_disabled = 2131165186;
      public static final int common_signin_btn_dark_text_focused = 2131165187;
      public static final int common_signin_btn_dark_text_pressed = 2131165188;
      public static final int common_signin_btn_default_background = 2131165189;
      public static final int common_signin_btn_light_text_default = 2131165190;
      public static final int common_signin_btn_light_text_disabled = 2131165191;
      public static final int common_signin_btn_light_text_focused = 2131165192;
      public static final int common_signin_btn_light_text_pressed = 2131165193;
      public static final int common_signin_btn_text_dark = 2131165197;
      public static final int common_signin_btn_text_light = 2131165198;
      public static final int viewfinder_border = 2131165194;
      public static final int viewfinder_laser = 2131165195;
      public static final int viewfinder_mask = 2131165196;
   }

   public static final class dimen
   {
      public static final int activity_horizontal_margin = 2131296256;
      public static final int activity_vertical_margin = 2131296257;
      public static final int card_margin_bottom = 2131296258;
      public static final int element_margin = 2131296259;
      public static final int tag_drawer_width = 2131296260;
   }

   public static final class drawable
   {
      public static final int avatar_placeholder = 2130837504;
      public static final int card = 2130837505;
      public static final int common_signin_btn_icon_dark = 2130837506;
      public static final int common_signin_btn_icon_disabled_dark = 2130837507;
      public static final int common_signin_btn_icon_disabled_focus_dark = 2130837508;
      public static final int common_signin_btn_icon_disabled_focus_light = 2130837509;
      public static final int common_signin_btn_icon_disabled_light = 2130837510;
      public static final int common_signin_btn_icon_focus_dark = 2130837511;
      public static final int common_signin_btn_icon_focus_light = 2130837512;
      public static final int common_signin_btn_icon_light = 2130837513;
      public static final int common_signin_btn_icon_normal_dark = 2130837514;
      public static final int common_signin_btn_icon_normal_light = 2130837515;
      public static final int common_signin_btn_icon_pressed_dark = 2130837516;
      public static final int common_signin_btn_icon_pressed_light = 2130837517;
      public static final int common_signin_btn_text_dark = 2130837518;
      public static final int common_signin_btn_text_disabled_dark = 2130837519;
      public static final int common_signin_btn_text_disabled_focus_dark = 2130837520;
      public static final int common_signin_btn_text_disabled_focus_light = 2130837521;
      public static final int common_signin_btn_text_disabled_light = 2130837522;
      public static final int common_signin_btn_text_focus_dark = 2130837523;
      public static final int common_signin_btn_text_focus_light = 2130837524;
      public static final int common_signin_btn_text_light = 2130837525;
      public static final int common_signin_btn_text_normal_dark = 2130837526;
      public static final int common_signin_btn_text_normal_light = 2130837527;
      public static final int common_signin_btn_text_pressed_dark = 2130837528;
      public static final int common_signin_btn_text_pressed_light = 2130837529;
      public static final int velvitra_connection = 2130837530;
      public static final int velvitra_logo = 2130837531;
      public static final int velvitra_mute = 2130837532;
      public static final int velvitra_object_all = 2130837533;
      public static final int velvitra_object_announcement = 2130837534;
      public static final int velvitra_object_box = 2130837535;
      public static final int velvitra_object_conference = 2130837536;
      public static final int velvitra_object_contact = 2130837537;
      public static final int velvitra_object_fax = 2130837538;
      public static final int velvitra_object_ipquality = 2130837539;
      public static final int velvitra_object_presentation = 2130837540;
      public static final int velvitra_object_sensor = 2130837541;
      public static final int velvitra_object_voicemail = 2130837542;
      public static final int velvitra_object_volume = 2130837543;
      public static final int velvitra_pause = 2130837544;
      public static final int velvitra_play = 2130837545;
      public static final int velvitra_preferences = 2130837546;
      public static final int velvitra_read = 2130837547;
      public static final int velvitra_share = 2130837548;
      public static final int velvitra_status_error = 2130837549;
      public static final int velvitra_status_speaking = 2130837550;
      public static final int velvitra_status_success = 2130837551;
      public static final int velvitra_status_transmitting = 2130837552;
      public static final int velvitra_status_warning = 2130837553;
      public static final int velvitra_unmute = 2130837554;
      public static final int ic_action_add_person = 2130837555;
      public static final int ic_action_call = 2130837556;
      public static final int ic_action_download = 2130837557;
      public static final int ic_action_edit = 2130837558;
      public static final int ic_action_labels = 2130837559;
      public static final int ic_action_new = 2130837560;
      public static final int ic_action_refresh = 2130837561;
      public static final int ic_action_search = 2130837562;
      public static final int ic_action_send_now = 2130837563;
      public static final int ic_action_view_as_grid = 2130837564;
      public static final int ic_launcher = 2130837565;
      public static final int ic_navigation_drawer = 2130837566;
      public static final int ic_plusone_medium_off_client = 2130837567;
      public static final int ic_plusone_small_off_client = 2130837568;
      public static final int ic_plusone_standard_off_client = 2130837569;
      public static final int ic_plusone_tall_off_client = 2130837570;
      public static final int ic_propagate_permission = 2130837571;
      public static final int ic_read_permission = 2130837572;
      public static final int ic_stat_notify = 2130837573;
      public static final int ic_stat_notify_play = 2130837574;
      public static final int ic_write_permission = 2130837575;
      public static final int nav_element_background = 2130837576;
      public static final int system_tag_background = 2130837577;
      public static final int tag_list_item_background = 2130837578;
      public static final int user_tag_background = 2130837579;
   }

   public static final class id
   {
      public static final int action_about = 2131230815;
      public static final int action_add_comment = 2131230808;
      public static final int action_change_description = 2131230812;
      public static final int action_delete_object = 2131230813;
      public static final int action_invite = 2131230814;
      public static final int action_logout = 2131230809;
      public static final int action_new_account = 2131230807;
      public static final int action_refresh = 2131230811;
      public static final int action_send_fax = 2131230810;
      public static final int action_tags = 2131230817;
      public static final int avatar = 2131230731;
      public static final int backgroundPreview = 2131230751;
      public static final int camera_preview = 2131230793;
      public static final int choose_from_contacts_label = 2131230740;
      public static final int commentsCard = 2131230774;
      public static final int commentsDivider = 2131230776;
      public static final int commentsHeader = 2131230775;
      public static final int commentsPreview = 2131230777;
      public static final int conferenceDetails = 2131230762;
      public static final int conferenceMembersView = 2131230765;
      public static final int conferenceNumbersView = 2131230763;
      public static final int conferencePin = 2131230764;
      public static final int contact_avatar = 2131230742;
      public static final int contact_card = 2131230739;
      public static final int contact_details = 2131230741;
      public static final int contact_name = 2131230743;
      public static final int contact_subtitle = 2131230744;
      public static final int container = 2131230728;
      public static final int content = 2131230755;
      public static final int copyright = 2131230726;
      public static final int drawer_layout = 2131230729;
      public static final int error = 2131230753;
      public static final int errorText = 2131230754;
      public static final int faxDetails = 2131230782;
      public static final int faxPlaceholder = 2131230756;
      public static final int faxReportsCard = 2131230778;
      public static final int faxReportsDivider = 2131230780;
      public static final int faxReportsHeader = 2131230779;
      public static final int faxReportsView = 2131230781;
      public static final int fax_report_details = 2131230734;
      public static final int fax_report_receiver = 2131230733;
      public static final int fax_report_status = 2131230732;
      public static final int fax_report_status_card = 2131230745;
      public static final int fax_report_status_label = 2131230746;
      public static final int hybrid = 2131230724;
      public static final int icon = 2131230795;
      public static final int label_choose_account = 2131230747;
      public static final int label_status = 2131230749;
      public static final int left_drawer = 2131230730;
      public static final int licenses = 2131230727;
      public static final int list = 2131230748;
      public static final int login = 2131230785;
      public static final int login_button = 2131230786;
      public static final int mediaPlayerPlayPauseButton = 2131230788;
      public static final int mediaPlayerPlayed = 2131230790;
      public static final int mediaPlayerRemaining = 2131230792;
      public static final int mediaPlayerSeekBar = 2131230791;
      public static final int mediaPlayerSpeakerButton = 2131230789;
      public static final int name = 2131230797;
      public static final int none = 2131230720;
      public static final int normal = 2131230721;
      public static final int password = 2131230784;
      public static final int phone_number = 2131230738;
      public static final int previewPlaceholder = 2131230757;
      public static final int previewSeparator = 2131230758;
      public static final int progress = 2131230752;
      public static final int progressBar = 2131230750;
      public static final int recordingDate = 2131230761;
      public static final int recordingDetails = 2131230759;
      public static final int recordingFrom = 2131230760;
      public static final int registration_text = 2131230787;
      public static final int satellite = 2131230722;
      public static final int search = 2131230816;
      public static final int sender_phone_number = 2131230737;
      public static final int sender_phone_number_label = 2131230736;
      public static final int sender_phone_number_row = 2131230735;
      public static final int shareLevel = 2131230798;
      public static final int sharesCard = 2131230770;
      public static final int sharesDivider = 2131230772;
      public static final int sharesHeader = 2131230771;
      public static final int sharesListPropagate = 2131230804;
      public static final int sharesListRead = 2131230800;
      public static final int sharesListWrite = 2131230802;
      public static final int sharesRowEmpty = 2131230806;
      public static final int sharesRowLoading = 2131230805;
      public static final int sharesRowPropagate = 2131230803;
      public static final int sharesRowRead = 2131230799;
      public static final int sharesRowWrite = 2131230801;
      public static final int sharesSummaryView = 2131230773;
      public static final int tagsCard = 2131230766;
      public static final int tagsDivider = 2131230768;
      public static final int tagsListView = 2131230769;
      public static final int tagsTitle = 2131230767;
      public static final int terrain = 2131230723;
      public static final int text = 2131230796;
      public static final int username = 2131230783;
      public static final int version = 2131230725;
      public static final int view_finder_view = 2131230794;
   }

   public static final class integer
   {
      public static final int google_play_services_version = 2131361792;
      public static final int viewfinder_border_length = 2131361793;
      public static final int viewfinder_border_width = 2131361794;
   }

   public static final class layout
   {
      public static final int activity_about = 2130903040;
      public static final int activity_choose_accounts = 2130903041;
      public static final int activity_connecting = 2130903042;
      public static final int activity_login = 2130903043;
      public static final int activity_main = 2130903044;
      public static final int activity_single_fragment = 2130903045;
      public static final int avatar_list_item_1 = 2130903046;
      public static final int avatar_list_item_2 = 2130903047;
      public static final int conference_empty = 2130903048;
      public static final int conference_inactive = 2130903049;
      public static final int fax_reports_list_item = 2130903050;
      public static final int fax_reports_summary_list_item = 2130903051;
      public static final int fax_sending_fragment = 2130903052;
      public static final int fragment_choose_accounts = 2130903053;
      public static final int fragment_connecting = 2130903054;
      public static final int fragment_details = 2130903055;
      public static final int fragment_login = 2130903056;
      public static final int label_system_tags = 2130903057;
      public static final int label_user_tags = 2130903058;
      public static final int media_player_controls = 2130903059;
      public static final int merge_camera_preview_view_finder = 2130903060;
      public static final int nav_element = 2130903061;
      public static final int nav_element_spacer = 2130903062;
      public static final int nav_element_user = 2130903063;
      public static final int object_list_item = 2130903064;
      public static final int object_list_loading = 2130903065;
      public static final int shares_list_item = 2130903066;
      public static final int shares_summary_view = 2130903067;
      public static final int tag_bubble = 2130903068;
      public static final int tag_list_item = 2130903069;
      public static final int tag_list_loading = 2130903070;
   }

   public static final class menu
   {
      public static final int choose_account = 2131623936;
      public static final int comments = 2131623937;
      public static final int details_activity = 2131623938;
      public static final int details_fragment = 2131623939;
      public static final int links_fragment = 2131623940;
      public static final int main = 2131623941;
      public static final int object_list = 2131623942;
   }

   public static final class plurals
   {
      public static final int comments = 2131427328;
      public static final int fax_reports = 2131427329;
      public static final int page_count = 2131427330;
      public static final int shares = 2131427331;
      public static final int tags = 2131427332;
   }

   public static final class raw
   {
      /** Licenses for third party software libraries */
      public static final int licenses = 2131099648;
   }

   public static final class string
   {
      public static final int about_activity_title = 2131492864;
      /** About page - copyright notices */
      public static final int about_copyright = 2131492865;
      /** Menu entry - about */
      public static final int about_title = 2131492866;
      /** About page - version name */
      public static final int about_version = 2131492867;
      public static final int accept = 2131492868;
      public static final int accepting_invitation_successful = 2131492869;
      public static final int account_not_found = 2131492870;
      /** Account type */
      public static final int account_type = 2131492871;
      /** Action delete title */
      public static final int action_delete = 2131492872;
      /** Menu entry - logout */
      public static final int action_logout = 2131492873;
      /** Menu action - new account */
      public static final int action_new_account = 2131492874;
      /** Action menu item label for removing a share */
      public static final int action_remove_share = 2131492875;
      public static final int action_send_fax = 2131492876;
      public static final int add = 2131492877;
      public static final int add_accounts_use_app = 2131492878;
      public static final int add_comment = 2131492879;
      public static final int api_error_already_link = 2131492880;
      public static final int api_error_send_fax_access_denied = 2131492881;
      public static final int api_error_send_fax_forbidden_to = 2131492882;
      public static final int api_error_send_fax_quota_exceeded = 2131492883;
      public static final int api_error_shares_access_denied = 2131492884;
      public static final int api_error_wrong_invitation = 2131492885;
      public static final int app_name = 2131492886;
      public static final int auth_client_needs_enabling_title = 2131492887;
      public static final int auth_client_needs_installation_title = 2131492888;
      public static final int auth_client_needs_update_title = 2131492889;
      public static final int auth_client_play_services_err_notification_msg = 2131492890;
      public static final int auth_client_requested_by_msg = 2131492891;
      public static final int auth_client_using_bad_version_title = 2131492892;
      public static final int authenticating = 2131492893;
      public static final int avatar = 2131492894;
      public static final int button_choose_from_your_contacts = 2131492895;
      public static final int call = 2131492896;
      public static final int cancel = 2131492897;
      public static final int change = 2131492898;
      /** Missing permissions for description changes */
      public static final int change_description_permission_missing = 2131492899;
      /** Missing permissions for tag manipulations */
      public static final int change_tags_permission_missing = 2131492900;
      public static final int choose_account = 2131492901;
      public static final int close = 2131492902;
      public static final int coming_soon = 2131492903;
      public static final int comments = 2131492904;
      public static final int common_google_play_services_enable_button = 2131492905;
      public static final int common_google_play_services_enable_text = 2131492906;
      public static final int common_google_play_services_enable_title = 2131492907;
      public static final int common_google_play_services_install_button = 2131492908;
      public static final int common_google_play_services_install_text_phone = 2131492909;
      public static final int common_google_play_services_install_text_tablet = 2131492910;
      public static final int common_google_play_services_install_title = 2131492911;
      public static final int common_google_play_services_invalid_account_text = 2131492912;
      public static final int common_google_play_services_invalid_account_title = 2131492913;
      public static final int common_google_play_services_network_error_text = 2131492914;
      public static final int common_google_play_services_network_error_title = 2131492915;
      public static final int common_google_play_services_unknown_issue = 2131492916;
      public static final int common_google_play_services_unsupported_date_text = 2131492917;
      public static final int common_google_play_services_unsupported_text = 2131492918;
      public static final int common_google_play_services_unsupported_title = 2131492919;
      public static final int common_google_play_services_update_button = 2131492920;
      public static final int common_google_play_services_update_text = 2131492921;
      public static final int common_google_play_services_update_title = 2131492922;
      public static final int common_signin_button_text = 2131492923;
      public static final int common_signin_button_text_long = 2131492924;
      public static final int conference_empty = 2131492925;
      public static final int conference_inactive = 2131492926;
      public static final int conference_member_deaf = 2131492927;
      public static final int conference_member_muted = 2131492928;
      public static final int conference_member_talking = 2131492929;
      public static final int conference_members = 2131492930;
      public static final int conference_number_suppressed = 2131492931;
      public static final int conference_numbers = 2131492932;
      public static final int conference_pin = 2131492933;
      public static final int conference_unknown_member = 2131492934;
      public static final int connecting = 2131492935;
      public static final int converting = 2131492936;
      public static final int details_rename = 2131492937;
      public static final int dialog_message_change_description = 2131492938;
      public static final int dialog_title_add_new_share = 2131492939;
      public static final int dialog_title_change_description = 2131492940;
      public static final int dialog_title_change_display_name = 2131492941;
      public static final int dialog_title_change_mail_address = 2131492942;
      public static final int dialog_title_change_tags = 2131492943;
      public static final int dialog_title_change_voice_recorder_pin = 2131492944;
      public static final int dialog_title_modify_share = 2131492945;
      public static final int dialog_title_tag_filter = 2131492946;
      public static final int download = 2131492947;
      public static final int download_progress = 2131492948;
      public static final int dummy = 2131492949;
      public static final int empty = 2131492950;
      public static final int enter_invite_code_title = 2131492951;
      public static final int error = 2131492952;
      public static final int error_accepting_invitation = 2131492953;
      /** Adding comment failed */
      public static final int error_adding_comment_failed = 2131492954;
      public static final int error_changing_account_setting = 2131492955;
      public static final int error_delete_comment_failed = 2131492956;
      /** Deletion of an object failed */
      public static final int error_delete_object_failed = 2131492957;
      public static final int error_during_authentication = 2131492958;
      /** Failed to fetch a new invitation code */
      public static final int error_generating_invitation_code = 2131492959;
      public static final int error_message_access_denied = 2131492960;
      /** Setting the description of an object failed */
      public static final int error_message_setting_description_failed = 2131492961;
      public static final int error_modify_share = 2131492962;
      public static final int error_object_not_found = 2131492963;
      public static final int error_phone_number_invalid = 2131492964;
      /** Status message shown when the fax delivery failed */
      public static final int error_send_fax = 2131492965;
      public static final int error_shares_no_more_links = 2131492966;
      /** Shown when the user scanned an unrecognised QR code */
      public static final int error_unknown_qr_code = 2131492967;
      /** Error message when the voice recorder pin does not match the required format */
      public static final int error_voice_recorder_pin_format = 2131492968;
      public static final int fax_notification = 2131492969;
      public static final int fax_notification_ticker = 2131492970;
      public static final int fax_reports = 2131492971;
      /** Status message for sending a fax */
      public static final int fax_status = 2131492972;
      public static final int fax_status_busy = 2131492973;
      public static final int fax_status_cancelled = 2131492974;
      public static final int fax_status_dialing = 2131492975;
      public static final int fax_status_failed = 2131492976;
      public static final int fax_status_initializing = 2131492977;
      public static final int fax_status_internal_error = 2131492978;
      public static final int fax_status_sending = 2131492979;
      public static final int fax_status_success = 2131492980;
      /** Tooltip string for the hide navigation button */
      public static final int hide_navigation = 2131492981;
      public static final int input_hint_enter_fax_number = 2131492982;
      public static final int input_label_from = 2131492983;
      public static final int input_label_status = 2131492984;
      /** Error message shown when the username/mail does not have the correct format */
      public static final int invalid_email_address = 2131492985;
      /** Error message shown when the username does not have the correct format */
      public static final int invalid_username = 2131492986;
      /** Action title for the invite action */
      public static final int invite = 2131492987;
      public static final int invite_enter_code = 2131492988;
      public static final int location_client_powered_by_google = 2131492989;
      public static final int login = 2131492990;
      public static final int login_failed_check_password = 2131492991;
      public static final int login_failed_check_username = 2131492992;
      public static final int mail_address_change_ack = 2131492993;
      public static final int many_comments = 2131492994;
      /** Error message when the data source for the media player does not exist or cannot be opened */
      public static final int media_player_data_source_failure = 2131492995;
      /** Generic error message when the media player encounters an error. */
      public static final int media_player_error = 2131492996;
      public static final int media_player_play_pause = 2131492997;
      /** Text for the speaker button in the media player */
      public static final int media_player_speaker_toggle = 2131492998;
      public static final int nav_all_objects = 2131492999;
      public static final int nav_conferences = 2131493000;
      public static final int nav_faxes = 2131493001;
      public static final int nav_links = 2131493002;
      public static final int nav_recordings = 2131493003;
      public static final int nav_settings = 2131493004;
      public static final int nav_volumes = 2131493005;
      public static final int no_comments_yet = 2131493006;
      public static final int no_links_yet = 2131493007;
      /** Message when there are no objects matching the current filter settings */
      public static final int no_objects_matching_filters = 2131493008;
      /** Message when there are no objects matching the current search settings or filters */
      public static final int no_objects_matching_search = 2131493009;
      public static final int no_shares = 2131493010;
      public static final int object_type = 2131493011;
      public static final int ok = 2131493012;
      public static final int password_too_long = 2131493013;
      public static final int password_too_short = 2131493014;
      public static final int preview = 2131493015;
      /** Setting category - account details */
      public static final int profile_category_account = 2131493016;
      /** Setting category - miscellaneous */
      public static final int profile_category_misc = 2131493017;
      /** Setting category - velvitra services */
      public static final int profile_category_services = 2131493018;
      /** Setting entry - voice recorder pin */
      public static final int profile_change_voice_recorder_pin = 2131493019;
      public static final int prompt_email = 2131493020;
      public static final int prompt_password = 2131493021;
      /** Status message for a receiving object */
      public static final int receiving = 2131493022;
      public static final int recording_notification = 2131493023;
      public static final int recording_notification_ticker = 2131493024;
      /** Action title for the refresh action */
      public static final int refresh = 2131493025;
      public static final int register_text = 2131493026;
      public static final int scan_qr_code = 2131493027;
      public static final int search = 2131493028;
      public static final int server_url = 2131493029;
      public static final int session_closed_toast = 2131493030;
      public static final int share_level = 2131493031;
      public static final int share_level_propagate = 2131493032;
      public static final int share_level_read = 2131493033;
      public static final int share_level_write = 2131493034;
      public static final int shares = 2131493035;
      /** Tooltip string for the show navigation button */
      public static final int show_navigation = 2131493036;
      public static final int software_licenses = 2131493037;
      public static final int system_tags = 2131493038;
      public static final int tag_all = 2131493039;
      public static final int tag_inbox = 2131493040;
      public static final int tag_outbox = 2131493041;
      public static final int tag_shared = 2131493042;
      public static final int tag_trash = 2131493043;
      public static final int tag_unread = 2131493044;
      public static final int tags = 2131493045;
      public static final int type_not_yet_supported = 2131493046;
      /** Display name for unnamed announcement objects */
      public static final int unnamed_announcement = 2131493047;
      /** Display name for unnamed conferences */
      public static final int unnamed_conference = 2131493048;
      /** Display name for unnamed faxes */
      public static final int unnamed_fax = 2131493049;
      /** Display name for unnamed objects */
      public static final int unnamed_object = 2131493050;
      /** Display name for unnamed recordings */
      public static final int unnamed_recording = 2131493051;
      public static final int user_tags = 2131493052;
      public static final int username_too_long = 2131493053;
      public static final int username_too_short = 2131493054;
      public static final int view = 2131493055;
      public static final int viewer_not_found_message = 2131493056;
      public static final int viewer_not_found_title = 2131493057;
      public static final int voice_recorder_pin_changed = 2131493058;
   }

   public static final class style
   {
      public static final int AppTheme = 2131558400;
      public static final int LoginFormContainer = 2131558401;
      public static final int big_logo = 2131558402;
      public static final int card = 2131558403;
      public static final int cardHeader = 2131558404;
      public static final int navElement = 2131558405;
      public static final int objectSubtitle = 2131558406;
      public static final int objectTitle = 2131558407;
      public static final int tagCategory = 2131558408;
      public static final int tagItem = 2131558409;
   }

   public static final class xml
   {
      public static final int authenticator = 2131034112;
      public static final int contact_sync = 2131034113;
   }

   public static final class styleable
   {
      public static final int[] AdsAttrs = { 2130771968, 2130771969, 2130771970 };

      public static final int AdsAttrs_adSize = 0;

      public static final int AdsAttrs_adSizes = 1;

      public static final int AdsAttrs_adUnitId = 2;

      public static final int[] FlowLayout = { 16842927 };

      public static final int FlowLayout_android_gravity = 0;

      public static final int[] FlowLayout_Layout = { 16842931 };

      public static final int FlowLayout_Layout_android_layout_gravity = 0;

      public static final int[] MapAttrs = { 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984 };

      public static final int MapAttrs_cameraBearing = 1;

      public static final int MapAttrs_cameraTargetLat = 2;

      public static final int MapAttrs_cameraTargetLng = 3;

      public static final int MapAttrs_cameraTilt = 4;

      public static final int MapAttrs_cameraZoom = 5;

      public static final int MapAttrs_mapType = 0;

      public static final int MapAttrs_uiCompass = 6;

      public static final int MapAttrs_uiRotateGestures = 7;

      public static final int MapAttrs_uiScrollGestures = 8;

      public static final int MapAttrs_uiTiltGestures = 9;

      public static final int MapAttrs_uiZoomControls = 10;

      public static final int MapAttrs_uiZoomGestures = 11;

      public static final int MapAttrs_useViewLifecycle = 12;

      public static final int MapAttrs_zOrderOnTop = 13;
   }
}
