package com.bratetix.onetwo.entity;

import com.bratetix.onetwo.config.ApiUrls;
import com.bratetix.onetwo.pojo.launcher.PayCard;

import java.io.Serializable;

public class AppConfig implements Serializable {
    public String U;
    public String api_host;
    public String im_host;
    public String img_host;
    public String list_host;
    public String music_url;
    public String chat_add;
    public String company_name;
    public String extraText = "";
    public PayCard pay_week;
    public PayCard pay_month;
    public double chongzhi_bili = 10;
    public float duihuan_bili = (float) 0.1;
    public String balance_name = "";
    public String point_name = "";
    public String new_user_reward;
    public String kefu_phone_number = "10000";
    public String room_share_address = ApiUrls.mainHostResolved;
    public String room_share_name;
    public String room_share_des;
    public boolean need_person_verify;
    public String upload_file_api_address;
    public String upload_file_aliyun_oss_name;
    public String upload_file_aliyun_oss_domain;
    public String upload_file_aliyun_access_id;
    public String upload_file_aliyun_access_key;
    public String upload_file_type;
    public String websocket_host;
    public String quanfu_hongbao_price = "100";
    public String flymsg_price = "10";
    public String announce_price = "100";
    public String default_kaibo_title;

    public int zww_express_wwcount;
    public String zww_express_money;
    public String zww_express_duihuan_tip;
    public String zww_express_explain;
    public String zww_express_contact;
}
