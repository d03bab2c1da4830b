/*
 * Response envelope that carries a list of City regions in data.
 */
package com.bratetix.onetwo.pojo.city;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class CityListResponse extends ResponseResult {
	public ArrayList<City> data;
}
