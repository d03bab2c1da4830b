package com.bratetix.onetwo.module.room.extra;

import java.io.Serializable;

/**
 * Event: the tag list was loaded.
 */
public class TagListEvent implements Serializable {
}
