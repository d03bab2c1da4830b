package com.altavel.adsdk;

import com.altavel.adsdk.entity.WordsEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/** Reads the ad server's answer: {"res", "msg", "noadnum", "noadwait", "ad": {...}} into an AdEntity. */
public class AdParser extends JsonParser<AdEntity> {

    @Override
    public Object parseInBackgroud(Object result) {
        AdEntity e = new AdEntity();
        try {
            JSONObject root = new JSONObject(result.toString());
            e.res = getIntegerValue(root, ParserTags.res);
            e.msg = getStringValue(root, ParserTags.msg);
            e.noadnum = getIntegerValue(root, ParserTags.noadnum, 5);
            e.noadwait = getIntegerValue(root, ParserTags.noadwait, 1);
            JSONObject ad = root.optJSONObject(ParserTags.ad);
            if (ad == null) {
                return e;
            }
            e.html = getStringValue(ad, ParserTags.html);
            e.lpg = getStringValue(ad, ParserTags.lpg);
            e.dplink = getStringValue(ad, ParserTags.dplink);
            e.lurl = getStringValue(ad, ParserTags.lurl);
            e.lpic = getStringValue(ad, ParserTags.lpic);
            e.vhtml = getStringValue(ad, ParserTags.vhtml);
            e.iaction = getStringValue(ad, ParserTags.iaction);
            e.ruleurl = getStringValue(ad, ParserTags.ruleurl);
            e.pkg = getStringValue(ad, ParserTags.pkg);
            e.appname = getStringValue(ad, ParserTags.appname);
            e.appicon = getStringValue(ad, ParserTags.appicon);
            e.md5 = getStringValue(ad, ParserTags.md5);
            e.vurl = getStringValue(ad, ParserTags.vurl);
            e.vmd5 = getStringValue(ad, ParserTags.vmd5);
            e.adw = getIntegerValue(ad, ParserTags.adw, 0);
            e.adh = getIntegerValue(ad, ParserTags.adh, 0);
            e.act = getIntegerValue(ad, ParserTags.act, 0);
            e.clktype = getIntegerValue(ad, ParserTags.clktype, 0);
            e.st = getIntegerValue(ad, ParserTags.st, 0);
            e.noxy = getIntegerValue(ad, ParserTags.noxy, 0);
            e.waitsec = getIntegerValue(ad, ParserTags.waitsec, 0);
            e.dtimes = getIntegerValue(ad, ParserTags.dtimes, 0);
            e.sin = getIntegerValue(ad, ParserTags.sin, 0);
            e.rpt = getIntegerValue(ad, ParserTags.rpt, 0);
            e.keep = getIntegerValue(ad, ParserTags.keep, 0);
            e.hidelogo = getIntegerValue(ad, ParserTags.hidelogo, 0);
            e.istouch = getIntegerValue(ad, ParserTags.istouch, 0);
            e.issuona = getIntegerValue(ad, ParserTags.issuona, 0);
            e.ismute = getIntegerValue(ad, ParserTags.ismute, 0);
            e.isbtn = getIntegerValue(ad, ParserTags.isbtn, 0);
            e.btnid = getIntegerValue(ad, ParserTags.btnid, 0);
            e.btnsz = getIntegerValue(ad, ParserTags.btnsz, 0);
            e.logoid = getIntegerValue(ad, ParserTags.logoid, 0);
            e.hidedtip = getIntegerValue(ad, ParserTags.hidedtip, 0);
            e.isplaygame = getBooleanValue(ad, "playgame");
            e.imp = list(ad, ParserTags.imp);
            e.click = list(ad, ParserTags.click);
            e.kt = list(ad, ParserTags.kt);
            e.denypkg = list(ad, ParserTags.denypkg);
            e.havepkg = list(ad, ParserTags.havepkg);
            e.cname = list(ad, ParserTags.cname);
            e.downsucc = list(ad, ParserTags.downsucc.trim());
            e.installsucc = list(ad, ParserTags.installsucc);
            e.appactive = list(ad, ParserTags.appactive);
            e.vs = list(ad, ParserTags.vs);
            e.vc = list(ad, ParserTags.vc);
            e.vi = list(ad, ParserTags.vi);
            e.lpgclick = list(ad, ParserTags.lpgclick);
            e.lpgclose = list(ad, ParserTags.lpgclose);
            JSONObject pt = ad.optJSONObject(ParserTags.pt);
            if (pt != null) {
                for (Iterator<String> keys = pt.keys(); keys.hasNext(); ) {
                    String second = keys.next();
                    e.pt.put(Integer.valueOf(second), list(pt, second));
                }
            }
            JSONArray words = ad.optJSONArray(ParserTags.words);
            for (int i = 0; words != null && i < words.length(); i++) {
                JSONObject w = words.getJSONObject(i);
                e.words.add(new WordsEntity(w.optInt("s"), w.optString("w"), w.optString("c", "#ffffff")));
            }
        } catch (Exception ex) {
            e.res = -1;
            e.msg = "";
        }
        return e;
    }

    static ArrayList<String> list(JSONObject o, String key) {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
