package com.altavel.adsdk.basic;

import android.content.Context;
import android.text.TextUtils;

import com.altavel.adsdk.ClickParser;
import com.altavel.adsdk.interf.ChangeHtml;
import com.altavel.adsdk.net.HttpUtil;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.PreferencesHelper;
import com.altavel.adsdk.utils.Utils;

import java.text.ParseException;
import java.util.List;

/**
 * The SDK's rules: no request for a while after too many answers without an ad, the server's
 * package rules of an ad, and the placeholders of an ad's HTML.
 */
public class RuleManage implements ChangeHtml {
    private static final RuleManage instance = new RuleManage();

    public static RuleManage getInstance() {
        return instance;
    }

    /**
     * False while the slot had noadnum answers without an ad in a row, the last one less than
     * noadwait hours ago.
     */
    public boolean isSend(Context context, String slotid) {
        PreferencesHelper ph = PreferencesHelper.getInstance(context);
        int fails;
        String last;
        if ("banner".equals(slotid)) {
            fails = ph.getBcont();
            last = ph.getBtime();
        } else if ("interst".equals(slotid)) {
            fails = ph.getIcont();
            last = ph.getItime();
        } else if ("video".equals(slotid)) {
            fails = ph.getVcont();
            last = ph.getVtime();
        } else if ("splash".equals(slotid)) {
            fails = ph.getScont();
            last = ph.getStime();
        } else {
            fails = ph.getNcont();
            last = ph.getNtime();
        }
        if (fails < ph.getNoadnum(slotid) || TextUtils.isEmpty(last)) {
            return true;
        }
        try {
            return !Utils.isOneHours(last, Utils.getDate("yyyy-M-d HH:mm:ss"), ph.getNoadwait(slotid));
        } catch (ParseException e) {
            return true;
        }
    }

    /**
     * An ad may show unless one of its denied packages is installed, or it names packages of which
     * none is installed. A refused ad is reported to its rule URL.
     */
    public boolean isValid(Context context, List<String> denypkg, List<String> havepkg, String ruleurl) {
        boolean valid = true;
        for (String pkg : denypkg) {
            valid &= !AppUtils.isPkgInstalled(context, pkg);
        }
        if (!havepkg.isEmpty()) {
            boolean any = false;
            for (String pkg : havepkg) {
                any |= AppUtils.isPkgInstalled(context, pkg);
            }
            valid &= any;
        }
        if (!valid && !TextUtils.isEmpty(ruleurl)) {
            HttpUtil.AddTaskToQueueTail(ruleurl, 0, new ClickParser(), null);
        }
        return valid;
    }

    @Override
    public String changeAdLogo(String adLogo, String html) {
        return TextUtils.isEmpty(adLogo) ? html : html.replace(AD_LOGO, adLogo);
    }

    @Override
    public String changeCloseTiem(int closeTiem, String html) {
        return closeTiem > 0 ? html.replace(CLOSE_TIME, String.valueOf(closeTiem)) : html;
    }
}
