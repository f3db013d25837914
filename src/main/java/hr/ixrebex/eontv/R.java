package hr.ixrebex.eontv;

/**
 * Automatic generated file. DO NOT MODIFY
 */
public final class R {
  private R() {
  }

  public static final class color {
    public static int cl_blue = 2131099691;

    public static int cl_blue_dark = 2131099692;

    public static int cl_blue_rail = 2131099693;

    public static int cl_content = 2131099694;

    public static int cl_divider = 2131099695;

    public static int cl_focus = 2131099696;

    public static int cl_focus_soft = 2131099697;

    public static int cl_focus_text_dim = 2131099698;

    public static int cl_panel = 2131099699;

    public static int cl_text = 2131099700;

    public static int cl_text_dim = 2131099701;

    public static int classic_text = 2131099702;

    public static int classic_text_dim = 2131099703;

    public static int eon_accent = 2131099708;

    public static int eon_accent_dim = 2131099709;

    public static int eon_bg = 2131099710;

    public static int eon_bg_dark = 2131099711;

    public static int eon_surface = 2131099712;

    public static int eon_text = 2131099713;

    public static int eon_text_dim = 2131099714;

    public static int white = 2131099818;

    private color() {
    }
  }

  public static final class drawable {
    public static int app_banner = 2131230801;

    public static int back_btn_bg = 2131230802;

    public static int bg_gradient = 2131230803;

    public static int cat_chip_bg = 2131230812;

    public static int classic_row_bg = 2131230813;

    public static int col_shadow = 2131230814;

    public static int day_chip_bg = 2131230817;

    public static int epg_block_bg = 2131230818;

    public static int guide_item_bg = 2131230900;

    public static int ic_back = 2131230901;

    public static int ic_guide = 2131230908;

    public static int ic_search = 2131230909;

    public static int ic_settings = 2131230910;

    public static int info_panel_bg = 2131230912;

    public static int jump_overlay_bg = 2131230913;

    public static int mini_guide_bg = 2131230964;

    public static int mini_guide_row_bg = 2131230965;

    public static int player_scrim_bottom = 2131230979;

    public static int preview_bg = 2131230980;

    public static int rail_icon_bg = 2131230981;

    public static int search_bar_bg = 2131230982;

    public static int setting_row_bg = 2131230983;

    public static int settings_card_bg = 2131230984;

    public static int skel_bar = 2131230985;

    public static int splash_logo = 2131230986;

    public static int track_row_bg = 2131230990;

    public static int tv_banner = 2131230991;

    private drawable() {
    }
  }

  public static final class id {
    public static int backBtn = 2131427421;

    public static int blockRow = 2131427434;

    public static int blockTime = 2131427435;

    public static int blockTitle = 2131427436;

    public static int captureOverlay = 2131427459;

    public static int catChip = 2131427461;

    public static int catName = 2131427462;

    public static int catchupBar = 2131427463;

    public static int catchupEnd = 2131427464;

    public static int catchupPos = 2131427465;

    public static int catchupSeek = 2131427466;

    public static int catchupTitle = 2131427467;

    public static int categoryColumn = 2131427468;

    public static int categoryHeader = 2131427469;

    public static int chLogo = 2131427473;

    public static int chName = 2131427474;

    public static int chNow = 2131427475;

    public static int chNum = 2131427476;

    public static int chText = 2131427477;

    public static int channelColumn = 2131427481;

    public static int channelHeader = 2131427482;

    public static int channelJumpOverlay = 2131427483;

    public static int dayBar = 2131427513;

    public static int dayDate = 2131427514;

    public static int dayName = 2131427515;

    public static int detailDesc = 2131427524;

    public static int detailMeta = 2131427525;

    public static int detailNext = 2131427526;

    public static int detailPane = 2131427527;

    public static int detailPoster = 2131427528;

    public static int detailPreview = 2131427529;

    public static int detailProgress = 2131427530;

    public static int detailTitle = 2131427531;

    public static int error = 2131427567;

    public static int gLogo = 2131427635;

    public static int gName = 2131427636;

    public static int gNum = 2131427637;

    public static int guideChannel = 2131427650;

    public static int guideList = 2131427651;

    public static int guideProgress = 2131427652;

    public static int headerRow = 2131427673;

    public static int headerScroll = 2131427674;

    public static int infoChannel = 2131427690;

    public static int infoPanel = 2131427692;

    public static int infoProgram = 2131427693;

    public static int infoProgress = 2131427694;

    public static int itemBadge = 2131427702;

    public static int itemTime = 2131427703;

    public static int itemTitle = 2131427704;

    public static int logClear = 2131427749;

    public static int logCopy = 2131427750;

    public static int logRefresh = 2131427751;

    public static int logScroll = 2131427752;

    public static int logText = 2131427753;

    public static int main_browse_container = 2131427757;

    public static int mapContainer = 2131427760;

    public static int menuIcon = 2131427775;

    public static int menuLabel = 2131427776;

    public static int mgLogo = 2131427778;

    public static int mgName = 2131427779;

    public static int mgNow = 2131427780;

    public static int mgNum = 2131427781;

    public static int miniGuide = 2131427783;

    public static int nowLine = 2131427798;

    public static int password = 2131427811;

    public static int pgTag = 2131427816;

    public static int pgTime = 2131427817;

    public static int pgTitle = 2131427818;

    public static int playerProgress = 2131427824;

    public static int playerView = 2131427825;

    public static int previewBadge = 2131427830;

    public static int previewSpinner = 2131427831;

    public static int programEmpty = 2131427832;

    public static int programHeader = 2131427833;

    public static int programListPane = 2131427834;

    public static int programProgress = 2131427835;

    public static int programSkeleton = 2131427836;

    public static int progress = 2131427837;

    public static int railGuide = 2131427841;

    public static int railSearch = 2131427842;

    public static int railSettings = 2131427843;

    public static int rowScroll = 2131427851;

    public static int rvCategory = 2131427855;

    public static int rvChannel = 2131427856;

    public static int rvDay = 2131427857;

    public static int rvProgram = 2131427858;

    public static int rvRows = 2131427859;

    public static int searchEmpty = 2131427866;

    public static int searchInput = 2131427867;

    public static int searchResults = 2131427868;

    public static int settingLabel = 2131427885;

    public static int settingValue = 2131427886;

    public static int settingsContainer = 2131427887;

    public static int signIn = 2131427894;

    public static int tracksContainer = 2131427954;

    public static int tracksPanel = 2131427955;

    public static int username = 2131427965;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_channel_guide = 2131623964;

    public static int activity_classic = 2131623965;

    public static int activity_grid_epg = 2131623966;

    public static int activity_log = 2131623967;

    public static int activity_login = 2131623968;

    public static int activity_main = 2131623969;

    public static int activity_player = 2131623970;

    public static int activity_remote_map = 2131623971;

    public static int activity_search = 2131623972;

    public static int activity_settings = 2131623973;

    public static int item_classic_category = 2131623987;

    public static int item_classic_channel = 2131623988;

    public static int item_classic_day = 2131623989;

    public static int item_classic_program = 2131623990;

    public static int item_day = 2131623991;

    public static int item_epg_block = 2131623992;

    public static int item_epg_channel_row = 2131623993;

    public static int item_guide = 2131623994;

    public static int item_header = 2131623995;

    public static int item_menu_card = 2131623996;

    public static int item_mini_guide = 2131623997;

    public static int item_setting_header = 2131623998;

    public static int item_setting_row = 2131623999;

    public static int item_settings_card = 2131624000;

    public static int program_skeleton = 2131624075;

    private layout() {
    }
  }

  public static final class string {
    public static int app_name = 2131820572;

    public static int guide = 2131820632;

    public static int loading = 2131820671;

    public static int login_hint = 2131820672;

    public static int logout = 2131820673;

    public static int more = 2131820674;

    public static int no_channels = 2131820675;

    public static int password = 2131820677;

    public static int retry = 2131820678;

    public static int settings = 2131820680;

    public static int sign_in = 2131820681;

    public static int signing_in = 2131820682;

    public static int username = 2131820684;

    private string() {
    }
  }

  public static final class style {
    public static int ClassicColHeader = 2131886248;

    public static int SettingLabel = 2131886308;

    public static int SettingRow = 2131886309;

    public static int SettingValue = 2131886310;

    public static int SkelRow = 2131886311;

    public static int SkelTime = 2131886312;

    public static int SkelTitle = 2131886313;

    public static int Theme_EonTv = 2131886421;

    public static int Theme_EonTv_Classic = 2131886422;

    public static int Theme_EonTv_Login = 2131886423;

    public static int Theme_EonTv_Player = 2131886424;

    public static int Theme_EonTv_Settings = 2131886425;

    public static int Theme_EonTv_Splash = 2131886426;

    private style() {
    }
  }

  public static final class xml {
    public static int file_paths = 2132082688;

    private xml() {
    }
  }
}
