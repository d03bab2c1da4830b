package com.bratetix.onetwo.module.personal.task;

import java.io.Serializable;

/**
 * A task asks to go to another screen; tag 0 is the live home.
 */
public class TaskToLiveEvent implements Serializable {
    public int tag;
}
