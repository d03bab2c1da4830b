/*
 * Product detail; getImgs splits the semicolon-separated images string into a list.
 */
package com.bratetix.onetwo.pojo.shop.wawa;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class WaWaDetail implements Serializable {
    public String id;
    public String category;
    public String title;
    public String subtitle;
    public String price;
    public String current;
    public String cover;
    public String images;
    public String description;
    public String status;
    public String ordernum;
    public String addtime;

    /**
     * Null or empty images gives null; otherwise "a;b" gives [a, b], and split drops trailing
     * empty segments, so "a;b;" also gives [a, b].
     */
    public ArrayList<String> getImgs() {
        if (TextUtils.isEmpty(images)) {
            return null;
        }
        String[] fields = images.split(";");
        ArrayList<String> list = new ArrayList<>();
        for (String s : fields) {
            list.add(s);
        }
        return list;
    }
}
