/*
 * Empty marker event posted through EventBus to tell the buy screen that a nickname lookup has
 * finished.
 */
package com.bratetix.onetwo.module.zuojia;

import java.io.Serializable;

public class UserInfoData implements Serializable {
}
