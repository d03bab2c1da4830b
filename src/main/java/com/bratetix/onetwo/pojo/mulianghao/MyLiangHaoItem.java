/*
 * Serializable entry pairing an int active and an expiration string with haoma and its LiangHao
 * details.
 */
package com.bratetix.onetwo.pojo.mulianghao;

import java.io.Serializable;

public class MyLiangHaoItem implements Serializable {
    public String id;
    public int active;
    public String expiration;
    public String haoma;
    public LiangHao haoma_info;
}
