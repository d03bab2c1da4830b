package com.bratetix.onetwo.pojo.pay;

import com.bratetix.onetwo.pojo.ResponseResult;
import com.google.gson.annotations.SerializedName;

/**
 * WeChat Pay order for PayReq; the server sends packageValue under the key "package".
 */
public class WxPayResponse extends ResponseResult {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    @SerializedName("package")
    public String packageValue;
    public String sign;
}
