/*
 * Empty serializable class with no fields, so its instances carry no state.
 */
package com.bratetix.onetwo.module.home.newperson;

import java.io.Serializable;

public class ListDataChange implements Serializable {
}
