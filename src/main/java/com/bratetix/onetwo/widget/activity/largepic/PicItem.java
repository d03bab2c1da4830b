package com.bratetix.onetwo.widget.activity.largepic;

import java.io.Serializable;

/**
 * One picture: large image and thumbnail addresses.
 */
public class PicItem implements Serializable {
    public String large;
    public String thum;
}
