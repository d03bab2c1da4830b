/*
 * Empty serializable type with no fields or behavior of its own.
 */
package com.bratetix.onetwo.module.personal.wawa;

import java.io.Serializable;

public class JiCunListData implements Serializable {
}
