/*
 * Response wrapping a list of LiveTimeItem entries; LiveTimeHistoryResponse holds the single-item
 * form.
 */
package com.bratetix.onetwo.pojo.livetime;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class LiveTimeResponse extends ResponseResult {

    public ArrayList<LiveTimeItem> data;
}
