/*
 * Serializable record of four strings: type, force, external_name and external_uid.
 */
package com.bratetix.onetwo.pojo.login;

import java.io.Serializable;

public class Oauths implements Serializable {
    public String type;
    public String force;
    public String external_name;
    public String external_uid;
}
