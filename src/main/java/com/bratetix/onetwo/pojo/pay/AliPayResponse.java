/*
 * Payment order response with six string fields: partner, seller_email, orderid, private_key,
 * info_order and notify_url.
 */
package com.bratetix.onetwo.pojo.pay;

import com.bratetix.onetwo.pojo.ResponseResult;

public class AliPayResponse extends ResponseResult {

    public String partner;
    public String seller_email;
    public String orderid;
    public String private_key;
    public String info_order;
    public String notify_url;
}
