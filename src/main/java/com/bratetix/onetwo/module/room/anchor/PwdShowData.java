/*
 * Serializable holder for a single password string meant for display.
 */
package com.bratetix.onetwo.module.room.anchor;

import java.io.Serializable;

public class PwdShowData implements Serializable {

    public String pwd;// 需要显示的密码字符串

    public PwdShowData() {
    }
}
