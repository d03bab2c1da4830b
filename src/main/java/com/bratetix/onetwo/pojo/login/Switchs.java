/*
 * Serializable group of three string settings, nested in User as switchs.
 */
package com.bratetix.onetwo.pojo.login;

import java.io.Serializable;

public class Switchs implements Serializable {
    public String push_live_on;
    public String push_on;
    public String im_public_letter_on;
}
