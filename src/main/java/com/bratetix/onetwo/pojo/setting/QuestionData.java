/*
 * Serializable question entry with id, title, type and a url string.
 */
package com.bratetix.onetwo.pojo.setting;

import java.io.Serializable;

public class QuestionData implements Serializable {
    public String id;
    public String title;
    public String type;
    public String url;
}
