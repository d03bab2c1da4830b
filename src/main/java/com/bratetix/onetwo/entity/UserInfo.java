package com.bratetix.onetwo.entity;

import android.content.res.Resources;
import android.text.TextUtils;

import com.bratetix.onetwo.R;
import com.bratetix.onetwo.config.ApiUrls;

import java.io.Serializable;

import lib.util.StringUtil;

public class UserInfo implements Serializable {
    public String userid;
    public String token;
    public String nickname;
    public String avatar;
    public String usernumber;
    public String balance;
    public String totalcost;
    public String exp;
    public String point;
    public String totalpoint;
    public String totalintegral;
    public String gender;
    public String vip_util;
    public String isrootuser;
    public String rank_id;
    public String is_no_play;
    public String msg_unread_count;
    public String birthday;
    public String constellation;
    public String hometown_city;
    public String hometown_province;
    public String age;
    public String emotion;
    public String job;
    public String summary;
    public String tuijianren;

    public String bindmobile;


    public WXOAuth wxOAuth;

    public String person_verify;//person_verify (string): 0未认证 1未填写信息 2审核中 3通过 4不通过 ,
    public String update_avatar_time;
    public String person_verify2;//person_verify2: int（0:没有申请 1：进入申请流程但是没有提交 2：提交申请未审核 3：审核通过 4:审核失败），

    public String share_link;
    public String qr_link;
    public String qr_code;
    public String push_video_add;
    public String push_video_add2;
    public String unique_id;
    public String ww_count;

    public boolean ispushon;
    public String guizhu;

    public String tuijianrentip;//是否去填写推荐人页面
    public String fans_num;
    public String follow_num;
    public String live_banner;

    /**
     * 0：关注中
     * 1：守护1
     * 2：守护2
     * 3：红钻
     * 4: 紫钻
     * 5: 青钻
     */
    public int getGuiZhuLevel() {
        if (TextUtils.isEmpty(this.guizhu)) {
            return 0;
        }
        return Integer.valueOf(this.guizhu);
    }

    public String getConstellation() {
        if ("1".equals(constellation)) {
            return "";
        }
        if ("2".equals(constellation)) {
            return "";
        }
        if ("3".equals(constellation)) {
            return "";
        }
        if ("4".equals(constellation)) {
            return "";
        }
        if ("5".equals(constellation)) {
            return "";
        }
        if ("6".equals(constellation)) {
            return "";
        }
        if ("7".equals(constellation)) {
            return "";
        }
        if ("8".equals(constellation)) {
            return "";
        }
        if ("9".equals(constellation)) {
            return "";
        }
        if ("10".equals(constellation)) {
            return "";
        }
        if ("11".equals(constellation)) {
            return "";
        }
        if ("12".equals(constellation)) {
            return "";
        }
        return constellation;
    }

    public boolean isRootUser() {
        if ("10000".equals(usernumber)) {
            return true;
        }
        if ("1".equals(isrootuser)) {
            return true;
        }
        return false;
    }

    public long getVipTimeUtilLong() {
        try {
            return Long.valueOf(vip_util);
        } catch (Exception e) {

        }
        return 0;
    }

    public int getFavNumInt() {
        try {
            return Integer.valueOf(this.follow_num);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 已进入主播认证
     */
    public boolean isVerifing() {
        if ("2".equals(person_verify)) {
            return true;
        }
        return false;
    }

    /**
     * 主播认证已审核通过
     */
    public boolean isVerified() {
        if ("3".equals(person_verify)) {
            return true;
        }
        return false;
    }

    /**
     * 已进入家族认证
     */
    public boolean isPVerifing() {
        if ("2".equals(person_verify2)) {
            return true;
        }

        return false;
    }

    /**
     * 家族认证已审核通过
     */
    public boolean isPVerified() {
        if ("3".equals(person_verify2)) {
            return true;
        }
        return false;
    }

    public String getVerify_Txt(Resources resources) {
        if ("0".equals(person_verify)
                || "1".equals(person_verify)) {
            return resources.getString(R.string.Edit_txt_19);
        } else if ("2".equals(person_verify)) {
            return resources.getString(R.string.Edit_txt_20);
        } else if ("3".equals(person_verify)) {
            return resources.getString(R.string.Edit_txt_21);
        } else if ("4".equals(person_verify)) {
            return resources.getString(R.string.Edit_txt_22);
        } else {//default
            return resources.getString(R.string.Edit_txt_19);
        }
    }

    public String getPverify_Txt(Resources resources) {
        if ("0".equals(person_verify2)
                || "1".equals(person_verify2)) {
            return resources.getString(R.string.Edit_txt_19);
        } else if ("2".equals(person_verify2)) {
            return resources.getString(R.string.Edit_txt_20);
        } else if ("3".equals(person_verify2)) {
            return resources.getString(R.string.Edit_txt_21);
        } else if ("4".equals(person_verify2)) {
            return resources.getString(R.string.Edit_txt_22);
        } else {//default
            return resources.getString(R.string.Edit_txt_19);
        }
    }

    public boolean canExitFromRecommentPage() {

        if ("1".equals(tuijianrentip)) {//必须填
            if (TextUtils.isEmpty(tuijianren)) {
                return false;
            }
            return true;
        } else {//可填可不填
            return true;
        }
    }

    public boolean shouldShowRecommendPage() {
        if (TextUtils.isEmpty(tuijianren)) {
            return true;
        }
        return false;
    }

    public boolean isNoPlay() {
        return "1".equals(is_no_play);
    }

    public int getUnReadMsg() {
        if (TextUtils.isEmpty(msg_unread_count)) {
            return 0;
        }
        try {
            return Integer.valueOf(msg_unread_count);
        } catch (Exception e) {
        }
        return 0;
    }

    public String getQR_Link() {
        if (TextUtils.isEmpty(qr_link)) {
            qr_link = share_link;
        }
        if (StringUtil.isEmpty(qr_link)) {
            qr_link = ApiUrls.mainHostResolved;
        }
        return qr_link;
    }
}
