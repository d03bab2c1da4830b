/*
 * Empty serializable type with no fields, serving only as a marker class.
 */
package com.bratetix.onetwo.module.personal.shouyi.record;

import java.io.Serializable;

public class TiXianListData implements Serializable {
}
