/*
 * Serializable tag with an id, a display name and an image string.
 */
package com.bratetix.onetwo.pojo.common;

import java.io.Serializable;

public class TagItem implements Serializable {
	public String id;
	public String name;
	public String img;
}
