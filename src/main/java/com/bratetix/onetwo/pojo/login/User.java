/*
 * User profile data that is also nested inside LoginResponse, NoticeItem, ContributionItem and
 * RankItem. Nearly all fields, counts and balances included, are strings, with JF_XNB the lone
 * float. It also carries lists of Device, Oauths and YingXiang entries plus one Switchs object.
 * Its only behaviour is getFanNumInt, which turns the fans_num string into an int.
 */
package com.bratetix.onetwo.pojo.login;

import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.home.YingXiang;

import java.util.ArrayList;

public class User extends ResponseResult {

    public String userid;
    public String balance;
    public String point;
    public String exp;
    public String avatar;
    public String nickname;
    public String gender;
    public String age;
    public String emotion;
    public String job;
    public String birthday;
    public String summary;
    public String pwd;
    public String update_avatar_time;
    public String constellation;
    public String hometown_province;
    public String hometown_city;
    public String tuijianren;
    public String haoma;
    public String totalintegral;
    public String tuijianrentip;
    public String live_banner;
    public String rank_id;
    public String anchor_rank_id;
    public String black_level;
    public String guizhu;
    public String room_share_name;
    public String room_share_des;
    public String share_link;
    public String person_verify;
    public String ticket;
    public String push_video_add;
    public String push_video_add2;
    public String is_no_play;
    public String vip_util;
    public String im_uid;
    public String im_sig;

    public String isblock;
    public String isrootuser;
    public String qr_link;
    public String qr_code;

    public String msg_unread_count;

    public String follow_num;
    public String fans_num;
    public String ww_count;
    public String is_follow;
    public String reg_time;
    public String unique_id;
    public String total_send_gift;
    public String total_ticket;
    public float JF_XNB;
    public String beibei_verify;

    public ArrayList<Device> devices;
    public ArrayList<Oauths> oauths;
    public Switchs switchs;

    public ArrayList<YingXiang> yinxiang;

    /**
     * Parses fans_num with Integer.valueOf and unboxes it. Null, empty, decimal or non-numeric
     * text, or a value outside int range, all land in the catch and give 0. So "42" yields 42,
     * while "3000000000" or "1.5k" yields 0.
     */
    public int getFanNumInt() {
        try {
            return Integer.valueOf(fans_num);
        } catch (Exception e) {
            return 0;
        }
    }

}
