/*
 * Holds values shared across the SDK: server endpoint URLs, the SDK version in string and numeric
 * form, JSON field keys, handler message codes, ad type codes, button sizes, and delays in
 * milliseconds. Two mutable static lists record click and impression ids that have already been
 * reported, for the whole process. A few fields, such as ISGDT, CLOSE_BUTTON and
 * video_interstitia_full, are not final and can be changed at runtime.
 */
package com.altavel.adsdk;

import java.util.ArrayList;

public class Constants {

    /**
     * Being a compile-time constant, switching it means rebuilding the SDK.
     */
    public static final boolean DebugMode = false; // debug模式与非debug模式切换

    public static final String SIGNIN = "http://api.adserver.example/sdk/signin.php?";
    public static final String CONFIG_URL = "http://api.adserver.example/phone/config.php?";
    public static final String SDK_VERSION = "5.7.4";
    public static final String DSO = "dso";
    /**
     * Not final; AppInfo uses whatever value it holds as a JSON key when it builds the app object.
     */
    public static String ISGDT = "isgdt";
    public static final String ACTION_START_UP = "altavel_action_start_up";
    public static final String GEO = "geo";
    public static final String MI_ID = "YOUR_MI_ID";
    public static final String CHN_MI = "mi";
    public static final String CHN = "chn";
    public static final String AD_WIDTH = "adw";
    public static final String AD_HEIGHT = "adh";
    public static final String AD_TYPE = "adt";

    public static final String IT_CLK_PNT_DOWN_X = "IT_CLK_PNT_DOWN_X";
    public static final String IT_CLK_PNT_DOWN_Y = "IT_CLK_PNT_DOWN_Y";
    public static final String IT_CLK_PNT_UP_X = "IT_CLK_PNT_UP_X";
    public static final String IT_CLK_PNT_UP_Y = "IT_CLK_PNT_UP_Y";
    public static final String DEVICE = "device";
    public static final String APP = "app";
    public static final String VSDK = "vsdk";
    public static final String ORIENTATION = "orientation";
    public static final String PLATFORM_ANDROID = "1";
    public static final String SERVER_URL = "http://api.adserver.example/phone/get.php"; // 服务器地址
    public static final String VIDEO_SERVER_URL = "http://api.adserver.example/phone/video.php"; // 视频服务器地址
    public static final String CHN_MI_URL = "http://api.adserver.example/phone/mi.php?";

    /**
     * Static, so a recorded id stays until the process ends or a caller removes it; imp_send below
     * works the same way.
     */
    public static ArrayList<String> click_send = new ArrayList<String>(); // 记录已经发送点击id

    public static ArrayList<String> imp_send = new ArrayList<String>(); // 记录已经发送展示id

    public static final int Anime_Duration = 1000;
    /**
     * 6000 ms. FIFTEEN_MINUTES is 900000 ms and DISMISS_DELAY is 5000 ms.
     */
    public static final long GAP = 1000 * 6;
    public static final long FIFTEEN_MINUTES = 1000 * 60 * 15; // 15分钟
    public static final long DISMISS_DELAY = 1000 * 5; // 5秒

    /**
     * The MSG_ codes from 0x0101 to 0x0108 and the SIGNIN_RULE codes 0x0109 and 0x010A sit just
     * above ACTION_BASE, so a new code must not reuse any of them.
     */
    public static final int MSG_DISMISS = 0x0102; // 消失
    public static final int MSG_REQUES_AD = 0x0103; // 请求新的广告
    public static final int MSG_TRACK = 0x0104;
    public static final int MSG_LOAD_FINISH = 0x0105; // 广告加载完成
    public static final int MSG_LOAD_ERROR = 0x0106; // 广告加载出错
    public static final int MSG_REQUES_LPG = 0x0107; // 请求宣传页
    public static final int MSG_RULE = 0x0108; // 请求规则
    public static final int MSG_SHOW_AD = 0x0101; // 广告展示
    // 提示消息
    public static final String MSG_DOWNLOAD_TIPS = "已下载 ";
    public static final String MSG_DOWNLOADED = "已下载完成,点击请安装!";
    public static final String MSG_DOWNLOADING = "正在下载中...请稍候!";
    public static final String MSG_INSTLLED = "已安装成功,点击进入!";

    /**
     * Holds the same value as V_SDK in string form; change both together.
     */
    public static final String VERSION = "50704"; // sdk版本号
    public static final int V_SDK = 50704; // sdk版本号
    public static final int ACTION_BASE = 0x0100;
    public static final int APK_AP = 1; // 必下APP
    /**
     * Ad type codes are banner 0, poster 1, video 3 and splash 4; no type 2 is defined here.
     */
    public static final int AD_TYPE_POSTER = 1; // 广告类型为海报
    public static final int AD_TYPE_BANNER = 0; // 广告类型为Banner
    public static final int AD_TYPE_VIDEO = 3; // 视频广告
    public static final int AD_TYPE_SPLASH = 4; // 广告类型为闪屏(开屏广告)
    public static final int MSG_SUCCESS = 0; // 请求成功
    public static final int SIGNIN_RULE = 0x0109;
    public static final int SIGNIN_RULE_REQUEST = 0x010A;

    public static final String URL_ABOUT_BLANK = "about:blank";

    public static final int CLOSE_BUTTON_PADDING = 0; // 关闭按钮的pading
    public static int CLOSE_BUTTON = 23; // 关闭按钮的宽高
    /**
     * Not initialised, so it is 0 until something assigns it.
     */
    public static int video_interstitia_full;

    // InterstitialAdView AdActivity中关闭按钮
    public final static int AD_ACTIVITY_CLOSE_BUTTON = 26;

    public static final int CLOSE_VIDEO_BUTTON_PADDING_TOP = 12;
    public static final int CLOSE_VIDEO_BUTTON_PADDING_RIGHT = 12;

    /**
     * Directory under AppInfo.packageDataDir where ConfigureModule keeps config.cfg.
     */
    public static final String Altavel_Dir = "Altavel";
    public static final String CLICKID = "__CLICK_ID__";
    public static final String Altavel_Appid = "appid";
    public static final String Altavel_Slotid = "slotid";

}
