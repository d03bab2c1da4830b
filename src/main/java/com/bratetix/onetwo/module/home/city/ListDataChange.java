/*
 * Empty marker event posted after each list request finishes, triggering redraw.
 */
package com.bratetix.onetwo.module.home.city;

import java.io.Serializable;

public class ListDataChange implements Serializable {
}
