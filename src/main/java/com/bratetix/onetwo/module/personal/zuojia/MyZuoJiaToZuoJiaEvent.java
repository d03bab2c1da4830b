/*
 * EventBus message naming a navigation target; the empty-state click on the vehicle list posts it
 * with the personal-page tag.
 */
package com.bratetix.onetwo.module.personal.zuojia;

import java.io.Serializable;

public class MyZuoJiaToZuoJiaEvent implements Serializable {

    public static final int MYZUOJIA_TO_PERSONAL = 0;// 到个人界面
    public static final int PERSONAL_TO_SHOP = 1;// 到商店
    public int tag;// 0,到个人界面;1,到商店

    public MyZuoJiaToZuoJiaEvent(int tag) {
        this.tag = tag;
    }
}
