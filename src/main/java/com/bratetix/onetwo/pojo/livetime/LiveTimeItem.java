/*
 * Serializable record of four strings: userid, roomnumber, total_time and isphone.
 */
package com.bratetix.onetwo.pojo.livetime;

import java.io.Serializable;

public class LiveTimeItem implements Serializable {
    public String userid;
    public String roomnumber;
    public String total_time;
    public String isphone;
}
