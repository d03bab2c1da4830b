/*
 * Serializable holder of app-wide settings with public fields and no logic. Two nested PayCard
 * objects sit in pay_week and pay_month. Every other value, prices included, is a String that
 * callers must parse, except RMB_XNB.
 */
package com.bratetix.onetwo.pojo.launcher;

import java.io.Serializable;

public class Config implements Serializable {

    public String company_name;
    public PayCard pay_week;
    public PayCard pay_month;
    public String chat_address;

    public String chat_add;

    public String zww_express_money;
    public String zww_express_wwcount;
    public String zww_express_duihuan_tip;
    public String zww_express_explain;
    public String zww_express_contact;
    public String phone_number;
    public String money_name;
    public String money_name2;
    /**
     * Kept as a double, unlike the string prices around it, so arithmetic on it needs no parsing;
     * it reads 0.0 if never set.
     */
    public double RMB_XNB;
    public String kaibo_title;
    public String new_user_reward;

    public String quanfu_hongbao_price;

    public String upload_file_type;
    public String upload_file_aliyun_access_id;
    public String upload_file_aliyun_access_key;
    public String upload_file_aliyun_oss_name;
    public String upload_file_aliyun_oss_domain;
    public String upload_file_api_address;
    public String announce_price;
    public String flymsg_price;

    public String person_verify;

    public String cdn_domain;
    public String music_url;
    public String room_share_address;
    public String userlist_domain;
    public String im_domain;

}
