/*
 * Serializable result holding a show id, a message and a room password string.
 */
package com.bratetix.onetwo.module.room.anchor;

import java.io.Serializable;

public class StartShowResult implements Serializable {

    public String showid;
    public String msg;
    public String roompwd;

    public StartShowResult() {

    }
}
