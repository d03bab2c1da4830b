/*
 * Response carrying a single LiveTimeItem in data, unlike LiveTimeResponse's list.
 */
package com.bratetix.onetwo.pojo.livetime;

import com.bratetix.onetwo.pojo.ResponseResult;

public class LiveTimeHistoryResponse extends ResponseResult {
    public LiveTimeItem data;
}
