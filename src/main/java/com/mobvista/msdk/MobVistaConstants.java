/*
 * Holds compile-time constants (int codes, key strings and the names and values that go with them)
 * next to a set of non-final public static fields: booleans, an int and two URL strings. Those
 * fields act as process-wide settings. The final fields are constant expressions, so Java inlines
 * them into the code that uses them, and changing one means recompiling those users. The non-final
 * fields are shared by every class in the process without locking or volatile. Whatever was
 * written last is what readers see, and a write on one thread is not guaranteed to be visible to
 * another.
 */
package com.mobvista.msdk;

public class MobVistaConstants {

    /**
     * Int constants whose values match their names, 0 through 3. Callers get the literal number
     * compiled in, so these behave exactly like writing 0 to 3 directly.
     */
    public static final int valueZero = 0;
    public static final int valueOne = 1;
    public static final int valueTwo = 2;
    public static final int valueThree = 3;

    /**
     * The plugin names are plain strings compared by content, so a name with different case or
     * spacing matches none of these five values.
     */
    public static final String pluginNameKey = "plugin_name";
    public static final String nativePluginName = "MVNativePlugin";
    public static final String bannerPluginName = "MVBannerPlugin";
    public static final String interstitialPluginName = "MVInterstitialPlugin";
    public static final String wallPluginName = "MVWallPlugin";
    public static final String facebookPluginName = "MVFacebookPlugin";

    public static final String layoutTypeKey = "layout_type";
    public static final String unitIdKey = "unit_id";
    public static final String handlerControllerKey = "handler_controller";
    public static final String adNumKey = "ad_num";
    public static final String adFrameNumKey = "ad_frame_num";

    public static final String wallEntryKey = "wall_entry";
    public static final String wallTitleBackgroundKey = "wall_title_background";
    public static final String wallTitleLogoKey = "wall_title_logo";
    public static final String wallTitleBackgroundIdKey = "wall_title_background_id";
    public static final String wallTitleLogoIdKey = "wall_title_logo_id";
    public static final String wallMainBackgroundIdKey = "wall_main_background_id";
    public static final String wallTabUnselectedTextColorKey = "wall_tab_unselected_text_color";
    public static final String wallTabSelectedTextColorKey = "wall_tab_selected_text_color";
    public static final String wallTabBackgroundIdKey = "wall_tab_background_id";
    public static final String wallButtonBackgroundIdKey = "wall_button_background_id";
    public static final String wallLoadIdKey = "wall_load_id";

    /**
     * Mutable settings that start at true and false. Any class can change them at runtime, and the
     * new value applies to every later reader in the process.
     */
    public static boolean defaultEnabled = true;
    public static boolean debugEnabled = false;

    /**
     * Nine authority key strings, each a distinct literal, so all of them can sit in one map
     * without two entries colliding.
     */
    public static final String authorityAllInfoKey = "authority_all_info";
    public static final String authorityGeneralDataKey = "authority_general_data";
    public static final String authorityDeviceIdKey = "authority_device_id";
    public static final String authorityGpsKey = "authority_gps";
    public static final String authorityImeiMacKey = "authority_imei_mac";
    public static final String authorityAndroidIdKey = "authority_android_id";
    public static final String authorityAppListKey = "authority_applist";
    public static final String authorityAppDownloadKey = "authority_app_download";
    public static final String authorityAppProgressKey = "authority_app_progress";

    /**
     * countOne and countZero have the same values as valueOne and valueZero, so code can compare
     * either group against the other.
     */
    public static final int countOne = 1;
    public static final int countZero = 0;

    /**
     * Both URL strings are non-final, so any code can reassign them, and later readers get the
     * replacement.
     */
    public static String authorizationUrl = "http://hybird.adnetwork.example/rv/authoriztion.html";
    public static String authorizationTextUrl = "file:////android_asset/mobvista_jscommon_authtext.html";

    public static final String popupUnsupportedMessage = "Temporarily does not support the popup window";

    public static final String facebookPlacementIdKey = "facebook_placementid";
    public static final String mobvistaAppIdKey = "mobvista_appid";
    public static final String mobvistaAppKeyKey = "mobvista_appkey";
    public static final String mobvistaAppStartupCrashKey = "mobvista_appstartupcarsh";

    public static final String admobUnitIdKey = "admob_unitid";
    public static final String admobTypeKey = "admob_type";
    /**
     * admobTypeAltKey holds the same string as admobTypeKey, so a map entry written under one
     * constant is read back under the other.
     */
    public static final String admobTypeAltKey = "admob_type";
    public static final String admobContentKey = "admob_content";
    public static final String emptyValue = "";

    public static final String mytargetUnitIdKey = "mytarget_unitid";

    public static final String wallStatusColorKey = "wall_status_color";
    public static final String wallNavigationColorKey = "wall_navigation_color";
    public static final String wallTitleBackgroundColorKey = "wall_title_background_color";
    public static final String mediaCacheFlagKey = "MediaCacheFlag";
    public static final String wallTitleLogoTextKey = "wall_title_logo_text";
    public static final String wallTitleLogoTextSizeKey = "wall_title_logo_text_size";
    public static final String wallTitleLogoTextColorKey = "wall_title_logo_text_color";
    public static final String wallTitleLogoTextTypefaceKey = "wall_title_logo_text_typeface";


    /**
     * codeOne through codeFive are 1 to 5. The size and page constants at the end of the class are
     * defined from these, so changing a code value moves those as well.
     */
    public static final int codeOne = 1;
    public static final int codeTwo = 2;
    public static final int codeThree = 3;
    public static final int codeFour = 4;
    public static final int codeFive = 5;


    public static final String preloadResultListenerKey = "preload_result_listener";
    /**
     * preloadDone and appConfigured start false and are ordinary mutable statics, shared by every
     * reader in the process.
     */
    public static boolean preloadDone = false;
    public static final String keyWordKey = "key_word";
    public static final String appIdKey = "app_id";
    public static final String appKeyKey = "app_key";
    public static boolean appConfigured = false;


    public static final String videoFeedsMainColorKey = "video_feeds_main_color";

    public static final String videoFeedsTitleFontKey = "video_feeds_title_font";
    public static final String videoFeedsTitleSizeKey = "video_feeds_title_size";
    public static final String videoFeedsTitleColorKey = "video_feeds_title_color";

    public static final String videoFeedsDescFontKey = "video_feeds_desc_font";
    public static final String videoFeedsDescSizeKey = "video_feeds_desc_size";
    public static final String videoFeedsDescColorKey = "video_feeds_desc_color";

    public static final String wallTabLineBackgroundIdKey = "wall_tab_line_background_id";
    public static final String wallFacebookPlacementIdKey = "wall_facebook_placement_id";
    public static final String wallCurrentTabIdKey = "wall_current_tab_id";

    public static final String categoryKey = "catetory";
    /**
     * These are the strings "1" and "2", not ints, so they never equal the int constants with the
     * same numbers, and a map keyed or valued by one type will not match the other.
     */
    public static final String typeOneValue = "1";
    public static final String typeTwoValue = "2";
    public static final String imageViewValue = "imageview";
    public static final String newTipValue = "newtip";


    /**
     * Int constants equal to the ordinal in their name: typeSecond is 2 and typeThird is 3. The
     * mode group below is 1, 2, 3, 6 and 7, and declaring modeSecond after modeThird does not
     * change its value.
     */
    public static final int typeSecond = 2;
    public static final int typeThird = 3;


    public static final String nativeInfoKey = "native_info";

    public static final int modeFirst = 1;
    public static final int modeThird = 3;


    public static final int modeSecond = 2;

    public static final int modeSixth = 6;
    public static final int modeSeventh = 7;


    /**
     * Mutable flags starting at true, false and true. Any caller can change them, and the change
     * affects all later reads.
     */
    public static boolean cacheEnabled = true;
    public static boolean forceFlag = false;
    public static boolean streamEnabled = true;


    /**
     * A mutable int that starts at 8000. Its unit depends on the code that reads it, and one
     * assignment changes it for every later reader.
     */
    public static int requestTimeout = 8000;


    public static final String isPreloadImgKey = "isPreloadImg";
    public static final String cancelAdmobDownloadImageKey = "cancel_admob_audo_download_image";


    public static boolean autoPlayEnabled = true;


    /**
     * skipFlag and muteFlag have no initializer, so Java starts them at false until some code
     * assigns them.
     */
    public static boolean skipFlag;

    public static boolean muteFlag;

    public static final String applicationIdKey = "applicationID";

    public static final String videoFeedsCtaColorKey = "video_feeds_cta_color";


    /**
     * Starts false and, like the other non-final statics, can be set by any class.
     */
    public static boolean expandedFlag = false;

    public static final String offerwallUserIdKey = "offerwall_user_id";
    public static final String offerwallTextKey = "offerwall_text";
    public static final String offerwallFontSizeKey = "offerwall_font_size";
    public static final String offerwallFontTypefaceKey = "offerwall_foint_typeface";
    public static final String offerwallTitleFontColorKey = "offerwall_title_font_color";
    public static final String offerwallBackgroundColorKey = "offerwall_backgroud_color";
    public static final String offerwallRewardVideoWarnTextKey = "offerwall_reward_video_wanr_text";
    public static final String offerwallRewardVideoStopTextKey = "offerwall_reward_video_stop_text";
    public static final String offerwallRewardVideoResumeTextKey = "offerwall_reward_video_resume_text";



    public static final String openWarnKey = "open_warn";

    public static final String appwallViewLoadResultListenerKey = "appwall_view_load_result_listener";



    public static final String wallViewPagerNoScrollKey = "wall_view_viewpager_noscroll";
    /**
     * A mutable flag that starts true, separate from the string key declared just above it.
     */
    public static boolean scrollEnabled = true;
    public static final String nativeVideoWidthKey = "native_video_width";
    public static final String nativeVideoHeightKey = "native_video_height";

    public static final String videoSupportKey = "videoSupport";

    public static final String apiVersion = "2.0";

    public static final String wallTabShapeColorKey = "wall_tab_shape_color";

    public static final String wallTabShapeHeightKey = "wall_tab_shape_height";

    /**
     * sizeFirst and sizeOne both equal codeOne (1), and sizeSecond and sizeTwo both equal codeTwo
     * (2), so each pair is interchangeable. They remain compile-time constants because their
     * initializers are constant expressions.
     */
    public static final int sizeFirst = MobVistaConstants.codeOne;
    public static final int sizeSecond = MobVistaConstants.codeTwo;
    public static final int sizeZero = 0;
    public static final int sizeOne = MobVistaConstants.codeOne;
    public static final int sizeTwo = MobVistaConstants.codeTwo;


    /**
     * pageThird is 3 and pageFourth is 4, taken from codeThree and codeFour.
     */
    public static final int pageThird = MobVistaConstants.codeThree;
    public static final int pageFourth = MobVistaConstants.codeFour;

}
