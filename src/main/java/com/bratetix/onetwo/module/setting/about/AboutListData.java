/*
 * Declares an empty serializable type with no fields or methods.
 */
package com.bratetix.onetwo.module.setting.about;

import java.io.Serializable;

public class AboutListData implements Serializable {
}
