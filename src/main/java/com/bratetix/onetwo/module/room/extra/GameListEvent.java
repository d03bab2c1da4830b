package com.bratetix.onetwo.module.room.extra;

import java.io.Serializable;

/**
 * Event: the game list was loaded.
 */
public class GameListEvent implements Serializable {
}
