package com.bratetix.onetwo.entity;

import java.io.Serializable;

public class AddressConfig implements Serializable {
    public String name;
    public String phone;
    public String address;
    public String post;
    public String city;
    public String district;
    public String detail;
    public String province;
}
