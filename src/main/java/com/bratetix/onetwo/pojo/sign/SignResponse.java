/*
 * Response to a sign-in, with leiji, an is_sign flag and a give_money list.
 */
package com.bratetix.onetwo.pojo.sign;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class SignResponse extends ResponseResult {
    public int leiji;
    public boolean is_sign;
    public ArrayList<Integer> give_money;

    /**
     * The result equals is_sign, since a boxed boolean never equals a String.
     */
    public boolean isSignToday() {
        return "true".equals(is_sign) || is_sign;
    }
}
