/*
 * One question row: the id, title, type and url copied from QuestionData, plus the typename that
 * fixQuestions looks up from the matching category.
 */
package com.bratetix.onetwo.module.setting.help;

import java.io.Serializable;

public class QuestionItem implements Serializable {
    public String id;
    public String title;
    public String typeid;
    public String typename;
    public String url;
}
