package com.bratetix.onetwo.module.main.view;

import java.io.Serializable;

/**
 * Event: select the main bottom tab with this index.
 */
public class MainTag implements Serializable {
    public int tag;

    public MainTag(int tag) {
        this.tag = tag;
    }
}
