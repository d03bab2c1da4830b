/*
 * Response to a withdrawal request with an int status plus user, amount and timestamp strings.
 */
package com.bratetix.onetwo.pojo.shouyi;

import com.bratetix.onetwo.pojo.ResponseResult;

public class WithDrawResponse extends ResponseResult {
    public int status;// 0 表示提现申请通过
    public String user_id;
    public String amount;
    public String id;
    public String updated_at;
    public String created_at;
}
