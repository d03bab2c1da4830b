package com.bratetix.onetwo.module.room.extra;

import java.io.Serializable;

/**
 * Event: a share from the claw machine room succeeded.
 */
public class WaWaRoomShare implements Serializable {
}
