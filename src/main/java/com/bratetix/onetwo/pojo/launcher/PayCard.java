/*
 * Serializable description of one pay option; all eight fields, amounts included, are strings.
 */
package com.bratetix.onetwo.pojo.launcher;

import java.io.Serializable;

public class PayCard implements Serializable {
    public String name;
    public String money;
    public String sum;
    public String type;
    public String day_sum;
    public String day_add;
    public String intr;
    public String give;
}
