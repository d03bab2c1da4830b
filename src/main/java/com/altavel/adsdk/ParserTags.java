/*
 * Collects the JSON key names the ad parsers read, one string constant per key, so each key is
 * spelled in one place. Most constants are final. Twelve are not: rid, ismute, isvideo, par,
 * issuona, words, clickid, clktype, clktype_data, ad_deeplink, aid and dstlink. Any code could
 * reassign those at runtime, and every reader would then see the new key.
 */
package com.altavel.adsdk;

/**
 * 广告策略公共标签
 */
public class ParserTags {
    public static final String msg = "msg"; //请求状态码

    public static final String ad = "ad"; //ad节点
    public static final String adext = "adext";
    public static final String sin = "sin";//唯一id标志是否为重复广告
    public static final String rpt = "rpt";//是否重复投放标志

    public static final String waitsec = "waitsec";
    /**
     * In JavaScriptInterface, an ad's act field of 2, 3 or 4 chooses download or page, install or
     * launch, or the system browser; any other value tries a deep link first.
     */
    public static final String act = "act";
    public static final String html = "html"; //网页
    public static final String btnid = "btnid";//按钮配色id
    public static final String btnsz = "btnsz";//按钮的宽长(宽|高)
    public static final String wanzhuan = "wanzhuan";
    public static final String video_interstitia_full = "video_interstitia_full";//是否是视频插屏全屏

    public static final String txt = "txt"; //文本
    public static final String dtimes = "dtimes";//应用下载打开具体时间
    public static final String hidelogo = "hidelogo";//隐藏平台的logo
    public static final String keep = "keep";//保持原比例
    public static final String ctrl = "ctrl";//ctrl节点
    public static final String lurl = "lurl"; //url

    public static final String iaction = "iaction"; //点击关键词
    public static final String click = "click"; //点击上报
    public static final String img = "img";
    public static final String params = "params";
    public static final String sdk = "sdk";
    public static final String dianjoy = "dianjoy";
    public static final String imp = "imp";
    public static final String title = "title";
    public static final String icon = "icon";
    public static final String desc = "desc";
    public static final String adlogo = "adlogo";
    /**
     * An ad's lpg may contain the IT_CLK_PNT_ placeholders, which JavaScriptInterface fills with
     * touch coordinates before opening it.
     */
    public static final String lpg = "lpg";
    public static String rid = "rid";
    public static final String res = "res";
    public static String ismute = "ismute"; //视频是否静音
    public static String isvideo = "isvideo";//是否视频
    public static final String body = "body";
    public static final String ruleurl = "ruleurl";
    public static final String adrule = "adrule";
    /**
     * An ad's kt list is forwarded to AdActivity as a keyword extra only when it has entries.
     */
    public static final String kt = "kt";
    public static final String videoext = "videoext";

    //视频广告相关
    public static final String vs = "vs"; //视频尺寸：width,height
    public static final String vt = "vt"; //视频时长 (毫秒)
    public static final String vi = "vi"; //视频图片地址 
    public static final String adt = "adt"; //广告文字 ，ad text
    public static final String vurl = "vurl"; //视频地址，多个地址格式为：1@@2
    public static final String lpic = "lpic"; //关闭按钮图片
    public static final String vc = "vc";
    public static final String noadnum = "noadnum";
    public static String par = "par"; //adw,adh大小比例，宽 ： 高 
    public static final String adw = "adw"; //广告尺寸宽
    public static final String adh = "adh"; //广告尺寸高
    public static String issuona = "issuona";
    public static final String isbtn = "isbtn"; //是否展示按钮文字
    public static final String isdown = "isdown"; //是否IOS屏视频下载广告
    public static final String istouch = "istouch"; //false:IOS首次展示激励视频，true:Android或IOS二次广告展示激励
    /**
     * An ad's noxy field is passed to GdtEntity.getDstlink when the landing link is replaced after
     * a click id arrives.
     */
    public static final String noxy = "noxy";
    public static final String vmd5 = "vmd5";

    public static final String cname = "cname"; //关键词
    public static final String denypkg = "denypkg"; //屏蔽包名
    public static final String havepkg = "havepkg"; //有无此包名 0：无，1：有
    public static final String key1 = "key1"; //查找包名关键词，为空不做判断
    public static final String key2 = "key2"; //查找手机关键词，为空不做判断
    public static final String pt = "pt"; //轮播时间间隔
    public static final String st = "st"; //特殊按钮标志 
    public static final String duation = "duation"; //下载可忽略时间段

    public static String words = "words"; //坐标点，单位dp，格式：x坐标|y坐标，多个坐标间用@@分割，具体数值为屏幕的分辨率占比
    public static String clickid = "clickid"; //点击ID
    /**
     * An ad's clktype of 1 makes JavaScriptInterface request a click id as task 263 before opening
     * the ad; any other value opens it at once.
     */
    public static String clktype = "clktype"; //点击策略类型，0为正常的点击策略。1为gdt需要服务器回传的类型点击的ID为__CLICK_ID__
    /**
     * The constant's value is data, not its field name, so this key is read as data.
     */
    public static String clktype_data = "data"; //解析gdt数据
    public static String ad_deeplink = "ad_deeplink"; //deep link地址
    public static String aid = "aid";
    public static String dstlink = "dstlink";

    public static final String vhtml = "vhtml";
    public static final String logoid = "logoid";
    public static final String dplink = "dplink"; //deep link地址
    public static final String vungle = "vungle"; //vungle视频
    public static final String hidedtip = "hidedtip";
    public static final String disable = "disable"; //是否删除部分功能 0:不删，1：删

    public static final String pingcoo = "pingcoo"; //动态广告


    // 判断是不是APK
    public static final String apkurl = "apkurl"; //下载地址
    public static final String appname = "appname"; //应用名称
    public static final String appicon = "appicon"; //应用图标地址
    public static final String md5 = "md5"; //唯一md5
    /**
     * For act 3, the package name alone decides between downloading and launching the installed
     * app.
     */
    public static final String pkg = "pkg"; //包名
    /**
     * The value ends in a space, so the JSON key must carry that space too; JavaScriptInterface
     * uses the same spelling as an Intent extra name.
     */
    public static final String downsucc = "downsucc "; //下载成功上报url
    public static final String installsucc = "installsucc"; //安装成功上报url
    public static final String appactive = "appactive"; //激活上报url
    public static final String lpgclick = "lpgclick"; //落地页链接
    public static final String lpgclose = "lpgclose"; //落地页链接
    public static final String noadwait = "noadwait";
    public static final String gotomi = "gotomi";
    public static final String logo = "logo"; //带有平台标识
    public static final String adcontent = "adcontent";
}
