/*
 * Response wrapping a list of MyHorseItem entries in data.
 */
package com.bratetix.onetwo.pojo.myzuojia;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class MyHorseResponse extends ResponseResult {
    public ArrayList<MyHorseItem> data;
}
