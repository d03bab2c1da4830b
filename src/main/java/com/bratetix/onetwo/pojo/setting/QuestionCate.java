/*
 * Serializable question category pairing a cateid with its display name.
 */
package com.bratetix.onetwo.pojo.setting;

import java.io.Serializable;

public class QuestionCate implements Serializable {
    public String cateid;
    public String name;
}
