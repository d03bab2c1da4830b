/*
 * Serializable holder carrying one tip string as a public field.
 */
package com.bratetix.onetwo.module.personal.shouyi;

import java.io.Serializable;

public class TipData implements Serializable {
    public String tip;
}
