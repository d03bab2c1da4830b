/*
 * Empty event posted whenever the VIP list request finishes.
 */
package com.bratetix.onetwo.module.vip;

import java.io.Serializable;

public class VipListData implements Serializable {
}
