/*
 * Serializable horse list entry; server values are all strings, while isfirstcolumn, p_position
 * and isInVisible are layout fields for the list.
 */
package com.bratetix.onetwo.pojo.shop;

import java.io.Serializable;

public class HorseItem implements Serializable {
    public String id;
    public String typeid;
    public String name;
    public String typename;
    public String need_exp;
    public String aging;
    public String aging_unit;
    public String price;
    public String images;
    public String uptime;
    public String type;
    public boolean isfirstcolumn;//是否是第一列
    public int p_position;// 所在的组的位置
    public boolean isInVisible;
    public String typeimages;//分类图标
}
