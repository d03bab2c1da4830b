/*
 * Serializable address record: shouhuo_name, shouhuo_mobile and shouhuo_address, then province,
 * city and area, all strings.
 */
package com.bratetix.onetwo.pojo.personal;

import java.io.Serializable;

public class AddressDetail implements Serializable {
    public String shouhuo_name;
    public String shouhuo_mobile;
    public String shouhuo_address;
    public String province;
    public String city;
    public String area;
}
