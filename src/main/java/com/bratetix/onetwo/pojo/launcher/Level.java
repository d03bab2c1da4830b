/*
 * Serializable entry with id, type, level, name and image, whose min and max bounds are strings.
 */
package com.bratetix.onetwo.pojo.launcher;

import java.io.Serializable;

public class Level implements Serializable {
    public String id;
    public String type;
    public String level;
    public String name;
    public String img;
    public String min;
    public String max;

}
