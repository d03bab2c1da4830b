/*
 * Empty serializable class; it declares no fields or methods of its own.
 */
package com.bratetix.onetwo.module.room.viewer;

import java.io.Serializable;

public class VideoStartData implements Serializable {
}
