package com.garvolix.app;

public final class R {

  private R() {
  }

  public static final class color {

    public static int background = 2131099677;

    public static int background_dark = 2131099678;

    public static int badge_4k = 2131099683;

    public static int badge_hd = 2131099684;

    public static int badge_vip = 2131099685;

    public static int black = 2131099686;

    public static int card = 2131099697;

    public static int card_background = 2131099698;

    public static int card_focus = 2131099699;

    public static int colorFocus = 2131099704;

    public static int colorWhite = 2131099705;

    public static int color_dialog_btn_cancel_text = 2131099706;

    public static int color_dialog_btn_confirm_text = 2131099707;

    public static int divider = 2131099750;

    public static int error = 2131099751;

    public static int filter_cyan = 2131099762;

    public static int filter_glass_bg = 2131099763;

    public static int filter_glass_border = 2131099764;

    public static int filter_glow = 2131099765;

    public static int filter_navy = 2131099766;

    public static int filter_purple = 2131099767;

    public static int filter_purple_dark = 2131099768;

    public static int filter_tag_gradient_end = 2131099769;

    public static int filter_tag_gradient_start = 2131099770;

    public static int focus_border = 2131099771;

    public static int focus_glow = 2131099772;

    public static int live = 2131099830;

    public static int overlay = 2131100485;

    public static int primary = 2131100486;

    public static int primary_dark = 2131100487;

    public static int primary_light = 2131100490;

    public static int scrim = 2131100499;

    public static int success = 2131100504;

    public static int surface = 2131100505;

    public static int surface_light = 2131100506;

    public static int tab_normal = 2131100513;

    public static int tab_selected = 2131100514;

    public static int text_disabled = 2131100515;

    public static int text_primary = 2131100516;

    public static int text_secondary = 2131100517;

    public static int text_tertiary = 2131100518;

    public static int transparent = 2131100521;

    public static int warning = 2131100522;

    public static int white = 2131100523;

    private color() {
    }
  }

  public static final class dimen {

    public static int card_height = 2131165266;

    public static int card_radius = 2131165267;

    public static int card_spacing = 2131165268;

    public static int card_width = 2131165269;

    public static int detail_button_height = 2131165330;

    public static int detail_button_padding_h = 2131165331;

    public static int detail_button_text_size = 2131165332;

    public static int detail_meta_size = 2131165333;

    public static int detail_padding = 2131165334;

    public static int detail_poster_width_percent = 2131165335;

    public static int detail_tab_text_size = 2131165336;

    public static int detail_title_size = 2131165337;

    public static int detail_top_section_height_percent = 2131165338;

    public static int episode_height = 2131165341;

    public static int episode_width = 2131165342;

    public static int focus_scale = 2131165381;

    public static int icon_size = 2131165389;

    public static int poster_glow = 2131166266;

    public static int poster_height = 2131166267;

    public static int poster_width = 2131166268;

    public static int spacing_lg = 2131166269;

    public static int spacing_md = 2131166270;

    public static int spacing_sm = 2131166271;

    public static int spacing_xl = 2131166272;

    public static int spacing_xs = 2131166273;

    public static int tab_height = 2131166274;

    public static int tab_padding_h = 2131166275;

    public static int tab_padding_v = 2131166276;

    public static int tab_radius = 2131166277;

    public static int text_body = 2131166278;

    public static int text_caption = 2131166279;

    public static int text_small = 2131166280;

    public static int text_subtitle = 2131166281;

    public static int text_title = 2131166282;

    public static int top_bar_height = 2131166291;

    private dimen() {
    }
  }

  public static final class drawable {

    public static int app_banner = 2131230839;

    public static int bg_button_keyboard_toggle = 2131230842;

    public static int bg_button_outline = 2131230843;

    public static int bg_button_primary = 2131230844;

    public static int bg_button_secondary = 2131230845;

    public static int bg_card = 2131230846;

    public static int bg_category_selector = 2131230847;

    public static int bg_category_tab = 2131230848;

    public static int bg_category_tab_new = 2131230849;

    public static int bg_clear_all_button = 2131230850;

    public static int bg_collect_button = 2131230851;

    public static int bg_count_badge = 2131230852;

    public static int bg_dialog_btn_cancel = 2131230853;

    public static int bg_dialog_btn_confirm = 2131230854;

    public static int bg_dialog_list_item = 2131230855;

    public static int bg_episode = 2131230856;

    public static int bg_episode_item = 2131230857;

    public static int bg_episode_page = 2131230858;

    public static int bg_favorite_badge = 2131230859;

    public static int bg_favorite_card = 2131230860;

    public static int bg_filter_chip_focused = 2131230861;

    public static int bg_filter_chip_normal = 2131230862;

    public static int bg_filter_chip_selected = 2131230863;

    public static int bg_filter_normal = 2131230864;

    public static int bg_filter_selected = 2131230865;

    public static int bg_filter_tag = 2131230866;

    public static int bg_filter_tag_selector = 2131230867;

    public static int bg_filter_video_card = 2131230868;

    public static int bg_genre_tag = 2131230869;

    public static int bg_glass_effect = 2131230870;

    public static int bg_history_tag = 2131230871;

    public static int bg_icon_selector = 2131230872;

    public static int bg_iptv_channel_card = 2131230873;

    public static int bg_iptv_group_pill = 2131230874;

    public static int bg_iptv_item_selector = 2131230875;

    public static int bg_item_focusable = 2131230876;

    public static int bg_keyboard_key = 2131230877;

    public static int bg_live_drawer = 2131230878;

    public static int bg_live_filter_pill = 2131230879;

    public static int bg_live_match_card = 2131230880;

    public static int bg_live_osd_banner = 2131230881;

    public static int bg_live_stream_pill = 2131230882;

    public static int bg_modern_button = 2131230883;

    public static int bg_modern_dialog = 2131230884;

    public static int bg_nav_selector = 2131230885;

    public static int bg_play_button = 2131230886;

    public static int bg_player_button_focus = 2131230887;

    public static int bg_player_text_focus = 2131230888;

    public static int bg_poster_border = 2131230889;

    public static int bg_search_card = 2131230890;

    public static int bg_search_input = 2131230891;

    public static int bg_seek_indicator = 2131230892;

    public static int bg_source_item = 2131230893;

    public static int bg_tab = 2131230894;

    public static int bg_tab_focusable = 2131230895;

    public static int bg_tab_selected = 2131230896;

    public static int bg_tab_underline = 2131230897;

    public static int bg_tag = 2131230898;

    public static int gradient_bottom = 2131230991;

    public static int gradient_detail_overlay = 2131230992;

    public static int gradient_top = 2131230993;

    public static int ic_back = 2131230995;

    public static int ic_close_tag = 2131231004;

    public static int ic_launcher = 2131231006;

    public static int ic_launcher_round = 2131231007;

    public static int ic_live_sports = 2131231008;

    public static int ic_qr_code = 2131231016;

    public static int ic_search = 2131231017;

    public static int ic_tv_placeholder = 2131231019;

    public static int ic_update_icon = 2131231020;

    public static int placeholder_poster = 2131231143;

    public static int qr_code_telegram = 2131231144;

    public static int update_seekbar_progress = 2131231148;

    private drawable() {
    }
  }

  public static final class id {

    public static int ad_iv_qrcode = 2131427409;

    public static int ad_tv_title = 2131427410;

    public static int banner_container = 2131427433;

    public static int btn_activate = 2131427458;

    public static int btn_back = 2131427459;

    public static int btn_clear_all = 2131427460;

    public static int btn_clear_history = 2131427461;

    public static int btn_close = 2131427462;

    public static int btn_collect = 2131427463;

    public static int btn_favorites = 2131427464;

    public static int btn_filter = 2131427465;

    public static int btn_forward = 2131427466;

    public static int btn_history = 2131427467;

    public static int btn_next = 2131427468;

    public static int btn_orientation = 2131427469;

    public static int btn_orientation_bottom = 2131427470;

    public static int btn_play = 2131427471;

    public static int btn_play_pause = 2131427472;

    public static int btn_player = 2131427473;

    public static int btn_prev = 2131427474;

    public static int btn_qr_code = 2131427475;

    public static int btn_ratio = 2131427476;

    public static int btn_remove_tag = 2131427477;

    public static int btn_retry = 2131427478;

    public static int btn_rewind = 2131427479;

    public static int btn_search = 2131427480;

    public static int btn_settings = 2131427481;

    public static int btn_sort = 2131427482;

    public static int btn_source = 2131427483;

    public static int btn_source_selector = 2131427484;

    public static int btn_speed = 2131427485;

    public static int btn_switch_decoder = 2131427486;

    public static int btn_switch_language = 2131427487;

    public static int btn_switch_orientation = 2131427488;

    public static int btn_switch_player = 2131427489;

    public static int btn_toggle_keyboard = 2131427490;

    public static int btn_toggle_keyboard_bottom = 2131427491;

    public static int category_scroll = 2131427500;

    public static int category_tabs = 2131427501;

    public static int content_container = 2131427528;

    public static int controls_overlay = 2131427539;

    public static int detail_root = 2131427563;

    public static int dialog_btn_cancel = 2131427575;

    public static int dialog_btn_confirm = 2131427576;

    public static int dialog_btn_negative = 2131427577;

    public static int dialog_btn_positive = 2131427578;

    public static int dialog_btn_qr = 2131427579;

    public static int dialog_input_edit = 2131427581;

    public static int dialog_input_title = 2131427582;

    public static int dialog_list_container = 2131427583;

    public static int dialog_list_item = 2131427584;

    public static int dialog_list_title = 2131427585;

    public static int dialog_message = 2131427586;

    public static int dialog_title = 2131427587;

    public static int empty_state = 2131427615;

    public static int error_overlay = 2131427623;

    public static int et_cms_url = 2131427624;

    public static int et_invite_code = 2131427625;

    public static int et_search = 2131427626;

    public static int exo_player_view = 2131427659;

    public static int exo_touch_overlay = 2131427676;

    public static int filter_all = 2131427689;

    public static int filter_anime = 2131427690;

    public static int filter_container = 2131427691;

    public static int filter_movie = 2131427692;

    public static int filter_tv = 2131427693;

    public static int filter_variety = 2131427694;

    public static int fl_search_content = 2131427704;

    public static int gradient_overlay = 2131427716;

    public static int guideline_end = 2131427748;

    public static int guideline_start = 2131427749;

    public static int guideline_top_section = 2131427750;

    public static int ijk_surface_view = 2131427765;

    public static int iv_away_logo = 2131427781;

    public static int iv_background_blur = 2131427782;

    public static int iv_home_logo = 2131427783;

    public static int iv_logo = 2131427784;

    public static int iv_poster = 2131427785;

    public static int iv_qr_code = 2131427786;

    public static int iv_search_icon = 2131427787;

    public static int iv_seek_icon = 2131427788;

    public static int iv_telegram_qr = 2131427789;

    public static int layout_empty = 2131427795;

    public static int layout_tags_section = 2131427796;

    public static int ll_builtin_keyboard_layout = 2131427837;

    public static int ll_buttons = 2131427838;

    public static int ll_history_section = 2131427839;

    public static int ll_iptv_osd = 2131427840;

    public static int ll_keyboard_container = 2131427841;

    public static int ll_live_osd = 2131427842;

    public static int ll_results_container = 2131427843;

    public static int ll_source_row = 2131427844;

    public static int ll_suggestions_container = 2131427845;

    public static int ll_tabs_row = 2131427846;

    public static int ll_tags = 2131427847;

    public static int loading_overlay = 2131427848;

    public static int menu_panel = 2131427893;

    public static int nav_iptv = 2131427929;

    public static int nav_live = 2131427930;

    public static int nav_vod = 2131427931;

    public static int pb_loading = 2131427985;

    public static int pb_search_loading = 2131427986;

    public static int player_view = 2131427995;

    public static int progress = 2131428001;

    public static int progress_loading = 2131428004;

    public static int qrcode_root = 2131428005;

    public static int rows_container = 2131428022;

    public static int rv_category_filter = 2131428023;

    public static int rv_channels = 2131428024;

    public static int rv_episode_pages = 2131428025;

    public static int rv_episodes = 2131428026;

    public static int rv_favorites = 2131428027;

    public static int rv_filter_chips = 2131428028;

    public static int rv_filter_tags = 2131428029;

    public static int rv_groups = 2131428030;

    public static int rv_history = 2131428031;

    public static int rv_hot_rank = 2131428032;

    public static int rv_keyboard = 2131428033;

    public static int rv_oneball_sub_filter = 2131428034;

    public static int rv_results = 2131428035;

    public static int rv_sources = 2131428036;

    public static int rv_videos = 2131428037;

    public static int seek_bar = 2131428061;

    public static int seek_overlay = 2131428062;

    public static int setting_check_update = 2131428068;

    public static int setting_clear_cache = 2131428069;

    public static int setting_cms_url = 2131428070;

    public static int setting_dns = 2131428071;

    public static int setting_keyboard_mode = 2131428072;

    public static int setting_player_engine = 2131428073;

    public static int splash_app_name = 2131428093;

    public static int splash_copyright = 2131428094;

    public static int splash_logo_container = 2131428095;

    public static int splash_lottie = 2131428096;

    public static int splash_subtitle = 2131428097;

    public static int subtype_scroll = 2131428119;

    public static int subtype_tabs = 2131428120;

    public static int surface_play = 2131428122;

    public static int sv_description = 2131428124;

    public static int tab_episodes = 2131428126;

    public static int tab_episodes_indicator = 2131428127;

    public static int tab_episodes_text = 2131428128;

    public static int tab_intro = 2131428129;

    public static int tab_intro_indicator = 2131428130;

    public static int tab_intro_text = 2131428131;

    public static int top_bar = 2131428173;

    public static int tv_announcement = 2131428186;

    public static int tv_area = 2131428187;

    public static int tv_away_name = 2131428188;

    public static int tv_badge = 2131428189;

    public static int tv_channel_num = 2131428190;

    public static int tv_channel_title = 2131428191;

    public static int tv_chip_label = 2131428192;

    public static int tv_chip_value = 2131428193;

    public static int tv_cms_url = 2131428194;

    public static int tv_count = 2131428195;

    public static int tv_current = 2131428196;

    public static int tv_date = 2131428197;

    public static int tv_description = 2131428198;

    public static int tv_dns = 2131428199;

    public static int tv_duration = 2131428200;

    public static int tv_episode = 2131428201;

    public static int tv_error = 2131428202;

    public static int tv_filter_item = 2131428203;

    public static int tv_group_name = 2131428204;

    public static int tv_history = 2131428205;

    public static int tv_home_name = 2131428206;

    public static int tv_key = 2131428207;

    public static int tv_keyboard_mode = 2131428208;

    public static int tv_live_item_title = 2131428209;

    public static int tv_live_menu = 2131428210;

    public static int tv_live_recycler_view_sub_title = 2131428211;

    public static int tv_live_recycler_view_title = 2131428212;

    public static int tv_loading = 2131428213;

    public static int tv_match_time = 2131428214;

    public static int tv_menu_title = 2131428215;

    public static int tv_meta = 2131428216;

    public static int tv_more = 2131428217;

    public static int tv_name = 2131428218;

    public static int tv_osd_channel = 2131428219;

    public static int tv_osd_info = 2131428220;

    public static int tv_osd_num = 2131428221;

    public static int tv_osd_stream = 2131428222;

    public static int tv_osd_title = 2131428223;

    public static int tv_page = 2131428224;

    public static int tv_player_engine = 2131428225;

    public static int tv_rank = 2131428226;

    public static int tv_remarks = 2131428227;

    public static int tv_result_count = 2131428228;

    public static int tv_result_title = 2131428229;

    public static int tv_row_title = 2131428230;

    public static int tv_seek_time = 2131428231;

    public static int tv_server_address = 2131428232;

    public static int tv_source = 2131428233;

    public static int tv_source_label = 2131428234;

    public static int tv_status_badge = 2131428235;

    public static int tv_tag1 = 2131428236;

    public static int tv_tag2 = 2131428237;

    public static int tv_tag_label = 2131428238;

    public static int tv_time = 2131428239;

    public static int tv_title = 2131428240;

    public static int tv_version = 2131428241;

    public static int tv_year = 2131428242;

    public static int update_btn_container = 2131428247;

    public static int update_btn_later = 2131428248;

    public static int update_btn_manual = 2131428249;

    public static int update_btn_now = 2131428250;

    public static int update_info_container = 2131428251;

    public static int update_progress_bar = 2131428252;

    public static int update_progress_container = 2131428253;

    public static int update_root = 2131428254;

    public static int update_tv_message = 2131428255;

    public static int update_tv_progress_percent = 2131428256;

    public static int update_tv_progress_title = 2131428257;

    public static int update_tv_title = 2131428258;

    public static int video_card_root = 2131428261;

    private id() {
    }
  }

  public static final class layout {

    public static int activity_auth = 2131623964;

    public static int activity_favorites = 2131623965;

    public static int activity_filter = 2131623966;

    public static int activity_iptv = 2131623967;

    public static int activity_live_tv = 2131623968;

    public static int activity_main = 2131623969;

    public static int activity_playback_history = 2131623970;

    public static int activity_player = 2131623971;

    public static int activity_qrcode = 2131623972;

    public static int activity_search = 2131623973;

    public static int activity_settings = 2131623974;

    public static int activity_splash = 2131623975;

    public static int activity_update = 2131623976;

    public static int activity_video_detail = 2131623977;

    public static int dialog_modern_confirm = 2131623994;

    public static int dialog_modern_input = 2131623995;

    public static int dialog_modern_list = 2131623996;

    public static int dialog_modern_list_item = 2131623997;

    public static int dialog_remote_keyboard = 2131623998;

    public static int dialog_seek_progress = 2131623999;

    public static int fragment_category = 2131624010;

    public static int fragment_home = 2131624011;

    public static int item_episode = 2131624014;

    public static int item_episode_page = 2131624015;

    public static int item_favorite_card = 2131624016;

    public static int item_filter = 2131624017;

    public static int item_filter_chip = 2131624018;

    public static int item_filter_tag = 2131624019;

    public static int item_filter_video = 2131624020;

    public static int item_history_tag = 2131624021;

    public static int item_hot_rank = 2131624022;

    public static int item_keyboard_key = 2131624023;

    public static int item_live_match = 2131624024;

    public static int item_live_title = 2131624025;

    public static int item_m3u_channel = 2131624026;

    public static int item_m3u_group = 2131624027;

    public static int item_search_result = 2131624028;

    public static int item_source = 2131624029;

    public static int item_video_card = 2131624030;

    public static int item_video_row = 2131624031;

    public static int layout_top_bar = 2131624032;

    private layout() {
    }
  }

  public static final class raw {

    public static int splash_animation = 2131820548;

    private raw() {
    }
  }

  public static final class string {

    public static int app_name = 2131886108;

    public static int btn_favorite = 2131886116;

    public static int btn_order = 2131886117;

    public static int btn_play = 2131886118;

    public static int btn_reverse = 2131886119;

    public static int cat_anime = 2131886127;

    public static int cat_drama = 2131886128;

    public static int cat_featured = 2131886129;

    public static int cat_movies = 2131886130;

    public static int cat_tv = 2131886131;

    public static int cat_variety = 2131886132;

    public static int loading = 2131886237;

    public static int nav_favorites = 2131886338;

    public static int nav_history = 2131886339;

    public static int nav_iptv = 2131886340;

    public static int nav_live = 2131886341;

    public static int nav_search = 2131886342;

    public static int nav_settings = 2131886343;

    public static int nav_vod = 2131886344;

    public static int network_error = 2131886345;

    public static int no_data = 2131886346;

    public static int player_error = 2131886353;

    public static int player_loading = 2131886354;

    public static int tab_episodes = 2131886362;

    public static int tab_related = 2131886363;

    public static int tab_synopsis = 2131886364;

    private string() {
    }
  }

  public static final class style {

    public static int CategoryTab = 2131951906;

    public static int EpisodeButton = 2131951907;

    public static int PrimaryButton = 2131951974;

    public static int Theme_GarvoLix = 2131952316;

    public static int Theme_GarvoLix_Fullscreen = 2131952317;

    public static int Theme_GarvoLix_Splash = 2131952318;

    public static int VideoCard = 2131952433;

    private style() {
    }
  }

  public static final class xml {

    public static int file_paths = 2132148224;

    public static int network_security_config = 2132148225;

    private xml() {
    }
  }
}
