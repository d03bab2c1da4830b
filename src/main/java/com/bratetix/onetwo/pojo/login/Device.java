/*
 * Serializable device entry: a device string and last_active held as a long.
 */
package com.bratetix.onetwo.pojo.login;

import java.io.Serializable;

public class Device implements Serializable {
    public String device;
    public long last_active;
}
