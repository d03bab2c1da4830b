package com.bratetix.live.entity;

import java.io.Serializable;

/**
 * A user enters the room, maybe riding a car.
 */
public class WelcomInfo implements Serializable {
    private UserInfo userinfo;
    private Car car;
    private String img;
    private String imgh;

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public Car getCar() {
        return car;
    }

    public String getImg() {
        return img;
    }

    public String getImgh() {
        return imgh;
    }

    public static class UserInfo implements Serializable {
        private String userid;
        private String nickname;
        private int richlevel;

        public String getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public int getRichlevel() {
            return richlevel;
        }
    }

    public static class Car implements Serializable {
        private String giftname;

        public String getGiftname() {
            return giftname;
        }
    }
}
