package com.altavel.adsdk;

import com.altavel.adsdk.entity.WordsEntity;

import java.util.ArrayList;
import java.util.HashMap;

/** An ad as the ad server answers it (AdParser fills it; names follow ParserTags). */
public class AdEntity {
    public int res = -1;
    public String msg;
    public int noadnum, noadwait;

    // what is shown and where a click leads
    public String html = "", lpg = "", dplink = "", lurl = "", lpic = "", vhtml = "";
    public int adw, adh, act, clktype, st, noxy, waitsec, dtimes;
    public ArrayList<String> imp = new ArrayList<String>(), click = new ArrayList<String>(), kt = new ArrayList<String>();
    public String iaction = "";

    // display rules
    public ArrayList<String> denypkg = new ArrayList<String>(), havepkg = new ArrayList<String>();
    public String ruleurl = "";

    // the app an ad installs, and the reports of its download, install and first start
    public String pkg = "", appname = "", appicon = "", md5 = "";
    public int sin, rpt;
    public ArrayList<String> cname = new ArrayList<String>(), downsucc = new ArrayList<String>(),
            installsucc = new ArrayList<String>(), appactive = new ArrayList<String>();

    // video: the file, the reports of its start, end and progress, and how it is played
    public String vurl = "", vmd5 = "";
    public ArrayList<String> vs = new ArrayList<String>(), vc = new ArrayList<String>(), vi = new ArrayList<String>(),
            lpgclick = new ArrayList<String>(), lpgclose = new ArrayList<String>();
    public HashMap<Integer, ArrayList<String>> pt = new HashMap<Integer, ArrayList<String>>();
    public ArrayList<WordsEntity> words = new ArrayList<WordsEntity>();
    public boolean isplaygame;
    public int keep, hidelogo, istouch, issuona, ismute, isbtn, btnid, btnsz, logoid, hidedtip;
}
