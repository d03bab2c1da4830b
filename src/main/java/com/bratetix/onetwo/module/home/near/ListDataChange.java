/*
 * Empty marker event posted on EventBus after each nearby-list request ends.
 */
package com.bratetix.onetwo.module.home.near;

import java.io.Serializable;

public class ListDataChange implements Serializable {
}
