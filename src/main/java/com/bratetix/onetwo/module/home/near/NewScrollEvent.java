/*
 * Carries no data; posting it scrolls NearInHomeFragment's list back to the top.
 */
package com.bratetix.onetwo.module.home.near;

import java.io.Serializable;

public class NewScrollEvent implements Serializable{
    public NewScrollEvent() {
    }
}
