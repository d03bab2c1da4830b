/*
 * Carries no fields, so only its type can convey anything.
 */
package com.bratetix.onetwo.module.room.anchor;

import java.io.Serializable;

public class RoomPointChangeData implements Serializable {

    public RoomPointChangeData() {
        super();
    }
}
