/*
 * Response envelope that carries a list of GameItem entries in data.
 */
package com.bratetix.onetwo.pojo.game;

import com.bratetix.onetwo.pojo.ResponseResult;

import java.util.ArrayList;

public class GameListResponse extends ResponseResult {
	public ArrayList<GameItem> data;
}
