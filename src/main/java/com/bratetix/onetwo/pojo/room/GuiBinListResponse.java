package com.bratetix.onetwo.pojo.room;

import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.widget.view.roomuser.RoomUser;

import java.util.ArrayList;

public class GuiBinListResponse extends ResponseResult {
    public ArrayList<RoomUser> user;
}
