package com.bratetix.onetwo.pojo.launcher;

import java.io.Serializable;

/**
 * One share text: title, description and image.
 */
public class ShareInfo implements Serializable {
    public String title;
    public String des;
    public String img;

    public ShareInfo(String title, String des, String img) {
        this.title = title;
        this.des = des;
        this.img = img;
    }
}
