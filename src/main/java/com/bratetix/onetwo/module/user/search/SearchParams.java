/*
 * Serializable holder for five string search filters passed between screens in an Intent extra.
 */
package com.bratetix.onetwo.module.user.search;

import java.io.Serializable;

/**
 * 传递进行搜索的参数
 */
public class SearchParams implements Serializable {

    public String time;
    public String gender;
    public String age;
    public String star;
    public String city;
}
