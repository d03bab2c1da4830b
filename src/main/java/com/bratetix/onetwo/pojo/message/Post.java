/*
 * Serializable post summary with id, vod_id, counts and created_at as strings, plus a list of
 * image strings.
 */
package com.bratetix.onetwo.pojo.message;

import java.io.Serializable;
import java.util.ArrayList;

public class Post implements Serializable {


    public String id;
    public String vod_id;
    public String comment_num;
    public String like_num;
    public ArrayList<String> imgs;
    public String content;
    public String created_at;
}
