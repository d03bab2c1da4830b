/*
 * Response carrying one AddressDetail in data rather than a list.
 */
package com.bratetix.onetwo.pojo.personal;

import com.bratetix.onetwo.pojo.ResponseResult;

public class AddressResponse extends ResponseResult {
    public AddressDetail data;
}
