/*
 * Response pairing a list of Level entries in data with one Config settings object.
 */
package com.bratetix.onetwo.pojo.launcher;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class ConfigResponse extends ResponseResult {

    public ArrayList<Level> data;
    public Config config;
}
