/*
 * Describes one entry of a personal function menu with three fields: a tag, display text and an
 * icon resource ID. The TAG_ constants are the tag values, numbered 0 to 15 without gaps. The
 * constructor stores all three fields without checking them, so a tag outside the constants is
 * accepted. The class is Serializable, so entries can be written out with standard Java
 * serialization.
 */
package com.bratetix.onetwo.module.personal;

import java.io.Serializable;

public class Function implements Serializable {

    public final static int TAG_WDFB = 0;//我的发布
    public final static int TAG_WDTG = 1;//我的推广
    public final static int TAG_WDSY = 2;//我的收益
    public final static int TAG_WDJB = 3;//我的金钻
    public final static int TAG_WDDJ = 4;//我的等级
    public final static int TAG_WDLH = 5;//我的靓号
    public final static int TAG_WDZJ = 6;//我的专家
    public final static int TAG_WDRW = 7;//我的任务
    public final static int TAG_WDQD = 8;//我的签到
    public final static int TAG_ZBSC = 9;//直播时长
    public final static int TAG_SFRZ = 10;//身份认证
    public final static int TAG_DRRZ = 11;//达人认证
    public final static int TAG_WTFK = 12;//问题反馈
    public final static int TAG_XSBZ = 13;//新手帮助
    public final static int TAG_SHDZ = 14;//收货地址
    public final static int TAG_DAILI = 15;//代理


    public int tag;//标识
    public String name;//显示的文字
    public int icon;//图标的ID

    public Function(int tag, String name, int icon) {
        this.tag = tag;
        this.name = name;
        this.icon = icon;
    }
}
