package com.bratetix.onetwo.pojo.room;

import com.bratetix.onetwo.pojo.ResponseResult;
import com.bratetix.onetwo.pojo.login.User;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of w11/live/<room>: the room a viewer enters. live "0" means the show has ended; paymode
 * "1" charges price coins to watch.
 */
public class LiveRoomResponse extends ResponseResult {
    public LiveRoom data;

    public static class LiveRoom implements Serializable {
        public String roomnumber;
        public String title;
        public String live;
        public String stream;
        public String paymode;
        public String price;
        public int viewers;
        public String pop_num;
        public String guibin_num;
        public String is_follow;
        public User anchor;
        public ArrayList<String> admins;
        public ArrayList<RoomAdv> advs;
    }
}
