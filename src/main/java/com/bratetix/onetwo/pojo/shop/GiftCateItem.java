/*
 * Gift category with a selected flag and the start and end positions of its first page.
 */
package com.bratetix.onetwo.pojo.shop;

import java.io.Serializable;

public class GiftCateItem implements Serializable {
    public String giftcateid;
    public String catename;
    public boolean selected;
    public int startindex;//第一页的起始位置
    public int endindex;//第一页的末尾位置，包含
}
